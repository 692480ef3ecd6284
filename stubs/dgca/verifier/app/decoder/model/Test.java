// Stand-in for the decoder library's hcert test entry (t).
package dgca.verifier.app.decoder.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.OffsetDateTime;

public class Test extends Entry {
    @JsonProperty("tt") private String typeOfTest;
    @JsonProperty("sc") private String dateTimeOfCollection;
    @JsonProperty("tr") private String testResult;

    public String getTypeOfTest() { return typeOfTest; }

    public String getDateTimeOfCollection() { return dateTimeOfCollection; }

    public String getTestResult() { return testResult; }

    public boolean isResultNegative() { return "260415000".equals(testResult); }

    public boolean isDateInThePast() { return OffsetDateTime.parse(dateTimeOfCollection).isBefore(OffsetDateTime.now()); }
}
