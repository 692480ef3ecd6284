// Stand-in for the decoder library's certificate type.
package dgca.verifier.app.decoder.model;

public enum CertificateType {
    VACCINATION, RECOVERY, TEST, UNKNOWN
}
