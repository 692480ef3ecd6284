// Stand-in for the decoder library's COSE content: payload (CWT bytes) and kid.
package dgca.verifier.app.decoder.model;

public class CoseData {
    private final byte[] cbor;
    private final byte[] kid;

    public CoseData(byte[] cbor, byte[] kid) {
        this.cbor = cbor;
        this.kid = kid;
    }

    public byte[] getCbor() { return cbor; }

    public byte[] getKid() { return kid; }
}
