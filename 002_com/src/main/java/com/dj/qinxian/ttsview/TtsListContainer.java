/*
 * Bundles a list title with a RecyclerView, either supplied or created here, that always shows its
 * items through a TTSRecyclerViewAdapter wrapping the caller's adapter. It also holds page,
 * position, selection and span values that callers store and read back. The constructors taking a
 * RecyclerView or an adapter funnel into the four-argument one, which runs setupRecyclerView. The
 * ViewGroup constructor keeps only the container and leaves the RecyclerView null.
 */
package com.dj.qinxian.ttsview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.read.TtsNew.ui.view.TTSRecyclerViewAdapter;

public class TtsListContainer {
    public final int pageSize = 30;
    public int selectedIndex = 0;
    private String title;
    public static final String CONTENT_KEY = "mContent";
    public static final String ICON_KEY = "icon";
    private ViewGroup container;
    private RecyclerView recyclerView;
    private int position = 0;
    private int pageIndex = 0;
    private int spanCount;
    private final Context context;

    public TtsListContainer(Context context, String title) {
        this(context, title, null, null);
    }

    public TtsListContainer(Context context, String title, RecyclerView.Adapter adapter) {
        this(context, title, null, adapter);
    }

    public TtsListContainer(Context context, String title, RecyclerView recyclerView) {
        this(context, title, recyclerView, null);
    }

    public TtsListContainer(Context context, String title, RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        this.title = title;
        this.context = context;
        setupRecyclerView(recyclerView, adapter);
    }


    private void setupRecyclerView(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        if (recyclerView == null) {
            // With no RecyclerView given, a new one filling its parent is built from the stored
            // context, so context must be assigned before this method runs.
            this.recyclerView = new RecyclerView(context);
            this.recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            this.recyclerView = recyclerView;
        }

        // The caller's adapter, possibly null, goes inside the wrapper, and getInnerAdapter relies
        // on this wrapper staying installed.
        TTSRecyclerViewAdapter ttsAdapter = new TTSRecyclerViewAdapter(adapter);
        this.recyclerView.setAdapter(ttsAdapter);

        // 设置 LayoutManager
        this.recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // 禁用过度滚动
        this.recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // 禁用动画
        this.recyclerView.setItemAnimator(null);
    }

    /**
     * No RecyclerView is set up here, so getRecyclerView returns null and getInnerAdapter would
     * throw NullPointerException.
     */
    public TtsListContainer(Context context, String title, ViewGroup container) {
        this.title = title;
        this.context = context;
        this.container = container;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPosition() {
        return position;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public String getTitle() {
        return title;
    }

    public int getSpanCount() {
        return spanCount;
    }

    /**
     * Casts the installed adapter back to TTSRecyclerViewAdapter to reach the adapter that was
     * passed at construction.
     */
    public RecyclerView.Adapter getInnerAdapter() {
        return ((TTSRecyclerViewAdapter) recyclerView.getAdapter()).getWrappedAdapter();
    }

    public ViewGroup getContainer() {
        return container;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * The value is only stored; the layout manager stays a LinearLayoutManager.
     */
    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Notifies the wrapper adapter, not the inner one; the null checks make this a no-op for
     * container-only instances.
     */
    public void refresh() {
        if (getRecyclerView() != null && getRecyclerView().getAdapter() != null) {
            getRecyclerView().getAdapter().notifyDataSetChanged();
        }
    }
}
