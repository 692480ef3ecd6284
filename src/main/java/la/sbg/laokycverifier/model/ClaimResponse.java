package la.sbg.laokycverifier.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** Reply to a wallet claim: JSON {tan}. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClaimResponse {
    private String tan;

    public String getTan() {
        return tan;
    }
}
