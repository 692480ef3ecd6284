// Stand-in for the rules engine's check of a rule's logic before it runs.
package dgca.verifier.app.engine;

import com.fasterxml.jackson.databind.JsonNode;

public interface JsonLogicValidator {
    boolean isJsonLogicValid(JsonNode logic);
}
