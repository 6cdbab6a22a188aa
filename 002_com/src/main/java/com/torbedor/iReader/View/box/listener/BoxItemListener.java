/*
 * Callbacks for an item's selection and value change, keyed by id and position.
 */
package com.torbedor.iReader.View.box.listener;

public interface BoxItemListener {

    void onItemSelected(int id, int pos, int value);

    void onItemChanged(int id, int pos, int value);
}
