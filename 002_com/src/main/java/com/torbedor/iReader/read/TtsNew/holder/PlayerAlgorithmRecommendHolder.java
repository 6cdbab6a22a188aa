/*
 * Shows a list of recommended books inside an AlgorithmRecommendLayout and logs which of them the
 * user has seen. bind pushes the VoiceRecommended books into one adapter kept for the holder's
 * life, clears the set of logged ids and installs click handling. Clicks either open a book detail
 * page or the book's URL, then log a click event. reportVisibleBooks walks the laid-out children
 * of the inner RecyclerView and logs a view event for each child that passes the visibility
 * checks. It then also logs earlier positions up to the last visible one; the id set keeps each
 * book to one view event per bind.
 */
package com.torbedor.iReader.read.TtsNew.holder;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.Platform.Collection.behavior.BehaviorLogger;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.adapter.AlgorithmRecommendAdapter;
import com.torbedor.iReader.read.TtsNew.bean.HolderBean;
import com.torbedor.iReader.read.TtsNew.bean.VoiceRecommended;
import com.torbedor.iReader.read.TtsNew.TTSPlayerPresenter;
import com.torbedor.iReader.read.TtsNew.ui.view.AlgorithmRecommendLayout;
import com.torbedor.iReader.ui.presenter.BasePresenter;

import java.util.HashSet;
import java.util.Set;

public class PlayerAlgorithmRecommendHolder extends BaseHolder<AlgorithmRecommendLayout> {
    /**
     * Item URLs containing this path open the in-app book detail page instead of the URL itself.
     */
    public static final String gotoReadPath = "/zybook3/u/p/gotoRead.php?";
    Context                  context;
    AlgorithmRecommendAdapter adapter;
    TTSPlayerPresenter       ttsPresenter;

    /**
     * The presenter is cast to TTSPlayerPresenter here, so a presenter of another type throws
     * ClassCastException at construction.
     */
    public PlayerAlgorithmRecommendHolder(Context context, BasePresenter presenter) {
        super(new AlgorithmRecommendLayout(context), presenter);
        this.context = context;
        ttsPresenter = (TTSPlayerPresenter) presenter;
        adapter = new AlgorithmRecommendAdapter(context);
    }

    /**
     * Ids already reported; cleared whenever the holder is bound with data.
     */
    private final Set<Integer> reportedBookIds = new HashSet<>();
    /**
     * Reused scratch rects: visibleRect holds the list's on-screen bounds, and screenRect holds
     * each child's bounds in turn.
     */
    private final Rect visibleRect = new Rect();
    private final Rect screenRect = new Rect();
    /**
     * Adapter position of the last child found visible in a scan; it keeps its old value when
     * nothing qualifies and is not reset on bind.
     */
    int lastVisiblePosition = 0;
    public int getLastVisiblePosition() {
        return lastVisiblePosition;
    }
    /**
     * Does nothing unless the inner list is shown and has a visible area on screen. Example: if
     * children at positions 3 to 5 pass the checks, lastVisiblePosition ends at 5, and the second
     * loop then logs any of positions 0 to 4 not yet logged.
     */
    public void reportVisibleBooks() {
        RecyclerView mRvRecommendation = view.recyclerView;
        if (mRvRecommendation != null &&
                mRvRecommendation.isShown() &&
                mRvRecommendation.getGlobalVisibleRect(visibleRect)) {

            LinearLayoutManager layoutManager = (LinearLayoutManager) mRvRecommendation.getLayoutManager();
            for (int i = 0; i < layoutManager.getChildCount(); i++) {
                View itemView = layoutManager.getChildAt(i);
                VoiceRecommended.Book item = (VoiceRecommended.Book) adapter.getData().get(i);
                if (itemView != null) {
                    if (isVisibleEnough(itemView, visibleRect)) {
                        int position = layoutManager.getPosition(itemView);
                        lastVisiblePosition = position;
                        reportBook(position);
                    }
                }
            }
            // Second pass over positions below the last visible one, so items above the visible
            // range that were never logged still get one event.
            int count = 0;
            while (count<lastVisiblePosition){
                VoiceRecommended.Book item = (VoiceRecommended.Book) adapter.getData().get(count);
                if (!reportedBookIds.contains(item.getId())) {
                    reportBook(count);
                }
                count++;
            }

        }
    }

