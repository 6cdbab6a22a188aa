/*
 * Shows a comic's chapters as rows with their download state and turns taps into reads, downloads
 * or deletes. The presenter loads the chapter list and calls showChapterList, which joins each
 * chapter with CartoonDownloadManager's record or the chapter's file on disk into mRows. Edit mode
 * keeps the chosen chapter ids in CartoonEditHelper under EDIT_KEY; RowAdapter draws mRows with
 * those check marks. Queuing downloads or a download's state message makes the presenter load the
 * list again, so the rows are rebuilt rather than patched.
 */
package com.torbedor.iReader.batch.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.presenter.DownloadDetailPresenter;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.cartoon.CartoonTool;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.cartoon.download.CartoonPaintTasker;
import com.torbedor.iReader.cartoon.ui.CartoonEditHelper;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The download list of a comic (CartoonTool.openSelectionsFragment; arguments id, reqType 28):
 * its chapters with their download state. A tap downloads a free chapter or reads a downloaded
 * one; in edit mode chosen chapters are downloaded or deleted together.
 */
public class DownloadDetailFragment extends BaseFragment<DownloadDetailPresenter> {
    /**
     * The key for this list's chosen chapters in CartoonEditHelper; the choices live there, not in
     * the rows.
     */
    static final String EDIT_KEY = "Cartoon_Download_Edit";

    /**
     * The adapter is built over this same list, so it is changed in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    private final List<DownloadData> mRows = new ArrayList<>();
    private ListView mList;
    private TextView mTitle;
    private TextView mEmpty;
    private View mEditBar;
    private boolean mEditMode;
    private RowAdapter mAdapter;

    public DownloadDetailFragment() {
        setPresenter(new DownloadDetailPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.download_detail, container, false);
        mTitle = root.findViewById(R.id.download_detail_title);
        mList = root.findViewById(R.id.download_detail_list);
        mEmpty = root.findViewById(R.id.download_detail_empty);
        mEditBar = root.findViewById(R.id.download_detail_edit_bar);
        mAdapter = new RowAdapter(inflater);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener((parent, view, position, id) -> onRowClick(mRows.get(position)));
        root.findViewById(R.id.download_detail_edit).setOnClickListener(v -> setEditMode(!mEditMode));
        root.findViewById(R.id.download_detail_download).setOnClickListener(v -> download(chosen(false)));
        // chosen(true) must run before setEditMode(false), since leaving edit mode clears the
        // choices and would leave nothing to delete.
        root.findViewById(R.id.download_detail_delete).setOnClickListener(v -> {
            mPresenter.deleteChapters(chosen(true));
            setEditMode(false);
        });
        return root;
    }

    private void setEditMode(boolean editMode) {
        mEditMode = editMode;
        // Cleared on entering and on leaving edit mode alike, so no choice survives from one
        // session to the next.
        CartoonEditHelper.clear(EDIT_KEY);
        mEditBar.setVisibility(editMode ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    /** The chosen chapters that are downloaded (or, else, that may be downloaded). */
    private List<DownloadData> chosen(boolean downloaded) {
        // Chapters that are downloading, paused or waiting are never returned, whatever is chosen:
        // delete takes only downloaded ones and download only ones in state none.
        List<DownloadData> list = new ArrayList<>();
        for (DownloadData row : mRows) {
            if (CartoonEditHelper.isChosen(EDIT_KEY, row.chapterId)
                    && (downloaded ? row.status == DownloadData.STATUS_DOWNLOADED : row.status == DownloadData.STATUS_NONE)) {
                list.add(row);
            }
        }
        return list;
    }

    private void onRowClick(DownloadData row) {
        // In edit mode a tap only toggles the choice; outside it, rows that are downloading,
        // paused or waiting ignore taps.
        if (mEditMode) {
            CartoonEditHelper.setChosen(EDIT_KEY, row.chapterId, !CartoonEditHelper.isChosen(EDIT_KEY, row.chapterId));
            mAdapter.notifyDataSetChanged();
        } else if (row.status == DownloadData.STATUS_DOWNLOADED) {
            mPresenter.showChapter(row);
        } else if (row.status == DownloadData.STATUS_NONE) {
            List<DownloadData> one = new ArrayList<>();
            one.add(row);
            download(one);
        }
    }

    /** Queues the free chapters among these for download. */
    private void download(List<DownloadData> rows) {
        // Paid chapters are skipped with a toast each, so choosing three paid chapters shows three
        // toasts and queues nothing.
        ArrayList<CartoonPaintTasker> tasks = new ArrayList<>();
        String bookId = mPresenter.getId();
        for (DownloadData row : rows) {
            if (!row.isFree) {
                APP.showToast(R.string.download_paid_chapter);
                continue;
            }
            String url = URL.appendURLParam(URL.URL_CARTOON_PAINT_DOWNLOAD + "bid=" + bookId + "&cid=" + row.chapterId);
            tasks.add(CartoonDownloadManager.getInstance().createTasker(bookId, row.chapterId, url));
        }
        CartoonDownloadManager.getInstance().addTasks(bookId, tasks, 0);
        setEditMode(false);
        // Reloading rebuilds the rows, so newly queued chapters show their waiting or running
        // state.
        mPresenter.reloadChapterList();
    }

