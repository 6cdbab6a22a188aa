/*
 * Boolean test applied to an OrderedItem together with its position.
 */
package com.torbedor.iReader.ui.extension.view.listener;

import com.torbedor.iReader.read.Config.OrderedItem;

public interface ConfigItemFilter {
    boolean accept(OrderedItem item, int position);
}
