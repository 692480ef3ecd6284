// Stand-in for the decoder library's claim signature helpers.
package dgca.verifier.app.decoder;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Base64;

public final class UtilKt {
    private UtilKt() {
    }

    /** PSS (RSASSA-PSS where that name is unknown) gets SHA-256, MGF1 SHA-256, salt 32. */
    public static Signature signer(String algo) throws GeneralSecurityException {
        Signature signature;
        try {
            signature = Signature.getInstance(algo);
        } catch (NoSuchAlgorithmException e) {
            signature = Signature.getInstance("RSASSA-PSS");
        }
        if (algo.endsWith("PSS")) {
            signature.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
        }
        return signature;
    }

    public static String generateClaimSignature(String tanHash, String certHash, String publicKey, PrivateKey key,
                                                String sigAlg) throws GeneralSecurityException {
        Signature signature = signer(sigAlg);
        signature.initSign(key);
        signature.update((tanHash + certHash + publicKey).getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }
}
