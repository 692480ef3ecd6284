/*
 * Builds the wallet page: the wallet items are read once, each is rendered as a three-line text
 * row, and a tap opens the info screen with that item's id. The rows list is built from the items
 * list in the same order, so a row's position also indexes its item.
 */
package app.qrscan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import la.sbg.laokycverifier.QryptoInfoActivity;
import la.sbg.laokycverifier.model.WalletItem;
import verifier.app.core.database.WalletDatabase;

/** Pager page 1: the wallet items; a tap opens one in the info screen. */
public class QryptoWalletFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<WalletItem> items = WalletDatabase.getItems(requireContext());
        List<String> rows = new ArrayList<>();
        // Rows are plain strings, so the ArrayAdapter shows them as they are, with type, name and
        // date each on its own line.
        for (WalletItem item : items) rows.add(item.getType() + "\n" + item.getName() + "\n" + item.getDate());
        ListView list = new ListView(requireContext());
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> startActivityForResult(
                new Intent(requireContext(), QryptoInfoActivity.class).putExtra("idWallet", items.get(position).getId().intValue()), 11));
        return list;
    }
}
