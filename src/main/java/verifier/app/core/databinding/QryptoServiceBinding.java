/*
 * Binds the main screen layout: a tab strip, the ViewPager2 of pages and two buttons. They are
 * looked up once in the private constructor from the root that inflate or bind supplies.
 */
package verifier.app.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import la.sbg.laokycverifier.R;

/** View binding of layout/qrypto_service.xml. */
public final class QryptoServiceBinding {
    private final LinearLayout rootView;
    public final TabLayout tabLayout;
    public final ViewPager2 viewPager;
    public final Button manageButton;
    public final Button backButton;

    private QryptoServiceBinding(LinearLayout rootView) {
        this.rootView = rootView;
        tabLayout = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.view_pager);
        manageButton = rootView.findViewById(R.id.manage_button);
        // The result layout also uses back_button, but ids are resolved within each root, so the
        // two bindings do not clash.
        backButton = rootView.findViewById(R.id.back_button);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static QryptoServiceBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, as in the result binding, so the caller must attach the root.
        return bind(inflater.inflate(R.layout.qrypto_service, null, false));
    }

    public static QryptoServiceBinding bind(View rootView) {
        // Throws ClassCastException when the root is not a LinearLayout.
        return new QryptoServiceBinding((LinearLayout) rootView);
    }
}
