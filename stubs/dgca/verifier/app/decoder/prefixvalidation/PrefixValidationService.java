// Stand-in for the decoder library's prefix check.
package dgca.verifier.app.decoder.prefixvalidation;

import dgca.verifier.app.decoder.model.VerificationResult;

public interface PrefixValidationService {
    String decode(String input, VerificationResult result);
}
