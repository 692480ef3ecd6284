/*
 * Turns a QR code, read either from the live camera preview or from a picked image, into a
 * health-certificate verification and then either opens a result screen or goes back to scanning.
 * The scanned text passes through handleScanResult, then decodeQrCode (decoder chain and signature
 * check against a locally stored certificate found by key id), then applyRulesValidation (rule
 * engine). The intent extras are built from the decoded model. decodeQrCode writes the fields
 * encodedCose and base64Kid, and handleScanResult later reads them, so decoding must finish before
 * the intent is filled. Camera, flash, beep and vibration behaviour come from the "qrypto"
 * preferences through applyScannerSettings, which needs prefs and scanView set by onCreateView
 * first.
 */
package app.qrscan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.budiyev.android.codescanner.CodeScanner;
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
import dgca.verifier.app.decoder.cose.VerificationCryptoService;
import dgca.verifier.app.decoder.model.CoseData;
import dgca.verifier.app.decoder.model.GreenCertificate;
import dgca.verifier.app.decoder.model.RecoveryStatement;
import dgca.verifier.app.decoder.model.RecoveryVerificationResult;
import dgca.verifier.app.decoder.model.Test;
import dgca.verifier.app.decoder.model.TestVerificationResult;
import dgca.verifier.app.decoder.model.VerificationResult;
import dgca.verifier.app.decoder.prefixvalidation.DefaultPrefixValidationService;
import dgca.verifier.app.decoder.prefixvalidation.PrefixValidationService;
import dgca.verifier.app.decoder.schema.DefaultSchemaValidator;
import dgca.verifier.app.decoder.schema.SchemaValidator;
import dgca.verifier.app.decoder.services.X509;
import dgca.verifier.app.engine.DefaultAffectedFieldsDataRetriever;
import dgca.verifier.app.engine.DefaultCertLogicEngine;
import dgca.verifier.app.engine.DefaultJsonLogicValidator;
import dgca.verifier.app.engine.Result;
import dgca.verifier.app.engine.ValidationResult;
import dgca.verifier.app.engine.data.CertificateType;
import dgca.verifier.app.engine.data.ExternalParameter;
import dgca.verifier.app.engine.data.Rule;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.verifier.core.data.HistoryStore;
import app.verifier.core.data.RulesRepository;
import app.verifier.core.databinding.FragmentQryptoScanBinding;
import app.verifier.core.util.AlertDialogBuilder;
import app.verifier.core.util.CertificateMapper;
import app.verifier.core.util.ValidationHelper;
import app.verifier.core.util.VerificationStatus;
import verifier.app.core.crypto.TextEncryptor;
import verifier.app.core.crypto.TextEncryptorImpl;
import verifier.app.core.database.CertificateDatabase;
import verifier.app.core.database.ValueSetDatabase;
import verifier.app.core.util.AppUtils;
import verifier.app.core.util.QrCodeGenerator;
import verifier.app.core.util.QrImageCodec;

import la.sbg.laokycverifier.QryptoResultActivity;
import la.sbg.laokycverifier.R;
import la.sbg.laokycverifier.model.CertificateModel;
import la.sbg.laokycverifier.model.ClaimRequest;
import la.sbg.laokycverifier.model.InnerVerificationResult;
import la.sbg.laokycverifier.model.RecoveryModel;
import la.sbg.laokycverifier.model.TestModel;
import la.sbg.laokycverifier.model.VaccinationModel;
import la.sbg.laokycverifier.model.VerificationData;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * The camera is released whenever the fragment pauses, is destroyed, or starts handling a scan. It
 * is reconfigured and restarted on resume and whenever a scan is rejected.
 */
