/*
 * Shows one certificate QR code, decodes it into a green certificate, and lets the user check it
 * against the stored rules for the chosen country. onCreate takes one of two intent paths: a
 * wallet entry id, whose encrypted QR payload and TAN are decrypted from the wallet database, or a
 * raw QR string from the history. On either path the QR text goes through decodeGreenCertificate
 * on the main thread, then again through startDecoding on a worker thread, whose result is posted
 * back to the main thread and bound to the views. Decoding fills greenCertificateData and
 * base64Kid as side effects. One VerificationResult collects decoding flags and the schema version
 * and is reused by validateRules when verify is pressed, so a decode must succeed before
 * verification has data.
 */
package la.sbg.laokycverifier;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import dgca.verifier.app.decoder.base45.Base45Service;
import dgca.verifier.app.decoder.base45.DefaultBase45Service;
import dgca.verifier.app.decoder.cbor.CborService;
import dgca.verifier.app.decoder.cbor.DefaultCborService;
import dgca.verifier.app.decoder.cbor.GreenCertificateData;
import dgca.verifier.app.decoder.compression.CompressorService;
import dgca.verifier.app.decoder.compression.DefaultCompressorService;
import dgca.verifier.app.decoder.cose.CoseService;
import dgca.verifier.app.decoder.cose.DefaultCoseService;
import dgca.verifier.app.decoder.model.CoseData;
import dgca.verifier.app.decoder.model.GreenCertificate;
import dgca.verifier.app.decoder.model.VerificationResult;
import dgca.verifier.app.decoder.prefixvalidation.DefaultPrefixValidationService;
import dgca.verifier.app.decoder.prefixvalidation.PrefixValidationService;
import dgca.verifier.app.decoder.schema.DefaultSchemaValidator;
import dgca.verifier.app.decoder.schema.SchemaValidator;
import dgca.verifier.app.engine.DefaultAffectedFieldsDataRetriever;
import dgca.verifier.app.engine.DefaultCertLogicEngine;
import dgca.verifier.app.engine.DefaultJsonLogicValidator;
import dgca.verifier.app.engine.Result;
import dgca.verifier.app.engine.ValidationResult;
import dgca.verifier.app.engine.data.CertificateType;
import dgca.verifier.app.engine.data.ExternalParameter;
import dgca.verifier.app.engine.data.Rule;

import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.verifier.core.data.RulesRepository;
import app.qrypto.verifier.databinding.ActivityQryptoInfoBinding;
import app.qrscan.QryptoScanFragment;
import app.verifier.core.util.CertificateMapper;
import app.verifier.core.util.ValidationHelper;
import verifier.app.core.crypto.TextEncryptor;
import verifier.app.core.crypto.TextEncryptorImpl;
import verifier.app.core.database.CertificateDatabase;
import verifier.app.core.database.ValueSetDatabase;
import verifier.app.core.database.WalletDatabase;
import verifier.app.core.util.AppUtils;
import verifier.app.core.util.QrCodeGenerator;
import verifier.app.core.util.QrImageCodec;

import la.sbg.laokycverifier.model.CertificateModel;
import la.sbg.laokycverifier.model.RecoveryModel;
import la.sbg.laokycverifier.model.TestModel;
import la.sbg.laokycverifier.model.VaccinationModel;
import la.sbg.laokycverifier.model.WalletItem;

import org.json.JSONObject;

/**
 * The back button reports RESULT_INFO_CLOSED or RESULT_INFO_CANCELED to the caller, depending on
 * which intent path opened the screen.
 */
public class QryptoInfoActivity extends AppCompatActivity {
    /**
     * Turns the decrypted or history QR text back into a bitmap for display; onCreate asks for
     * size 600 on the wallet path and 2000 on the history path.
     */
    private final QrImageCodec qrCodeGenerator = new QrCodeGenerator(new MultiFormatWriter(), new BarcodeEncoder());
    /**
     * Used only to decrypt the wallet entry's stored QR payload and TAN before they are shown and
     * decoded.
     */
    private final TextEncryptor base64Codec = new TextEncryptorImpl();
    /**
     * Shared by every step and never replaced: decoding records the schema version and whatever
     * the decoder services set on it, rule checking sets rulesValidationFailed, and
     * bindCertificate reads the context prefix and version. Flags from the main-thread decode and
     * the background decode therefore land on the same object.
     */
    private VerificationResult verificationResult = new VerificationResult();
    public ActivityQryptoInfoBinding binding;
    /**
     * Written by decodeGreenCertificate on whichever thread calls it; null after a failed decode,
     * in which case showCertificate binds nothing.
     */
    private GreenCertificate greenCertificate;
    /**
     * Assigned only after COSE decoding finds a key id, so it keeps the value from the last decode
     * that got that far; validateRules reads its issuing country, expiry, issue time and hcert
     * JSON.
     */
    private GreenCertificateData greenCertificateData;
    /**
     * Loaded only on the wallet path; onResultClick depends on it, and that button's listener is
     * attached only on the same path.
     */
    private WalletItem walletItem;
    /**
     * Base64 form, without line wraps, of the COSE key id from the last decode that found one;
     * passed to the rule engine as the kid parameter and empty until then.
     */
    private String base64Kid = "";

