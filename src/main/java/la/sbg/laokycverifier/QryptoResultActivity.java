/*
 * Shows one decoded certificate passed in through intent extras, draws its QR text as an image and
 * lets the user claim the certificate into the wallet. onCreate fills the views and keeps the QR
 * text, key id, claim request and COSE bytes in fields. submitClaim later reads those fields,
 * signs a claim and sends it asynchronously. On success the encrypted QR text and the returned TAN
 * are stored as a wallet item, and the activity finishes with RESULT_SWITCH_WALLET for its caller.
 * Editing the TAN goes through ChangeDataActivity, and its result starts a fresh claim.
 */
package la.sbg.laokycverifier;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.google.zxing.MultiFormatWriter;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import dgca.verifier.app.decoder.ExtensionsKt;
import dgca.verifier.app.decoder.SignatureExtKt;
import dgca.verifier.app.decoder.UtilKt;
import dgca.verifier.app.decoder.model.KeyPairData;

import java.security.KeyPair;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Locale;

import verifier.app.core.crypto.TextEncryptor;
import verifier.app.core.crypto.TextEncryptorImpl;
import verifier.app.core.database.CertificateDatabase;
import verifier.app.core.database.WalletDatabase;
import verifier.app.core.databinding.QryptoResultBinding;
import verifier.app.core.export.CertificateExporter;
import verifier.app.core.network.ApiClient;
import verifier.app.core.util.AppUtils;
import verifier.app.core.util.CertificateUtils;
import verifier.app.core.util.QrCodeGenerator;
import verifier.app.core.util.QrImageCodec;

