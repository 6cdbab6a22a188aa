/*
 * Keeps the entries and listener until showAt, which builds a fresh list with an adapter over the
 * entries and makes it the popup's content before showing it at the given spot. Because each
 * showAt rebuilds the list, a setMenu call takes effect at the next show.
 */
package com.torbedor.iReader.ui.view.widget.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import java.util.ArrayList;
import java.util.List;

/** A pop-up menu: a list of menu entries; a click reports the entry's id and closes the menu. */
public class ZYMenuPopWindow extends PopupWindow {

    private List<MenuItem> mMenu = new ArrayList<>();
    private AdapterView.OnItemClickListener mListener;

    public ZYMenuPopWindow(View contentView, int width, int height) {
        // The last argument makes the popup focusable, so it takes the touches and the back key.
        super(contentView, width, height, true);
        // A background together with outside touchability lets a touch outside close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
    }

    public void setMenu(List<MenuItem> menu) {
        mMenu = menu;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    public void showAt(View anchor, int gravity, int x, int y) {
        ListView list = new ListView(anchor.getContext());
        list.setAdapter(new ArrayAdapter<MenuItem>(anchor.getContext(), android.R.layout.simple_list_item_1, mMenu) {
            @Override
            public long getItemId(int position) {
                // The entry's mId becomes the id argument of the click listener; the row text
                // comes from ArrayAdapter's toString of each entry.
                return getItem(position).mId;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The menu closes before the click is reported, so the listener can open something
            // else.
            dismiss();
            if (mListener != null) {
                mListener.onItemClick(parent, view, position, id);
            }
        });
        setContentView(list);
        showAtLocation(anchor, gravity, x, y);
    }
}
