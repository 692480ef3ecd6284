// Stand-in for the decoder library's COSE_Sign1 reader (RFC 8152): payload and kid, null when unreadable.
package dgca.verifier.app.decoder.cose;

import com.upokecenter.cbor.CBORObject;

import dgca.verifier.app.decoder.SignatureExtKt;
import dgca.verifier.app.decoder.model.CoseData;
import dgca.verifier.app.decoder.model.VerificationResult;

public class DefaultCoseService implements CoseService {
    @Override
    public CoseData decode(byte[] input, VerificationResult result) {
        try {
            CBORObject cose = SignatureExtKt.cose(input);
            CBORObject kid = SignatureExtKt.protectedHeader(cose).get(4);
            if (kid == null) {
                kid = cose.get(1).get(4);
            }
            return new CoseData(cose.get(2).GetByteString(), kid == null ? null : kid.GetByteString());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
