// Stand-in for the decoder library's signature check: ES256 / PS256 over the COSE Sig_structure.
package dgca.verifier.app.decoder.cose;

import dgca.verifier.app.decoder.SignatureExtKt;
import dgca.verifier.app.decoder.UtilKt;
import dgca.verifier.app.decoder.model.CertificateType;
import dgca.verifier.app.decoder.model.VerificationResult;
import dgca.verifier.app.decoder.services.X509;

import java.math.BigInteger;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Arrays;

public class VerificationCryptoService {
    public VerificationCryptoService(X509 x509) {
    }

    public void validate(byte[] cose, Certificate certificate, VerificationResult result, CertificateType type) {
        try {
            String algo = SignatureExtKt.algo(cose);
            byte[] sig = SignatureExtKt.cose(cose).get(3).GetByteString();
            if (algo.endsWith("ECDSA")) {
                byte[] r = new BigInteger(1, Arrays.copyOf(sig, sig.length / 2)).toByteArray();
                byte[] s = new BigInteger(1, Arrays.copyOfRange(sig, sig.length / 2, sig.length)).toByteArray();
                sig = new byte[6 + r.length + s.length];
                sig[0] = 0x30;
                sig[1] = (byte) (4 + r.length + s.length);
                sig[2] = 2;
                sig[3] = (byte) r.length;
                System.arraycopy(r, 0, sig, 4, r.length);
                sig[4 + r.length] = 2;
                sig[5 + r.length] = (byte) s.length;
                System.arraycopy(s, 0, sig, 6 + r.length, s.length);
            }
            Signature verifier = UtilKt.signer(algo);
            verifier.initVerify(certificate.getPublicKey());
            verifier.update(SignatureExtKt.getValidationDataFromCOSE(cose));
            result.setCoseVerified(verifier.verify(sig));
        } catch (Exception e) {
            result.setCoseVerified(false);
        }
    }
}
