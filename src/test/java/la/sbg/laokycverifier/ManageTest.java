/*
 * Robolectric test for the settings screen opened from the launcher's manage button. It picks a
 * country and a language through the spinners, toggles the three camera checkboxes and checks that
 * each lands in the qrypto preferences. It then hands the result back and checks that the launcher
 * rebuilds the tab it left and applies the camera settings to the scan page's scanner.
 */
package la.sbg.laokycverifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.qrscan.QryptoHistoryFragment;
import com.budiyev.android.codescanner.CodeScanner;
import server.StandInServer;
import verifier.app.core.database.CountryDatabase;

@RunWith(RobolectricTestRunner.class)
public class ManageTest {
    @Test
    public void manageEditsSettingsAndHandsTheTabBack() throws Exception {
        StandInServer server = Fixture.server();
        QryptoServiceActivity activity = Robolectric.buildActivity(QryptoServiceActivity.class).setup().get();
        Fixture.until(() -> CountryDatabase.getCountries(activity).size() == 4);
        activity.binding.tabLayout.getChildAt(2).performClick();
        Fragment before = page(activity);
        activity.binding.manageButton.performClick();
        var started = shadowOf(activity).getNextStartedActivityForResult();
        // The pos extra carries the tab selected when manage was opened, here 2.
        assertEquals(2, started.intent.getIntExtra("pos", -1));
        ManageQryptoActivity manage = Robolectric.buildActivity(ManageQryptoActivity.class, started.intent).setup().get();
        select(manage, R.id.spinner_country, "Thailand");
        select(manage, R.id.spinner_lang, "en");
        // One click each turns the front camera and the flash on and autofocus off, which gives
        // true, true and false below.
        for (int id : new int[]{R.id.check_front_cam, R.id.check_flash, R.id.check_auto_focus}) {
            manage.findViewById(id).performClick();
        }
        var prefs = activity.getSharedPreferences("qrypto", Context.MODE_PRIVATE);
        assertEquals("Thailand en true true false", prefs.getString("country", "") + " " + prefs.getString("lang", "") + " "
                + prefs.getBoolean("frontCam", false) + " " + prefs.getBoolean("useFlash", false) + " " + prefs.getBoolean("autoFocus", true));
        manage.findViewById(R.id.button_done).performClick();
        assertTrue(manage.isFinishing() && shadowOf(manage).getResultCode() == QryptoServiceActivity.RESULT_SELECT_TAB);
        // 100 is the manage request code; the launcher must come back to tab 2 with a new history
        // page.
        activity.onActivityResult(100, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        assertTrue(page(activity) instanceof QryptoHistoryFragment && page(activity) != before
                && activity.binding.tabLayout.getSelectedTabPosition() == 2);
        activity.binding.tabLayout.getChildAt(0).performClick();
        CodeScanner camera = (CodeScanner) ((ViewGroup) page(activity).getView().findViewById(R.id.preview_container)).getChildAt(0);
        // The scan page's scanner must reflect the saved front camera, flash on and autofocus off.
        assertEquals("-2 true false", camera.getCamera() + " " + camera.isFlashEnabled() + " " + camera.isAutoFocusEnabled());
        server.stop();
    }

    private static Fragment page(QryptoServiceActivity activity) {
        return activity.getFragmentManager().findFragmentById(activity.binding.viewPager.getId());
    }

    /** Picks the value as a user does; the listener runs on layout. */
    private static void select(ManageQryptoActivity manage, int id, String value) {
        Spinner spinner = manage.findViewById(id);
        // Matching uses equals on the adapter item, so the value must be exactly an item's text.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (value.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        // Without this idle, the pending selection would not reach the listener before the
        // preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
