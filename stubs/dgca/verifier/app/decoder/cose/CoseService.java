// Stand-in for the decoder library's COSE step.
package dgca.verifier.app.decoder.cose;

import dgca.verifier.app.decoder.model.CoseData;
import dgca.verifier.app.decoder.model.VerificationResult;

public interface CoseService {
    CoseData decode(byte[] input, VerificationResult result);
}
