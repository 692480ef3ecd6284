// Stand-in for the decoder library's verification flags; each decode step sets its own on success.
package dgca.verifier.app.decoder.model;

public class VerificationResult {
    private boolean base45Decoded;
    private boolean zlibDecoded;
    private boolean coseVerified;
    private boolean cborDecoded;
    private boolean schemaValid;
    private boolean rulesValidationFailed;
    private TestVerificationResult testVerification;
    private RecoveryVerificationResult recoveryVerification;
    private String version;

    public void setBase45Decoded(boolean value) { base45Decoded = value; }

    public void setZlibDecoded(boolean value) { zlibDecoded = value; }

    public boolean getCoseVerified() { return coseVerified; }

    public void setCoseVerified(boolean value) { coseVerified = value; }

    public void setCborDecoded(boolean value) { cborDecoded = value; }

    public boolean isSchemaValid() { return schemaValid; }

    public void setSchemaValid(boolean value) { schemaValid = value; }

    public boolean getRulesValidationFailed() { return rulesValidationFailed; }

    public void setRulesValidationFailed(boolean value) { rulesValidationFailed = value; }

    public void setTestVerification(TestVerificationResult value) { testVerification = value; }

    public void setRecoveryVerification(RecoveryVerificationResult value) { recoveryVerification = value; }

    public String getVersion() { return version; }

    public void setVersion(String value) { version = value; }

    public String getContextPrefix() { return "HC1:"; }

    public boolean isValid() {
        return base45Decoded && zlibDecoded && coseVerified && cborDecoded && schemaValid && !rulesValidationFailed
                && (testVerification == null || testVerification.isValid())
                && (recoveryVerification == null || recoveryVerification.isValid());
    }
}
