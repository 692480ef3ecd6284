/*
 * Turns a decoded certificate into the model the screens read, and reduces a scan's results to one
 * status. toModel wraps the person and each vaccination, recovery and test entry, using map for
 * the lists. getStatus combines the outer verification result with the inner one.
 */
package app.verifier.core.util;

import dgca.verifier.app.decoder.model.GreenCertificate;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import la.sbg.laokycverifier.model.CertificateModel;
import la.sbg.laokycverifier.model.InnerVerificationResult;
import la.sbg.laokycverifier.model.PersonModel;
import la.sbg.laokycverifier.model.RecoveryModel;
import la.sbg.laokycverifier.model.TestModel;
import la.sbg.laokycverifier.model.VaccinationModel;
import la.sbg.laokycverifier.model.VerificationData;

/** Maps a decoded certificate to its view model and a scan to its status. */
public class CertificateMapper {

    /**
     * Each list is wrapped entry by entry; a null list from the certificate becomes an empty one,
     * so the model never holds a null list.
     */
    public static CertificateModel toModel(GreenCertificate certificate) {
        return new CertificateModel(new PersonModel(certificate.getPerson()), certificate.getDateOfBirth(),
                map(certificate.getVaccinations(), VaccinationModel::new),
                map(certificate.getRecoveryStatements(), RecoveryModel::new),
                map(certificate.getTests(), TestModel::new));
    }

    /** SUCCESS when decoding, signature, signer validity and rules all passed. */
    public static VerificationStatus getStatus(VerificationData data) {
        InnerVerificationResult inner = data.getInnerVerificationResult();
        // A null inner result always gives FAILED, so a failed decode cannot count as success;
        // e.g. a valid outer result whose inner result found no signer key is FAILED.
        return data.getVerificationResult().isValid() && inner != null && inner.isValid()
                ? VerificationStatus.SUCCESS : VerificationStatus.FAILED;
    }

    /**
     * Keeps the input order; null input gives an empty list rather than null.
     */
    private static <T, R> List<R> map(List<T> list, Function<T, R> mapper) {
        List<R> out = new ArrayList<>();
        if (list != null) {
            for (T item : list) out.add(mapper.apply(item));
        }
        return out;
    }
}