import la.sbg.laokycverifier.model.ClaimRequest;
import la.sbg.laokycverifier.model.ClaimResponse;
import la.sbg.laokycverifier.model.PublicKeyData;
import la.sbg.laokycverifier.model.WalletItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QryptoResultActivity extends AppCompatActivity {

    private static final String TAG = "QryptoResultActivity";
    /**
     * Endpoint for every claim that submitClaim sends.
     */
    private static final String CLAIM_URL = "https://issuance.example/dgci/wallet/claim";
    private QryptoResultBinding binding;
    /**
     * Both stay null unless onCreate finds the "wallet" extra, and submitClaim reads both.
     */
    public ClaimRequest claimRequest = null;
    public byte[] cose = null;
    private String qrData = "";
    /**
     * Starts empty and is replaced only when ChangeDataActivity returns an edited value.
     */
    private String tan = "";
    /**
     * Used once in onCreate to turn qrData into a 600-pixel bitmap.
     */
    public QrImageCodec qrGenerator = new QrCodeGenerator(new MultiFormatWriter(), new BarcodeEncoder());
    /**
     * From the "kid" extra; it selects the stored certificate to export and is saved with the
     * wallet item.
     */
    private String keyId = "";

    /**
     * Decodes the Base64 text through CertificateUtils and hands the result to the exporter; any
     * exception from either step ends here with no message.
     */
    public static void saveCertificate(Activity activity, String data) {
        try {
            CertificateExporter.export(activity, CertificateUtils.fromBase64(data));
        } catch (Exception e) {
        }
    }

    private void onCloseClicked(View v) {
        finish();
    }
    private void onEditClicked(View v) {
        openChangeData(tan);
    }
    private void onSubmitClicked(View v) {
        submitClaim();
    }
    private void onSaveClicked(View v) {
        // The service activity stores certificates encrypted under their key id, so this decrypts
        // that stored text back to Base64 before exporting it.
        String base64Certificate = new TextEncryptorImpl().decrypt(CertificateDatabase.getCertificate(getApplicationContext(), keyId));
        saveCertificate(this, base64Certificate);
    }

    /**
     * Builds the claim from the COSE bytes and the current TAN, signs it and posts it. Nothing is
     * sent if any step before enqueue throws.
     */
    private void submitClaim() {
        try {
            // The certificate hash is taken over the validation data extracted from the COSE
            // bytes, not over the raw bytes.
            String certHash = ExtensionsKt.toHash(SignatureExtKt.getValidationDataFromCOSE(cose));
            // The key pair and the algorithm name both come from this one call; the same algorithm
            // is used for signing and is reported as sigAlg.
            final KeyPairData keyPairData = ExtensionsKt.generateKeyPair(cose);
            final KeyPair keyPair = keyPairData.getKeyPair();
            final String sigAlg = keyPairData.getAlgo();
            // The public key is sent as its algorithm name plus the Base64 of its encoded form,
            // and that same Base64 string is what gets signed below.
            final PublicKeyData publicKeyData = new PublicKeyData(
                    keyPair.getPublic().getAlgorithm(),
                    Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded())
            );
            // getBytes uses the platform default charset, so the hash depends on it for non-ASCII
            // TANs.
            String tanHash = ExtensionsKt.toHash(tan.getBytes());
            // The signature covers the TAN hash, the certificate hash and the public key value,
            // made with the private half of the pair just generated.
            final String sig = UtilKt.generateClaimSignature(tanHash, certHash, publicKeyData.getValue(), keyPair.getPrivate(), sigAlg);
            claimRequest.setSignature(sig);
            claimRequest.setTANHash(tanHash);
            claimRequest.setCerthash(certHash);
            claimRequest.setPublicKey(publicKeyData);
            claimRequest.setSigAlg(sigAlg);
            // The call runs asynchronously, and Retrofit on Android delivers both callbacks on the
            // main thread, so they can touch views and finish the activity.
            ApiClient.getService().claimWallet(CLAIM_URL, claimRequest).enqueue(new Callback<ClaimResponse>() {
                public void onFailure(Call<ClaimResponse> call, Throwable th) {
                    // When a network is available, the failure is reported as a connection error;
                    // otherwise it is reported as no internet.
                    if (AppUtils.isNetworkAvailable(QryptoResultActivity.this)) {
                        QryptoResultActivity.this.showToast(QryptoResultActivity.this.getString(R.string.prompt_connection_error));
                    } else {
                        QryptoResultActivity.this.showToast(QryptoResultActivity.this.getString(R.string.result_internet_not_found));
                    }
                }

                public void onResponse(Call<ClaimResponse> call, Response<ClaimResponse> response) {
                    // Success needs both a 2xx code and a non-null body, because the body's TAN is
                    // stored.
                    if (response.isSuccessful() && response.body() != null) {
                        TextEncryptor encoder = new TextEncryptorImpl();
                        // The wallet stores the TAN returned by the server, not the one the user
                        // typed, and both strings are encrypted first.
                        String qrDataEncoded = encoder.encrypt(qrData);
                        String tanEncoded = encoder.encrypt(response.body().getTan());

                        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
                        LocalDateTime now = LocalDateTime.now();

                        // Type and name are read back from the views, so they hold whatever
                        // onCreate wrote there.
                        WalletItem item = new WalletItem(null, binding.typeText.getText().toString(), binding.nameText.getText().toString(), qrDataEncoded, tanEncoded, dtf.format(now),keyId);
                        WalletDatabase.addItem(getApplicationContext(), item);
                        // QryptoServiceActivity answers this code by rebuilding its pager and
                        // selecting the wallet tab.
                        setResult(QryptoServiceActivity.RESULT_SWITCH_WALLET);
                        finish();
                    } else if (response.code() == 503) {
                        showToast("503 SERVICE UNAVAILABLE");
                    } else {
                        showToast(getString(R.string.prompt_tan_invalid));
                    }
                }
            });
        } catch (Exception e) {
            // Reached when hashing, key generation, signing or filling the request throws; no
            // request has been sent in that case.
            showToast(getString(R.string.error_internal));
        }

    }


    /**
     * The text is centred and set in the font for the saved language. "lo", which is also the
     * default when nothing is saved, uses noto; any other language uses popping. A toast that the
     * platform gives no view shows its text as it is.
     */
    public void showToast(String text) {
        Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
        if (toast.getView() != null) {
            TextView v = toast.getView().findViewById(android.R.id.message);
            v.setGravity(Gravity.CENTER);
            String preferred_lang = getSharedPreferences("qrypto", MODE_PRIVATE).getString("lang", "lo");
            Typeface typeface = (preferred_lang.equalsIgnoreCase("lo")) ? ResourcesCompat.getFont(getApplicationContext(), R.font.noto) : ResourcesCompat.getFont(getApplicationContext(), R.font.popping);
            v.setTypeface(typeface);
        }
        toast.show();
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 comes from openChangeData. The edited TAN replaces the current one and the
        // claim is sent again at once.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            tan = data.getStringExtra("changed_data");
            binding.tanText.setText(tan);
            submitClaim();
        }
    }

    /**
     * Reads every extra once, fills the views and wires the buttons. The fields that submitClaim
     * needs are set here.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = QryptoResultBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.backButton.setOnClickListener(v -> onCloseClicked(v));
        Intent intent = getIntent();
        // 1 means vaccination, 2 recovery and 3 test. Any other value, including the default 0,
        // leaves the type-specific views as the layout has them.
        int type = intent.getIntExtra("code", 0);
        qrData = intent.getStringExtra("qr");
        keyId = intent.getStringExtra("kid");
        // Extra "qr" is also what gets encrypted into the wallet item after a successful claim.
        binding.qrImage.setImageBitmap(qrGenerator.encode(qrData, 600));
        // The saved "country" preference is shown, with a built-in default when none is saved.
        binding.localCountryText.setText(getSharedPreferences("qrypto", MODE_PRIVATE).getString("country", "Laos"));
        switch (type) {
            case 1: {
                if (intent.hasExtra("dose")) {
                    // With dose 1 and no "doseTotal", the text reads the vaccination prompt
                    // followed by "1/2", because the total defaults to 2.
                    binding.typeText.setText(getString(R.string.prompt_vaccination) + " " + intent.getIntExtra("dose", 0) + "/" + intent.getIntExtra("doseTotal", 2));
                    binding.diseaseText.setText(intent.getStringExtra("disease"));
                    // The display name is given in English because the locale's language is "en";
                    // for example, "DE" shows "Germany".
                    Locale loc = new Locale("en", intent.getStringExtra("country"));
                    binding.certCountryText.setText(loc.getDisplayCountry(loc));
                    String cVal = intent.getStringExtra("issuer");
                    binding.issuerText.setText(cVal);
                    cVal = intent.getStringExtra("identifier");
                    binding.identifierText.setText(cVal);
                    cVal = intent.getStringExtra("manu");
                    // These optional rows are made visible only in this branch. Recovery and test
                    // show their own rows instead.
                    binding.manufacturerLayout.setVisibility(View.VISIBLE);
                    binding.manufacturerText.setText(cVal);
                    cVal = intent.getStringExtra("vaccine");
                    binding.vaccineLayout.setVisibility(View.VISIBLE);
                    binding.vaccineText.setText(cVal);
                    cVal = intent.getStringExtra("med");
                    binding.medicineLayout.setVisibility(View.VISIBLE);
                    binding.medicineText.setText(cVal);
                    cVal = intent.getStringExtra("vaccineDate");
                    binding.vaccineDateLayout.setVisibility(View.VISIBLE);
                    binding.vaccineDateText.setText(cVal);
                }
                break;
            }
            case 2: {
                if (intent.hasExtra("recovery")) {
                    binding.typeText.setText("RECOVERY");
                    binding.diseaseText.setText(intent.getStringExtra("disease"));
                    Locale loc = new Locale("en", intent.getStringExtra("country"));
                    binding.certCountryText.setText(loc.getDisplayCountry(loc));
                    String cVal = intent.getStringExtra("validFrom");
                    binding.validFromLayout.setVisibility(View.VISIBLE);
                    // Recovery validity dates go through formatDate, while the test date below
                    // uses formatDateTime.
                    binding.validFromText.setText(AppUtils.formatDate(cVal));
                    cVal = intent.getStringExtra("validUntil");
                    binding.validUntilLayout.setVisibility(View.VISIBLE);
                    binding.validUntilText.setText(AppUtils.formatDate(cVal));
                    cVal = intent.getStringExtra("issuer");
                    binding.issuerText.setText(cVal);
                    cVal = intent.getStringExtra("identifier");
                    binding.identifierText.setText(cVal);
                }
                break;
            }
            case 3: {
                if (intent.hasExtra("test")) {
                    binding.typeText.setText("TEST");
                    binding.diseaseText.setText(intent.getStringExtra("disease"));
                    Locale loc = new Locale("en", intent.getStringExtra("country"));
                    binding.certCountryText.setText(loc.getDisplayCountry(loc));
                    String cVal = intent.getStringExtra("issuer");
                    binding.issuerText.setText(cVal);
                    cVal = intent.getStringExtra("identifier");
                    binding.identifierText.setText(cVal);
                    cVal = intent.getStringExtra("testDate");
                    binding.testDateLayout.setVisibility(View.VISIBLE);
                    binding.testDateText.setText(AppUtils.formatDateTime(cVal));

                    cVal = intent.getStringExtra("testType");
                    binding.testTypeLayout.setVisibility(View.VISIBLE);
                    binding.testTypeText.setText(cVal);

                    cVal = intent.getStringExtra("testResult");
                    binding.testResultLayout.setVisibility(View.VISIBLE);
                    binding.testResultText.setText(cVal);
                }
                break;
            }
        }
        // Only wallet-bound certificates get the edit button and the claim inputs.
        if (intent.hasExtra("wallet")) {
            binding.walletButton.setVisibility(View.VISIBLE);
            binding.walletButton.setOnClickListener(v -> onEditClicked(v));
            claimRequest = intent.getParcelableExtra("claim");
            // NO_WRAP decodes a single-line Base64 string.
            cose = android.util.Base64.decode(intent.getStringExtra("cose"), android.util.Base64.NO_WRAP);
        }
        binding.nameText.setText(intent.getStringExtra("name"));
        binding.familyNameText.setText(intent.getStringExtra("fName"));
        binding.givenNameText.setText(intent.getStringExtra("gName"));
        binding.dateOfBirthText.setText(AppUtils.formatDate(intent.getStringExtra("dob")));
        binding.versionText.setText(intent.getStringExtra("ver"));
        // Submit and save are wired for every certificate type, whether or not the "wallet" extra
        // was present.
        binding.submitButton.setOnClickListener(v -> onSubmitClicked(v));
        binding.certificateButton.setOnClickListener(v -> onSaveClicked(v));
    }

    /**
     * Request code 1 is the one onActivityResult checks; the current TAN is passed as the starting
     * text.
     */
    public void openChangeData(String tan) {
        Intent intent = new Intent(getApplicationContext(), ChangeDataActivity.class);
        intent.putExtra("text", tan);
        intent.putExtra("code", 0);
        startActivityForResult(intent, 1);
    }

}
