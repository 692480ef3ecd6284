package verifier.app.core.util;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Base64;

/** Checks a signer certificate against its kid. */
public class CertificateVerifier {

    /** True only if base64Der is an X.509 certificate and kid is Base64 of the first 8 bytes of SHA-256 of its DER. */
    public static boolean verify(String kid, String base64Der) {
        try {
            Certificate certificate = CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(base64Der)));
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded());
            return Base64.getEncoder().encodeToString(Arrays.copyOf(hash, 8)).equals(kid);
        } catch (Exception e) {
            return false;
        }
    }
}
