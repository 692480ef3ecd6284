package app.qrscan;

import androidx.fragment.app.Fragment;

/** Base of the pager's pages. */
public class BaseFragment extends Fragment {
}
