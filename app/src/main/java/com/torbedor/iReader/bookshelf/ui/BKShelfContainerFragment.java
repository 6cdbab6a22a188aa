package com.torbedor.iReader.bookshelf.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.dj.qinxian.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.ArrayList;

/**
 * The bookshelf tab: the container of the shelf's pages (bkshelf_container); until a page is
 * put in it, it lists the books on the shelf (DBAdapter) by name, newest read first.
 */
public class BKShelfContainerFragment extends BaseFragment {

    private ListView mList;
    private View mEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bkshelf_container_fragment, container, false);
        mList = view.findViewById(R.id.bkshelf_list);
        mEmpty = view.findViewById(R.id.bkshelf_empty);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showBooks();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showBooks();
        }
    }

    private void showBooks() {
        ArrayList<BookItem> books = DBAdapter.getInstance().queryALLBook();
        books.sort((a, b) -> Long.compare(b.mReadTime, a.mReadTime));
        ArrayList<String> names = new ArrayList<>();
        for (BookItem book : books) {
            names.add(book.mName);
        }
        mList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        mEmpty.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The shelf page shown in the container, or null while the plain list shows. */
    public BaseFragment getCurrentFragment() {
        Fragment page = getChildFragmentManager().findFragmentById(R.id.bkshelf_container);
        return page instanceof BaseFragment ? (BaseFragment) page : null;
    }
}
