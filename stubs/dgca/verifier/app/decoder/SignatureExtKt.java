// Stand-in for the decoder library's COSE signature helpers (RFC 8152 Sig_structure, header 1 alg).
package dgca.verifier.app.decoder;

import com.upokecenter.cbor.CBORObject;

public final class SignatureExtKt {
    private SignatureExtKt() {
    }

    /** The COSE_Sign1 array, tag 18 optional. */
    public static CBORObject cose(byte[] cose) {
        CBORObject o = CBORObject.DecodeFromBytes(cose);
        return o.HasMostOuterTag(18) ? o.UntagOne() : o;
    }

    public static CBORObject protectedHeader(CBORObject cose) {
        byte[] header = cose.get(0).GetByteString();
        return header.length == 0 ? CBORObject.NewMap() : CBORObject.DecodeFromBytes(header);
    }

    /** JCA signature name of the COSE's alg: -7 ES256, -37 PS256. */
    public static String algo(byte[] cose) {
        int alg = protectedHeader(cose(cose)).get(1).AsInt32Value();
        return switch (alg) {
            case -7 -> "SHA256withECDSA";
            case -37 -> "SHA256withRSA/PSS";
            default -> throw new IllegalArgumentException("alg " + alg);
        };
    }

    public static byte[] getValidationDataFromCOSE(byte[] cose) {
        CBORObject c = cose(cose);
        return CBORObject.NewArray().Add("Signature1").Add(c.get(0)).Add(new byte[0]).Add(c.get(2)).EncodeToBytes();
    }
}