    // Decode to GreenCertificate
    private GreenCertificate decodeGreenCertificate(String qrCode, VerificationResult verificationResult) {
        // Each stage takes the previous stage's output and receives verificationResult: prefix
        // check, Base45 text to bytes, decompression, then COSE parsing. An exception at any stage
        // lands in the catch block and the method returns null.
        GreenCertificate green = null;
        try {
            PrefixValidationService prefixValidationService = new DefaultPrefixValidationService();
            Base45Service base45Service = new DefaultBase45Service();
            CompressorService compressorService = new DefaultCompressorService();
            CoseService coseService = new DefaultCoseService();
            SchemaValidator schemaValidator = new DefaultSchemaValidator();
            CborService cborService = new DefaultCborService();
            String prefixValidated = prefixValidationService.decode(qrCode, verificationResult);
            byte[] base45decoded = base45Service.decode(prefixValidated, verificationResult);
            byte[] decompressed = compressorService.decode(base45decoded, verificationResult);
            CoseData coseData = coseService.decode(decompressed, verificationResult);

            // Without COSE data, or without a key id inside it, the method returns null before the
            // CBOR payload is read, so greenCertificateData and base64Kid keep their earlier
            // values.
            if (coseData != null) {
                byte[] kid = coseData.getKid();
                if (kid != null) base64Kid = Base64.encodeToString(kid, Base64.NO_WRAP);
                else {
                    return null;
                }
                // Whatever schema validation finds is left in verificationResult; nothing here
                // checks it, so CBOR decoding follows regardless.
                schemaValidator.validate(coseData.getCbor(), verificationResult);
                greenCertificateData = cborService.decodeData(coseData.getCbor(), verificationResult);
                green = greenCertificateData.getGreenCertificate();
                // The version shown later comes from the "ver" field of the raw hcert JSON. If
                // that field is missing, JSONException reaches the catch and the method returns
                // null, although greenCertificateData has already been replaced.
                verificationResult.setVersion(new JSONObject(greenCertificateData.getHcertJson()).getString("ver"));
                // Posted to the UI thread because this method also runs on the worker thread
                // started by startDecoding; when onCreate calls it on the main thread,
                // runOnUiThread runs the action at once.
                runOnUiThread(() -> binding.buttonVerify.setEnabled(true));
            } else {
                return null;
            }
        } catch (Exception e) {
            // A null payload from the CBOR service also ends here, as a NullPointerException from
            // getGreenCertificate, and is reported as null.
            Log.e("TAG", "decodeGreenCertificate: ", e);
            return null;
        }
        return green;
    }

