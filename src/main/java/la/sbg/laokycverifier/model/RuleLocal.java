/*
 * Holds one downloaded rule as a plain Jackson bean whose fields map to the server's capitalised
 * JSON keys. RuleDatabase writes it to JSON with the same mapping and reads it back, so the stored
 * text and the server text have one shape. Keys the class does not declare are dropped on reading.
 */
package la.sbg.laokycverifier.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

/** A rule as the rule server sends it (ValidFrom / ValidTo are ISO offset date-times); stored as this JSON. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RuleLocal {
    /**
     * Together with Version, this is the key RuleDatabase uses to replace an earlier copy of the
     * same rule.
     */
    @JsonProperty("Identifier")
    public String identifier;
    @JsonProperty("Type")
    public String type;
    @JsonProperty("Country")
    public String country;
    @JsonProperty("Region")
    public String region;
    @JsonProperty("Version")
    public String version;
    @JsonProperty("SchemaVersion")
    public String schemaVersion;
    @JsonProperty("Engine")
    public String engine;
    @JsonProperty("EngineVersion")
    public String engineVersion;
    @JsonProperty("CertificateType")
    public String certificateType;
    @JsonProperty("Description")
    public List<Description> description;
    /**
     * Kept as text; nothing here parses the date-time.
     */
    @JsonProperty("ValidFrom")
    public String validFrom;
    @JsonProperty("ValidTo")
    public String validTo;
    @JsonProperty("AffectedFields")
    public List<String> affectedFields;
    /**
     * Held as a raw JSON tree, so logic of any structure survives the save and load unchanged.
     */
    @JsonProperty("Logic")
    public JsonNode logic;

    /**
     * Jackson joins these accessors with the annotated field of the same name, so they add no
     * second JSON key.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCertificateType() {
        return certificateType;
    }

    public void setCertificateType(String certificateType) {
        this.certificateType = certificateType;
    }

    public static class Description {
        public String lang;
        public String desc;
    }
}
