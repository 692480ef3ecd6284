/*
 * Collects the outcome of looking up and checking a scanned code's signer key, along with the
 * decoded data and the key id found on the way. isValid needs a key to have been found, the signer
 * certificate to be unexpired and the code to be marked applicable. The two key flags are fixed at
 * construction; the rest can be set later.
 */
package la.sbg.laokycverifier.model;

import dgca.verifier.app.decoder.cbor.GreenCertificateData;

/** Outcome of the signer key lookup and signature check for one scanned code. */
public class InnerVerificationResult {
    private final boolean noPublicKeysFound;
    private final boolean certificateExpired;
    private GreenCertificateData greenCertificateData;
    private boolean isApplicableCode;
    private String base64EncodedKid;

    /**
     * The defaults describe a failed lookup, with no keys found and not applicable;
     * noPublicKeysFound is final, so a result made this way can never become valid.
     */
    public InnerVerificationResult() {
        this(true, false, null, false, null);
    }

    public InnerVerificationResult(boolean noPublicKeysFound, boolean certificateExpired, GreenCertificateData greenCertificateData,
                                   boolean isApplicableCode, String base64EncodedKid) {
        this.noPublicKeysFound = noPublicKeysFound;
        this.certificateExpired = certificateExpired;
        this.greenCertificateData = greenCertificateData;
        this.isApplicableCode = isApplicableCode;
        this.base64EncodedKid = base64EncodedKid;
    }

    public boolean isNoPublicKeysFound() {
        return noPublicKeysFound;
    }

    public boolean isCertificateExpired() {
        return certificateExpired;
    }

    public GreenCertificateData getGreenCertificateData() {
        return greenCertificateData;
    }

    public void setGreenCertificateData(GreenCertificateData greenCertificateData) {
        this.greenCertificateData = greenCertificateData;
    }

    /**
     * The only setter that affects isValid; a result built with keys found and not expired turns
     * valid once this is set to true.
     */
    public void setApplicableCode(boolean applicableCode) {
        isApplicableCode = applicableCode;
    }

    public String getBase64EncodedKid() {
        return base64EncodedKid;
    }

    public void setBase64EncodedKid(String base64EncodedKid) {
        this.base64EncodedKid = base64EncodedKid;
    }

    /**
     * All three must hold, e.g. keys found and not expired but not applicable gives false.
     */
    public boolean isValid() {
        return !noPublicKeysFound && !certificateExpired && isApplicableCode;
    }
}
