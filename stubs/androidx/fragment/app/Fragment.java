// Stand-in for the library's fragment, over the framework's android.app.Fragment.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Fragment extends android.app.Fragment {
    public Context requireContext() {
        return getContext();
    }

    public Activity requireActivity() {
        return getActivity();
    }

    /** Started by the activity, which hands the result back to its fragments. */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        getActivity().startActivityForResult(intent, requestCode);
    }
}
