package la.sbg.laokycverifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Base64;

import la.sbg.laokycverifier.model.RuleLocal;
import server.StandInServer;
import verifier.app.core.crypto.TextEncryptorImpl;
import verifier.app.core.database.CertificateDatabase;
import verifier.app.core.database.CountryDatabase;
import verifier.app.core.database.RuleDatabase;
import verifier.app.core.database.ValueSetDatabase;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest {
    @Test
    public void startFillsTheStoresFromTheServers() throws Exception {
        StandInServer server = Fixture.server();
        QryptoServiceActivity activity = Fixture.started();
        Context context = activity.getApplicationContext();
        // The broken certificate is listed and paged past, so the token ends after both files.
        Fixture.until(() -> "1".equals(activity.getSharedPreferences("qrypto", Context.MODE_PRIVATE).getString("resume", "")));
        assertEquals(Arrays.asList("de", "la", "th", "vn"), CountryDatabase.getCountries(context));
        RuleLocal rule = RuleDatabase.getRules(context, "la", "la").get(0);
        assertEquals("ACCEPTANCE VACCINATION", rule.getType() + " " + rule.getCertificateType());
        assertEquals("Comirnaty", ValueSetDatabase.getMedicinalProductName(context, "EU/1/20/1528"));
        String kid = Base64.getEncoder().encodeToString(Fixture.kid());
        // Certificates are stored encrypted, and decrypted they equal the file's text.
        assertEquals(Fixture.read("signers/signer.cer"), new TextEncryptorImpl().decrypt(CertificateDatabase.getCertificate(context, kid)));
        assertNull(CertificateDatabase.getCertificate(context, Base64.getEncoder().encodeToString(Fixture.kid("signers/broken.cer"))));
        server.stop();
    }
}
