/*
 * Holds the scan screen layout's root FrameLayout together with its preview container and
 * open-image button, each found once by id. Both inflate overloads inflate the layout and pass the
 * root to bind, which wraps it; the three-argument form can also add the root to a given parent.
 */
package app.verifier.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import la.sbg.laokycverifier.R;

/** View binding of layout/fragment_qrypto_scan.xml. */
public final class FragmentQryptoScanBinding {
    private final FrameLayout rootView;
    public final FrameLayout previewContainer;
    public final Button openImageButton;

    private FragmentQryptoScanBinding(FrameLayout rootView) {
        this.rootView = rootView;
        previewContainer = rootView.findViewById(R.id.preview_container);
        openImageButton = rootView.findViewById(R.id.open_image_button);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentQryptoScanBinding inflate(LayoutInflater inflater) {
        // A null parent with no attaching, so the view comes back detached.
        return inflate(inflater, null, false);
    }

    public static FragmentQryptoScanBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // inflate is always told not to attach and the attaching is done by hand with addView, so
        // bind always gets the layout's own root rather than the parent. When attachToParent is
        // true, parent must not be null.
        View root = inflater.inflate(R.layout.fragment_qrypto_scan, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static FragmentQryptoScanBinding bind(View rootView) {
        // Throws ClassCastException unless rootView is a FrameLayout.
        return new FragmentQryptoScanBinding((FrameLayout) rootView);
    }
}
