// Stand-in for the decoder library's Base45 step (RFC 9285); empty or invalid input gives an empty array.
package dgca.verifier.app.decoder.base45;

import dgca.verifier.app.decoder.model.VerificationResult;

import java.io.ByteArrayOutputStream;

public class DefaultBase45Service implements Base45Service {
    public static final String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:";

    @Override
    public byte[] decode(String input, VerificationResult result) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n = input.length();
        if (n == 0 || n % 3 == 1) {
            return new byte[0];
        }
        for (int i = 0; i < n; i += 3) {
            int v = 0;
            for (int j = Math.min(i + 2, n - 1); j >= i; j--) {
                int c = ALPHABET.indexOf(input.charAt(j));
                if (c < 0) {
                    return new byte[0];
                }
                v = v * 45 + c;
            }
            if (i + 2 < n) {
                if (v > 0xFFFF) {
                    return new byte[0];
                }
                out.write(v >> 8);
            } else if (v > 0xFF) {
                return new byte[0];
            }
            out.write(v);
        }
        result.setBase45Decoded(true);
        return out.toByteArray();
    }
}
