/*
 * Callback that receives a view and its new checked state.
 */
package com.torbedor.iReader.View.box.listener;

import android.view.View;

public interface CheckChangeListener {
    void onCheck(View view, boolean isChecked);
}
