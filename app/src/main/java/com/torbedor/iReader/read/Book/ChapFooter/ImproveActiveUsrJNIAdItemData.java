package com.torbedor.iReader.read.Book.ChapFooter;

import android.graphics.RectF;

import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.tools.Util;

/** The engine's slot at a chapter's end for the come-back task (ad id 1035) and its task data. */
public class ImproveActiveUsrJNIAdItemData extends JNIAdItem {

    private final ThirtyTaskData taskData;

    public ImproveActiveUsrJNIAdItemData(ThirtyTaskData data) {
        taskData = data;
        adId = 1035;
        adRect = new RectF(0, 0, PluginRely.getDisplayWidth(), Util.dipToPixel2(120));
    }

    public ThirtyTaskData getTaskData() {
        return taskData;
    }
}
