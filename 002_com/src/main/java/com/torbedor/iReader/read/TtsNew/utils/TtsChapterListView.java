/*
 * Shows a book's chapter list in a text-to-speech panel and keeps it in step with playback.
 * initialize stores the container, picks the current chapter and calls setupListeners, which
 * builds the adapter and wires the sticky volume header, chapter taps and scrolling. Later calls
 * such as setCurrentChapter, setPlaying, refreshItemAt and dispatchProgress update rows through
 * the shared adapter. The released flag and a null container make most of these calls return
 * early. A chapter-info JSON reply is parsed into free-chapter data and handed to the adapter
 * through the application handler.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.TtsNew.TTSPlayerPresenter;
import com.torbedor.iReader.read.TtsNew.adapter.ExpandableAdapterChaps;
import com.torbedor.iReader.read.TtsNew.bean.ChapterItemBean;
import com.torbedor.iReader.read.TtsNew.fastscroll.FastScrollRecyclerView;
import com.torbedor.iReader.read.util.ReadThemeUtil2;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TtsChapterListView {
    /**
     * Created once in the constructor and reached only through dispatchProgress; it looks up the
     * recycler view in container on every call, so it needs a live container.
     */
    private final ProgressListener progressListener;
    /**
     * Held weakly, so this list does not keep the presenter from being garbage collected; a
     * cleared reference makes chapter taps do nothing.
     */
    private WeakReference<TTSPlayerPresenter> ttsCallbackRef;

    /**
     * Set when initialize gets no chapters or no book, and cleared again on a successful
     * initialize; while set, most update methods return at once.
     */
    private boolean released = false;
    private FastScrollRecyclerView recyclerView;
    private ViewGroup container;
    private ArrayList<ChapterItem> chapters;
    private ExpandableAdapterChaps adapter;
    private ChapterItem currentChapter;

    public TtsChapterListView() {
        // Rebinds only the rows now on screen, not the whole adapter, so off-screen rows pick up
        // the change when they are next bound.
        progressListener = new ProgressListener() {
            @Override
            public void onProgress(int serializeChapterID) {
                FastScrollRecyclerView recyclerView = (FastScrollRecyclerView) container.findViewById(R.id.recycler_view_id);
                int count = recyclerView.getChildCount();
                // -1: not yet determined, 1: serialized epub, 0: otherwise
                int serializeFlag = -1;
                View childView;
                ExpandableAdapterChaps.ChapterHolder holder;
                // Any child whose tag is a holder without a bean is skipped, and it does not fix
                // the serialize flag.
                for (int i = 0; i < count; i++) {
                    childView = recyclerView.getChildAt(i);
                    holder = (ExpandableAdapterChaps.ChapterHolder) childView.getTag();

                    if (holder.bean != null) {
                        if (serializeFlag == -1) {
                            serializeFlag = holder.bean.isSerializeEpub ? 1 : 0;
                        }

                        // The first bound bean decides the mode for the whole pass. In serialized
                        // mode only the row whose mId + 1 equals the given id is rebound, so id 5
                        // refreshes the row with mId 4; otherwise every visible row is rebound.
                        if (serializeFlag == 1) {
                            if ((holder.bean.mId + 1) == serializeChapterID) {
                                holder.bindChapter(holder.bean);
                            }
                        } else {
                            holder.bindChapter(holder.bean);
                        }
                    }
                }
            }
        };
    }

    public void setBookId(String bookID) {
    }

    /**
     * A new vertical layout manager is set on each call. The adapter is created on the first call
     * and refilled on later ones, and it is always given currentChapter, so that field must be set
     * before this runs.
     */
    private void setupRecyclerView(ViewGroup titleView, AbsBook book, ArrayList<ChapterItem> chaps) {
        FastScrollRecyclerView listView = (FastScrollRecyclerView) titleView.findViewById(R.id.recycler_view_id);
        listView.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(APP.getAppContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        if (adapter == null) {
            adapter = new ExpandableAdapterChaps(listView, chaps, 0, book);
        } else {
            adapter.updateData(chaps, 0, book);
        }
        listView.setAdapter(adapter);
        adapter.setCurrent(currentChapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the first two attached children. It returns true (hide) when either child, its tag or
     * its bean is missing, when the top item is not expanded, or when the top item is a level-1
     * entry without children.
     */
    private boolean shouldHideStickyHeader(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        View topChild = layoutManager.getChildAt(0);
        View secondChild = layoutManager.getChildAt(1);
        if (topChild == null || secondChild == null ||
                topChild.getTag() == null || secondChild.getTag() == null) {
            return true;
        }

        ExpandableAdapterChaps.ChapterHolder topHolder = (ExpandableAdapterChaps.ChapterHolder) topChild.getTag();
        ExpandableAdapterChaps.ChapterHolder secondHolder = (ExpandableAdapterChaps.ChapterHolder) secondChild.getTag();

        ChapterItemBean topBean = topHolder.bean;
        ChapterItemBean secondBean = secondHolder.bean;

        if (topBean == null || secondBean == null) {
            return true;
        }

        // Example: a top item that is expanded and has level 2 returns false, so the header is
        // shown.
        return !topBean.isExpand || (topBean.mLevel == 1 && !topBean.hasChildren);
    }

    /**
     * Runs setupRecyclerView first because the scroll, click and post code below all read the
     * adapter and the recycler view it sets up.
     */
    private void setupListeners(AbsBook book, ArrayList<ChapterItem> chaps) {
        setupRecyclerView(container, book, chaps);

        recyclerView = (FastScrollRecyclerView) container.findViewById(R.id.recycler_view_id);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Turning off change animations keeps rows from cross-fading when notifyItemChanged is
        // called during playback.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        // A tap on the floating header jumps the reader to that section. A level-1 top row jumps
        // to its own mId; otherwise the second row's mId is turned into a position first.
        recyclerView.stickyHeader.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                FastScrollRecyclerView recycler = (FastScrollRecyclerView) container.findViewById(R.id.recycler_view_id);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recycler.getLayoutManager();
                View firstView = layoutManager.getChildAt(0);
                View secondView = layoutManager.getChildAt(1);

                ExpandableAdapterChaps.ChapterHolder firstHolder = (ExpandableAdapterChaps.ChapterHolder) firstView.getTag();
                ExpandableAdapterChaps.ChapterHolder secondHolder = (ExpandableAdapterChaps.ChapterHolder) secondView.getTag();

                if (firstHolder != null && firstHolder.bean != null && firstHolder.bean.mLevel == 1) {
                    if (book.getLayoutCore() != null) {
                        book.getLayoutCore().onGotoChap(firstHolder.bean.mId);
                    }
                } else if (adapter != null) {
                    // A result of -2 is treated as not found, and no jump is made.
                    int chapterIndex = adapter.findPositionById(secondHolder.bean.mId);
                    if (chapterIndex != -2 && book.getLayoutCore() != null) {
                        book.getLayoutCore().onGotoChap(chapterIndex);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


        // Taps are dropped during a quick repeat, when there is no adapter, when the presenter is
        // gone, or when the position is past the end of the list.
        adapter.setOnChapterClickListener(new ExpandableAdapterChaps.OnChapterClickListener() {
            @Override
            public void onChapterClick(View view, int position) {
                if (Util.inQuickClick()) {
                    return;
                }
                if (adapter == null) {
                    return;
                }
                if (ttsCallbackRef == null || ttsCallbackRef.get() == null) {
                    return;
                }

                if (position >= adapter.getItemCount()) {
                    return;
                }

                // 收起弹窗
                BottomSheetDialogUtils.instance().dismissDialog();

                // The presenter is told the tapped chapter's mId, not its list position, and only
                // when the presenter's view still exists.
                if (ttsCallbackRef != null && ttsCallbackRef.get() != null) {
                    if (ttsCallbackRef.get().getView() != null) {
                        ttsCallbackRef.get().onChapterSelected(adapter.getChapterAt(position).mId);
                    }
                }
            }
        });


        // Each scroll re-themes the header, re-checks whether it should show, then either pins it
        // at the top or slides it by the scroll distance as the next volume row comes up.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recycler, int dx, int dy) {
                super.onScrolled(recycler, dx, dy);

                FastScrollRecyclerView list = (FastScrollRecyclerView) recycler;
                RelativeLayout stickyHeader = list.stickyHeader;
                TextView titleView = list.titleView;
                FrameLayout headerContainer = list.headerContainer;
                ImageView arrowView = list.arrowView;

                titleView.setTextColor(ReadThemeUtil2.getMutedColorWithAlpha("theme_bg2", 1f));
                ReadThemeUtil2.applyImageTint(arrowView, ReadThemeUtil2.getMutedColorWithAlpha("theme_bg2", 0.25f));

                // When hidden, the header keeps its old offset and title until a later scroll
                // shows it again.
                if (shouldHideStickyHeader(list)) {
                    stickyHeader.setVisibility(View.GONE);
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) list.getLayoutManager();
                View firstChild = layoutManager.getChildAt(0);
                View secondChild = layoutManager.getChildAt(1);

                ExpandableAdapterChaps.ChapterHolder firstHolder = (ExpandableAdapterChaps.ChapterHolder) firstChild.getTag();
                ExpandableAdapterChaps.ChapterHolder secondHolder = (ExpandableAdapterChaps.ChapterHolder) secondChild.getTag();

                stickyHeader.setVisibility(View.VISIBLE);
                arrowView.setRotation(180);
                headerContainer.setPadding(Util.dipToPixel2(5), 0, Util.dipToPixel2(5), 0);

                // Level 1 marks a volume row. A volume followed by one of its chapters pins the
                // header at top 0 (offset by minus its current top) with the volume's name.
                if (firstHolder.bean.mLevel == 1) { // 第一个item为分卷
                    if (secondHolder.bean.mLevel != 1) { // 第二个item是分卷下的章节项，悬浮显示分卷名
                        stickyHeader.offsetTopAndBottom(-stickyHeader.getTop());
                        titleView.setText(firstHolder.bean.mName);
                    }
                } else { // 第一个item不是分卷项，则不能立即隐藏分卷view，要等待第二个item
                    if (secondHolder.bean.mLevel == 1) { // 第二个一定是分卷项
                        // A negative dy means the content moves toward the start of the list. Once
                        // the first row's bottom lies within that distance, the header is lifted
                        // by its full height and then retitled from the second row.
                        if (dy < 0) { // 向下滚动，下一项和分卷显示在一起
                            if (firstChild.getBottom() <= Math.abs(dy)) {
                                stickyHeader.offsetTopAndBottom(-stickyHeader.getHeight());
                            }
                            if (adapter != null) {
                                String name = adapter.findChapterName(secondHolder.bean.mId);
                                if (!TextUtils.isEmpty(name)) {
                                    stickyHeader.setVisibility(View.VISIBLE);
                                    titleView.setText(name);
                                } else {
                                    stickyHeader.setVisibility(View.GONE);
                                }
                            }
                        }
                        // secondHeight is how much of the incoming volume row is still below its
                        // own top edge.
                        int secondHeight = secondChild.getMeasuredHeight() - secondChild.getTop();
                        // The header moves up by dy, but by at most secondHeight. Example: dy 10
                        // with secondHeight 40 moves it up 10 pixels; dy 60 moves it up only 40.
                        stickyHeader.offsetTopAndBottom(-(Math.abs(dy) > Math.abs(secondHeight) ? secondHeight : dy));
                    } else {
                        // When the second row is a plain chapter, the header is titled from that
                        // chapter's lookup and snapped back to the top.
                        if (adapter != null) {
                            String name = adapter.findChapterName(secondHolder.bean.mId);
                            if (!TextUtils.isEmpty(name)) {
                                stickyHeader.setVisibility(View.VISIBLE);
                                titleView.setText(name);
                            } else {
                                stickyHeader.setVisibility(View.GONE);
                            }
                        }
                        stickyHeader.offsetTopAndBottom(-stickyHeader.getTop());
                    }
                }
            }
        });

        // Posted so that it runs after the list has been laid out. It sets the header background,
        // scrolls to the current chapter and decides the header's first visibility and title.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (recyclerView == null) {
                    return;
                }
                RelativeLayout stickyHeader = recyclerView.stickyHeader;
                TextView titleView = recyclerView.titleView;

                stickyHeader.setBackgroundColor(ReadThemeUtil2.getFixedThemeColor("theme_bg2"));

                // For a chapter (not level 1), one row earlier is shown at the top, so that the
                // row above the current chapter also shows; for example index 7 scrolls to 6.
                int position = chapters.indexOf(currentChapter);
                boolean isChapter = currentChapter != null && currentChapter.mLevel != 1;
                if (isChapter) {
                    position -= 1;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                layoutManager.scrollToPositionWithOffset(position, 0);

                // 判断是否显示悬浮View
                if (shouldHideStickyHeader(recyclerView)) {
                    stickyHeader.setVisibility(View.GONE);
                    return;
                }

                // The title is looked up by the current chapter's id. An empty result hides the
                // header, and so does no current chapter.
                String title = null;
                if (currentChapter != null) {
                    title = adapter.findChapterName(currentChapter.getId());
                }

                if (!TextUtils.isEmpty(title)) {
                    stickyHeader.setVisibility(View.VISIBLE);
                    titleView.setText(title);
                } else {
                    stickyHeader.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Same position rule as the posted scroll, but the row is placed 100 dp below the top, which
     * leaves room above it.
     */
    private void scrollToCurrentChapter() {
        int position = chapters.indexOf(currentChapter);
        boolean isChapter = currentChapter != null && currentChapter.mLevel != 1;
        if (isChapter) {
            position--;
        }
        RecyclerView recycler = recyclerView;
        LinearLayoutManager layoutManager = (LinearLayoutManager) recycler.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(position, Util.dipToPixel2(100));
    }

    /**
     * With showLoading and no book, the list is hidden and the spinner shown. With showLoading and
     * a book, the list is hidden and the list_scrooll view shown instead of the spinner. Otherwise
     * the list is shown and both the list_scrooll view and the spinner are hidden.
     */
    private void toggleLoading(ViewGroup container, boolean showLoading, AbsBook book) {
        View loadingView = container.findViewById(R.id.loading_container);
        if (showLoading) {
            if (book == null) {
                if (container.findViewById(R.id.recycler_view_id) != null) {
                    container.findViewById(R.id.recycler_view_id).setVisibility(View.GONE);
                }
                loadingView.setVisibility(View.VISIBLE);
            } else {
                if (container.findViewById(R.id.recycler_view_id) != null) {
                    container.findViewById(R.id.recycler_view_id).setVisibility(View.GONE);
                }
                if (container.findViewById(R.id.list_scrooll) != null) {
                    container.findViewById(R.id.list_scrooll).setVisibility(View.VISIBLE);
                }
                loadingView.setVisibility(View.GONE);
            }
        } else {
            if (container.findViewById(R.id.recycler_view_id) != null) {
                container.findViewById(R.id.recycler_view_id).setVisibility(View.VISIBLE);
            }
            if (container.findViewById(R.id.list_scrooll) != null) {
                container.findViewById(R.id.list_scrooll).setVisibility(View.GONE);
            }
            loadingView.setVisibility(View.GONE);
        }
    }


    /**
     * Looks the chapter up by getId, not by list position. If no item matches, currentChapter
     * keeps its old value. needRefresh pushes the choice into the adapter and scrolls to it.
     */
    public void setCurrentChapter(int chapterIndex, boolean needRefresh) {
        try {
            if (chapters == null || released) {
                return;
            }

            // Negative indexes are clamped to 0, so -3 selects the chapter whose id is 0.
            if (chapterIndex < 0) {
                chapterIndex = 0;
            }

            for (ChapterItem cue : chapters) {
                if (chapterIndex == cue.getId()) {
                    currentChapter = cue;
                    break;
                }
            }

            if (needRefresh) {
                if (adapter != null) {
                    adapter.setCurrent(currentChapter);
                    adapter.notifyDataSetChanged();
                    scrollToCurrentChapter();
                }
            }
        } catch (Exception e) {
            // Any failure during lookup or refresh is logged and otherwise ignored.
            LOG.e(e);
        }
    }

    /**
     * released is left as it is; the null container is what makes the later update calls return
     * early.
     */
    public void clearViews() {
        recyclerView = null;
        container = null;
        ttsCallbackRef = null;
    }

    /**
     * The adapter row is one less than the given index, so 1 refreshes row 0; 0 or less does
     * nothing, and so does an index at or past the item count.
     */
    public void refreshItemAt(int chapterIndex) {
        if (released || container == null) {
            return;
        }
        if (chapterIndex >= adapter.getItemCount()) {
            return;
        }

        int pos = chapterIndex - 1;
        if (pos < 0) {
            return;
        }

        adapter.notifyItemChanged(pos);
    }

    /**
     * The upper bound is checked before negatives are clamped to 0, so -1 marks row 0.
     */
    public void setPlaying(int index, boolean isPlaying) {

        if (released || container == null) {
            return;
        }

        if (index >= adapter.getItemCount()) {
            return;
        }
        if (index < 0) {
            index = 0;
        }

        // Sets the flag on the adapter's item and redraws only that row.
        adapter.getChapterAt(index).isPlaying = isPlaying;
        adapter.notifyItemChanged(index);
    }

    public interface ProgressListener {
        void onProgress(int chapterIndex);
    }


    /**
     * Returns at once when the book is free. Otherwise it adds chapter indexes from freeCount and
     * from the asset list, which can hold single numbers and inclusive ranges.
     */
    public ExpandableAdapterChaps.FreeChapterInfo parseFreeInfo(JSONObject jsonBody) throws JSONException {
        ExpandableAdapterChaps.FreeChapterInfo info = new ExpandableAdapterChaps.FreeChapterInfo();
        info.isFree = jsonBody.optBoolean("isFree");
        if (info.isFree) {
            return info;
        }
        String asset = jsonBody.optString("asset");
        int freeCount = jsonBody.optInt("freeCount");
        // For a positive freeCount this adds 0 through freeCount, so 3 adds 0, 1, 2 and 3; zero or
        // a missing value adds nothing.
        for (int i = 0; i <= freeCount; i++) {
            if (freeCount > 0) {
                info.addFreeChapter(i);
            }
        }
        if (TextUtils.isEmpty(asset)) {
            return info;
        }
        // Brackets are removed and the rest is split on commas; "[1,3-5]" becomes 1, 3, 4 and 5. A
        // range without exactly two parts is skipped, and a part that is not a number makes
        // Integer.parseInt throw.
        asset = asset.replace("[", "").replace("]", "");
        String[] array = asset.split(",");
        for (String s : array) {
            String str = s.trim();
            if (TextUtils.isEmpty(str)) {
                continue;
            }
            if (str.contains("-")) {
                String[] vs = str.split("-");
                if (vs.length == 2) {
                    int start = Integer.parseInt(vs[0]);
                    int end = Integer.parseInt(vs[1]);
                    for (int i = start; i <= end; i++) {
                        info.addFreeChapter(i);
                    }
                }
            } else {
                info.addFreeChapter(Integer.parseInt(str));
            }
        }
        return info;
    }

    /**
     * Redraws the current chapter's row and scrolls it into view; it does nothing before
     * initialize or after clearViews.
     */
    public void refreshCurrentItem() {
        if (chapters == null || released || recyclerView == null) {
            return;
        }
        int index = chapters.indexOf(currentChapter);
        adapter.notifyItemChanged(index);
        scrollToCurrentChapter();
    }

    /**
     * Only a reply with code 0 and a body object is used. Parse errors, including bad numbers in
     * the asset list, are logged and then dropped.
     */
    public void handleChapterResponse(String body) {
        try {
            JSONObject jsonObj = new JSONObject(body);
            int code = jsonObj.optInt("code");
            if (code != 0) {
                return;
            }
            JSONObject jsonBody = jsonObj.optJSONObject("body");
            if (jsonBody == null) {
                return;
            }

            ExpandableAdapterChaps.FreeChapterInfo freeInfo = parseFreeInfo(jsonBody);
            // The adapter is updated through the application handler, so the change runs on that
            // handler's thread rather than the caller's.
            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.applyFreeInfo(freeInfo);
                    }
                }
            });
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Ignored after release or clearViews, because the listener needs the container.
     */
    public void dispatchProgress(int val) {
        if (released || container == null) {
            return;
        }

        progressListener.onProgress(val);
    }

    /**
     * The container is stored even when the input is rejected, so toggleLoading and later guards
     * can use it.
     */
    public void initialize(AbsBook book, ArrayList<ChapterItem> chapters2, ViewGroup container, int currentChapterIndex, TTSPlayerPresenter ttsCallback) {
        this.container = container;
        // No chapters or no book marks the list as released and shows the loading state.
        if (chapters2 == null || chapters2.isEmpty() || book == null) {
            released = true;
            toggleLoading(container, true, book);
            return;
        }
        ttsCallbackRef = new WeakReference<>(ttsCallback);
        chapters = chapters2;
        // Released is cleared first, since setCurrentChapter ignores calls while released.
        released = false;
        // Must run before setupListeners, since setupRecyclerView and the posted scroll both read
        // currentChapter.
        setCurrentChapter(currentChapterIndex, false);
        setupListeners(book, chapters);
        setBookId(String.valueOf(book.getBookItem().mBookID));

        // Released stays cleared once the list and listeners are in place.
        released = false;
        // Shows the list and hides the loading views only after the adapter and listeners are in
        // place.
        toggleLoading(container, false, book);
    }
}
