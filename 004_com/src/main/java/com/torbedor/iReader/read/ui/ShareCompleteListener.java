/*
 * Runs when the idea dialog returns. It saves the note with the task's book and chapter context,
 * lets the fragment react, records a "cpl_xiangfa" event and resets the shared editor submit
 * manager.
 */
package com.torbedor.iReader.read.ui;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.read.ui.manager.EditorSubmitManager;

class ShareCompleteListener implements IdeaDialog.IdeaCallback {

    final ShareDialogTask task;

    ShareCompleteListener(ShareDialogTask task) {
        this.task = task;
    }

    @Override
    public void onResult(String title, String resume, boolean shareScope) {
        // The callback's title and task.title are passed separately; only the callback's title
        // goes on to onIdeaSaved.
        task.fragment.saveIdea(title, task.bookId, task.chapterId, task.index,
                task.title, task.price, task.type, resume, shareScope);
        task.fragment.onIdeaSaved(title, resume, shareScope);

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("bid", task.fragment.getBookId());
        params.put("cid", String.valueOf(task.fragment.getCurrChapterId()));
        params.put("type", task.fragment.mIsExcerpt ? "shuzhai" : "xiangfa");
        // A true shareScope is reported as "private" and a false one as "all".
        params.put("scope", shareScope ? "private" : "all");
        BEvent.event("cpl_xiangfa", params);
        EditorSubmitManager.getInstance().reset();
    }
}
