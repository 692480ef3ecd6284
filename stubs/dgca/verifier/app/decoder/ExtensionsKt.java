// Stand-in for the decoder library's claim helpers: SHA-256 hex, key pair of a COSE's algorithm.
package dgca.verifier.app.decoder;

import dgca.verifier.app.decoder.model.KeyPairData;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.ECGenParameterSpec;

public final class ExtensionsKt {
    private ExtensionsKt() {
    }

    public static String toHash(byte[] data) throws NoSuchAlgorithmException {
        return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(data)));
    }

    public static KeyPairData generateKeyPair(byte[] cose) throws GeneralSecurityException {
        String algo = SignatureExtKt.algo(cose);
        boolean ec = algo.endsWith("ECDSA");
        KeyPairGenerator generator = KeyPairGenerator.getInstance(ec ? "EC" : "RSA");
        if (ec) {
            generator.initialize(new ECGenParameterSpec("secp256r1"));
        } else {
            generator.initialize(2048);
        }
        return new KeyPairData(generator.generateKeyPair(), algo);
    }
}
