// Stand-in for the decoder library's hcert vaccination entry (v).
package dgca.verifier.app.decoder.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Vaccination extends Entry {
    @JsonProperty("vp") private String vaccine;
    @JsonProperty("mp") private String medicinalProduct;
    @JsonProperty("ma") private String manufacturer;
    @JsonProperty("dn") private int doseNumber;
    @JsonProperty("sd") private int totalSeriesOfDoses;
    @JsonProperty("dt") private String dateOfVaccination;

    public String getVaccine() { return vaccine; }

    public String getMedicinalProduct() { return medicinalProduct; }

    public String getManufacturer() { return manufacturer; }

    public int getDoseNumber() { return doseNumber; }

    public int getTotalSeriesOfDoses() { return totalSeriesOfDoses; }

    public String getDateOfVaccination() { return dateOfVaccination; }
}
