/*
 * A FrameLayout that, on every draw pass, shows or hides its second child depending on how many
 * lines its first child, a TextView, has laid out. The second child is shown only while that count
 * exceeds lineThreshold and neither expanded nor scrolling is set. The three setters only store
 * values, so their effect appears on the next draw.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BookNoteFrameLayout extends FrameLayout {

    private int     lineThreshold;//最大行数
    private boolean expanded;
    private boolean scrolling;

    public BookNoteFrameLayout(Context context) {
        super(context);
    }

    public BookNoteFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookNoteFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 返回第二个子View应设置的可见性，不需要改变时返回-1
    private int computeVisibility(int current, int lineCount) {
        // When this is true, the second child should be visible. Example: with threshold 3, 5
        // lines, and neither flag set, the result is VISIBLE if the child is currently GONE, and
        // -1 if it is already VISIBLE.
        boolean invisible = lineCount > lineThreshold && !expanded && !scrolling;

        if (invisible) {
            return current != View.VISIBLE ? View.VISIBLE : -1;
        } else if (current != View.GONE) {
            return View.GONE;
        }

        return -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Needs at least two children, the first a TextView. lineThreshold defaults to 0, so any
        // text with at least one line shows the second child until a threshold is set.
        View realTextView0 = getChildAt(0);
        View realTextView1 = getChildAt(1);

        int lineCount = ((TextView) realTextView0).getLineCount();

        // Text within the threshold gets no click handling on either child, so any earlier
        // listeners are dropped here.
        if (lineCount <= lineThreshold) {
            realTextView1.setOnClickListener(null);
            realTextView0.setOnClickListener(null);
        }

        //计算新的值
        int newVisibility = computeVisibility(realTextView1.getVisibility(), lineCount);

        //赋值
        if (newVisibility != -1) {
            realTextView1.setVisibility(newVisibility == View.VISIBLE ? View.VISIBLE : View.GONE);
        }

        super.dispatchDraw(canvas);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public void setLineThreshold(int lineThreshold) {
        this.lineThreshold = lineThreshold;
    }

}