    /**
     * A child counts as seen when every ancestor is visible and not near-transparent, its top edge
     * lies within the screen height, and at least 1% of its area overlaps the list's visible rect.
     * Example: a 200x100 child with a 200x1 overlap gives 200 / 20000 = 1% and passes.
     */
    private boolean isVisibleEnough(View view, Rect recyclerRect) {
        // 检查所有父容器的可见性
        if (!isAncestorsVisible(view)) return false;

        // 检查是否在物理屏幕内
        if (!isOnScreen(view)) return false;

        // 获取自身在屏幕上的显示区域
        view.getGlobalVisibleRect(screenRect);

        // 计算与 RecyclerView 的交集
        Rect intersectRect = new Rect();
        if (!intersectRect.setIntersect(recyclerRect, screenRect)) {
            return false;
        }

        // 计算可见面积比例
        float visibleArea = intersectRect.width() * intersectRect.height();
        float totalArea = view.getWidth() * view.getHeight();
        return (visibleArea / totalArea) >= 0.01f; // 1%可见即认为足够
    }
    /**
     * Only the top-left Y is tested, from 0 up to the display height inclusive. Horizontal
     * position and the bottom edge are ignored, so a view that starts above the screen top fails
     * even if part of it shows.
     */
    public static boolean isOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location); // 获取视图在屏幕上的左上角坐标
        int screenHeight = view.getContext().getResources().getDisplayMetrics().heightPixels;

        // 检查Y坐标是否在屏幕高度范围内
        return location[1] >= 0 && location[1] <= screenHeight;
    }
    /**
     * Logs one view event with the book id, name and position, then records the id, so repeats are
     * skipped until the next bind clears the set.
     */
    private void reportBook(int position) {
        VoiceRecommended.Book item = (VoiceRecommended.Book) adapter.getData().get(position);
        if (reportedBookIds.contains(item.getId())) return;

        if (item != null) {
            BehaviorLogger.reportBookEvent("get_audiobookstts_content",
                    item.getId() + "",
                    item.getBookName(),
                    position);
            reportedBookIds.add(item.getId());
        }
    }

    /**
     * Climbs the parent chain until it reaches a parent that is not a View. Any ancestor that is
     * not VISIBLE or has alpha under 0.01 hides the child; the child's own visibility is not
     * checked here.
     */
    private boolean isAncestorsVisible(View view) {
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            View parentView = (View) parent;
            if (parentView.getVisibility() != View.VISIBLE || parentView.getAlpha() < 0.01f) {
                return false;
            }
            parent = parentView.getParent();
        }
        return true;
    }

    /**
     * Only a VoiceRecommended bean is shown; any other bean returns right after super.bind and
     * leaves the previous list in place. The adapter is attached on the first bind; later binds
     * reuse it and call notifyDataSetChanged because it is already attached.
     */
    @Override
    public void bind(HolderBean holderBean, int position) {
        super.bind(holderBean, position);
        if (presenter != null && presenter.isViewAttached()) {
            if (holderBean instanceof VoiceRecommended) {
                view.bindData((VoiceRecommended) holderBean);
            } else {
                return;
            }
            // Data is set and the reported set cleared on every bind; later binds also refresh
            // the existing adapter.
            if (view.recyclerView.getAdapter() == null) {
                view.recyclerView.setAdapter(adapter);
                adapter.setData(((VoiceRecommended) holderBean).getBooks());
                reportedBookIds.clear();
            } else {
                adapter.setData(((VoiceRecommended) holderBean).getBooks());
                reportedBookIds.clear();
                adapter.notifyDataSetChanged();
            }

            // The listener is replaced on every bind. onPlayClick starts playback by book id and
            // type; onItemClick opens the book first, then logs a click event.
            adapter.setOnItemClickListener(new AlgorithmRecommendAdapter.OnItemClickListener(){
                @Override
                public void onPlayClick(int position, VoiceRecommended.Book book) {
                    PluginRely.playTTSOrVoice(book.getId(),book.getBookType(),context);
                }
                @Override
                public void onItemClick(int position, VoiceRecommended.Book book) {
                    if(!TextUtils.isEmpty(book.getUrl()) && book.getUrl().contains(gotoReadPath)) {
                        MineRely.openBookDetail(book.getId()+"","TTS播放页");
                    } else {
                        ttsPresenter.openUrl(book.getUrl());
                    }
                    BehaviorLogger.reportBookEvent("click_audiobookstts_content",
                            book.getId() + "",
                            book.getBookName(),
                            position);
                }
            });
        }
    }
}
