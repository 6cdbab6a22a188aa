/*
 * Callback that receives the selected view and its Aliquot data.
 */
package com.torbedor.iReader.View.box.listener;

import android.view.View;

import com.torbedor.iReader.View.box.Aliquot;

public interface AliquotListener {

    void onAliquotSelected(View view, Aliquot data);
}