    public void showChapterList(List<CartoonPaint> list, int type, String bookId) {
        setLoading(false);
        mEmpty.setVisibility(View.GONE);
        mRows.clear();
        for (CartoonPaint paint : list) {
            DownloadData row = new DownloadData(type, bookId, paint.mPaintId, paint.mPaintName, paint.isFree);
            DOWNLOAD_INFO info = CartoonDownloadManager.getInstance().getDownloadInfo(bookId, paint.mPaintId);
            if (info != null) {
                // A record with status 0 is shown as waiting; other values are used as they are.
                // Progress multiplies as long so large sizes can't overflow: 512 of 2048 bytes
                // gives 51200 / 2048 = 25 percent; a zero total gives 0.
                row.status = info.downloadStatus == 0 ? DownloadData.STATUS_WAITING : info.downloadStatus;
                row.progress = info.fileTotalSize > 0 ? (int) (info.fileCurrSize * 100L / info.fileTotalSize) : 0;
            } else if (FILE.isExist(PATH.getPaintPath(bookId, String.valueOf(paint.mPaintId)))) {
                row.status = DownloadData.STATUS_DOWNLOADED;
            }
            mRows.add(row);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void showEmpty() {
        setLoading(false);
        // Unlike showLoadError, the rows are dropped here, so the empty text stands alone.
        mRows.clear();
        mAdapter.notifyDataSetChanged();
        mEmpty.setVisibility(View.VISIBLE);
        mEmpty.setText(R.string.download_empty);
    }

    public void showLoadError(Exception e) {
        setLoading(false);
        // The old rows stay in the list under the error text.
        mEmpty.setVisibility(View.VISIBLE);
        mEmpty.setText(R.string.download_load_fail);
    }

    public void showDeleteLoading(boolean loading) {
        setLoading(loading);
    }

    public void showDownloadProgress(int progress) {
        // With no title the text is empty and shows no percent; with title "Ch" and 40 it reads
        // "Ch 40%".
        mTitle.setText(mPresenter.getTitle() == null ? "" : mPresenter.getTitle() + " " + progress + "%");
    }

    public void setLoading(boolean loading) {
        if (loading) {
            APP.showProgressDialog(APP.getString(R.string.opening_tip));
        } else {
            APP.hideProgressDialog();
        }
    }

    /** Reads the downloaded chapter. */
    public void showChapter(DownloadData row) {
        // The book id must be numeric text, or parseInt throws NumberFormatException.
        CartoonTool.openCartoonDefault(Integer.parseInt(row.bookId), row.chapterId, 1);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String title = mPresenter.getTitle();
        // Falls back to the generic download title when the presenter has none.
        mTitle.setText(title != null ? title : APP.getString(R.string.download_title));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // a download waits, goes on or pauses: its row changes
        if (msg.what == 910004 || msg.what == 910005 || msg.what == 910006) {
            mPresenter.reloadChapterList();
            return true;
        }
        return super.handleMessage(msg);
    }

    private class RowAdapter extends ArrayAdapter<DownloadData> {
        private final LayoutInflater mInflater;

        RowAdapter(LayoutInflater inflater) {
            super(inflater.getContext(), 0, mRows);
            mInflater = inflater;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A reused row view keeps its last state, so every field below is set for each
            // position, the check box's visibility included.
            View row = convertView != null ? convertView : mInflater.inflate(R.layout.download_detail_item, parent, false);
            DownloadData data = mRows.get(position);
            CheckBox check = row.findViewById(R.id.download_item_check);
            check.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
            check.setChecked(CartoonEditHelper.isChosen(EDIT_KEY, data.chapterId));
            ((TextView) row.findViewById(R.id.download_item_name)).setText(data.chapterName);
            ((TextView) row.findViewById(R.id.download_item_state)).setText(stateText(data));
            return row;
        }

        private String stateText(DownloadData data) {
            switch (data.status) {
                case DownloadData.STATUS_DOWNLOADED:
                    return APP.getString(R.string.download_state_done);
                case DownloadData.STATUS_DOWNLOADING:
                    return APP.getString(R.string.download_state_running) + " " + data.progress + "%";
                case DownloadData.STATUS_PAUSED:
                    return APP.getString(R.string.download_state_paused);
                case DownloadData.STATUS_WAITING:
                    return APP.getString(R.string.download_state_waiting);
                default:
                    // State none and any status outside the known four land here; a paid chapter
                    // shows the paid label instead.
                    return APP.getString(data.isFree ? R.string.download_state_none : R.string.cartoon_paid);
            }
        }
    }
}
