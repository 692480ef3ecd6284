// Stand-in for the decoder library's hcert name group (nam).
package dgca.verifier.app.decoder.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Person {
    @JsonProperty("fn") private String familyName;
    @JsonProperty("fnt") private String standardisedFamilyName;
    @JsonProperty("gn") private String givenName;
    @JsonProperty("gnt") private String standardisedGivenName;

    public String getFamilyName() { return familyName; }

    public String getStandardisedFamilyName() { return standardisedFamilyName; }

    public String getGivenName() { return givenName; }

    public String getStandardisedGivenName() { return standardisedGivenName; }
}
