package la.sbg.laokycverifier.model;

/** Public key of a wallet claim: JSON {type, value}. */
public class PublicKeyData {
    private final String type;
    private final String value;

    public PublicKeyData(String type, String value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
