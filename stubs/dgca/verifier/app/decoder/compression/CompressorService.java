// Stand-in for the decoder library's zlib step.
package dgca.verifier.app.decoder.compression;

import dgca.verifier.app.decoder.model.VerificationResult;

public interface CompressorService {
    byte[] decode(byte[] input, VerificationResult result);
}
