/*
 * Footer ad entry that pairs a RedEnvelopesTask with an integer amount. The constructor fixes the
 * ad id and gives the item a rectangle as wide as the display and 64 dp tall.
 */
package com.torbedor.iReader.read.Book.ChapFooter;

import android.graphics.RectF;

import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.tools.Util;

public class RedEnvelopeAdItem extends JNIAdItem{
    private RedEnvelopesTask task;
    /**
     * Stored as given, with no range check, and replaced only through setAmount.
     */
    private int amount;

    public RedEnvelopeAdItem(RedEnvelopesTask task, int amount) {
        this.task = task;
        this.amount = amount;
        adId = 1016;
        adRect = new RectF(0, 0, PluginRely.getDisplayWidth(), Util.dipToPixel2(64));
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setTask(RedEnvelopesTask task) {
        this.task = task;
    }

    public RedEnvelopesTask getTask() {
        return task;
    }
}
