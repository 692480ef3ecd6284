// Stand-in for the CertLogic rules engine: JsonLogic (json-logic-java) plus CertLogic's date and UVCI operators,
// evaluated over {"payload": hcert, "external": ExternalParameter}; true PASSED, false FAIL, anything else OPEN.
package dgca.verifier.app.engine;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.IntPredicate;

import dgca.verifier.app.engine.data.CertificateType;
import dgca.verifier.app.engine.data.ExternalParameter;
import dgca.verifier.app.engine.data.Rule;
import io.github.jamsesso.jsonlogic.JsonLogic;

public class DefaultCertLogicEngine {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * json-logic-java also evaluates plain JsonLogic operators that CertLogic does not define,
     * such as max and min, so rules that use them are still evaluated here.
     */
    private static final JsonLogic LOGIC = new JsonLogic();

    static {
        compare("before", c -> c < 0);
        compare("not-before", c -> c >= 0);
        compare("after", c -> c > 0);
        compare("not-after", c -> c <= 0);
        LOGIC.addOperation("plusTime", a -> date(a[0]).plus(((Number) a[1]).longValue(),
                ChronoUnit.valueOf(a[2].toString().toUpperCase(Locale.ROOT) + "S")));
        LOGIC.addOperation("extractFromUVCI", a -> {
            if (a[0] == null) {
                return null;
            }
            String[] parts = a[0].toString().replaceFirst("(?i)^URN:UVCI:", "").split("[/#:]", -1);
            int index = ((Number) a[1]).intValue();
            return index < parts.length ? parts[index] : null;
        });
    }

    private final AffectedFieldsDataRetriever affectedFieldsDataRetriever;
    private final JsonLogicValidator jsonLogicValidator;

    public DefaultCertLogicEngine(AffectedFieldsDataRetriever affectedFieldsDataRetriever, JsonLogicValidator jsonLogicValidator) {
        this.affectedFieldsDataRetriever = affectedFieldsDataRetriever;
        this.jsonLogicValidator = jsonLogicValidator;
    }

    public List<ValidationResult> validate(CertificateType certificateType, String schemaVersion, List<Rule> rules,
                                           ExternalParameter externalParameter, String hcertJson) {
        List<ValidationResult> results = new ArrayList<>();
        for (Rule rule : rules) {
            Result result = Result.OPEN;
            String current = null;
            try {
                JsonNode payload = MAPPER.readTree(hcertJson);
                if (affectedFieldsDataRetriever != null) {
                    current = affectedFieldsDataRetriever.getAffectedFieldsData(rule, payload);
                }
                if (rule.schemaVersion.split("\\.")[0].equals(schemaVersion.split("\\.")[0])
                        && jsonLogicValidator.isJsonLogicValid(rule.logic)) {
                    Object value = LOGIC.apply(rule.logic.toString(), Map.of("payload", MAPPER.convertValue(payload, Object.class),
                            "external", MAPPER.convertValue(externalParameter, Map.class)));
                    if (value instanceof Boolean passed) {
                        result = passed ? Result.PASSED : Result.FAIL;
                    }
                }
            } catch (Exception e) {
                current = e.toString();
            }
            results.add(new ValidationResult(rule, result, current));
        }
        return results;
    }

    /** Adds a date comparison holding between each operand and the next. */
    private static void compare(String name, IntPredicate holds) {
        LOGIC.addOperation(name, a -> {
            for (int i = 1; i < a.length; i++) {
                if (!holds.test(date(a[i - 1]).toInstant().compareTo(date(a[i]).toInstant()))) {
                    return false;
                }
            }
            return true;
        });
    }

    /** A date from plusTime, or an ISO date or date-time string (without offset: UTC). */
    private static OffsetDateTime date(Object value) {
        if (value instanceof OffsetDateTime date) {
            return date;
        }
        String text = value.toString();
        text = (text.length() == 10 ? text + "T00:00:00Z" : text).replaceFirst("([+-]\\d\\d)(\\d\\d)$", "$1:$2");
        TemporalAccessor parsed = DateTimeFormatter.ISO_DATE_TIME.parseBest(text, OffsetDateTime::from, LocalDateTime::from);
        return parsed instanceof OffsetDateTime date ? date : ((LocalDateTime) parsed).atOffset(ZoneOffset.UTC);
    }
}
