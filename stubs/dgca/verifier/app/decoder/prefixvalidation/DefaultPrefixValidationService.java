// Stand-in for the decoder library's prefix check: strips "HC1:", or gives "" so the next steps fail.
package dgca.verifier.app.decoder.prefixvalidation;

import dgca.verifier.app.decoder.model.VerificationResult;

public class DefaultPrefixValidationService implements PrefixValidationService {
    @Override
    public String decode(String input, VerificationResult result) {
        String prefix = result.getContextPrefix();
        return input != null && input.startsWith(prefix) ? input.substring(prefix.length()) : "";
    }
}
