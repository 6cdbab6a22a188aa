/*
 * Handles a publish from the idea editor by sending the idea with the location captured when the
 * dialog was scheduled. It then updates the fragment, sends an analytics event and notifies the
 * read-action manager.
 */
package com.torbedor.iReader.read.ui;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.idea.IdeaEditDialog;
import com.torbedor.iReader.read.ui.manager.ReadActionManager;

class BookBrowserFragment$ShowIdeaDialogTask$IdeaPublishCallback implements IdeaEditDialog.OnPublishListener {
    final BookBrowserFragment$ShowIdeaDialogTask task;

    BookBrowserFragment$ShowIdeaDialogTask$IdeaPublishCallback(BookBrowserFragment$ShowIdeaDialogTask task) {
        this.task = task;
    }

    @Override
    public void onPublish(String tatle, String body, boolean countInChapterSup) {
        // The book and chapter values come from the task as captured when it was created, not from
        // the current page.
        task.fragment.publishIdea(tatle, task.bookId, task.bookName, task.chapterIndex, task.chapterName, task.position,
                task.wordCount, body, countInChapterSup);
        task.fragment.onIdeaPublished(tatle, body, countInChapterSup);

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("bid", task.fragment.getBookId());
        params.put("cid", String.valueOf(task.fragment.getChapterId()));
        // The type label follows the fragment's excerpt flag at publish time.
        params.put("type", task.fragment.mIsExcerpt ? "shuzhai" : "xiangfa");
        // When the note counts only in chapter support, its scope is reported as private, and
        // otherwise as all.
        params.put("scope", countInChapterSup ? "private" : "all");
        BEvent.event("cpl_xiangfa", params);

        ReadActionManager.getInstance().notifyIdeaPublished();
    }
}
