/*
 * Fills the rule database from short specs, then checks which rules the repository returns for one
 * instant, arrival country la, issuer country de and a vaccination certificate. The save helper
 * turns each spec into rule JSON, reads it as a RuleLocal and stores it through RuleDatabase.
 */
package la.sbg.laokycverifier;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.ZonedDateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.verifier.core.data.RulesRepository;
import dgca.verifier.app.engine.data.CertificateType;
import la.sbg.laokycverifier.model.RuleLocal;
import verifier.app.core.database.RuleDatabase;

@RunWith(RobolectricTestRunner.class)
public class RulesRepositoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void arrivalAcceptanceAndIssuerInvalidationOfTheTypeValidNowLatestVersion() throws Exception {
        save("A ACCEPTANCE LA VACCINATION 1.0.10 2021 2099");
        // Expecting 1.0.10 rather than this 1.0.2 means versions are compared part by part, since
        // as plain strings 1.0.2 would sort higher.
        save("A ACCEPTANCE LA VACCINATION 1.0.2 2021 2099");
        save("B INVALIDATION DE GENERAL 1.0.0 2021 2099");
        save("C ACCEPTANCE DE VACCINATION 1.0.0 2021 2099");
        save("D INVALIDATION LA VACCINATION 1.0.0 2021 2099");
        save("E ACCEPTANCE LA TEST 1.0.0 2021 2099");
        save("F ACCEPTANCE LA VACCINATION 1.0.0 2025 2099");
        save("G ACCEPTANCE LA GENERAL 1.0.0 2021 2023");
        long now = ZonedDateTime.parse("2024-06-01T00:00:00Z").toEpochSecond();
        // C and D have the two countries swapped, E is for tests, F is not valid yet and G has
        // expired at this instant, so only A and B are left. B stays because a GENERAL rule
        // applies to the vaccination request.
        assertEquals("[A 1.0.10, B 1.0.0]",
                new RulesRepository(context).getRules(now, "la", "de", CertificateType.VACCINATION, null).toString());
    }

    /** Saves "identifier type country certificateType version fromYear toYear". */
    private void save(String spec) throws Exception {
        // The seven words of the spec fill the seven placeholders in order, and each of the two
        // years becomes midnight UTC at the start of that year. A spec with fewer words throws.
        String json = String.format("{\"Identifier\":\"%s\",\"Type\":\"%s\",\"Country\":\"%s\",\"CertificateType\":\"%s\",\"Version\":\"%s\","
                + "\"ValidFrom\":\"%s-01-01T00:00:00Z\",\"ValidTo\":\"%s-01-01T00:00:00Z\"}", (Object[]) spec.split(" "));
        RuleDatabase.saveRule(context, new ObjectMapper().readValue(json, RuleLocal.class));
    }
}
