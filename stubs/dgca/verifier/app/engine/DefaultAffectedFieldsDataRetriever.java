// Stand-in for the rules engine's affected-fields reader: "field: value" for each of the rule's fields.
package dgca.verifier.app.engine;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import dgca.verifier.app.engine.data.Rule;

public class DefaultAffectedFieldsDataRetriever implements AffectedFieldsDataRetriever {

    /**
     * Both arguments are ignored here, so each entry below is labelled with the raw field path.
     * The engine library's retriever uses the schema it is given to label the fields.
     */
    public DefaultAffectedFieldsDataRetriever(JsonNode schema, ObjectMapper objectMapper) {
    }

    @Override
    public String getAffectedFieldsData(Rule rule, JsonNode payload) {
        StringBuilder data = new StringBuilder();
        for (String field : rule.affectedFields) {
            data.append(data.length() > 0 ? ", " : "").append(field).append(": ")
                    .append(payload.at("/" + field.replace('.', '/')).toString());
        }
        return data.toString();
    }
}
