/*
 * Read-only view of a decoded certificate: it holds the holder's names, the date of birth and the
 * vaccination, recovery and test lists, and builds a display name from the names. The lists are
 * kept as given, and toString reports their sizes, so it expects none of them to be null.
 */
package la.sbg.laokycverifier.model;

import java.util.List;

/** A decoded certificate as the screens show it. */
public class CertificateModel {
    private final PersonModel person;
    private final String dateOfBirth;
    private final List<VaccinationModel> vaccinations;
    private final List<RecoveryModel> recoveryStatements;
    private final List<TestModel> tests;

    public CertificateModel(PersonModel person, String dateOfBirth, List<VaccinationModel> vaccinations,
                            List<RecoveryModel> recoveryStatements, List<TestModel> tests) {
        this.person = person;
        this.dateOfBirth = dateOfBirth;
        this.vaccinations = vaccinations;
        this.recoveryStatements = recoveryStatements;
        this.tests = tests;
    }

    /** Given name then family name, e.g. "Anna Smith". */
    public String getFullName() {
        String given = person.getGivenName();
        // A null or empty given name leaves only the family name, e.g. given "" and family "Smith"
        // gives "Smith"; a null family name would appear as "null".
        return given == null || given.isEmpty() ? person.getFamilyName() : given + " " + person.getFamilyName();
    }

    public PersonModel getPerson() {
        return person;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public List<VaccinationModel> getVaccinations() {
        return vaccinations;
    }

    public List<RecoveryModel> getRecoveryStatements() {
        return recoveryStatements;
    }

    public List<TestModel> getTests() {
        return tests;
    }

    @Override
    public String toString() {
        // Prints counts rather than entries, e.g. v=2, r=0, t=1.
        return "CertificateModel{" + person + ", dob=" + dateOfBirth + ", v=" + vaccinations.size()
                + ", r=" + recoveryStatements.size() + ", t=" + tests.size() + "}";
    }
}
