package la.sbg.laokycverifier.model;

/** One entry of the value set list: id and the hash to fetch it by. */
public class ValueSets {
    private String id;
    private String hash;

    public String getId() {
        return id;
    }

    public String getHash() {
        return hash;
    }
}
