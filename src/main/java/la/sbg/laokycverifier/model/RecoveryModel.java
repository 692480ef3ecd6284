/*
 * Wraps one decoder recovery statement for display, passing its fields through unchanged and
 * turning its disease code into a DiseaseType.
 */
package la.sbg.laokycverifier.model;

import dgca.verifier.app.decoder.model.RecoveryStatement;

/** One recovery entry of a certificate. */
public class RecoveryModel {
    private final RecoveryStatement r;

    public RecoveryModel(RecoveryStatement r) {
        this.r = r;
    }

    public DiseaseType getDisease() {
        // Any code other than the one DiseaseType recognises, null included, shows as UNDEFINED.
        return DiseaseType.of(r.getDisease());
    }

    public String getCountryOfVaccination() {
        return r.getCountryOfVaccination();
    }

    public String getCertificateValidFrom() {
        return r.getCertificateValidFrom();
    }

    public String getCertificateValidUntil() {
        return r.getCertificateValidUntil();
    }

    public String getCertificateIssuer() {
        return r.getCertificateIssuer();
    }

    public String getCertificateIdentifier() {
        return r.getCertificateIdentifier();
    }
}