public class QryptoScanFragment extends BaseFragment {
    private static final String TAG = "QryptoScanFragment";
    /**
     * View binding, valid only between onCreateView and onDestroyView, which sets it back to null.
     */
    private FragmentQryptoScanBinding binding;
    /**
     * Created in onCreateView; the lifecycle callbacks and every scan path call into it without a
     * null check, so they rely on onCreateView having run.
     */
    private CodeScanner scanView;
    /**
     * Left null when the "vibrate" preference is off; handleScanResult skips vibration in that
     * case.
     */
    private Vibrator vibrator;
    /**
     * Left null when the "beep" preference is off; applyScannerSettings rebuilds it on every
     * scanner restart.
     */
    private BeepManager beepPlayer;
    /**
     * Private preferences named "qrypto", holding the scanner switches and the selected country
     * used to choose the rule group.
     */
    private SharedPreferences prefs;

    /**
     * Base64 (NO_WRAP) of the decompressed bytes from the latest decode that produced COSE data.
     * It is sent as the "cose" extra and is not cleared between scans.
     */
    private String encodedCose = "";
    /**
     * Used only to pull QR text out of a bitmap chosen through the image picker.
     */
    private QrImageCodec qrImageDecoder = new QrCodeGenerator(new MultiFormatWriter(), new BarcodeEncoder());
    /**
     * Set from the decoded model just before the result screen opens; it goes both into the "name"
     * extra and into the history entry.
     */
    private String fullName = "";
    /**
     * Base64 (NO_WRAP) form of the key id from the last decoded COSE data; it keys the certificate
     * lookup and becomes the "kid" extra.
     */
    private String base64Kid = "";

    /**
     * Fetches the stored entry for the key id from CertificateDatabase, decrypts it to Base64
     * text, decodes that to bytes and parses them as X.509. It returns null when decryption yields
     * null or parsing throws CertificateException. Other exceptions, such as malformed Base64,
     * reach decodeQrCode's catch-all and make the whole decode return null.
     */
    private Certificate loadCertificate(String kid) {
        Certificate cert = null;
        try {
            TextEncryptor keyFetcher = new TextEncryptorImpl();

            String keyString = keyFetcher.decrypt(CertificateDatabase.getCertificate(getContext(), kid));
            if (keyString == null){
                return null;
            }
            byte[] decodedKey = Base64.decode(keyString, Base64.NO_WRAP);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(decodedKey);
            // Same factory class as the imported CertificateFactory, written with its full name.
            CertificateFactory certificateFactory = java.security.cert.CertificateFactory.getInstance("X.509");
            cert = certificateFactory.generateCertificate(inputStream);
        } catch (CertificateException ignored){
            
        }
        return cert;
    }

    /**
     * Chooses the rule-engine type with recovery first, then vaccination, and test as the
     * fallback. Example: a certificate with one vaccination and one recovery entry yields
     * RECOVERY. One whose three lists are all null or empty still yields TEST.
     */
    public static CertificateType certificateTypeOf(GreenCertificate certificate) {
        CertificateType certificateType;

        if (certificate.getRecoveryStatements() != null && !certificate.getRecoveryStatements().isEmpty()) {
            certificateType = CertificateType.RECOVERY;
        } else if (certificate.getVaccinations() != null && !certificate.getVaccinations().isEmpty()) {
            certificateType = CertificateType.VACCINATION;
        } else {
            certificateType = CertificateType.TEST;
        }
        return certificateType;
    }

