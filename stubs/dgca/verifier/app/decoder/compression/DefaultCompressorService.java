// Stand-in for the decoder library's zlib step: data that is not zlib comes back unchanged, unflagged.
package dgca.verifier.app.decoder.compression;

import dgca.verifier.app.decoder.model.VerificationResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.InflaterInputStream;

public class DefaultCompressorService implements CompressorService {
    @Override
    public byte[] decode(byte[] input, VerificationResult result) {
        try {
            InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(input));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            result.setZlibDecoded(true);
            return out.toByteArray();
        } catch (IOException e) {
            return input;
        }
    }
}
