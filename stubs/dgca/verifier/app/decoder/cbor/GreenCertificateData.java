// Stand-in for the decoder library's decoded CWT: issuer, hcert JSON and model, expiry, issued at.
package dgca.verifier.app.decoder.cbor;

import dgca.verifier.app.decoder.model.GreenCertificate;

import java.time.ZonedDateTime;

public class GreenCertificateData {
    private final String issuingCountry;
    private final String hcertJson;
    private final GreenCertificate greenCertificate;
    private final ZonedDateTime expirationTime;
    private final ZonedDateTime issuedAt;

    public GreenCertificateData(String issuingCountry, String hcertJson, GreenCertificate greenCertificate,
                                ZonedDateTime expirationTime, ZonedDateTime issuedAt) {
        this.issuingCountry = issuingCountry;
        this.hcertJson = hcertJson;
        this.greenCertificate = greenCertificate;
        this.expirationTime = expirationTime;
        this.issuedAt = issuedAt;
    }

    public String getIssuingCountry() { return issuingCountry; }

    public String getHcertJson() { return hcertJson; }

    public GreenCertificate getGreenCertificate() { return greenCertificate; }

    public ZonedDateTime getExpirationTime() { return expirationTime; }

    public ZonedDateTime getIssuedAt() { return issuedAt; }
}
