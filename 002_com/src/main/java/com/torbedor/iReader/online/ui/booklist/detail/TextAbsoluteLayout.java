/*
 * AbsoluteLayout that expects an ExpandableTextView at child 0 and a button TextView at child 1,
 * and places the button right after the text's last visible line. onMeasure measures the text,
 * picks the button's visibility, stores its rectangle in textBounds and grows the height to fit
 * it. onLayout then moves a visible button into that rectangle. The width is always the width
 * spec's size.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

/**
 * 该控件的作用为，将"展开"按钮插入到TextView内的文字之中，即按钮的位置是不固定的
 */
public class TextAbsoluteLayout extends AbsoluteLayout {
	private int spacing;
	private String text;
	private int padding;
	private Paint paint;
	private Rect textBounds = new Rect();

	public TextAbsoluteLayout(Context context) {
		super(context);
	}

	public TextAbsoluteLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextAbsoluteLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The default layout runs first, then the button's position is overridden with the
		// rectangle from onMeasure.
		super.onLayout(changed, l, t, r, b);
		TextView textView = (TextView) getChildAt(1);
		if (textView.getVisibility() == View.VISIBLE) {
			textView.layout(textBounds.left, textBounds.top, textBounds.right, textBounds.bottom);
		}
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ExpandableTextView textView = (ExpandableTextView) getChildAt(0);
		// The text is measured first because isTextTruncated and getEllipsisPosition need its
		// layout.
		textView.measure(widthMeasureSpec, heightMeasureSpec);
		boolean isTextTruncated = textView.isTextTruncated();
		TextView buttonView = (TextView) getChildAt(1);
		int measuredHeight = textView.getMeasuredHeight();
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		// The button is shown when the text is expanded, so it can collapse, or when the text is
		// cut off.
		if (textView.isExpanded() || isTextTruncated) {
			buttonView.setVisibility(View.VISIBLE);
			int buttonWidthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST);
			// A height spec of 0 means UNSPECIFIED, so the button takes its natural height.
			buttonView.measure(buttonWidthSpec, 0);
			int width = buttonView.getMeasuredWidth();
			float[] pos = textView.getEllipsisPosition(width);
			textBounds = new Rect((int) pos[0], (int) pos[1], (int) pos[0] + width, (int) pos[1] + buttonView.getMeasuredHeight());
			// Example: text 60 px tall and a button placed at top 60 with height 20 give a height
			// of 80.
			measuredHeight = Math.max(measuredHeight, textBounds.bottom);
		} else {
			// textBounds keeps its old value here, but onLayout skips the button when it is not
			// VISIBLE.
			buttonView.setVisibility(View.INVISIBLE);
		}

		measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}
}
