/*
 * Implements the codec as reversible Base64 over UTF-8 bytes, with no key.
 */
package verifier.app.core.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Base64 of the UTF-8 text. */
public class TextEncryptorImpl implements TextEncryptor {

    @Override
    public String encrypt(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String decrypt(String text) {
        // Null stays null here, while encrypt needs non-null text.
        return text == null ? null : new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
    }
}
