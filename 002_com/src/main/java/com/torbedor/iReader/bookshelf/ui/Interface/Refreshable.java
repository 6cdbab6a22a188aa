/*
 * Single no-argument hook that asks the implementer to refresh itself.
 */
package com.torbedor.iReader.bookshelf.ui.Interface;

public interface Refreshable {
    void onRefresh();
}
