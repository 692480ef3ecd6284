// Stand-in for the rules engine's certificate type a rule applies to.
package dgca.verifier.app.engine.data;

public enum CertificateType {
    GENERAL, TEST, VACCINATION, RECOVERY
}
