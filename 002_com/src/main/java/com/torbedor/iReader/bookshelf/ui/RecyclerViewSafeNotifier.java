/*
 * Sends RecyclerView adapter notifications but does not call them while the view is computing a
 * layout or scrolling; in those states the call is posted to the view's queue instead. Null
 * arguments, negative positions and counts of zero or less return silently, and exceptions are
 * logged rather than thrown. The full-refresh method posts a bare notify. The range and
 * single-item methods post a call to themselves, so the state is checked again each time they run.
 * canSafelyNotify reports the same idle condition.
 */
package com.torbedor.iReader.bookshelf.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.tools.LOG;

public class RecyclerViewSafeNotifier
{
    private static final String TAG = "RecyclerViewSafeNotifier";

    /**
     * 安全通知 Adapter 数据变化
     * @param recyclerView RecyclerView 实例
     * @param adapter Adapter 实例
     */
    public static void safeNotifyDataSetChanged(final RecyclerView recyclerView, final RecyclerView.Adapter adapter)
    {
        // Returns without logging when either argument is null.
        if (recyclerView == null || adapter == null)
        {
            return;
        }

        try
        {
            // 检查是否正在计算布局
            if (recyclerView.isComputingLayout())
            {
                // 如果正在计算布局，使用 post 延迟通知
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a later pass of the message queue without checking the state
                        // again, and outside this method's try, so a failure there is not caught
                        // here.
                        adapter.notifyDataSetChanged();
                    }
                });
                // Returning stops the immediate notify below from also running.
                return;
            }

            // 检查 RecyclerView 的滚动状态
            if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE)
            {
                // 如果正在滚动，使用 post 延迟通知
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
                return;
            }

            // 安全通知数据变化
            adapter.notifyDataSetChanged();
        }
        catch (IllegalStateException e)
        {
            // 捕获 IllegalStateException
            LOG.E(TAG, "safeNotifyDataSetChanged IllegalStateException", e);
            
            // 尝试使用 post 延迟重试
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Single retry: if the view is still busy at this point, nothing is
                        // notified and nothing further is posted.
                        if (!recyclerView.isComputingLayout() && 
                            recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception ex) {
                        LOG.E(TAG, "safeNotifyDataSetChanged retry failed", ex);
                    }
                }
            });
        }
        catch (Exception e)
        {
            // Other exceptions are logged with no retry.
            LOG.E(TAG, "safeNotifyDataSetChanged unexpected exception", e);
        }
    }

    /**
     * 安全通知 Adapter 数据变化（指定范围）
     * @param recyclerView RecyclerView 实例
     * @param adapter Adapter 实例
     * @param positionStart 开始位置
     * @param itemCount 数量
     */
    public static void safeNotifyItemRangeChanged(final RecyclerView recyclerView, final RecyclerView.Adapter adapter, final int positionStart, final int itemCount)
    {
        // A negative start or a count of zero or less returns without effect; e.g. (3, 0) does
        // nothing.
        if (recyclerView == null || adapter == null || positionStart < 0 || itemCount <= 0)
        {
            return;
        }

        try
        {
            // 检查是否正在计算布局
            if (recyclerView.isComputingLayout() || recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE)
            {
                // 如果正在计算布局或滚动，使用 post 延迟通知
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Entering this method again checks the state again, so while the view
                        // keeps scrolling the call is posted again on every run until the view is
                        // idle.
                        safeNotifyItemRangeChanged(recyclerView, adapter, positionStart, itemCount);
                    }
                });
                return;
            }

            // 安全通知数据变化
            adapter.notifyItemRangeChanged(positionStart, itemCount);
        }
        catch (IllegalStateException e)
        {
            // Unlike safeNotifyDataSetChanged, no retry is posted after this exception.
            LOG.E(TAG, "safeNotifyItemRangeChanged IllegalStateException", e);
        }
        catch (Exception e)
        {
            LOG.E(TAG, "safeNotifyItemRangeChanged unexpected exception", e);
        }
    }

    /**
     * 安全通知 Adapter 单个项变化
     * @param recyclerView RecyclerView 实例
     * @param adapter Adapter 实例
     * @param position 项位置
     */
    public static void safeNotifyItemChanged(final RecyclerView recyclerView, final RecyclerView.Adapter adapter, final int position)
    {
        if (recyclerView == null || adapter == null || position < 0)
        {
            return;
        }

        try
        {
            // 检查是否正在计算布局
            if (recyclerView.isComputingLayout() || recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE)
            {
                // 如果正在计算布局或滚动，使用 post 延迟通知
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Same check-again loop as the range method: the call is posted again
                        // until the view is idle and not laying out.
                        safeNotifyItemChanged(recyclerView, adapter, position);
                    }
                });
                return;
            }

            // 安全通知数据变化
            adapter.notifyItemChanged(position);
        }
        catch (IllegalStateException e)
        {
            LOG.E(TAG, "safeNotifyItemChanged IllegalStateException", e);
        }
        catch (Exception e)
        {
            LOG.E(TAG, "safeNotifyItemChanged unexpected exception", e);
        }
    }

    /**
     * 检查 RecyclerView 是否可以安全通知
     * @param recyclerView RecyclerView 实例
     * @return 是否可以安全通知
     */
    public static boolean canSafelyNotify(RecyclerView recyclerView)
    {
        if (recyclerView == null)
        {
            return false;
        }

        try
        {
            // True only when no layout is being computed and the scroll state is idle, the same
            // conditions that the notify methods test.
            return !recyclerView.isComputingLayout() && 
                   recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
        }
        catch (Exception e)
        {
            LOG.E(TAG, "canSafelyNotify exception", e);
            // An exception is reported as not safe.
            return false;
        }
    }
}
