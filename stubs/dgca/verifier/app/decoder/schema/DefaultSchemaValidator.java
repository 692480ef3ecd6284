// Stand-in for the decoder library's schema check: the hcert of a CWT against a small hcert schema.
package dgca.verifier.app.decoder.schema;

import com.networknt.schema.InputFormat;
import com.networknt.schema.JsonSchema;
import com.networknt.schema.JsonSchemaFactory;
import com.networknt.schema.SpecVersion;

import dgca.verifier.app.decoder.cbor.DefaultCborService;
import dgca.verifier.app.decoder.model.VerificationResult;

public class DefaultSchemaValidator implements SchemaValidator {
    /**
     * Unlike the full DCC schema that the decoder library validates against, this schema checks no
     * field inside the v, t and r entries, so malformed entries still pass.
     */
    private static final String SCHEMA = "{\"type\":\"object\",\"required\":[\"ver\",\"nam\",\"dob\"],\"properties\":{"
            + "\"ver\":{\"type\":\"string\"},\"nam\":{\"type\":\"object\",\"required\":[\"fnt\"]},\"dob\":{\"type\":\"string\"},"
            + "\"v\":{\"type\":\"array\"},\"t\":{\"type\":\"array\"},\"r\":{\"type\":\"array\"}}}";
    private static final JsonSchema schema = JsonSchemaFactory.getInstance(SpecVersion.VersionFlag.V202012).getSchema(SCHEMA);

    @Override
    public boolean validate(byte[] cbor, VerificationResult result) {
        try {
            result.setSchemaValid(schema.validate(DefaultCborService.hcert(cbor).ToJSONString(), InputFormat.JSON).isEmpty());
        } catch (RuntimeException e) {
            result.setSchemaValid(false);
        }
        return result.isSchemaValid();
    }
}
