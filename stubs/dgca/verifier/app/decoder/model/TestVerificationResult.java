// Stand-in for the decoder library's test check: valid when negative and taken in the past.
package dgca.verifier.app.decoder.model;

public class TestVerificationResult {
    private final boolean resultNegative;
    private final boolean dateInThePast;

    public TestVerificationResult(boolean resultNegative, boolean dateInThePast) {
        this.resultNegative = resultNegative;
        this.dateInThePast = dateInThePast;
    }

    public boolean isValid() { return resultNegative && dateInThePast; }
}
