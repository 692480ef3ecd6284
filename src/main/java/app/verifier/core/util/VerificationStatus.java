package app.verifier.core.util;

/** Overall outcome of a scan. */
public enum VerificationStatus {
    SUCCESS, FAILED
}
