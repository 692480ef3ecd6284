/*
 * Wraps a decoder Person and passes each name field through unchanged; toString shows the given
 * and family names, then the standardised forms in parentheses.
 */
package la.sbg.laokycverifier.model;

import dgca.verifier.app.decoder.model.Person;

/** Names of a certificate's holder. */
public class PersonModel {
    private final Person person;

    public PersonModel(Person person) {
        this.person = person;
    }

    public String getFamilyName() {
        return person.getFamilyName();
    }

    public String getStandardisedFamilyName() {
        return person.getStandardisedFamilyName();
    }

    public String getGivenName() {
        return person.getGivenName();
    }

    public String getStandardisedGivenName() {
        return person.getStandardisedGivenName();
    }

    @Override
    public String toString() {
        // E.g. given "Anna", family "Smith" and standardised "ANNA" and "SMITH" give "Anna Smith
        // (ANNA SMITH)"; null parts print as "null".
        return getGivenName() + " " + getFamilyName() + " (" + getStandardisedGivenName() + " " + getStandardisedFamilyName() + ")";
    }
}
