// Stand-in for the decoder library's hcert test entry (t).
package dgca.verifier.app.decoder.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.OffsetDateTime;

public class Test extends Entry {
    @JsonProperty("tt") private String typeOfTest;
    @JsonProperty("nm") private String testName;
    @JsonProperty("ma") private String testNameAndManufacturer;
    @JsonProperty("sc") private String dateTimeOfCollection;
    @JsonProperty("tr") private String testResult;
    @JsonProperty("tc") private String testingCentre;

    public String getTypeOfTest() { return typeOfTest; }

    public String getTestName() { return testName; }

    public String getTestNameAndManufacturer() { return testNameAndManufacturer; }

    public String getDateTimeOfCollection() { return dateTimeOfCollection; }

    public String getTestResult() { return testResult; }

    public String getTestingCentre() { return testingCentre; }

    public boolean isResultNegative() { return "260415000".equals(testResult); }

    public boolean isDateInThePast() { return OffsetDateTime.parse(dateTimeOfCollection).isBefore(OffsetDateTime.now()); }
}
