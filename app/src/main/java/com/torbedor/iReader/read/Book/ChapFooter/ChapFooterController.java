package com.torbedor.iReader.read.Book.ChapFooter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dj.qinxian.readtask.ReadGoldStage;
import com.dj.qinxian.task.EventTask;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;

import androidx.collection.ArrayMap;

/**
 * The footer a chapter's end shows for a reading task: the task's title, the stage of the
 * reading-gold task reached and the coins it pays; a tap opens the task's page (its welfare page).
 * The engine keeps the footer's place, so a change asks it to draw the chapter's end again.
 */
public class ChapFooterController {
    private final EventTask task;
    private ReadGoldStage stage;
    private boolean stageOnly;
    private boolean nightMode;
    private String welfareType;
    private LayoutCore layoutCore;
    private TextView view;
    private int bookId;
    private int chapter;

    public ChapFooterController(EventTask task) {
        this.task = task;
    }

    public ReadGoldStage getStage() {
        return stage;
    }

    /** The stage to show; keep true when it is shown again unchanged. */
    public void setStage(ReadGoldStage stage, boolean keep) {
        this.stage = stage;
        this.stageOnly = keep;
    }

    public void setWelfareType(String welfareType) {
        this.welfareType = welfareType;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        refresh();
    }

    public void setLayoutCore(LayoutCore layoutCore) {
        this.layoutCore = layoutCore;
    }

    /** The book and chapter whose end shows the footer. */
    public void updateProgress(int bookId, int chapter) {
        this.bookId = bookId;
        this.chapter = chapter;
        refresh();
    }

    public View getView(FragmentActivity activity) {
        if (view == null) {
            view = new TextView(activity);
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(v -> onFooterAction(task, true));
        }
        refresh();
        return view;
    }

    public void refresh() {
        if (view != null) {
            String title = task == null || task.title == null ? "" : task.title;
            int coins = stage == null ? (task == null ? 0 : task.reward) : stage.coins;
            view.setText(coins > 0 ? title + " +" + coins : title);
            view.setTextColor(nightMode ? Color.GRAY : Color.DKGRAY);
        }
        if (layoutCore != null && !stageOnly) {
            layoutCore.reloadChapterPatchItem(false);
        }
    }

    /** The footer was tapped (open) or closed: the tap opens the task's page and is reported. */
    public void onFooterAction(Object data, boolean open) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("bid", String.valueOf(bookId));
        map.put("cid", String.valueOf(chapter));
        map.put("type", welfareType == null ? "" : welfareType);
        map.put("action", open ? "open" : "close");
        BEvent.event("chapter_footer_task", map);
        if (open && view != null && view.getContext() instanceof FragmentActivity && task != null && task.id != null) {
            DynamicPageLauncher.openUrl((FragmentActivity) view.getContext(),
                    com.torbedor.iReader.app.URL.URL_WELFARE_DEFAULT + "&task=" + task.id, null, -1, true);
        }
    }

    public void destroy() {
        view = null;
        layoutCore = null;
    }
}
