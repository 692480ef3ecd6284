package verifier.app.core.util;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

/** X.509 certificates from their stored form. */
public class CertificateUtils {

    /** Base64 DER (line breaks allowed) -> certificate. */
    public static X509Certificate fromBase64(String data) throws CertificateException {
        byte[] der = Base64.getMimeDecoder().decode(data);
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }
}
