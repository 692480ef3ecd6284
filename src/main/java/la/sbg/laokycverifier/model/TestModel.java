/*
 * Wraps one decoder Test entry and turns its raw codes into enums for display, while the other
 * getters pass the decoder's strings straight through. Each call reads the wrapped entry again, so
 * nothing is cached.
 */
package la.sbg.laokycverifier.model;

import dgca.verifier.app.decoder.model.Test;

/** One test entry of a certificate. */
public class TestModel {
    /** Test type; the value is its code. */
    public enum TypeOfTest {
        /**
         * getTypeOfTest matches these values exactly, case included; UNDEFINED is the fallback for
         * any other code.
         */
        NUCLEIC_ACID("LP6464-4"), RAPID_ANTIGEN("LP217198-3"), UNDEFINED("UNDEFINED");

        private final String value;

        TypeOfTest(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Test outcome as a display word. */
    public enum ResultType {
        NOT_DETECTED("NOT DETECTED"), DETECTED("DETECTED"), UNDEFINED("UNDEFINED");

        private final String value;

        ResultType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private final Test t;

    public TestModel(Test t) {
        this.t = t;
    }

    public DiseaseType getDisease() {
        return DiseaseType.of(t.getDisease());
    }

    public TypeOfTest getTypeOfTest() {
        // Linear scan over the three constants. A null type of test matches none of them, since
        // equals on a non-null value returns false for null, so it ends at UNDEFINED.
        for (TypeOfTest type : TypeOfTest.values()) {
            if (type.value.equals(t.getTypeOfTest())) return type;
        }
        return TypeOfTest.UNDEFINED;
    }

    /**
     * Returns the raw code, unlike getResultType.
     */
    public String getTestResult() {
        return t.getTestResult();
    }

    public ResultType getResultType() {
        // String.valueOf turns a null result into the text "null", so the switch never meets null
        // and such an entry reaches the default, UNDEFINED.
        switch (String.valueOf(t.getTestResult())) {
            case "260415000": return ResultType.NOT_DETECTED;
            case "260373001": return ResultType.DETECTED;
            default: return ResultType.UNDEFINED;
        }
    }

    public String getDateTimeOfCollection() {
        return t.getDateTimeOfCollection();
    }

    public String getCountryOfVaccination() {
        return t.getCountryOfVaccination();
    }

    public String getCertificateIssuer() {
        return t.getCertificateIssuer();
    }

    public String getCertificateIdentifier() {
        return t.getCertificateIdentifier();
    }
}
