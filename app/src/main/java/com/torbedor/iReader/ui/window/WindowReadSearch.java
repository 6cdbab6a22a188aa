/*
 * Builds an input field with a search button, a status line and a list of hits fed from the
 * searcher. A search stores the trimmed words as the last search and starts the searcher. The
 * searcher's progress calls then refill the list from its items and set the status. The adapter
 * exists from construction, but the calls that set the status line need build to have run first.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.read.Search.SearchItem;
import com.torbedor.iReader.read.Search.Searcher;

/**
 * The search panel (window 800000000): the words to search, the hits as they come in, and the
 * last words searched. A hit tapped goes to the item listener.
 */
public class WindowReadSearch extends WindowBase {
    private static final String KEY_LAST = "read_search_last";

    public boolean mIsScreenPortrait;
    public ArrayAdapter<SearchItem> mSearchBaseAdapter;
    private final Searcher searcher;
    private EditText input;
    private TextView state;
    private ListView list;
    private AdapterView.OnItemClickListener itemClickListener;

    public WindowReadSearch(Context context, Searcher searcher) {
        super(context);
        this.searcher = searcher;
        // Made with the window so it outlives rebuilds; it shows each hit's toString.
        mSearchBaseAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
    }

    @Override
    public void build(int id) {
        super.build(id);
        LinearLayout row = addRow();
        input = new EditText(getContext());
        input.setSingleLine(true);
        input.setTextColor(TEXT_COLOR);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        row.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        addButton(row, "\u641c\u7d22", "SEARCH", v -> search());
        // Any editor action starts a search, and returning true stops the default handling of that
        // action.
        input.setOnEditorActionListener((v, actionId, event) -> {
            search();
            return true;
        });
        state = addLabel(addRow(), "");
        list = new ListView(getContext());
        list.setAdapter(mSearchBaseAdapter);
        list.setOnItemClickListener(itemClickListener);
        mButtomLayout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(240)));
    }

    private void search() {
        String words = input.getText().toString().trim();
        // Words made only of whitespace count as empty: a message is shown, and neither the store
        // nor the searcher is touched.
        if (words.isEmpty()) {
            state.setText("\u8bf7\u8f93\u5165\u8981\u641c\u7d22\u7684\u5185\u5bb9");
            return;
        }
        SPHelperTemp.getInstance().setString(KEY_LAST, words);
        searcher.search(words);
    }

    /** The last words searched are filled in. */
    public void loadSearchRecord() {
        if (input != null) {
            // Fills in an empty text when nothing was stored; does nothing before build.
            input.setText(SPHelperTemp.getInstance().getString(KEY_LAST, ""));
        }
    }

    public void setContentPadding(int bottom) {
        // The other paddings are kept, and the bottom gets the given amount plus 12 dp.
        mButtomLayout.setPadding(mButtomLayout.getPaddingLeft(), mButtomLayout.getPaddingTop(), mButtomLayout.getPaddingRight(), bottom + dp(12));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
        // Stored for build and applied now if the list exists, so it can be set before or after
        // build.
        if (list != null) {
            list.setOnItemClickListener(listener);
        }
    }

    public void onSearchStart() {
        mSearchBaseAdapter.clear();
        state.setText("\u641c\u7d22\u4e2d\u2026");
    }

    public void onSearchChange() {
        // Replaces the list with all hits found so far rather than appending only the new ones.
        mSearchBaseAdapter.clear();
        mSearchBaseAdapter.addAll(searcher.getItems());
    }

    public void onSearchOK() {
        onSearchChange();
    }

    /** The whole book has been searched; found tells whether anything was. */
    public void onSearchEnd(boolean found) {
        onSearchChange();
        // The count is taken from the adapter just refilled.
        state.setText(found ? "\u5171" + mSearchBaseAdapter.getCount() + "\u5904" : "\u6ca1\u6709\u627e\u5230");
    }

    public void hideInput() {
        if (input != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Uses the input's window token; flag 0 hides the keyboard however it was shown.
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
        }
    }
}
