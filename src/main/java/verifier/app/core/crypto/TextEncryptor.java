package verifier.app.core.crypto;

/** Codec for text kept at rest; decrypt is the inverse of encrypt. */
public interface TextEncryptor {
    String encrypt(String text);

    String decrypt(String text);
}
