package la.sbg.laokycverifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;

import com.google.zxing.MultiFormatWriter;

import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.verifier.core.data.HistoryStore;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import la.sbg.laokycverifier.model.WalletItem;
import server.StandInServer;
import verifier.app.core.crypto.TextEncryptorImpl;
import verifier.app.core.database.WalletDatabase;
import verifier.app.core.util.QrCodeGenerator;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    @Test
    public void walletItemShowsVerifiesExportsAndGoesBack() throws Exception {
        StandInServer server = Fixture.server();
        QryptoServiceActivity activity = Fixture.started();
        TextEncryptorImpl enc = new TextEncryptorImpl();
        String code = Fixture.code(Fixture.vaccination(2, 2));
        // The wallet keeps the code and the TAN encrypted with TextEncryptorImpl, and the kid in
        // the same Base64 form Fixture.started waits for.
        WalletDatabase.addItem(activity, new WalletItem(null, "Vaccination", "Keo Noy", enc.encrypt(code), enc.encrypt("TAN42"),
                "2021-06-01", Base64.getEncoder().encodeToString(Fixture.kid())));
        // The country is stored by its English name, as ManageTest saves it; the verified layout
        // below is expected to carry the la flag.
        activity.getSharedPreferences("qrypto", Context.MODE_PRIVATE).edit().putString("country", "Laos").apply();
        QryptoInfoActivity info = open(activity, 1);
        // Kept to prove later that handing the result back reuses this page view rather than
        // building a new one.
        View page = page(activity);
        var b = info.binding;
        // The info screen's QR image must decode back to exactly the stored code.
        assertEquals(code, new QrCodeGenerator(new MultiFormatWriter(), new BarcodeEncoder()).decode(((BitmapDrawable) b.imageQrCode.getDrawable()).getBitmap()));
        assertTrue(b.textTan.getText().toString().contains("TAN42"));
        // The medicinal product name comes from the stored value sets, looked up by the code's mp
        // value.
        assertEquals("Vaccination 2/2 Comirnaty", b.textCertificateType.getText() + " " + b.textMedicinalProduct.getText());
        b.buttonVerify.performClick();
        assertEquals(View.VISIBLE, b.layoutVerified.getVisibility());
        assertEquals(R.drawable.country_flag_la, shadowOf(b.layoutVerified.getBackground()).getCreatedFromResId());
        b.buttonResult.performClick();
        // The export writes a .pem file, which is compared with the signer file after the PEM
        // armour lines and all whitespace are dropped.
        var pem = info.getExternalFilesDir(null).listFiles((d, n) -> n.endsWith(".pem"));
        assertEquals(Fixture.read("signers/signer.cer").replaceAll("\\s", ""),
                Files.readString(pem[0].toPath()).replaceAll("-----[A-Z ]+-----|\\s", ""));
        b.buttonBack.performClick();
        assertEquals(QryptoServiceActivity.RESULT_INFO_CLOSED, shadowOf(info).getResultCode());
        // Request code 11 belongs to the wallet tab, as open() checks.
        activity.onActivityResult(11, QryptoServiceActivity.RESULT_INFO_CLOSED, null);
        assertTrue(page == page(activity) && activity.binding.tabLayout.getSelectedTabPosition() == 1);
        server.stop();
    }

    @Test
    public void historyEntryShowsWithoutTanAndFailsTheRule() throws Exception {
        StandInServer server = Fixture.server();
        QryptoServiceActivity activity = Fixture.started();
        // Dose 1 of 2 is the case the stored vaccination rule rejects here.
        HistoryStore.addEntry(activity, Fixture.code(Fixture.vaccination(1, 2)), "Keo Noy", "2021-06-01");
        QryptoInfoActivity info = open(activity, 2);
        // History entries carry no TAN, so its row stays hidden.
        assertEquals(View.GONE, info.binding.textTan.getVisibility());
        info.binding.buttonVerify.performClick();
        assertEquals(info.getString(R.string.prompt_valid_rule_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, info.binding.layoutVerified.getVisibility());
        info.binding.buttonBack.performClick();
        assertEquals(QryptoServiceActivity.RESULT_INFO_CANCELED, shadowOf(info).getResultCode());
        server.stop();
    }

    private static View page(QryptoServiceActivity activity) {
        return activity.getFragmentManager().findFragmentById(activity.binding.viewPager.getId()).getView();
    }

    /** Taps the tab; its page lists the one entry; a tap on it starts the info screen (request 11 wallet, 12 history), shown here. */
    private static QryptoInfoActivity open(QryptoServiceActivity activity, int tab) throws InterruptedException {
        // The request code is the tab index plus 10: 11 for the wallet and 12 for history.
        activity.binding.tabLayout.getChildAt(tab).performClick();
        ListView list = (ListView) page(activity);
        assertEquals(1, list.getCount());
        assertTrue(list.getItemAtPosition(0).toString().contains("Keo Noy"));
        list.performItemClick(null, 0, 0);
        var started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10 + tab, started.requestCode);
        QryptoInfoActivity info = Robolectric.buildActivity(QryptoInfoActivity.class, started.intent).setup().get();
        // The fields fill in asynchronously, so the screen is returned only once the full name has
        // text.
        Fixture.until(() -> info.binding.textFullName.length() > 0);
        return info;
    }
}
