// Stand-in for the decoder library's hcert recovery entry (r).
package dgca.verifier.app.decoder.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.LocalDate;

public class RecoveryStatement extends Entry {
    @JsonProperty("df") private String certificateValidFrom;
    @JsonProperty("du") private String certificateValidUntil;

    public String getCertificateValidFrom() { return certificateValidFrom; }

    public String getCertificateValidUntil() { return certificateValidUntil; }

    public boolean isCertificateNotValidSoFar() { return LocalDate.parse(certificateValidFrom).isAfter(LocalDate.now()); }

    public boolean isCertificateNotValidAnymore() { return LocalDate.parse(certificateValidUntil).isBefore(LocalDate.now()); }
}
