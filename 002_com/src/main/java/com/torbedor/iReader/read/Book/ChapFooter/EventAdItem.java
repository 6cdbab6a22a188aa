/*
 * Footer ad entry that pairs an EventTask with its position index. The constructor fixes the ad id
 * and sizes the ad rectangle to the full display width and 60 dp tall. The task and the index can
 * both be replaced later.
 */
package com.torbedor.iReader.read.Book.ChapFooter;

import android.graphics.RectF;

import com.dj.qinxian.task.EventTask;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

public class EventAdItem extends JNIAdItem {
    private EventTask source;
    private int itemIndex;

    public EventAdItem(int index, EventTask source) {
        itemIndex = index;
        this.source = source;
        adId = 1030;
        // The display width is read once, at construction.
        adRect = new RectF(0, 0, PluginRely.getDisplayWidth(), Util.dipToPixel2(60));
    }

    public EventTask getSource() {
        return source;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public void setSource(EventTask source) {
        this.source = source;
    }

    public int getItemIndex() {
        return itemIndex;
    }
}
