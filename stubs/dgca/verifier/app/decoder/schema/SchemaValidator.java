// Stand-in for the decoder library's schema check.
package dgca.verifier.app.decoder.schema;

import dgca.verifier.app.decoder.model.VerificationResult;

public interface SchemaValidator {
    boolean validate(byte[] cbor, VerificationResult result);
}
