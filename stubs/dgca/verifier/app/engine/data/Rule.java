// Stand-in for the rules engine's rule.
package dgca.verifier.app.engine.data;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.ZonedDateTime;
import java.util.List;

public class Rule {
    public final String identifier;
    public final String type;
    public final String version;
    public final String schemaVersion;
    public final String engine;
    public final String engineVersion;
    public final CertificateType certificateType;
    public final ZonedDateTime validFrom;
    public final ZonedDateTime validTo;
    public final List<String> affectedFields;
    public final JsonNode logic;
    public final String countryCode;
    public final String region;

    public Rule(String identifier, String type, String version, String schemaVersion, String engine, String engineVersion,
                CertificateType certificateType, ZonedDateTime validFrom, ZonedDateTime validTo,
                List<String> affectedFields, JsonNode logic, String countryCode, String region) {
        this.identifier = identifier;
        this.type = type;
        this.version = version;
        this.schemaVersion = schemaVersion;
        this.engine = engine;
        this.engineVersion = engineVersion;
        this.certificateType = certificateType;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.affectedFields = affectedFields;
        this.logic = logic;
        this.countryCode = countryCode;
        this.region = region;
    }

    /**
     * Prints only the identifier and the version, so ValidationResult text names a rule by these
     * two alone. The engine library's Rule is a Kotlin data class, and its generated toString
     * lists every property.
     */
    @Override
    public String toString() {
        return identifier + " " + version;
    }
}