    /**
     * Shown through runOnUiThread when a picked image holds no readable QR code; requireContext
     * throws if the fragment is detached.
     */
    private void showInvalidQrToast() {
        Toast.makeText(
                        requireContext(),
                        getString(R.string.prompt_qr_code_not_valid),
                        Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Shown through runOnUiThread when the picked image cannot be read from its content URI.
     */
    private void showInternalErrorToast() {
        Toast.makeText(
                        requireContext(),
                        getString(R.string.error_internal),
                        Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Posted with a one-second delay from onCreateView, so the preview starts after the view has
     * been created.
     */
    private void startScanner() {
        scanView.startPreview();
    }



    /**
     * The dialog argument is unused. Each confirmed scan gets a fresh VerificationResult, so flags
     * set by an earlier scan never carry over.
     */
    private void processDialogResult(com.google.zxing.Result result, Dialog dialog) {
        handleScanResult(result.getText(), new VerificationResult());
    }

    /**
     * Decode callback registered on the scanner. Releasing the camera first stops further
     * detections while the confirmation dialog is open. The code is processed only if the positive
     * button is pressed.
     */
    private void onQrDetected(com.google.zxing.Result result) {
        scanView.releaseResources();
        AlertDialogBuilder
                .create(getActivity())
                .onPositive(dialog -> processDialogResult(result, dialog))
                .show();
    }

    /**
     * Request code 1 is the one onActivityResult handles by decoding the returned image.
     */
    private void openImagePicker(View view) {
        Intent pickPhoto = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickPhoto.setType("image/*");
        startActivityForResult(pickPhoto, 1);
    }

    /**
     * The dialog is built from both results, and handleScanResult calls this on every path,
     * including after a rejected scan.
     */
    private void showVerificationDialog(VerificationResult verificationResult, InnerVerificationResult innerVerificationResult) {
        ValidationHelper.showVerificationDialog(requireActivity(), verificationResult,innerVerificationResult);
    }

    /**
     * Releases first, then re-reads preferences, so a changed camera, flash, beep or vibration
     * setting takes effect on the next preview.
     */
    private void restartScanner() {
        scanView.releaseResources();
        applyScannerSettings();
        scanView.startPreview();
    }

    /**
     * Looks only at the first test entry and the first recovery entry, and fills each sub-result
     * when its list is non-empty, so both may be set. Vaccinations leave the result untouched.
     */
    private void fillVerificationResults(GreenCertificate certificate, VerificationResult result) {
        if(certificate.getTests() != null && !certificate.getTests().isEmpty()) {
            Test test = certificate.getTests().get(0);
            result.setTestVerification(new TestVerificationResult(test.isResultNegative(), test.isDateInThePast()));
        }
        if(certificate.getRecoveryStatements() != null && !certificate.getRecoveryStatements().isEmpty()) {
            RecoveryStatement recovery = certificate.getRecoveryStatements().get(0);
            result.setRecoveryVerification(new RecoveryVerificationResult(recovery.isCertificateNotValidSoFar(), recovery.isCertificateNotValidAnymore()));
        }
    }



    /**
     * Synchronized on the fragment, so scans arriving from the camera dialog and from the image
     * picker are processed one at a time. Result cases: null when any step throws. applicableCode
     * false with no data when there is no COSE data or no key id. applicableCode true with data
     * and kid but no signature check when no local certificate matches. The five-argument
     * constructor is used after the signature check, with its second argument true only for a
     * verified signature past its certificate's expiry.
     */
    private synchronized InnerVerificationResult decodeQrCode(String qrContent, VerificationResult result) {
        // Called again here because the image-picker path can arrive while the preview is still
        // running.
        scanView.releaseResources();
        try {
            PrefixValidationService prefixValidationService = new DefaultPrefixValidationService();
            Base45Service base45Service = new DefaultBase45Service();
            CompressorService compressorService = new DefaultCompressorService();
            CoseService coseService = new DefaultCoseService();
            SchemaValidator schemaValidator = new DefaultSchemaValidator();
            CborService cborService = new DefaultCborService();

            // The stages run in order, each taking the previous stage's output, and the same
            // result object is handed to every stage and to the later checks.
            String prefixRemovedQrContent = prefixValidationService.decode(qrContent, result);
            byte[] base45DecodedQrContent = base45Service.decode(prefixRemovedQrContent, result);
            byte[] zLibDecodedQrContent = compressorService.decode(base45DecodedQrContent, result);
            CoseData coseData = coseService.decode(zLibDecodedQrContent, result);
            // Built ahead of the null checks but used only when a signing certificate is found.
            VerificationCryptoService verificationCryptoService = new VerificationCryptoService(new X509());
            // With no COSE data the result carries no kid, so handleScanResult rejects the scan at
            // its kid check, or earlier if verificationResult already reports invalid.
            if (coseData == null) {
                InnerVerificationResult innerVerificationResult = new InnerVerificationResult();
                innerVerificationResult.setApplicableCode(false);
                innerVerificationResult.setGreenCertificateData(null);
                return innerVerificationResult;
            } else {
                // Stored before the key-id check, so the field also changes for codes that are
                // later rejected for lacking a kid.
                encodedCose = Base64.encodeToString(zLibDecodedQrContent, Base64.NO_WRAP);
                byte[] kid = coseData.getKid();
                if (kid == null) {
                    InnerVerificationResult innerVerificationResult = new InnerVerificationResult();
                    innerVerificationResult.setApplicableCode(false);
                    innerVerificationResult.setGreenCertificateData(null);
                    return innerVerificationResult;
                } else {
                    // Decoding continues whatever the schema validation reports; only the shared
                    // result object can carry its outcome.
                    schemaValidator.validate(coseData.getCbor(), result);
                    GreenCertificateData greenCertificateData = cborService.decodeData(coseData.getCbor(), result);
                    // A payload without a "ver" key makes getString throw JSONException, which the
                    // catch below turns into a null return.
                    result.setVersion(new JSONObject(greenCertificateData.getHcertJson()).getString("ver"));
                    fillVerificationResults(greenCertificateData.getGreenCertificate(),result);

                    // This string is both the CertificateDatabase lookup key and the kid handed on
                    // to rule validation and the intent.
                    base64Kid = Base64.encodeToString(kid, Base64.NO_WRAP);
                    Certificate certificate = loadCertificate(base64Kid);
                    // No matching local certificate: the decoded data is still returned, so
                    // handleScanResult can continue depending on the shared result's state.
                    if (certificate == null) {
                        InnerVerificationResult innerVerificationResult = new InnerVerificationResult();
                        innerVerificationResult.setApplicableCode(true);
                        innerVerificationResult.setGreenCertificateData(greenCertificateData);
                        innerVerificationResult.setBase64EncodedKid(base64Kid);
                        return innerVerificationResult;
                    } else {
                        // A missing certificate type is passed to the crypto service as the
                        // decoder's UNKNOWN type. This is the decoder model's CertificateType, a
                        // separate enum from the engine one used for rules.
                        if (greenCertificateData.getGreenCertificate().getType() == null) {
                            verificationCryptoService.validate(zLibDecodedQrContent, certificate, result, dgca.verifier.app.decoder.model.CertificateType.UNKNOWN);
                        }
                        else {
                            verificationCryptoService.validate(zLibDecodedQrContent, certificate, result, greenCertificateData.getGreenCertificate().getType());
                        }
                        // The flag read here is the one written by the validate call just above.
                        if (result.getCoseVerified()) {
                            ZonedDateTime certificateExpirationTime = null;
                            // Only X.509 certificates give an expiry; any other certificate type
                            // leaves it null, which counts as not expired.
                            if (certificate instanceof X509Certificate){
                                certificateExpirationTime = ((X509Certificate)certificate).getNotAfter().toInstant().atZone(ValidationHelper.zone());
                            }
                            // Both instants are compared in ValidationHelper's zone. Example:
                            // notAfter at 10:00 and now at 10:01 in that zone gives isExpired
                            // true.
                            ZonedDateTime now = ZonedDateTime.now().withZoneSameInstant(ValidationHelper.zone());
                            boolean isExpired = false;
                            // The comparison is strict, so a check made exactly at the notAfter
                            // instant is not expired.
                            if (certificateExpirationTime != null && now.isAfter(certificateExpirationTime)){
                                isExpired = true;
                            }
                            return new InnerVerificationResult(
                                    false,
                                    isExpired,
                                    greenCertificateData,
                                 true,
                                    base64Kid);
                       } else {
                            // When the signature does not verify, expiry is not checked and the
                            // second argument is always false.
                            return new InnerVerificationResult(
                                    false,
                                    false,
                                    greenCertificateData,
                                    true,
                                    base64Kid);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception in the chain, in JSON parsing or in the certificate lookup ends here;
            // handleScanResult then restarts the scanner.
            return null;
        }
    }


    /**
     * Only ever sets rulesValidationFailed to true and never clears it, so the caller must pass a
     * fresh VerificationResult per scan. A null or empty country group skips rule validation and
     * leaves the flag untouched.
     */
    private synchronized void applyRulesValidation(GreenCertificateData greenCertificateData, VerificationResult verificationResult, String countryCodeGroup, String kid) {
        RulesRepository rulesRepository = new RulesRepository(requireContext());

        GreenCertificate greenCertificate = greenCertificateData.getGreenCertificate();

        CertificateType certificateType = certificateTypeOf(greenCertificate);

        if (countryCodeGroup != null && countryCodeGroup.length() > 0) {

            // The issuing country from the decoded data wins; the certificate's own issuing
            // country is used only when that value is null or empty. Both are lower-cased with the
            // root locale.
            String countryCode = null;
            if (greenCertificateData.getIssuingCountry() != null && greenCertificateData.getIssuingCountry().length() > 0) {
                countryCode = greenCertificateData.getIssuingCountry().toLowerCase(Locale.ROOT);
            } else {
                countryCode = greenCertificate.getIssuingCountry().toLowerCase(Locale.ROOT);
            }

            // toEpochSecond is the same instant whatever the zone, so the rules are selected for
            // the current moment, the country group, the issuing country and the type from
            // certificateTypeOf.
            List<Rule> rules = rulesRepository.getRules(ZonedDateTime.now().withZoneSameInstant(ValidationHelper.zone()).toEpochSecond(), countryCodeGroup, countryCode, certificateType, null);
            Log.e("validateRules123 ", rules.toString());

            // Value sets stored in the local database are turned into the name-to-list map the
            // rule engine expects.
            Map<String, List<String>> valueSets = ValidationHelper.buildValueSetMap(ValueSetDatabase.getValueSets(getContext()));
            // Validation time is now in UTC. Expiration and issued-at come from the decoded data,
            // and the issuing country and kid are those resolved above. The last argument is an
            // empty string.
            ExternalParameter externalParameter = new ExternalParameter(
                    ZonedDateTime.now(ZoneId.of(ZoneOffset.UTC.getId())),
                    valueSets,
                    countryCodeGroup,
                    greenCertificateData.getExpirationTime(),
                    greenCertificateData.getIssuedAt(),
                    countryCode,
                    kid,
                    ""
            );
            // Jackson mapper reused both to parse the embedded schema below and by the
            // affected-fields retriever.
            ObjectMapper jsonMapper = new ObjectMapper();
            DefaultJsonLogicValidator jsonLogicValidator = new DefaultJsonLogicValidator();
            DefaultAffectedFieldsDataRetriever affectedFieldsDataRetriever = null;
            try {
               // The retriever is built from an embedded JSON Schema describing the certificate
               // payload: required ver, nam and dob, and optional v, t and r groups of
               // vaccination, test and recovery entries.
               affectedFieldsDataRetriever = new DefaultAffectedFieldsDataRetriever(jsonMapper.readTree("{\n" +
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
                   "}"),
                       jsonMapper);

            } catch (JsonProcessingException e) {
                // If the embedded schema fails to parse, no rules run and the flag on
                // verificationResult stays as it was.
                return;
            }

           // The engine evaluates each rule's logic through the validator, using the retriever to
           // find the payload fields a rule touches.
           DefaultCertLogicEngine certLogicEngine = new DefaultCertLogicEngine(affectedFieldsDataRetriever, jsonLogicValidator);
           // Validation runs against the raw hcert JSON, not the mapped model, together with the
           // certificate's schema version and the external parameters built above.
           List<ValidationResult> validationResults = certLogicEngine.validate(certificateType,
                   greenCertificate.getSchemaVersion(),
                    rules,
                    externalParameter,
                    greenCertificateData.getHcertJson());
           // Stop at the first rule that did not pass
           for (ValidationResult validationResult : validationResults) {
               Log.e("validateRules", validationResult.toString());
               // Any outcome other than PASSED counts as a failure. Example: results PASSED, FAIL,
               // PASSED set the flag at the second, and the third is neither inspected nor logged.
               if (validationResult.getResult() != Result.PASSED) {
                   verificationResult.setRulesValidationFailed(true);
                   break;
               }
           }
        }
    }

    /**
     * Synchronized like the decode and rule steps. It rejects and restarts the scanner when
     * decoding threw, when the shared result is invalid, or when no kid was found. Otherwise it
     * runs rules, builds the result intent and opens it only for SUCCESS status. Every path,
     * whether launching or restarting, ends by posting the verification dialog to the UI thread.
     */
    private synchronized void handleScanResult(String content, VerificationResult verificationResult) {
        // Stops detection before the beep, vibration and decoding so the same code is not picked
        // up again while it is being handled.
        scanView.releaseResources();
        if (beepPlayer != null) {
            beepPlayer.playBeepSoundAndVibrate();
        }
        if (vibrator != null) {
            // 500 ms one-shot vibration at the default amplitude; VibrationEffect needs Android
            // 8.0 (API 26) or later.
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        }
        // Fills verificationResult and sets the encodedCose and base64Kid fields read further
        // down.
        InnerVerificationResult innerVerificationResult = decodeQrCode(content, verificationResult);
        if (innerVerificationResult == null) {
            restartScanner();
        }
        else if (!verificationResult.isValid()) {
            restartScanner();
        }
        else if (innerVerificationResult.getBase64EncodedKid() == null) {
            restartScanner();
        }
        else {
            // The stored preference is a country name, with a fixed default when unset. It is
            // converted to a code and lower-cased to form the rule group passed to
            // applyRulesValidation.
            String country = prefs.getString("country", "Vietnam");
            country = AppUtils.toCountryCode(country);
            String countryCode = country.toLowerCase();
            // Runs before the inner result's validity check below and may mark verificationResult
            // as failing the rules, which later feeds the status check.
            applyRulesValidation(innerVerificationResult.getGreenCertificateData(), verificationResult, countryCode, innerVerificationResult.getBase64EncodedKid());

            if (innerVerificationResult.isValid()) {
                Intent intent = new Intent(getContext(), QryptoResultActivity.class);
                // Extras carry the raw scanned text and mark the launch as coming from the wallet
                // flow.
                intent.putExtra("qr", content);
                intent.putExtra("wallet", true);

                // The certificate's dgci becomes the only populated field of the ClaimRequest.
                String uvci =  innerVerificationResult.getGreenCertificateData().getGreenCertificate().getDgci();
                ClaimRequest claimRequest = new ClaimRequest(uvci, null, null, null, null, null);
                intent.putExtra("claim", claimRequest);
                // Set by decodeQrCode in this same call, because reaching this branch means COSE
                // data with a kid was found.
                intent.putExtra("cose", encodedCose);
                CertificateModel model = CertificateMapper.toModel(innerVerificationResult.getGreenCertificateData().getGreenCertificate());
                Log.e("verifyQR11: ", model.toString());
                // Bundles both results with the mapped model; CertificateMapper.getStatus uses it
                // to decide whether the result screen opens.
                VerificationData verificationData = new VerificationData(verificationResult, innerVerificationResult, model);
                fullName = model.getFullName();
                intent.putExtra("name", fullName);
                intent.putExtra("fName", model.getPerson().getStandardisedFamilyName());
                intent.putExtra("gName", model.getPerson().getStandardisedGivenName());
                intent.putExtra("dob", model.getDateOfBirth());
                // Example: context prefix "HC1" and version "1.3.0" give the extra "HC1 1.3.0".
                intent.putExtra("ver", verificationResult.getContextPrefix() + " " + verificationResult.getVersion());
                intent.putExtra("kid", base64Kid);
                // The extra "code" is 1 for vaccination, 2 for recovery and 3 for test, checked in
                // that order. A certificate with both vaccination and recovery entries is sent as
                // 1, while certificateTypeOf selected RECOVERY rules for it. Only the first entry
                // of the chosen list is used.
                if (model.getVaccinations() != null && !model.getVaccinations().isEmpty()) {
                    intent.putExtra("code", 1);
                    VaccinationModel vaccinationModel = model.getVaccinations().get(0);
                    intent.putExtra("dose", vaccinationModel.getDoseNumber());
                    intent.putExtra("doseTotal", vaccinationModel.getTotalSeriesOfDoses());
                    Log.e("verifyQR11: ", vaccinationModel.toString());
                    intent.putExtra("disease", vaccinationModel.getDisease().getValue());
                    intent.putExtra("country", vaccinationModel.getCountryOfVaccination());
                    intent.putExtra("issuer", vaccinationModel.getCertificateIssuer());
                    intent.putExtra("identifier", vaccinationModel.getCertificateIdentifier());
                    // Vaccine, manufacturer and medicinal-product codes are replaced with display
                    // names looked up in the value-set database.
                    intent.putExtra("vaccine", ValueSetDatabase.getVaccineName(getContext(), vaccinationModel.getVaccine()));
                    intent.putExtra("manu", ValueSetDatabase.getManufacturerName(getContext(), vaccinationModel.getManufacturer()));
                    intent.putExtra("med", ValueSetDatabase.getMedicinalProductName(getContext(), vaccinationModel.getMedicinalProduct()));
                    intent.putExtra("vaccineDate", AppUtils.formatDate(vaccinationModel.getDateOfVaccination()));
                } else if (model.getRecoveryStatements() != null && !model.getRecoveryStatements().isEmpty()) {
                    intent.putExtra("code", 2);
                    RecoveryModel recoveryModel = model.getRecoveryStatements().get(0);
                    Log.e("verifyQR11: ", recoveryModel.toString());
                    intent.putExtra("recovery", true);
                    intent.putExtra("disease", recoveryModel.getDisease().getValue());
                    intent.putExtra("country", recoveryModel.getCountryOfVaccination());
                    intent.putExtra("validFrom", recoveryModel.getCertificateValidFrom());
                    intent.putExtra("validUntil", recoveryModel.getCertificateValidUntil());
                    intent.putExtra("issuer", recoveryModel.getCertificateIssuer());
                    intent.putExtra("identifier", recoveryModel.getCertificateIdentifier());
                } else if (model.getTests() != null && !model.getTests().isEmpty()) {
                    intent.putExtra("code", 3);
                    TestModel testModel = model.getTests().get(0);
                    intent.putExtra("test", true);
                    intent.putExtra("disease", testModel.getDisease().getValue());
                    intent.putExtra("country", testModel.getCountryOfVaccination());
                    intent.putExtra("testDate", testModel.getDateTimeOfCollection());
                    intent.putExtra("testType", testModel.getTypeOfTest().getValue());
                    intent.putExtra("testResult", testModel.getResultType().getValue());
                    intent.putExtra("issuer", testModel.getCertificateIssuer());
                    intent.putExtra("identifier", testModel.getCertificateIdentifier());
                }


                // Only SUCCESS status adds a history entry, stamped with local time in yyyy-MM-dd
                // HH:mm:ss form, and opens the result screen. Any other status sends the user back
                // to scanning.
                if (CertificateMapper.getStatus(verificationData) == VerificationStatus.SUCCESS){
                    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                    LocalDateTime now = LocalDateTime.now();
                    HistoryStore.addEntry(getContext(), content, fullName, formatter.format(now));
                    startActivityForResult(intent, 1);
                }
                else {
                    restartScanner();
                }
            }
            else {
                restartScanner();
            }
        }

        // Posted to the UI thread because this method can run from the scanner dialog callback or
        // from the image-picker result.
        requireActivity().runOnUiThread(() -> showVerificationDialog(verificationResult, innerVerificationResult));
    }

    /**
     * Handles only RESULT_OK with request code 1, the image picker. The chosen image is decoded
     * into a bitmap, its QR text is read, and the text goes through the same handling as a camera
     * scan with a fresh VerificationResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,  @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch(requestCode) {
                case 1:
                    final Uri imageUri = data.getData();
                    InputStream imageStream;
                    try {
                        imageStream = requireActivity().getContentResolver().openInputStream(imageUri);
                        // BitmapFactory returns null for data it cannot decode, and that null is
                        // passed on to the QR decoder.
                        final Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                        // The stream is closed once the bitmap is decoded, since QR decoding needs
                        // only the bitmap.
                        imageStream.close();
                        String result = qrImageDecoder.decode(bitmap);
                        // No QR text found shows the invalid-code toast and leaves the camera as
                        // it was.
                        if (result != null) {
                            handleScanResult(result, new VerificationResult());
                            Log.e(TAG, "onCreate: OK");
                        }
                        else {
                            requireActivity().runOnUiThread(() -> showInvalidQrToast());
                        }
                    } catch (IOException e) {
                        // Only IOException from opening or closing the stream is caught here.
                        requireActivity().runOnUiThread(() -> showInternalErrorToast());
                    }
                    break;
            }
        }
    }

    @SuppressLint("IntentReset")
    @Override
    public View onCreateView(
            @NotNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated root is returned at the end; the binding stays live until onDestroyView.
        binding = FragmentQryptoScanBinding.inflate(getLayoutInflater(), container, false);

        // Must be set before applyScannerSettings, which reads every scanner switch from these
        // preferences.
        prefs = requireActivity().getSharedPreferences("qrypto", Context.MODE_PRIVATE);

        // The scanner draws its preview into the binding's preview container and is configured
        // right away from the stored settings.
        scanView = new CodeScanner(requireContext(), binding.previewContainer);
        applyScannerSettings();

        // The no-argument Handler posts to the current thread's looper, here the main thread,
        // delaying the first preview start by 1000 ms.
        new Handler().postDelayed(this::startScanner, 1000);
        // Detected codes go to onQrDetected, which asks for confirmation before decoding.
        scanView.setDecodeCallback(this::onQrDetected);

        // The open-image button launches the image picker handled in onActivityResult.
        binding.openImageButton.setOnClickListener(this::openImagePicker);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // The binding is dropped and the camera released, but scanView keeps its reference.
        super.onDestroyView();
        binding = null;
        scanView.releaseResources();
    }

    /**
     * Reads the preference keys with their defaults: useFlash false, autoFocus true, frontCam
     * false (back camera), vibrate true, beep true. It rebuilds the vibrator and beep player on
     * each call, so restartScanner picks up changed settings.
     */
    public void applyScannerSettings() {
        scanView.setFlashEnabled(prefs.getBoolean("useFlash", false));
        scanView.setAutoFocusEnabled(prefs.getBoolean("autoFocus", true));
        if (prefs.getBoolean("frontCam", false)) {
            scanView.setCamera(CodeScanner.CAMERA_FRONT);
        } else {
            scanView.setCamera(CodeScanner.CAMERA_BACK);
        }

        if (prefs.getBoolean("vibrate", true)) {
            vibrator = (Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE);
        } else {
            vibrator = null;
        }
        if (prefs.getBoolean("beep", true)) {
            beepPlayer = new BeepManager(requireActivity());
        } else {
            beepPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera while the fragment is not visible.
        scanView.releaseResources();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming goes through restartScanner, so settings changed elsewhere are re-read before
        // the preview starts again.
        restartScanner();
    }
}
