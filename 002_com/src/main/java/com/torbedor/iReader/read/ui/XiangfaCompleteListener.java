/*
 * Receives a submitted paragraph idea. It saves the idea with the paragraph data held by
 * ShowPurchaseDialogTask, updates the fragment's pending titles, logs an event, and resets the
 * editor state.
 */
package com.torbedor.iReader.read.ui;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.read.ui.manager.EditorSubmitState;

class XiangfaCompleteListener implements IdeaDialog.IdeaSubmitListener {
    final ShowPurchaseDialogTask task;

    XiangfaCompleteListener(ShowPurchaseDialogTask task) {
        this.task = task;
    }

    @Override
    public void onIdeaSubmitted(String paragraphId, String content, boolean isPrivate) {
        // 保存段落想法
        task.fragment.saveParagraphIdea(paragraphId, task.bookId, task.chapterId,
                task.chapterIndex, task.paragraphText, task.ratio, task.paragraphIndex, content, isPrivate);

        // The same paragraph id, text and privacy flag that were just saved are passed on here.
        task.fragment.setPendingTitles(paragraphId, content, isPrivate);

        // 埋点
        ArrayMap<String, String> eventData = new ArrayMap<>();
        eventData.put("bid", task.fragment.getBookIdText());
        eventData.put("cid", String.valueOf(task.fragment.getChapterNumber()));
        // The type is chosen by the fragment's firstLoad flag, and the scope by whether the idea
        // is private.
        eventData.put("type", task.fragment.firstLoad ? "shuzhai" : "xiangfa");
        eventData.put("scope", isPrivate ? "private" : "all");

        BEvent.event("cpl_xiangfa", eventData);

        // 重置编辑器状态
        EditorSubmitState.getInstance().reset();
    }
}
