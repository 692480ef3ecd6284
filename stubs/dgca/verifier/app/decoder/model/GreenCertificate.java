// Stand-in for the decoder library's hcert model, read from the hcert JSON.
package dgca.verifier.app.decoder.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class GreenCertificate {
    @JsonProperty("ver") private String schemaVersion;
    @JsonProperty("nam") private Person person;
    @JsonProperty("dob") private String dateOfBirth;
    @JsonProperty("v") private List<Vaccination> vaccinations;
    @JsonProperty("t") private List<Test> tests;
    @JsonProperty("r") private List<RecoveryStatement> recoveryStatements;

    public String getSchemaVersion() { return schemaVersion; }

    public Person getPerson() { return person; }

    public String getDateOfBirth() { return dateOfBirth; }

    public List<Vaccination> getVaccinations() { return vaccinations; }

    public List<Test> getTests() { return tests; }

    public List<RecoveryStatement> getRecoveryStatements() { return recoveryStatements; }

    private static boolean has(List<?> group) { return group != null && !group.isEmpty(); }

    /**
     * With no vaccination, recovery or test entries this stub returns null, unlike the library,
     * whose getType returns CertificateType.UNKNOWN in that case.
     */
    public CertificateType getType() {
        return has(vaccinations) ? CertificateType.VACCINATION : has(recoveryStatements) ? CertificateType.RECOVERY
                : has(tests) ? CertificateType.TEST : null;
    }

    private Entry first() {
        return has(vaccinations) ? vaccinations.get(0) : has(recoveryStatements) ? recoveryStatements.get(0)
                : has(tests) ? tests.get(0) : null;
    }

    public String getIssuingCountry() { return first() == null ? null : first().getCountryOfVaccination(); }

    public String getDgci() { return first() == null ? null : first().getCertificateIdentifier(); }
}