    // Check CertLogic
    private boolean validateRules(GreenCertificateData greenCertificateData, VerificationResult verificationResult,
                                  String countryCode, String kid) {
        // Starts as true, so an empty or null country code passes without any rule being checked,
        // and so does an engine run that returns no results; only a result other than PASSED flips
        // it.
        boolean validation = true;
        RulesRepository rulesRepository = new RulesRepository(getApplicationContext());
        GreenCertificate greenCertificate = greenCertificateData.getGreenCertificate();
        // The type derived from the certificate narrows both the rule lookup and the engine run
        // below.
        CertificateType certificateType = QryptoScanFragment.certificateTypeOf(greenCertificate);
        if (countryCode != null && countryCode.length() > 0) {
            String countryOfArrival = countryCode;
            String certificateCountryCode;
            // The issuing country from the decoded data is preferred; when it is null or empty the
            // one in the certificate body is used. Lowercasing with Locale.ROOT keeps the result
            // independent of the device locale, e.g. "DE" becomes "de".
            if (greenCertificateData.getIssuingCountry() != null && greenCertificateData.getIssuingCountry().length() > 0)
                certificateCountryCode = greenCertificateData.getIssuingCountry().toLowerCase(Locale.ROOT);
            else
                certificateCountryCode = greenCertificate.getIssuingCountry().toLowerCase(Locale.ROOT);

            // Rule selection uses the current instant as epoch seconds. The zone conversion does
            // not change the instant, so this equals the current Unix time whatever
            // ValidationHelper.zone() returns.
            long toChcekWithRuleValidationClock = ZonedDateTime.now().withZoneSameInstant(ValidationHelper.zone()).toEpochSecond();

            // Rules are fetched for the user's arrival country and the certificate's issuing
            // country; if the list is empty the engine has nothing that can fail.
            List<Rule> rules = rulesRepository.getRules(toChcekWithRuleValidationClock, countryOfArrival,
                    certificateCountryCode, certificateType, null);
            Log.e("TAG", rules.toString());
            // Locally stored value sets are reshaped into the Map<String, List<String>> form that
            // ExternalParameter takes.
            Map<String, List<String>> valueSets = ValidationHelper.buildValueSetMap(ValueSetDatabase.getValueSets(getApplicationContext()));

            // The engine's clock is the current UTC time, while the rule lookup above went through
            // the helper's zone. Expiry and issue time come from the decoded data, and kid is the
            // Base64 key id saved during decoding.
            ExternalParameter externalParameter = new ExternalParameter(
                    ZonedDateTime.now(ZoneId.of(ZoneOffset.UTC.getId())),
                    valueSets,
                    countryOfArrival,
                    greenCertificateData.getExpirationTime(),
                    greenCertificateData.getIssuedAt(),
                    certificateCountryCode,
                    kid,
                    ""
            );

            DefaultCertLogicEngine certLogicEngine;
            ObjectMapper objectMapper = new ObjectMapper();
            DefaultJsonLogicValidator jsonLogicValidator = new DefaultJsonLogicValidator();
            // The affected-fields retriever is built from the certificate JSON schema embedded
            // below, parsed into a Jackson tree with the same ObjectMapper it is given.
            try {
                String schemaJson;
                // The schema requires the top-level fields ver, nam and dob and describes the
                // vaccination, test and recovery groups with their entry fields; several entry
                // fields name a value-set file.
                schemaJson = "{\n" +
                        "  \"$schema\": \"https://json-schema.org/draft/2020-12/schema\",\n" +
                        "  \"$id\": \"https://id.uvci.eu/DGC.combined-schema.json\",\n" +
                        "  \"title\": \"EU DGC\",\n" +
                        "  \"description\": \"EU Digital Green Certificate\",\n" +
                        "  \"$comment\": \"Schema version 1.0.0\",\n" +
                        "  \"required\": [\n" +
                        "    \"ver\",\n" +
                        "    \"nam\",\n" +
                        "    \"dob\"\n" +
                        "  ],\n" +
                        "  \"type\": \"object\",\n" +
                        "  \"properties\": {\n" +
                        "    \"ver\": {\n" +
                        "      \"title\": \"Schema version\",\n" +
                        "      \"description\": \"Version of the schema, according to Semantic versioning (ISO, https://semver.org/ version 2.0.0 or newer)\",\n" +
                        "      \"type\": \"string\",\n" +
                        "      \"examples\": [\n" +
                        "        \"1.0.0\"\n" +
                        "      ]\n" +
                        "    },\n" +
                        "    \"nam\": {\n" +
                        "      \"description\": \"Surname(s), given name(s) - in that order\",\n" +
                        "      \"$ref\": \"#/$defs/person_name\"\n" +
                        "    },\n" +
                        "    \"dob\": {\n" +
                        "      \"title\": \"Date of birth\",\n" +
                        "      \"description\": \"Date of Birth of the person addressed in the DGC. ISO 8601 date format restricted to range 1900-2099\",\n" +
                        "      \"type\": \"string\",\n" +
                        "      \"examples\": [\n" +
                        "        \"1979-04-14\"\n" +
                        "      ]\n" +
                        "    },\n" +
                        "    \"v\": {\n" +
                        "      \"description\": \"Vaccination Group\",\n" +
                        "      \"type\": [\"null\", \"array\"],\n" +
                        "      \"items\": {\n" +
                        "        \"$ref\": \"#/$defs/vaccination_entry\"\n" +
                        "      }\n" +
                        "    },\n" +
                        "    \"t\": {\n" +
                        "      \"description\": \"Test Group\",\n" +
                        "      \"type\": [\"null\", \"array\"],\n" +
                        "      \"items\": {\n" +
                        "        \"$ref\": \"#/$defs/test_entry\"\n" +
                        "      }\n" +
                        "    },\n" +
                        "    \"r\": {\n" +
                        "      \"description\": \"Recovery Group\",\n" +
                        "      \"type\": [\"null\", \"array\"],\n" +
                        "      \"items\": {\n" +
                        "        \"$ref\": \"#/$defs/recovery_entry\"\n" +
                        "      }\n" +
                        "    }\n" +
                        "  },\n" +
                        "  \"$defs\": {\n" +
                        "    \"dose_posint\": {\n" +
                        "      \"description\": \"Dose Number / Total doses in Series: positive integer, range: [1,9]\",\n" +
                        "      \"type\": [\"null\", \"integer\"]\n" +
                        "    },\n" +
                        "    \"country_vt\": {\n" +
                        "      \"description\": \"Country of Vaccination / Test, ISO 3166 where possible\",\n" +
                        "      \"type\": [\"null\", \"string\"]\n" +
                        "    },\n" +
                        "    \"issuer\": {\n" +
                        "      \"description\": \"Certificate Issuer\",\n" +
                        "      \"type\": [\"null\", \"string\"]\n" +
                        "    },\n" +
                        "    \"person_name\": {\n" +
                        "      \"description\": \"Person name: Surname(s), given name(s) - in that order\",\n" +
                        "      \"required\": [\n" +
                        "        \"fnt\"\n" +
                        "      ],\n" +
                        "      \"type\": [\"null\", \"object\"],\n" +
                        "      \"properties\": {\n" +
                        "        \"fn\": {\n" +
                        "          \"title\": \"Family name\",\n" +
                        "          \"description\": \"The family or primary name(s) of the person addressed in the certificate\",\n" +
                        "          \"type\": [\"null\", \"string\"],\n" +
                        "          \"examples\": [\n" +
                        "            \"d'Červenková Panklová\"\n" +
                        "          ]\n" +
                        "        },\n" +
                        "        \"fnt\": {\n" +
                        "          \"title\": \"Standardised family name\",\n" +
                        "          \"description\": \"The family name(s) of the person transliterated\",\n" +
                        "          \"type\": \"string\",\n" +
                        "          \"examples\": [\n" +
                        "            \"DCERVENKOVA<PANKLOVA\"\n" +
                        "          ]\n" +
                        "        },\n" +
                        "        \"gn\": {\n" +
                        "          \"title\": \"Given name\",\n" +
                        "          \"description\": \"The given name(s) of the person addressed in the certificate\",\n" +
                        "          \"type\": [\"null\", \"string\"],\n" +
                        "          \"examples\": [\n" +
                        "            \"Jiřina-Maria Alena\"\n" +
                        "          ]\n" +
                        "        },\n" +
                        "        \"gnt\": {\n" +
                        "          \"title\": \"Standardised given name\",\n" +
                        "          \"description\": \"The given name(s) of the person transliterated\",\n" +
                        "          \"type\": [\"null\", \"string\"],\n" +
                        "          \"examples\": [\n" +
                        "            \"JIRINA<MARIA<ALENA\"\n" +
                        "          ]\n" +
                        "        }\n" +
                        "      }\n" +
                        "    },\n" +
                        "    \"certificate_id\": {\n" +
                        "      \"description\": \"Certificate Identifier, format as per UVCI: Annex 2 in  https://ec.europa.eu/health/sites/health/files/ehealth/docs/vaccination-proof_interoperability-guidelines_en.pdf\",\n" +
                        "      \"type\": [\"null\", \"string\"]\n" +
                        "    },\n" +
                        "    \"vaccination_entry\": {\n" +
                        "      \"description\": \"Vaccination Entry\",\n" +
                        "      \"required\": [\n" +
                        "        \"tg\",\n" +
                        "        \"vp\",\n" +
                        "        \"mp\",\n" +
                        "        \"ma\",\n" +
                        "        \"dn\",\n" +
                        "        \"sd\",\n" +
                        "        \"dt\",\n" +
                        "        \"co\",\n" +
                        "        \"is\",\n" +
                        "        \"ci\"\n" +
                        "      ],\n" +
                        "      \"type\": [\"null\", \"object\"],\n" +
                        "      \"properties\": {\n" +
                        "        \"tg\": {\n" +
                        "          \"description\": \"disease or agent targeted\",\n" +
                        "          \"$ref\": \"#/$defs/disease-agent-targeted\"\n" +
                        "        },\n" +
                        "        \"vp\": {\n" +
                        "          \"description\": \"vaccine or prophylaxis\",\n" +
                        "          \"$ref\": \"#/$defs/vaccine-prophylaxis\"\n" +
                        "        },\n" +
                        "        \"mp\": {\n" +
                        "          \"description\": \"vaccine medicinal product\",\n" +
                        "          \"$ref\": \"#/$defs/vaccine-medicinal-product\"\n" +
                        "        },\n" +
                        "        \"ma\": {\n" +
                        "          \"description\": \"Marketing Authorization Holder - if no MAH present, then manufacturer\",\n" +
                        "          \"$ref\": \"#/$defs/vaccine-mah-manf\"\n" +
                        "        },\n" +
                        "        \"dn\": {\n" +
                        "          \"description\": \"Dose Number\",\n" +
                        "          \"$ref\": \"#/$defs/dose_posint\"\n" +
                        "        },\n" +
                        "        \"sd\": {\n" +
                        "          \"description\": \"Total Series of Doses\",\n" +
                        "          \"$ref\": \"#/$defs/dose_posint\"\n" +
                        "        },\n" +
                        "        \"dt\": {\n" +
                        "          \"description\": \"Date of Vaccination\",\n" +
                        "          \"type\": \"string\",\n" +
                        "          \"$comment\": \"SemanticSG: constrain to specific date range?\"\n" +
                        "        },\n" +
                        "        \"co\": {\n" +
                        "          \"description\": \"Country of Vaccination\",\n" +
                        "          \"$ref\": \"#/$defs/country_vt\"\n" +
                        "        },\n" +
                        "        \"is\": {\n" +
                        "          \"description\": \"Certificate Issuer\",\n" +
                        "          \"$ref\": \"#/$defs/issuer\"\n" +
                        "        },\n" +
                        "        \"ci\": {\n" +
                        "          \"description\": \"Unique Certificate Identifier: UVCI\",\n" +
                        "          \"$ref\": \"#/$defs/certificate_id\"\n" +
                        "        }\n" +
                        "      }\n" +
                        "    },\n" +
                        "    \"test_entry\": {\n" +
                        "      \"description\": \"Test Entry\",\n" +
                        "      \"required\": [\n" +
                        "        \"tg\",\n" +
                        "        \"tt\",\n" +
                        "        \"sc\",\n" +
                        "        \"tr\",\n" +
                        "        \"co\",\n" +
                        "        \"is\",\n" +
                        "        \"ci\"\n" +
                        "      ],\n" +
                        "      \"type\": [\"null\", \"object\"],\n" +
                        "      \"properties\": {\n" +
                        "        \"tg\": {\n" +
                        "          \"$ref\": \"#/$defs/disease-agent-targeted\"\n" +
                        "        },\n" +
                        "        \"tt\": {\n" +
                        "          \"description\": \"Type of Test\",\n" +
                        "          \"type\": \"string\"\n" +
                        "        },\n" +
                        "        \"nm\": {\n" +
                        "          \"description\": \"NAA Test Name\",\n" +
                        "          \"type\": [\"null\", \"string\"]\n" +
                        "        },\n" +
                        "        \"ma\": {\n" +
                        "          \"description\": \"RAT Test name and manufacturer\",\n" +
                        "          \"$ref\": \"#/$defs/test-manf\"\n" +
                        "        },\n" +
                        "        \"sc\": {\n" +
                        "          \"description\": \"Date/Time of Sample Collection\",\n" +
                        "          \"type\": \"string\"\n" +
                        "        },\n" +
                        "        \"dr\": {\n" +
                        "          \"description\": \"Date/Time of Test Result\",\n" +
                        "          \"type\": [\"null\", \"string\"]\n" +
                        "        },\n" +
                        "        \"tr\": {\n" +
                        "          \"description\": \"Test Result\",\n" +
                        "          \"$ref\": \"#/$defs/test-result\"\n" +
                        "        },\n" +
                        "        \"tc\": {\n" +
                        "          \"description\": \"Testing Centre\",\n" +
                        "          \"type\": [\"null\", \"string\"]\n" +
                        "        },\n" +
                        "        \"co\": {\n" +
                        "          \"description\": \"Country of Test\",\n" +
                        "          \"$ref\": \"#/$defs/country_vt\"\n" +
                        "        },\n" +
                        "        \"is\": {\n" +
                        "          \"description\": \"Certificate Issuer\",\n" +
                        "          \"$ref\": \"#/$defs/issuer\"\n" +
                        "        },\n" +
                        "        \"ci\": {\n" +
                        "          \"description\": \"Unique Certificate Identifier, UVCI\",\n" +
                        "          \"$ref\": \"#/$defs/certificate_id\"\n" +
                        "        }\n" +
                        "      }\n" +
                        "    },\n" +
                        "    \"recovery_entry\": {\n" +
                        "      \"description\": \"Recovery Entry\",\n" +
                        "      \"required\": [\n" +
                        "        \"tg\",\n" +
                        "        \"fr\",\n" +
                        "        \"co\",\n" +
                        "        \"is\",\n" +
                        "        \"df\",\n" +
                        "        \"du\",\n" +
                        "        \"ci\"\n" +
                        "      ],\n" +
                        "      \"type\": [\"null\", \"object\"],\n" +
                        "      \"properties\": {\n" +
                        "        \"tg\": {\n" +
                        "          \"$ref\": \"#/$defs/disease-agent-targeted\"\n" +
                        "        },\n" +
                        "        \"fr\": {\n" +
                        "          \"description\": \"ISO 8601 Date of First Positive Test Result\",\n" +
                        "          \"type\": \"string\"\n" +
                        "        },\n" +
                        "        \"co\": {\n" +
                        "          \"description\": \"Country of Test\",\n" +
                        "          \"$ref\": \"#/$defs/country_vt\"\n" +
                        "        },\n" +
                        "        \"is\": {\n" +
                        "          \"description\": \"Certificate Issuer\",\n" +
                        "          \"$ref\": \"#/$defs/issuer\"\n" +
                        "        },\n" +
                        "        \"df\": {\n" +
                        "          \"description\": \"ISO 8601 Date: Certificate Valid From\",\n" +
                        "          \"type\": \"string\"\n" +
                        "        },\n" +
                        "        \"du\": {\n" +
                        "          \"description\": \"Certificate Valid Until\",\n" +
                        "          \"type\": \"string\"\n" +
                        "        },\n" +
                        "        \"ci\": {\n" +
                        "          \"description\": \"Unique Certificate Identifier, UVCI\",\n" +
                        "          \"$ref\": \"#/$defs/certificate_id\"\n" +
                        "        }\n" +
                        "      }\n" +
                        "    },\n" +
                        "    \"disease-agent-targeted\": {\n" +
                        "      \"description\": \"EU eHealthNetwork: Value Sets for Digital Green Certificates. version 1.0, 2021-04-16, section 2.1\",\n" +
                        "      \"type\": [\"null\", \"string\"],\n" +
                        "      \"valueset-uri\": \"valuesets/disease-agent-targeted.json\"\n" +
                        "    },\n" +
                        "    \"vaccine-prophylaxis\": {\n" +
                        "      \"description\": \"EU eHealthNetwork: Value Sets for Digital Green Certificates. version 1.0, 2021-04-16, section 2.2\",\n" +
                        "      \"type\": [\"null\", \"string\"],\n" +
                        "      \"valueset-uri\": \"valuesets/vaccine-prophylaxis.json\"\n" +
                        "    },\n" +
                        "    \"vaccine-medicinal-product\": {\n" +
                        "      \"description\": \"EU eHealthNetwork: Value Sets for Digital Green Certificates. version 1.0, 2021-04-16, section 2.3\",\n" +
                        "      \"type\": [\"null\", \"string\"],\n" +
                        "      \"valueset-uri\": \"valuesets/vaccine-medicinal-product.json\"\n" +
                        "    },\n" +
                        "    \"vaccine-mah-manf\": {\n" +
                        "      \"description\": \"EU eHealthNetwork: Value Sets for Digital Green Certificates. version 1.0, 2021-04-16, section 2.4\",\n" +
                        "      \"type\": [\"null\", \"string\"],\n" +
                        "      \"valueset-uri\": \"valuesets/vaccine-mah-manf.json\"\n" +
                        "    },\n" +
                        "    \"test-manf\": {\n" +
                        "      \"description\": \"EU eHealthNetwork: Value Sets for Digital Green Certificates. version 1.0, 2021-04-16, section 2.8\",\n" +
                        "      \"type\": [\"null\", \"string\"],\n" +
                        "      \"valueset-uri\": \"valuesets/test-manf.json\"\n" +
                        "    },\n" +
                        "    \"test-result\": {\n" +
                        "      \"description\": \"EU eHealthNetwork: Value Sets for Digital Green Certificates. version 1.0, 2021-04-16, section 2.9\",\n" +
                        "      \"type\": [\"null\", \"string\"],\n" +
                        "      \"valueset-uri\": \"valuesets/test-results.json\"\n" +
                        "    }\n" +
                        "  }\n" +
                        "}";
                certLogicEngine = new DefaultCertLogicEngine(
                        new DefaultAffectedFieldsDataRetriever(objectMapper.readTree(schemaJson), objectMapper),
                        jsonLogicValidator
                );

            } catch (JsonProcessingException jsonProcessingException) {
                // If the embedded schema cannot be parsed, the engine is still built, without an
                // affected-fields retriever, so validation goes ahead.
                certLogicEngine = new DefaultCertLogicEngine(null, jsonLogicValidator);
            }
            // Every fetched rule is evaluated against the raw hcert JSON, using the schema version
            // carried by the certificate.
            List<ValidationResult> res = certLogicEngine.validate(certificateType,
                    greenCertificate.getSchemaVersion(),
                    rules,
                    externalParameter,
                    greenCertificateData.getHcertJson());

            // One result other than PASSED is enough: the failure is recorded on the shared
            // verificationResult and the loop stops without inspecting later results.
            for (ValidationResult result : res) {
                if (result.getResult() != Result.PASSED) {
                    verificationResult.setRulesValidationFailed(true);
                    validation = false;
                    break;
                }
            }
        }
        return validation;
    }

