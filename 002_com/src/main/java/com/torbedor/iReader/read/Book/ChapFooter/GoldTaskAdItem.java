/*
 * Footer ad entry holding a ReadGoldTask. The constructor sets a fixed ad id and a rectangle as
 * wide as the display and 133 dp tall, and the task can be swapped later.
 */
package com.torbedor.iReader.read.Book.ChapFooter;

import android.graphics.RectF;

import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.tools.Util;

public class GoldTaskAdItem extends JNIAdItem {
    private ReadGoldTask task;

    public GoldTaskAdItem(ReadGoldTask task) {
        this.task = task;
        adId = 1032;
        adRect = new RectF(0, 0, PluginRely.getDisplayWidth(), Util.dipToPixel2(133));
    }

    public ReadGoldTask getTask() {
        return task;
    }

    public void setTask(ReadGoldTask task) {
        this.task = task;
    }
}
