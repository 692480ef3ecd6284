package la.sbg.laokycverifier.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

/** A value set as the rules server sends it: codes with their display names. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ValueSet {
    private String valueSetId;
    private String valueSetDate;
    private Map<String, Value> valueSetValues;

    public String getValueSetId() {
        return valueSetId;
    }

    public String getValueSetDate() {
        return valueSetDate;
    }

    public Map<String, Value> getValueSetValues() {
        return valueSetValues;
    }

    /** One code's entry. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Value {
        private String display;

        public String getDisplay() {
            return display;
        }
    }
}
