// Stand-in for the JSON library's JsonProcessingException (obfuscated name).
package d.c.a.b;

import com.fasterxml.jackson.core.JsonProcessingException;

public class o_2 extends JsonProcessingException {
    public o_2(JsonProcessingException cause) {
        super(cause.getOriginalMessage(), cause);
    }
}
