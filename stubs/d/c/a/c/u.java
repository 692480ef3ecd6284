// Stand-in for the JSON library's ObjectMapper (obfuscated name); readTree reports errors as o_2.
package d.c.a.c;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import d.c.a.b.o_2;

public class u extends ObjectMapper {
    @Override
    public JsonNode readTree(String content) throws o_2 {
        try {
            return super.readTree(content);
        } catch (JsonProcessingException e) {
            throw new o_2(e);
        }
    }
}
