// Stand-in for the fields every hcert v / t / r entry shares.
package dgca.verifier.app.decoder.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public abstract class Entry {
    @JsonProperty("tg") private String disease;
    @JsonProperty("co") private String countryOfVaccination;
    @JsonProperty("is") private String certificateIssuer;
    @JsonProperty("ci") private String certificateIdentifier;

    public String getDisease() { return disease; }

    public String getCountryOfVaccination() { return countryOfVaccination; }

    public String getCertificateIssuer() { return certificateIssuer; }

    public String getCertificateIdentifier() { return certificateIdentifier; }
}
