// Stand-in for the rules engine's logic check: the logic must be one operation ({"op": args}).
package dgca.verifier.app.engine;

import com.fasterxml.jackson.databind.JsonNode;

public class DefaultJsonLogicValidator implements JsonLogicValidator {
    @Override
    public boolean isJsonLogicValid(JsonNode logic) {
        return logic != null && logic.isObject() && logic.size() == 1;
    }
}
