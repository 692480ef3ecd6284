/*
 * Robolectric tests for the result screen reached by a camera scan on the launcher's scan page.
 * open() writes the country preference, feeds a decoded code into the scanner, confirms the dialog
 * and builds the result activity from the started intent. The tests then check the fields and rows
 * for each certificate type, the wallet claim with its TAN, the toasts for a refused or unsent
 * claim, and the signer certificate export. Graphics run natively so QR bitmaps can be decoded
 * back, and a Toast shadow supplies the text view that older targets get on a device.
 */
package la.sbg.laokycverifier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.stream.Collectors;

import com.budiyev.android.codescanner.CodeScanner;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import server.StandInServer;
import verifier.app.core.crypto.TextEncryptorImpl;
import verifier.app.core.database.WalletDatabase;
import verifier.app.core.util.QrCodeGenerator;

/**
 * Native graphics give the QR bitmap real pixels for QrCodeGenerator.decode to read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ResultTest.TextToast.class)
public class ResultTest {
    /**
     * This is the TAN typed into the edit screen; the stored TAN must differ from it.
     */
    private static final String TAN = "K7QF3MZP";

    /** The host's part: on a device a text toast has the platform's text view, unless the app targets SDK 30 or later. */
    @Implements(Toast.class)
    public static class TextToast extends ShadowToast {
        @Implementation
        protected View getView() {
            // Robolectric leaves a text toast's view null, so this gives targets below 30 the
            // message view a device would have; refusedOrUnsentClaimShowsItsToast runs both cases.
            if (super.getView() == null && RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion < 30) {
                setView(new TextView(RuntimeEnvironment.getApplication()));
                super.getView().setId(android.R.id.message);
            }
            return super.getView();
        }
    }

    @Test
    public void showsTheDetailsOfEachType() throws Exception {
        StandInServer server = Fixture.server();
        QryptoServiceActivity service = Fixture.started();
        String code = Fixture.code(Fixture.vaccination(2, 2));
        QryptoResultActivity r = open(service, "Laos", code);
        // Dates show in dd/MM/yyyy form, so 2021-06-01 appears as 01/06/2021.
        assertEquals(r.getString(R.string.prompt_vaccination) + " 2/2|SARS-CoV-2 mRNA vaccine|Biontech Manufacturing GmbH|Comirnaty|01/06/2021",
                texts(r, "type vaccine manufacturer medicine vaccine_date"));
        // The name shows the given name before the family name, and both the certificate country
        // and the local country read Laos.
        assertEquals("Noy Keo|KEO|NOY|02/01/1990|HC1: 1.3.0|COVID-19|Laos|Laos|Ministry of Health|URN:UVCI:01:LA:SAMPLE0001",
                texts(r, "name family_name given_name date_of_birth version disease cert_country local_country issuer identifier"));
        // A vaccination shows only its vaccine rows and hides the recovery and test rows.
        rows(r, "vaccine manufacturer medicine vaccine_date", "valid_from test_date");
        ImageView qr = r.findViewById(R.id.qr_image);
        assertEquals(code, new QrCodeGenerator(new MultiFormatWriter(), new BarcodeEncoder()).decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));

        // Result screen closed: the pager makes a new scan page.
        shadowOf(service).receiveResult(r.getIntent(), Activity.RESULT_CANCELED, null);
        // Thailand becomes the local country while the code itself stays LA-issued.
        r = open(service, "Thailand", Fixture.code(Fixture.recovery()));
        assertEquals("RECOVERY|20/01/2021|01/01/2099|Thailand", texts(r, "type valid_from valid_until local_country"));
        rows(r, "valid_from valid_until", "vaccine test_date");

        shadowOf(service).receiveResult(r.getIntent(), Activity.RESULT_CANCELED, null);
        r = open(service, "Laos", Fixture.code(Fixture.test()));
        // The test time 2021-06-01T10:00:00Z shows as 01/06/2021 10:00, at the value's own offset.
        assertEquals("TEST|01/06/2021 10:00|LP6464-4|NOT DETECTED", texts(r, "type test_date test_type test_result"));
        rows(r, "test_date test_type test_result", "vaccine valid_from");
        server.stop();
    }

    @Test
    public void claimWithTheTanStoresTheItemAndShowsTheWallet() throws Exception {
        StandInServer server = Fixture.server();
        QryptoServiceActivity service = Fixture.started();
        String code = Fixture.code(Fixture.vaccination(2, 2));
        QryptoResultActivity r = open(service, "Laos", code);
        r.findViewById(R.id.wallet_button).performClick();
        var edit = shadowOf(r).getNextStartedActivityForResult();
        ChangeDataActivity change = Robolectric.buildActivity(ChangeDataActivity.class, edit.intent).setup().get();
        TextView field = change.findViewById(R.id.edit_data);
        field.setText(TAN);
        // Saving finishes the edit screen with RESULT_OK and the edited data.
        change.findViewById(R.id.button_save).performClick();
        assertTrue(change.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        shadowOf(r).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(change).getResultIntent());
        // The claim goes over the network, so its end is seen only as the screen finishing.
        Fixture.until(r::isFinishing);
        assertEquals(QryptoServiceActivity.RESULT_SWITCH_WALLET, shadowOf(r).getResultCode());
        var items = WalletDatabase.getItems(r);
        assertEquals(1, items.size());
        var text = new TextEncryptorImpl();
        assertEquals(code, text.decrypt(items.get(0).getQrCode()));
        String tan = text.decrypt(items.get(0).getTan());
        // The item keeps a TAN other than the one typed: eight characters from A to Z and 2 to 9.
        assertTrue(tan, tan.matches("[A-Z2-9]{8}") && !tan.equals(TAN));

        // RESULT_SWITCH_WALLET moves both the launcher's pager and its tab to the wallet at index
        // 1.
        shadowOf(service).receiveResult(r.getIntent(), QryptoServiceActivity.RESULT_SWITCH_WALLET, null);
        assertEquals(1, service.binding.viewPager.getCurrentItem());
        assertEquals(1, service.binding.tabLayout.getSelectedTabPosition());
        server.stop();
    }

    @Test
    public void refusedOrUnsentClaimShowsItsToast() throws Exception {
        StandInServer server = Fixture.server();
        QryptoResultActivity r = open(Fixture.started(), "Laos", Fixture.code(Fixture.vaccination(2, 2)));
        claim(r, "WRONG234", R.string.prompt_tan_invalid);
        // Stopping the server makes the next claim fail to connect.
        server.stop();
        // An app targeting SDK 30 gets text toasts without a view: the message still shows.
        r.getApplicationInfo().targetSdkVersion = 30;
        claim(r, TAN, R.string.prompt_connection_error);
        // Neither failure stores an item or closes the screen.
        assertTrue(WalletDatabase.getItems(r).isEmpty());
        assertFalse(r.isFinishing());
    }

    @Test
    public void exportsTheSignerCertificate() throws Exception {
        StandInServer server = Fixture.server();
        QryptoResultActivity r = open(Fixture.started(), "Laos", Fixture.code(Fixture.test()));
        r.findViewById(R.id.certificate_button).performClick();
        // The export directory must hold exactly the one new file.
        File[] files = r.getExternalFilesDir(null).listFiles();
        assertEquals(1, files.length);
        assertEquals(r.getString(R.string.certificate_saved, files[0].getAbsolutePath()), ShadowToast.getTextOfLatestToast());
        String pem = Files.readString(files[0].toPath()).replaceAll("-----[A-Z ]+-----", "");
        // Decoded bytes are compared, so line breaks in either text do not matter.
        assertArrayEquals(Base64.getMimeDecoder().decode(Fixture.read("signers/signer.cer")), Base64.getMimeDecoder().decode(pem));
        server.stop();
    }

    /** Camera scan of the code, confirmed; opens the result screen with the intent the scan page started. */
    private static QryptoResultActivity open(QryptoServiceActivity service, String country, String code) throws Exception {
        service.getSharedPreferences("qrypto", Activity.MODE_PRIVATE).edit().putString("country", country).commit();
        // A second of looper time lets the scan page set up its scanner before it is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup preview = service.getFragmentManager().findFragmentById(service.binding.viewPager.getId()).getView().findViewById(R.id.preview_container);
        ((CodeScanner) preview.getChildAt(0)).decoded(new Result(code, null, null, BarcodeFormat.QR_CODE));
        // The scan page asks for confirmation before it opens the result screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The result screen is built from the intent that the scan page started for a result.
        return Robolectric.buildActivity(QryptoResultActivity.class, shadowOf(service).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Wallet button, edited TAN back; waits for the toast. */
    private static void claim(QryptoResultActivity r, String tan, int toast) throws Exception {
        r.findViewById(R.id.wallet_button).performClick();
        // changed_data is the extra in which the edit screen returns the TAN.
        shadowOf(r).receiveResult(shadowOf(r).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("changed_data", tan));
        // The claim reply arrives off the test thread, so the looper runs until the toast appears.
        Fixture.until(() -> ShadowToast.showedToast(r.getString(toast)));
    }

    /** Texts of the views named NAME_text. */
    private static String texts(Activity a, String names) {
        // Texts are joined with | in the order the names are given.
        return Arrays.stream(names.split(" ")).map(n -> ((TextView) view(a, n + "_text")).getText()).collect(Collectors.joining("|"));
    }

    /** Rows named NAME_layout: the first ones shown, the others hidden. */
    private static void rows(Activity a, String shown, String hidden) {
        for (String name : (shown + " " + hidden).split(" ")) {
            // A name counts as shown when the shown list contains it, and the name serves as the
            // assertion message.
            assertEquals(name, shown.contains(name) ? View.VISIBLE : View.GONE, view(a, name + "_layout").getVisibility());
        }
    }

    private static View view(Activity a, String id) {
        // The id is resolved by its resource name at run time, so tests can name views in strings.
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }
}
