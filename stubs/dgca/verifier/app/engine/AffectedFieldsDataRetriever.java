// Stand-in for the rules engine's reader of the certificate values a rule looks at.
package dgca.verifier.app.engine;

import com.fasterxml.jackson.databind.JsonNode;

import dgca.verifier.app.engine.data.Rule;

public interface AffectedFieldsDataRetriever {
    String getAffectedFieldsData(Rule rule, JsonNode payload);
}
