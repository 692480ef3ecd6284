/*
 * Bundles the three outcomes of one scan so they can be passed on as one object. The fields are
 * final and set only by the constructor, and the getters return the same references.
 */
package la.sbg.laokycverifier.model;

import dgca.verifier.app.decoder.model.VerificationResult;

/** A scan's decode and rule result, signature result and view model together. */
public class VerificationData {
    private final VerificationResult verificationResult;
    private final InnerVerificationResult innerVerificationResult;
    private final CertificateModel certificateModel;

    /**
     * No argument is checked, so each of the three is stored exactly as passed, null included.
     */
    public VerificationData(VerificationResult verificationResult, InnerVerificationResult innerVerificationResult,
                            CertificateModel certificateModel) {
        this.verificationResult = verificationResult;
        this.innerVerificationResult = innerVerificationResult;
        this.certificateModel = certificateModel;
    }

    public VerificationResult getVerificationResult() {
        return verificationResult;
    }

    public InnerVerificationResult getInnerVerificationResult() {
        return innerVerificationResult;
    }

    public CertificateModel getCertificateModel() {
        return certificateModel;
    }
}
