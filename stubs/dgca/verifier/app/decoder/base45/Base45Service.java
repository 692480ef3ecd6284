// Stand-in for the decoder library's Base45 step.
package dgca.verifier.app.decoder.base45;

import dgca.verifier.app.decoder.model.VerificationResult;

public interface Base45Service {
    byte[] decode(String input, VerificationResult result);
}
