// Stand-in for the rules engine's external data; the engine hands it to rules as "external" (dates as ISO strings).
package dgca.verifier.app.engine.data;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

public class ExternalParameter {
    public final String validationClock;
    public final Map<String, List<String>> valueSets;
    public final String countryCode;
    public final String exp;
    public final String iat;
    public final String issuerCountryCode;
    public final String kid;
    public final String region;

    public ExternalParameter(ZonedDateTime validationClock, Map<String, List<String>> valueSets, String countryCode,
                             ZonedDateTime exp, ZonedDateTime iat, String issuerCountryCode, String kid, String region) {
        this.validationClock = iso(validationClock);
        this.valueSets = valueSets;
        this.countryCode = countryCode;
        this.exp = iso(exp);
        this.iat = iso(iat);
        this.issuerCountryCode = issuerCountryCode;
        this.kid = kid;
        this.region = region;
    }

    private static String iso(ZonedDateTime date) {
        return date == null ? null : date.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }
}
