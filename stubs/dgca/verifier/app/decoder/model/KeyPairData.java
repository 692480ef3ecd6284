// Stand-in for the decoder library's claim key pair with its JCA signature name.
package dgca.verifier.app.decoder.model;

import java.security.KeyPair;

public class KeyPairData {
    private final KeyPair keyPair;
    private final String algo;

    public KeyPairData(KeyPair keyPair, String algo) {
        this.keyPair = keyPair;
        this.algo = algo;
    }

    public KeyPair getKeyPair() { return keyPair; }

    public String getAlgo() { return algo; }
}
