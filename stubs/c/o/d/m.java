// Stand-in for the library's fragment, over the framework's android.app.Fragment.
package c.o.d;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;

public class m extends Fragment {
    public Context T1() {
        return getContext();
    }

    public Context z() {
        return getContext();
    }

    public Activity R1() {
        return getActivity();
    }

    public Activity s() {
        return getActivity();
    }

    public LayoutInflater K() {
        return getLayoutInflater();
    }

    public String d0(int id) {
        return getString(id);
    }

    @Override
    public void onDestroyView() {
        T0();
    }

    public void T0() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        c1();
    }

    public void c1() {
        super.onPause();
    }

    @Override
    public void onResume() {
        h1();
    }

    public void h1() {
        super.onResume();
    }

    /** Started by the activity, which hands the result back to its fragments. */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        getActivity().startActivityForResult(intent, requestCode);
    }
}