    /**
     * Fills the detail views from the mapped model. One group is shown, chosen in the order
     * vaccination, recovery, test, and only the first entry of that group is used. When all three
     * are null or empty, only the name, birth date and version views are set.
     */
    @SuppressLint("SetTextI18n")
    private void bindCertificate(CertificateModel certificate, VerificationResult verificationResult) {
        Log.e("bindData: ", certificate.toString());
        binding.textFullName.setText(certificate.getFullName());
        binding.textFamilyName.setText(certificate.getPerson().getFamilyName());
        binding.textGivenName.setText(certificate.getPerson().getGivenName());
        binding.textDateOfBirth.setText(AppUtils.formatDate(certificate.getDateOfBirth()));
        // The version line joins the context prefix and the "ver" value stored during decoding,
        // separated by a space.
        binding.textVersion.setText(verificationResult.getContextPrefix() + " " + verificationResult.getVersion());
        if (certificate.getVaccinations() != null && !certificate.getVaccinations().isEmpty()) {
            VaccinationModel vaccination = certificate.getVaccinations().get(0);
            binding.textDisease.setText(vaccination.getDisease().getValue());
            // A Locale with language en and the certificate's country code gives the country's
            // English display name; for code DE this is "Germany".
            Locale loc = new Locale("en", vaccination.getCountryOfVaccination());
            binding.textCountry.setText(loc.getDisplayCountry(loc));
            // The type line is the vaccination prompt followed by dose number over series total,
            // so dose 2 of a 2-dose series ends in "2/2".
            binding.textCertificateType.setText(getString(R.string.prompt_vaccination) + " " + vaccination.getDoseNumber() + "/" + vaccination.getTotalSeriesOfDoses());
            // These vaccine rows become visible only in this branch, so they appear for
            // vaccination certificates alone.
            binding.layoutVaccine.setVisibility(View.VISIBLE);
            binding.layoutMedicinalProduct.setVisibility(View.VISIBLE);
            binding.layoutManufacturer.setVisibility(View.VISIBLE);
            binding.layoutVaccinationDate.setVisibility(View.VISIBLE);
            // Codes from the certificate are turned into display names through the locally stored
            // value sets.
            binding.textVaccine.setText(ValueSetDatabase.getVaccineName(getApplicationContext(), vaccination.getVaccine()));
            binding.textMedicinalProduct.setText(ValueSetDatabase.getMedicinalProductName(getApplicationContext(), vaccination.getMedicinalProduct()));
            binding.textManufacturer.setText(ValueSetDatabase.getManufacturerName(getApplicationContext(), vaccination.getManufacturer()));
            binding.textVaccinationDate.setText(AppUtils.formatDate(vaccination.getDateOfVaccination()));
            binding.textIssuer.setText(vaccination.getCertificateIssuer());
            binding.textCertificateId.setText(vaccination.getCertificateIdentifier());
        } else if (certificate.getRecoveryStatements() != null && !certificate.getRecoveryStatements().isEmpty()) {
            // Recovery certificates show validity dates in place of vaccine details.
            RecoveryModel recoveryStatement = certificate.getRecoveryStatements().get(0);
            binding.textDisease.setText(recoveryStatement.getDisease().getValue());
            binding.textCertificateType.setText(getString(R.string.prompt_recovery));
            binding.textIssuer.setText(recoveryStatement.getCertificateIssuer());
            binding.textCertificateId.setText(recoveryStatement.getCertificateIdentifier());
            Locale loc = new Locale("en", recoveryStatement.getCountryOfVaccination());
            binding.textCountry.setText(loc.getDisplayCountry(loc));
            binding.layoutValidFrom.setVisibility(View.VISIBLE);
            binding.layoutValidUntil.setVisibility(View.VISIBLE);
            binding.textValidFrom.setText(AppUtils.formatDate(recoveryStatement.getCertificateValidFrom()));
            binding.textValidUntil.setText(AppUtils.formatDate(recoveryStatement.getCertificateValidUntil()));

        } else if (certificate.getTests() != null && !certificate.getTests().isEmpty()) {
            TestModel test = certificate.getTests().get(0);
            binding.textDisease.setText(test.getDisease().getValue());
            binding.textCertificateType.setText(getString(R.string.prompt_test_covid));
            binding.layoutCollectionDate.setVisibility(View.VISIBLE);
            // Sample collection goes through formatDateTime, unlike the date-only fields in the
            // other branches.
            binding.textCollectionDate.setText(AppUtils.formatDateTime(test.getDateTimeOfCollection()));
            binding.layoutTestType.setVisibility(View.VISIBLE);
            binding.textTestType.setText(ValueSetDatabase.getTestTypeName(getApplicationContext(), test.getTypeOfTest().getValue()));
            binding.layoutTestResult.setVisibility(View.VISIBLE);
            binding.textTestResult.setText(ValueSetDatabase.getTestResultName(getApplicationContext(), test.getTestResult()));
            binding.textIssuer.setText(test.getCertificateIssuer());
            binding.textCertificateId.setText(test.getCertificateIdentifier());
            Locale loc = new Locale("en", test.getCountryOfVaccination());
            binding.textCountry.setText(loc.getDisplayCountry(loc));
        }
    }

