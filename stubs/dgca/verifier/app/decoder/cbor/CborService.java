// Stand-in for the decoder library's CWT reader.
package dgca.verifier.app.decoder.cbor;

import dgca.verifier.app.decoder.model.VerificationResult;

public interface CborService {
    GreenCertificateData decodeData(byte[] cbor, VerificationResult result);
}
