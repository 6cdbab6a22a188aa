/*
 * Presenter for a download-detail screen. It reads a title, id and request type from the fragment
 * arguments, filling gaps from the query parameters of a "url" argument. It then picks a cartoon
 * or voice model and asks that model for the chapter list once the activity exists. The model
 * reports back through the listener field, which passes lists, empty states, load errors and
 * delete outcomes to the fragment while it is attached. Deletes, refreshes and download-result
 * messages each trigger a reload. onCreate must run first, since the other methods use the model
 * it builds.
 */
package com.torbedor.iReader.batch.presenter;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.dj.qinxian.stat.StatReporter;
import com.torbedor.iReader.batch.model.CartoonDetailModel;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.model.DownloadDetailModel;
import com.torbedor.iReader.batch.model.VoiceDetailModel;
import com.torbedor.iReader.batch.ui.DownloadDetailFragment;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.plugin.dync.DynamicPageLauncher;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.List;

public class DownloadDetailPresenter extends FragmentPresenter<DownloadDetailFragment> {
    public static final String TAG = DownloadDetailPresenter.class.getSimpleName();

    private String title;
    private String id;
    private int type;
    private DownloadDetailModel model;
    private boolean suppressReport;


    public DownloadDetailPresenter(DownloadDetailFragment view) {
        super(view);
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    /**
     * Callback given to whichever model onCreate builds; each method drops the event when the view
     * is detached, so late model results never touch a gone fragment.
     */
    private DownloadDetailModel.IDownloadDetailListener<CartoonPaint> listener = new DownloadDetailModel.IDownloadDetailListener<CartoonPaint>() {


        @Override
        public void onLoadChapterList(List<CartoonPaint> list, int type, String bookId) {
            if (!isViewAttached()) {
                return;
            }
            // An empty list shows the empty state rather than an empty chapter list.
            if (!list.isEmpty())
                getView().showChapterList(list, type, bookId);
            else
                getView().showEmpty();
        }

        @Override
        public void onLoadChapterListFailed(Exception e) {
            if (!isViewAttached()) {
                return;
            }
            getView().showLoadError(e);
        }

        @Override
        public void deleteSuccessful() {
            if (!isViewAttached()) {
                return;
            }
            // Reloads the list so deleted chapters drop out, then hides the spinner that
            // deleteChapter or deleteChapters turned on.
            model.loadChapterListById(id, type);
            getView().showDeleteLoading(false);
        }

        @Override
        public void deleteFailed() {
            if (!isViewAttached()) {
                return;
            }
            getView().showDeleteLoading(false);
        }

        @Override
        public void refreshView() {
            if (!isViewAttached()) {
                return;
            }
            // The reload is posted to the activity's UI thread, and attachment is checked again
            // inside because the view can detach between posting and running.
            getView().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isViewAttached()) {
                        return;
                    }
                    model.loadChapterListById(id, type);
                }
            });
        }

    };

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        switch (msg.what) {
            // cartoon download result
            case 910003:
                // The payload must be a CartoonDownloadResult or this cast throws; the manager
                // handles the result before the list reloads to show the new download state.
                CartoonDownloadResult result = (CartoonDownloadResult) msg.obj;
                CartoonDownloadManager.getInstance()
                        .handleDownloadResult(result);
                handled = true;
                model.loadChapterListById(id, type);
                break;

            default:
                break;
        }
        // Messages not matched above fall through to the base presenter.
        return handled ||
                super.handleMessage(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Argument values take priority and the url only fills what is missing. For example, with
        // no "reqType" argument getInt yields 0, so a url ending "?reqType=28" sets type to 28. A
        // non-numeric reqType makes parseInt throw.
        if (getView() != null && getView().getArguments() != null) {
            title = getView().getArguments().getString("title");
            id = getView().getArguments().getString("id");
            type = getView().getArguments().getInt("reqType");
            String url = getView().getArguments().getString("url");
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if (TextUtils.isEmpty(title)) {
                    title = uri.getQueryParameter("name");
                }
                if (STR.isEmptyNull(id)) {
                    id = uri.getQueryParameter("id");
                }
                if (type == 0) {
                    String strType = uri.getQueryParameter("reqType");
                    if (!TextUtils.isEmpty(strType)) {
                        type = Integer.parseInt(strType);
                    }
                }
            }
        }
        // type 28 is a cartoon, anything else is voice
        if (28 == type) {
            model = new CartoonDetailModel(listener);
            StatReporter.reportCartoonDetail(id);
        } else {
            model = new VoiceDetailModel(listener);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load waits for activity creation; id can still be null if neither the
        // arguments nor the url supplied one.
        model.loadChapterListById(id, type);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the model; this assumes onCreate ran and built it.
        model.recycle();
    }

    public void showDownloadProgress(int progressData) {
        getView().showDownloadProgress(progressData);
    }

    public void setLoading(boolean isLoading) {
        getView().setLoading(isLoading);
    }

    public void openPlayer(int audioId, String downloadIdList) {
        // The stat is reported before the id check, so it is sent even when the method then
        // returns without opening anything.
        StatReporter.reportOpenPlayer(type, id, title);
        if (STR.isEmptyNull(id)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("reqType", type);
        // id must be a decimal integer here, otherwise parseInt throws.
        bundle.putInt("albumId", Integer.parseInt(id));
        bundle.putInt("audioId", audioId);
        bundle.putBoolean("isPlay", false);
        bundle.putString("downloadIdList", downloadIdList);
        DynamicPageLauncher.startPage(getView().getActivity(), DynamicPageLauncher.buildPluginPath("pluginwebdiff_djbookstore") + "/ClubPlayerFragment", bundle);
    }

    public void reloadChapterList() {
        model.loadChapterListById(id, type);
    }

    public void notifyProgress(int progress, int bookId, int chapterId) {
        if (!isViewAttached()) {
            return;
        }
        // setSuppressReport(true) stops forwarding progress to CartoonHelper; the attachment check
        // still applies either way.
        if (!suppressReport) {
            CartoonHelper.notifyProgress(progress, bookId, chapterId, true);
        }
    }

    public void deleteChapter(DownloadData downloadData) {
        if (!isViewAttached()) {
            return;
        }
        // A null item is ignored without showing the delete spinner.
        if (downloadData == null) {
            return;
        }
        getView().showDeleteLoading(true);
        model.deleteChapter(downloadData);
    }

    public String getId() {
        return id;
    }

    public void deleteChapters(List<DownloadData> deleteChapterList) {
        if (!isViewAttached()) {
            return;
        }
        // An empty list returns without a spinner; a null list throws here.
        if (deleteChapterList.isEmpty()) {
            return;
        }
        getView().showDeleteLoading(true);
        model.deleteChapterList(deleteChapterList);
    }

    public void showChapter(DownloadData ins) {
        // Unlike the delete methods, this does not check that the view is attached.
        if (ins == null) {
            return;
        }
        getView().showChapter(ins);
    }

    public void setSuppressReport(boolean suppressReport) {
        this.suppressReport = suppressReport;
    }
}
