/*
 * Chapter-end ad item that carries a ThirtyTaskData payload. The constructor fixes the ad id and
 * sizes adRect to the full display width and 183 dp of height, and setTaskData can swap the
 * payload later.
 */
package com.torbedor.iReader.read.Book.ChapFooter;

import android.graphics.RectF;

import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.tools.Util;

public class ThirtyTaskAdItem extends JNIAdItem {

    private ThirtyTaskData taskData;

    public ThirtyTaskAdItem(ThirtyTaskData data) {
        taskData = data;
        adId = 1031;
        adRect = new RectF(0, 0, PluginRely.getDisplayWidth(),
                Util.dipToPixel2(183));
    }

    public void setTaskData(ThirtyTaskData taskData) {
        this.taskData = taskData;
    }

    public ThirtyTaskData getTaskData() {
        return taskData;
    }
}
