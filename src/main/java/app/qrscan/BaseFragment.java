package app.qrscan;

/** Base of the pager's pages. */
public class BaseFragment extends c.o.d.m {
}
