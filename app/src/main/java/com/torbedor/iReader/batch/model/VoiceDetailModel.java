package com.torbedor.iReader.batch.model;

import java.util.List;

/**
 * A voice album's downloaded chapters for the download list. The app downloads no voice albums
 * (their player plugin is absent), so the list reports that it cannot be had.
 */
public class VoiceDetailModel extends DownloadDetailModel {

    public VoiceDetailModel(IDownloadDetailListener listener) {
        super(listener);
    }

    @Override
    public void loadChapterListById(String id, int type) {
        mainHandler.post(() -> {
            if (!recycled) {
                listener.onLoadChapterListFailed(new IllegalStateException("no voice downloads"));
            }
        });
    }

    @Override
    public void deleteChapterList(List<DownloadData> chapters) {
        mainHandler.post(() -> {
            if (!recycled) {
                listener.deleteFailed();
            }
        });
    }
}