    private void onResultClick(View c) {
        TextEncryptor codec = new TextEncryptorImpl();
        // Looks up the stored certificate by this wallet entry's key id and decrypts it; a null
        // result means nothing is saved.
        String signature = codec.decrypt(CertificateDatabase.getCertificate(getApplicationContext(), walletItem.getKid()));
        if (signature != null)
            QryptoResultActivity.saveCertificate(this, signature);
    }

    private void onCloseClick(View c) {
        // Wallet path: the caller receives RESULT_INFO_CLOSED.
        setResult(QryptoServiceActivity.RESULT_INFO_CLOSED);
        finish();
    }

    private void onCancelClick(View c) {
        // History path: the caller receives RESULT_INFO_CANCELED.
        setResult(QryptoServiceActivity.RESULT_INFO_CANCELED);
        finish();
    }

    private void onVerifyClick(String country, View c) {
        // Runs on the main thread: the beep plays first, then validateRules does its database
        // reads and rule evaluation synchronously before the UI changes.
        SharedPreferences prefs = getSharedPreferences(
                "qrypto", Context.MODE_PRIVATE);
        // Beep and vibration stay on unless the "beep" preference is stored as false.
        if (prefs.getBoolean("beep", true)) new BeepManager(this).playBeepSoundAndVibrate();
        // Uses the data and key id left by the latest successful decode. The country is the
        // lowercase code worked out in onCreate, and an empty one makes validateRules pass without
        // checking any rule.
        if (validateRules(greenCertificateData, verificationResult, country, base64Kid)) {
            // On success the verified banner appears, with the flag background set in onCreate
            // when that worked. The verify button is removed so it cannot be pressed again, and
            // the scroll view jumps to the top so the banner is in view.
            binding.layoutVerified.setVisibility(View.VISIBLE);
            binding.buttonVerify.setVisibility(View.GONE);
            binding.scrollView.fullScroll(View.FOCUS_UP);
        } else {
            // On failure only a long toast is shown; the verify button stays, so the check can be
            // repeated.
            Toast.makeText(getApplicationContext(), getString(R.string.prompt_valid_rule_failed), Toast.LENGTH_LONG).show();
        }
    }

