/*
 * Builds the history page as a plain list of stored history entries, each row showing the entry's
 * toString text, and opens the info screen for a tapped row. The entries are read once in
 * onCreateView, so rows added later appear only after the view is recreated.
 */
package app.qrscan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import app.verifier.core.data.HistoryStore;
import la.sbg.laokycverifier.QryptoInfoActivity;

/** Pager page 2: the scan history; a tap opens the entry's code in the info screen. */
public class QryptoHistoryFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<HistoryStore.Entry> entries = HistoryStore.getEntries(requireContext());
        ListView list = new ListView(requireContext());
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, entries));
        // The tapped position indexes the same list the adapter shows, so the code passed as
        // "qrHistory" belongs to that row; request code 12 marks results coming back from this
        // page.
        list.setOnItemClickListener((parent, view, position, id) -> startActivityForResult(
                new Intent(requireContext(), QryptoInfoActivity.class).putExtra("qrHistory", entries.get(position).qr), 12));
        return list;
    }
}
