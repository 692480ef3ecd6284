package la.sbg.laokycverifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.qrscan.QryptoScanFragment;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherShowsThreeTabsAndTheScanPageAndBackCloses() throws Exception {
        StandInServer server = Fixture.server();
        QryptoServiceActivity activity = Robolectric.buildActivity(QryptoServiceActivity.class).setup().get();
        assertEquals(3, activity.binding.tabLayout.getChildCount());
        // The first title is fixed text, and the other two come from string resources.
        String[] titles = {"QRYPTO", activity.getString(R.string.prompt_qrypto_wallet), activity.getString(R.string.prompt_history)};
        for (int i = 0; i < 3; i++) {
            TextView tab = (TextView) activity.binding.tabLayout.getChildAt(i);
            assertEquals(titles[i], tab.getText().toString());
            // Index 1 of the compound drawables is the top one, where the stub Tab's setIcon
            // places the icon.
            assertTrue(tab.getCompoundDrawables()[1] != null);
        }
        assertTrue(activity.getFragmentManager().findFragmentById(activity.binding.viewPager.getId()) instanceof QryptoScanFragment);
        activity.binding.backButton.performClick();
        assertTrue(activity.isFinishing());
        server.stop();
    }
}
