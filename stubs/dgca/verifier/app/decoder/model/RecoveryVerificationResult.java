// Stand-in for the decoder library's recovery check: valid inside its df..du window.
package dgca.verifier.app.decoder.model;

public class RecoveryVerificationResult {
    private final boolean notValidSoFar;
    private final boolean notValidAnymore;

    public RecoveryVerificationResult(boolean notValidSoFar, boolean notValidAnymore) {
        this.notValidSoFar = notValidSoFar;
        this.notValidAnymore = notValidAnymore;
    }

    public boolean isValid() { return !notValidSoFar && !notValidAnymore; }
}
