/*
 * Jackson bean filled through its setters from the JSON fields identifier, version, country and
 * hash. Fields the class does not know are skipped instead of failing the parse, and any field
 * missing from the JSON stays null.
 */
package la.sbg.laokycverifier.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** One entry of the rule server's rule list: JSON {identifier, version, country, hash}. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RuleIdentifier {
    private String identifier;
    private String version;
    private String country;
    private String hash;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
