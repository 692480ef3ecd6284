/*
 * Maps a disease code to an enum: only one fixed code string gives COVID_19, and anything else,
 * null included, gives UNDEFINED. getValue returns the display text.
 */
package la.sbg.laokycverifier.model;

/** Disease a certificate entry targets. */
public enum DiseaseType {
    COVID_19("COVID-19"), UNDEFINED("UNDEFINED");

    private final String value;

    DiseaseType(String value) {
        this.value = value;
    }

    public static DiseaseType of(String code) {
        return "840539006".equals(code) ? COVID_19 : UNDEFINED;
    }

    public String getValue() {
        return value;
    }
}
