package com.torbedor.iReader.ui.window;

import android.view.View;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

/** An entry of the reading menu was clicked or long-clicked. */
public interface IWindowMenu {
    void onClickItem(MenuItem item, View view);
    void onLongClickItem(MenuItem item, View view);
}
