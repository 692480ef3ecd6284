/*
 * Builds a signed HC1 code in the order a verifier undoes it: CWT claims around the hcert JSON, a
 * COSE_Sign1 array signed over its validation data, zlib compression, and then Base45 with the
 * HC1: prefix. The signature slot is filled only after signing. ES256 output is first rewritten
 * from DER into the fixed 64-byte form.
 */
package la.sbg.laokycverifier;

import com.upokecenter.cbor.CBORObject;

import dgca.verifier.app.decoder.SignatureExtKt;
import dgca.verifier.app.decoder.UtilKt;
import dgca.verifier.app.decoder.base45.DefaultBase45Service;

import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;

/** Test helper: builds a signed "HC1:" code (CWT in COSE_Sign1, zlib, Base45) from an hcert JSON. */
public final class Hc1 {
    private Hc1() {
    }

    /** alg -7 (ES256, EC key) or -37 (PS256, RSA key); exp one year after iat (now). */
    public static String encode(String hcertJson, String issuer, PrivateKey key, byte[] kid, int alg) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Claims by CWT key: 1 is the issuer, 4 the expiry and 6 the issued-at time, all in epoch
        // seconds; -260 holds a map with the hcert JSON under key 1.
        CBORObject cwt = CBORObject.NewMap().Add(1, issuer).Add(4, now + 365 * 86400L).Add(6, now)
                .Add(-260, CBORObject.NewMap().Add(1, CBORObject.FromJSONString(hcertJson)));
        CBORObject cose = CBORObject.NewArray().Add(CBORObject.NewMap().Add(1, alg).Add(4, kid).EncodeToBytes())
                .Add(CBORObject.NewMap()).Add(cwt.EncodeToBytes()).Add(new byte[0]);
        byte[] unsigned = cose.EncodeToBytes();
        Signature signer = UtilKt.signer(SignatureExtKt.algo(unsigned));
        signer.initSign(key);
        signer.update(SignatureExtKt.getValidationDataFromCOSE(unsigned));
        byte[] sig = signer.sign();
        if (alg == -7) {
            // The DER signature is a SEQUENCE holding INTEGER r and INTEGER s, each with a
            // one-byte length. For a 70-byte signature 30 44 02 20 r 02 20 s, r is 32 from index
            // 3, and s is 32 from index 5 + 32 = 37.
            int r = sig[3], s = sig[5 + r];
            byte[] raw = new byte[64];
            fix(Arrays.copyOfRange(sig, 4, 4 + r), raw, 0);
            fix(Arrays.copyOfRange(sig, 6 + r, 6 + r + s), raw, 32);
            sig = raw;
        }
        cose.set(3, CBORObject.FromObject(sig));
        ByteArrayOutputStream zlib = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(zlib)) {
            // CBOR tag 18 marks the array as COSE_Sign1.
            out.write(CBORObject.FromObjectAndTag(cose, 18).EncodeToBytes());
        }
        return "HC1:" + base45(zlib.toByteArray());
    }

    /** A DER integer right-aligned into 32 bytes of the raw r||s signature. */
    private static void fix(byte[] n, byte[] raw, int at) {
        // A 33-byte integer with a leading zero loses that byte. A 31-byte one lands one byte in,
        // and the zero-filled first byte stays as padding.
        int len = Math.min(n.length, 32);
        System.arraycopy(n, n.length - len, raw, at + 32 - len, len);
    }

    private static String base45(byte[] b) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < b.length; i += 2) {
            boolean pair = i + 1 < b.length;
            // Each byte pair becomes a number up to 65535, written as three Base45 digits with the
            // lowest first; a lone last byte gives two digits. For example, bytes 1 and 2 give
            // 258, which yields the digits 33, 5, 0.
            int n = pair ? (b[i] & 255) * 256 + (b[i + 1] & 255) : b[i] & 255;
            for (int k = pair ? 3 : 2; k > 0; k--, n /= 45) {
                out.append(DefaultBase45Service.ALPHABET.charAt(n % 45));
            }
        }
        return out.toString();
    }
}
