/*
 * Supplies the main screen's ViewPager2 with a new fragment for each page, chosen by position.
 */
package verifier.app.core.adapter;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.qrscan.QryptoHistoryFragment;
import app.qrscan.QryptoScanFragment;
import app.qrscan.QryptoWalletFragment;

/** The three pages of the main screen: 0 scan, 1 wallet, 2 history. */
public class QryptoPagerAdapter extends FragmentStateAdapter {
    public QryptoPagerAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 1:
                return new QryptoWalletFragment();
            case 2:
                return new QryptoHistoryFragment();
            // Position 0, and any position other than 1 or 2, gives the scan page.
            default:
                return new QryptoScanFragment();
        }
    }

    @Override
    public int getItemCount() {
        // Must stay equal to the number of positions the switch above handles.
        return 3;
    }
}
