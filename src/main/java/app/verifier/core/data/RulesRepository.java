/*
 * Selects, from the rules stored for two countries, the ones the rules engine should apply to one
 * certificate at one instant. getRules filters each stored rule by country, certificate type and
 * validity window, keeps for each identifier the rule with the highest version through
 * compareVersions, then turns the survivors into engine Rule objects. The context given at
 * construction is used for every database read.
 */
package app.verifier.core.data;

import android.content.Context;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import dgca.verifier.app.engine.data.CertificateType;
import dgca.verifier.app.engine.data.Rule;
import la.sbg.laokycverifier.model.RuleLocal;
import verifier.app.core.database.RuleDatabase;

/** The stored rules that apply to a certificate at a given instant. */
public class RulesRepository {
    private final Context context;

    public RulesRepository(Context context) {
        this.context = context;
    }

    /**
     * Acceptance rules of the arrival country and invalidation rules of the issuing country, valid at
     * epochSecond, for the given type or GENERAL; of each identifier only the highest version.
     */
    public List<Rule> getRules(long epochSecond, String countryOfArrival, String issuanceCountry, CertificateType type, String region) {
        Map<String, RuleLocal> latest = new TreeMap<>();
        for (RuleLocal r : RuleDatabase.getRules(context, countryOfArrival, issuanceCountry)) {
            // An ACCEPTANCE rule must belong to the arrival country and an INVALIDATION rule to
            // the issuing country; any other type gets null, and equalsIgnoreCase(null) is false,
            // so such a rule is never kept.
            String country = r.type.equalsIgnoreCase("ACCEPTANCE") ? countryOfArrival
                    : r.type.equalsIgnoreCase("INVALIDATION") ? issuanceCountry : null;
            RuleLocal other = latest.get(r.identifier);
            // Every condition must hold. The window is inclusive at both ends: a rule valid from
            // 1000 to 2000 in epoch seconds applies at 1000 and at 2000. Only qualifying rules are
            // ever stored, so the highest qualifying version wins whatever the read order, and on
            // a tie the rule read first stays.
            if (r.country.equalsIgnoreCase(country)
                    && (r.certificateType.equalsIgnoreCase(type.name()) || r.certificateType.equalsIgnoreCase("GENERAL"))
                    && ZonedDateTime.parse(r.validFrom).toEpochSecond() <= epochSecond
                    && epochSecond <= ZonedDateTime.parse(r.validTo).toEpochSecond()
                    && (other == null || compareVersions(r.version, other.version) > 0)) {
                latest.put(r.identifier, r);
            }
        }
        // The TreeMap gives the survivors in identifier order, so the output order is the same for
        // the same data.
        List<Rule> rules = new ArrayList<>();
        for (RuleLocal r : latest.values()) {
            // valueOf throws IllegalArgumentException when the stored certificate type,
            // upper-cased, names no CertificateType constant.
            rules.add(new Rule(r.identifier, r.type, r.version, r.schemaVersion, r.engine, r.engineVersion,
                    CertificateType.valueOf(r.certificateType.toUpperCase(Locale.ROOT)), ZonedDateTime.parse(r.validFrom),
                    ZonedDateTime.parse(r.validTo), r.affectedFields, r.logic, r.country, r.region));
        }
        return rules;
    }

    /**
     * Compares dotted numeric versions part by part, padding the shorter one with zeros: "1.2"
     * against "1.2.0" gives 0, and "1.10" against "1.9" is positive because 10 > 9. A non-numeric
     * part throws NumberFormatException.
     */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
