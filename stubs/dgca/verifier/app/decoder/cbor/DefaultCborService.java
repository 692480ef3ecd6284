// Stand-in for the decoder library's CWT reader (RFC 8392): claims 1, 4, 6 and the hcert at -260/1; null when unreadable.
package dgca.verifier.app.decoder.cbor;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.upokecenter.cbor.CBORObject;

import dgca.verifier.app.decoder.model.GreenCertificate;
import dgca.verifier.app.decoder.model.VerificationResult;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

public class DefaultCborService implements CborService {
    private static final ObjectMapper mapper = new ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    public static CBORObject hcert(byte[] cbor) {
        return CBORObject.DecodeFromBytes(cbor).get(-260).get(1);
    }

    private static ZonedDateTime time(CBORObject claim) {
        return claim == null ? null : Instant.ofEpochSecond(claim.AsInt64Value()).atZone(ZoneOffset.UTC);
    }

    @Override
    public GreenCertificateData decodeData(byte[] cbor, VerificationResult result) {
        try {
            CBORObject cwt = CBORObject.DecodeFromBytes(cbor);
            String json = hcert(cbor).ToJSONString();
            CBORObject issuer = cwt.get(1);
            GreenCertificateData data = new GreenCertificateData(issuer == null ? null : issuer.AsString(),
                    json, mapper.readValue(json, GreenCertificate.class), time(cwt.get(4)), time(cwt.get(6)));
            result.setCborDecoded(true);
            return data;
        } catch (Exception e) {
            return null;
        }
    }
}
