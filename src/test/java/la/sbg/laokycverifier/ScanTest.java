package la.sbg.laokycverifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Duration;
import java.util.Base64;
import java.util.Locale;

import app.verifier.core.data.HistoryStore;
import com.budiyev.android.codescanner.CodeScanner;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import la.sbg.laokycverifier.model.RuleLocal;
import server.StandInServer;
import verifier.app.core.crypto.TextEncryptorImpl;
import verifier.app.core.database.CertificateDatabase;
import verifier.app.core.database.RuleDatabase;
import verifier.app.core.util.QrCodeGenerator;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {
    /**
     * Renders codes as QR bitmaps, which the stub encoder draws in black on white, for the images
     * picked in the gallery test.
     */
    private static final QrCodeGenerator QR = new QrCodeGenerator(new MultiFormatWriter(), new BarcodeEncoder());
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;
    private QryptoServiceActivity activity;

    @Before
    public void start() throws Exception {
        server = Fixture.server();
        activity = Fixture.started();
        // apply() updates the in-memory preferences at once, so the scans that follow already see
        // Laos as the country.
        activity.getSharedPreferences("qrypto", Context.MODE_PRIVATE).edit().putString("country", "Laos").apply();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void confirmedCameraScanStoresHistoryAndOpensTheResultScreen() throws Exception {
        // Dose 2 of 2, and the same numbers come back below as the dose and doseTotal extras.
        String code = Fixture.code(Fixture.vaccination(2, 2));
        assertEquals("", scan(code));
        // A code judged valid leaves the preview stopped, unlike a rejected one.
        assertFalse(camera().isPreviewActive());
        HistoryStore.Entry entry = HistoryStore.getEntries(activity).get(0);
        assertEquals(code + " Noy Keo", entry.qr + " " + entry.name);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(QryptoResultActivity.class.getName(), intent.getComponent().getClassName());
        Bundle x = intent.getExtras();
        // The extras are joined with bars so that one comparison shows every field. The kid extra
        // is the Base64 of the fixture's kid, and the qr extra is the scanned text itself.
        assertEquals("Noy Keo|1990-01-02|HC1: 1.3.0|" + Base64.getEncoder().encodeToString(Fixture.kid())
                        + "|1|2|2|SARS-CoV-2 mRNA vaccine|Biontech Manufacturing GmbH|Comirnaty|" + code + "|true",
                String.join("|", x.getString("name"), x.getString("dob"),
                        x.getString("ver"), x.getString("kid"), "" + x.getInt("code"), "" + x.getInt("dose"), "" + x.getInt("doseTotal"),
                        x.getString("vaccine"), x.getString("manu"), x.getString("med"), x.getString("qr"), "" + x.getBoolean("wallet")));
        // Jackson turns the parcelled claim into a JSON tree so that its DGCI field can be read.
        assertEquals("URN:UVCI:01:LA:SAMPLE0001", new ObjectMapper().valueToTree(x.getParcelable("claim")).get("DGCI").asText());
        // The decompressed COSE_Sign1 (CBOR tag 18), not the scanned text.
        assertEquals((byte) 0xD2, Base64.getDecoder().decode(x.getString("cose"))[0]);
    }

    @Test
    public void codesFailingDecodeOrSignatureGoBackToScanning() throws Exception {
        // The resources hold Base64 text of a PKCS#8 EC key and of its certificate, which
        // resource() decodes to bytes.
        PrivateKey expiredKey = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(resource("expired.pk8")));
        byte[] expiredKid = "expired!".getBytes();
        // Saves that certificate encrypted, keyed by the Base64 of the kid bytes, so a code
        // carrying this kid finds it as its signer.
        CertificateDatabase.saveCertificate(activity, Base64.getEncoder().encodeToString(expiredKid),
                new TextEncryptorImpl().encrypt(Base64.getEncoder().encodeToString(resource("expired.cer"))));
        String hcert = Fixture.vaccination(2, 2), code = Fixture.code(hcert);
        String signature = activity.getString(R.string.verification_signature_failed);
        // Each row is the scanned text and the verdict message it must give. The second row lacks
        // the four-character prefix that the third row puts back, and the third row's lowercase
        // letters are outside the Base45 alphabet. The last three rows sign with the expired key
        // and COSE algorithm -7 (ES256), under the fixture's kid, another eight-byte kid and the
        // saved kid. Only the saved kid yields the signer-expired message.
        String[][] cases = {
                {"plain text", signature},
                {code.substring(4), signature},
                {"HC1:" + code.substring(4).toLowerCase(Locale.ROOT), signature},
                {Hc1.encode(hcert, "LA", expiredKey, Fixture.kid(), -7), signature},
                {Hc1.encode(hcert, "LA", expiredKey, new byte[8], -7), signature},
                {Hc1.encode(hcert, "LA", expiredKey, expiredKid, -7), activity.getString(R.string.verification_signer_expired)},
        };
        for (String[] c : cases) {
            // The input doubles as the assertion message, so a failure names the row that broke.
            assertEquals(c[0], c[1], scan(c[0]));
            // Each rejected scan must return the camera to previewing, which the next row's scan
            // also needs.
            assertBlocked();
        }
    }

    @Test
    public void ruleOfTheSetCountryThatFailsOrCannotBeEvaluatedBlocks() throws Exception {
        String rules = activity.getString(R.string.verification_rules_failed);
        // A first dose of two gets the rules-failed message, whereas a full series is valid in the
        // first test.
        assertEquals(rules, scan(Fixture.code(Fixture.vaccination(1, 2))));
        assertBlocked();
        // Copies rule VR-LA-0001 as VR-LA-0002, with its >= operator swapped for an unknown one.
        // That rule then cannot be evaluated, so even the full series is now blocked.
        RuleDatabase.saveRule(activity, new ObjectMapper().readValue(Fixture.read("rules/VR-LA-0001.json")
                .replace("VR-LA-0001", "VR-LA-0002").replace("\">=\"", "\"unknown\""), RuleLocal.class));
        assertEquals(rules, scan(Fixture.code(Fixture.vaccination(2, 2))));
        assertBlocked();
    }

    @Test
    public void galleryImageIsHandledWithoutConfirmAndOneWithoutQrShowsToast() throws Exception {
        String code = Fixture.code(Fixture.vaccination(2, 2));
        Intent picker = pick();
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", picker.getAction() + " " + picker.getType());
        // Counting the dialogs first shows that the picked image adds exactly one, the verdict,
        // with no confirm dialog before it.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Delivers the code, rendered by QR into a PNG file, as the picked image.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(png(QR.encode(code, 600))));
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(activity.getString(R.string.verification_valid), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The valid image starts the result screen and records history, just as a confirmed camera
        // scan does.
        assertEquals(code, shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("qr"));
        assertEquals(code, HistoryStore.getEntries(activity).get(0).qr);

        picker = pick();
        // A blank 60 by 60 image holds no QR code, so a toast appears and no screen is started.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(png(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888))));
        assertEquals(activity.getString(R.string.prompt_qr_code_not_valid), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** Shows the text to the camera, confirms it; the verification dialog's reasons ("": valid). */
    private String scan(String text) {
        // Moves the main looper a second ahead so that delayed tasks run. The preview must be
        // active before decoded() passes anything on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CodeScanner camera = camera();
        assertTrue(camera.isPreviewActive());
        // The stub passes the text to the page's decode callback only while the preview runs.
        camera.decoded(new Result(text, null, null, BarcodeFormat.QR_CODE));
        // The page stops the preview on a decode, before the user has confirmed.
        assertFalse(camera.isPreviewActive());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.confirm_scanned_code), shadowOf(confirm).getMessage());
        // Clicks the positive button, and idle() then runs whatever that posted, so the verdict
        // dialog is the latest one when it is read.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog verdict = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(verdict).getMessage().toString();
        // An empty message must come with the valid title and any other message with the not-valid
        // title, so callers only need the returned message.
        assertEquals(activity.getString(message.isEmpty() ? R.string.verification_valid : R.string.verification_not_valid),
                shadowOf(verdict).getTitle());
        return message;
    }

    private void assertBlocked() {
        assertTrue(camera().isPreviewActive());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(HistoryStore.getEntries(activity).isEmpty());
    }

    private Fragment fragment() {
        // The stub ViewPager2 puts the current page's fragment into the container with its own id,
        // so this finds the page on show.
        return activity.getFragmentManager().findFragmentById(activity.binding.viewPager.getId());
    }

    private CodeScanner camera() {
        // The stub CodeScanner adds itself to the preview container, and here it is taken as that
        // container's first child.
        return (CodeScanner) ((ViewGroup) fragment().getView().findViewById(R.id.preview_container)).getChildAt(0);
    }

    private Intent pick() {
        Button button = fragment().getView().findViewById(R.id.open_image_button);
        assertEquals("Open image", button.getText().toString());
        button.performClick();
        // The stub fragment starts the picker through the activity, so the activity's shadow
        // records the intent.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private Uri png(Bitmap bitmap) throws Exception {
        File file = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality value here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static byte[] resource(String name) throws Exception {
        // The MIME decoder skips line breaks inside the Base64 text, and trim drops the
        // surrounding whitespace first.
        return Base64.getMimeDecoder().decode(Files.readString(Path.of("src/test/resources", name)).trim());
    }
}