    /** Shows the decoded green certificate in this UI. */
    private void showCertificate() {
        // Null means decoding failed; the screen then keeps only what onCreate set, such as the QR
        // image and TAN.
        if (greenCertificate != null) {
            Log.e("onCreate: ", greenCertificate.toString());
            CertificateModel certificateModel = CertificateMapper.toModel(greenCertificate);
            bindCertificate(certificateModel, verificationResult);
        }
    }

    /** Decodes the given qr code, then shows it on the main thread. */
    private void decodeAndShow(String qrCode) {
        // Runs on the worker thread and overwrites greenCertificate, greenCertificateData and
        // base64Kid. The binding step is posted to the main looper because bindCertificate touches
        // views.
        greenCertificate = decodeGreenCertificate(qrCode, verificationResult);
        new Handler(Looper.getMainLooper())
                .post(this::showCertificate);
    }

    /** Kicks off the decoding process on a background thread. */
    private void startDecoding(String qrCode) {
        // Only one task is submitted, so the pool starts a single thread. shutdown lets that task
        // finish and then lets the thread end, without blocking onCreate.
        ExecutorService pool = Executors.newFixedThreadPool(2);
        pool.execute(() -> decodeAndShow(qrCode));
        pool.shutdown();
    }

    /** Sets activity layout binding based on the intent. */
    @Override
    public void onCreate(Bundle b){
        super.onCreate(b);
        // The binding has to be inflated and set as content view before any view or listener below
        // is touched.
        binding = ActivityQryptoInfoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        Intent intent = getIntent();
        String countryName = "";
        try{
            SharedPreferences prefs = getSharedPreferences(
                    "qrypto", Context.MODE_PRIVATE);
            // The saved country name, "Laos" by default, is converted to a code and lowercased.
            // The result is used both for the flag drawable and, after the try block, for rule
            // lookup; a code "de" would select drawable country_flag_de.
            countryName = prefs.getString("country", "Laos");
            countryName = AppUtils.toCountryCode(countryName);
            countryName = countryName.toLowerCase();
            String resourceName;
            int id;
            resourceName = String.format("country_flag_%s", countryName.toLowerCase());
            Resources res = getResources();
            // getIdentifier returns 0 when no drawable has that name, and loading id 0 throws; the
            // catch only logs it, so the verified banner keeps the background it had.
            id = res.getIdentifier(resourceName, "drawable",
                    getPackageName());
            binding.layoutVerified.setBackground(ContextCompat.getDrawable(getApplicationContext(),
                    id));
        }catch(Exception e){
            // countryName keeps the value it had reached before any failure, so a failed flag
            // lookup still leaves the lowercase code for verification.
            Log.e("TAG", "onCreate: ", e );
        }
        // A nonzero wallet id selects the wallet path, otherwise the history extra is used. With
        // neither extra, no certificate is decoded and only the verify listener is attached.
        int idWallet = intent.getIntExtra("idWallet", 0);
        if (idWallet != 0){
            binding.layoutWallet.setVisibility(View.VISIBLE);
            binding.buttonResult.setVisibility(View.VISIBLE);
            binding.buttonResult.setOnClickListener(this::onResultClick);
            binding.buttonVerify.setVisibility(View.VISIBLE);
            binding.buttonBack.setOnClickListener(this::onCloseClick);
            walletItem = WalletDatabase.getById(getApplicationContext(), idWallet);
            // The stored QR payload and TAN are both encrypted and are decrypted before use.
            String qrCodee = base64Codec.decrypt(walletItem.getQrCode());
            String token = base64Codec.decrypt(walletItem.getTan());
            Bitmap bitmap = qrCodeGenerator.encode(qrCodee, 600);
            binding.imageQrCode.setImageBitmap(bitmap);
            // The TAN is appended to whatever text the view already holds.
            binding.textTan.append(token);
            // This first decode runs on the main thread and enables the verify button on success.
            // Only if it succeeds is the same text decoded again in the background; that result
            // replaces the fields and is shown.
            greenCertificate = decodeGreenCertificate(qrCodee, verificationResult);
            Log.e("onCreate: ", String.valueOf(greenCertificate));
            Log.e("onCreate: ", qrCodee);
            if (greenCertificate != null) startDecoding(qrCodee);
        } else {
            String qrCodee = intent.getStringExtra("qrHistory");
            // A history entry is decoded on the main thread and then always handed to the
            // background decode, even when this first attempt returned null. Here the bitmap is
            // drawn at 2000 and the TAN view is hidden.
            if (qrCodee != null) {
                binding.buttonBack.setOnClickListener(this::onCancelClick);
                greenCertificate = decodeGreenCertificate(qrCodee, verificationResult);
                Bitmap bitmap = qrCodeGenerator.encode(qrCodee, 2000);
                binding.imageQrCode.setImageBitmap(bitmap);
                binding.textTan.setVisibility(View.GONE);
                startDecoding(qrCodee);
            }
        }

        // The click lambda needs an effectively final copy of the country code as it stood after
        // the try block.
        String finalCountryName = countryName;
        binding.buttonVerify.setOnClickListener(v->onVerifyClick(finalCountryName, v));
    }
}
