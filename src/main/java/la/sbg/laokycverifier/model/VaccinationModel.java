/*
 * Wraps one decoder Vaccination entry and exposes its fields to the screens. Only getDisease
 * converts, through DiseaseType.of; every other getter returns the decoder's value as is.
 */
package la.sbg.laokycverifier.model;

import dgca.verifier.app.decoder.model.Vaccination;

/** One vaccination entry of a certificate. */
public class VaccinationModel {
    private final Vaccination v;

    public VaccinationModel(Vaccination v) {
        this.v = v;
    }

    public DiseaseType getDisease() {
        return DiseaseType.of(v.getDisease());
    }

    public String getVaccine() {
        return v.getVaccine();
    }

    public String getMedicinalProduct() {
        return v.getMedicinalProduct();
    }

    public String getManufacturer() {
        return v.getManufacturer();
    }

    /**
     * Read together with getTotalSeriesOfDoses, for example dose 1 of 2.
     */
    public int getDoseNumber() {
        return v.getDoseNumber();
    }

    public int getTotalSeriesOfDoses() {
        return v.getTotalSeriesOfDoses();
    }

    public String getDateOfVaccination() {
        return v.getDateOfVaccination();
    }

    public String getCountryOfVaccination() {
        return v.getCountryOfVaccination();
    }

    public String getCertificateIssuer() {
        return v.getCertificateIssuer();
    }

    public String getCertificateIdentifier() {
        return v.getCertificateIdentifier();
    }
}
