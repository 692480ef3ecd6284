package la.sbg.laokycverifier;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import app.verifier.core.data.RulesRepository;
import dgca.verifier.app.engine.data.CertificateType;
import org.robolectric.Robolectric;
import server.StandInServer;
import verifier.app.core.database.CertificateDatabase;
import verifier.app.core.database.ValueSetDatabase;

/** Test helper: the server stand-in on loopback with the sample data, and codes signed by its signer. */
final class Fixture {
    static final Path DATA = Path.of("stubs/server-data");
    /**
     * Issuing fields shared by every group entry built below, spliced inside each entry's JSON
     * object.
     */
    private static final String ISSUED = "\"co\":\"LA\",\"is\":\"Ministry of Health\",\"ci\":\"URN:UVCI:01:LA:SAMPLE0001\"";

    private Fixture() {
    }

    static StandInServer server() throws Exception {
        // Port 0 is passed in and the real port is read back through getPort for the address
        // below.
        StandInServer server = StandInServer.start(0, DATA);
        System.setProperty("qrypto.server", "http://127.0.0.1:" + server.getPort());
        return server;
    }

    /** Runs the main looper until the condition holds (network callbacks arrive there). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of idling the main looper and sleeping 20 ms, about ten seconds,
        // before the final check decides.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    static String read(String file) throws Exception {
        return Files.readString(DATA.resolve(file)).trim();
    }

    static byte[] kid() throws Exception {
        return kid("signers/signer.cer");
    }

    /** The first 8 bytes of SHA-256 of a signer file's DER bytes. */
    static byte[] kid(String file) throws Exception {
        // The MIME decoder accepts the line breaks the stored certificate text may contain.
        byte[] der = Base64.getMimeDecoder().decode(read(file));
        // This is the form CertificateVerifier.verify checks: the Base64 of these 8 bytes is the
        // kid string.
        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(der), 8);
    }

    static String code(String hcert) throws Exception {
        PrivateKey key = KeyFactory.getInstance("EC").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(read("signer.pk8"))));
        // Uses issuer LA and alg -7, so Hc1 turns the EC key's DER signature into raw r||s.
        return Hc1.encode(hcert, "LA", key, kid(), -7);
    }

    static String person(String groups) {
        return "{\"ver\":\"1.3.0\",\"nam\":{\"fn\":\"Keo\",\"fnt\":\"KEO\",\"gn\":\"Noy\",\"gnt\":\"NOY\"},\"dob\":\"1990-01-02\"," + groups + "}";
    }

    static String vaccination(int dose, int total) {
        // The dose and total fill dn and sd. vaccination(1, 2) gives an incomplete series, which
        // InfoTest expects the rule to reject.
        return person("\"v\":[{\"tg\":\"840539006\",\"vp\":\"1119349007\",\"mp\":\"EU/1/20/1528\",\"ma\":\"ORG-100030215\",\"dn\":"
                + dose + ",\"sd\":" + total + ",\"dt\":\"2021-06-01\"," + ISSUED + "}]");
    }

    static String recovery() {
        // The du date lies far in the future, so the recovery stays valid whenever the tests run.
        return person("\"r\":[{\"tg\":\"840539006\",\"fr\":\"2021-01-10\",\"df\":\"2021-01-20\",\"du\":\"2099-01-01\"," + ISSUED + "}]");
    }

    static String test() {
        return person("\"t\":[{\"tg\":\"840539006\",\"tt\":\"LP6464-4\",\"sc\":\"2021-06-01T10:00:00Z\",\"tr\":\"260415000\",\"tc\":\"Lab\","
                + ISSUED + "}]");
    }

    /** Launches the launcher activity against the server and waits for the refresh to store signer, rule and value sets. */
    static QryptoServiceActivity started() throws Exception {
        String kid = Base64.getEncoder().encodeToString(kid());
        QryptoServiceActivity activity = Robolectric.buildActivity(QryptoServiceActivity.class).setup().get();
        // Ready only when the signer is stored under its Base64 kid, all 6 value sets are stored,
        // and an LA-to-LA vaccination rule is valid at the current epoch second.
        until(() -> CertificateDatabase.getCertificate(activity, kid) != null
                && ValueSetDatabase.getValueSets(activity).size() == 6
                && !new RulesRepository(activity).getRules(System.currentTimeMillis() / 1000, "la", "la", CertificateType.VACCINATION, null).isEmpty());
        return activity;
    }
}
