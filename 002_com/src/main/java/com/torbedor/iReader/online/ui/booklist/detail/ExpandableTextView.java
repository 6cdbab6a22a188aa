/*
 * TextView that switches its maximum line count between collapsedLines and expandedLines, and
 * reports where an expand or collapse label should sit after its last visible line. The expanded
 * flag is recomputed in each setMaxLines call, so it follows whether currentMaxLines equals
 * expandedLines. setExpanded can override it until the next call. TextAbsoluteLayout reads
 * isExpanded, isTextTruncated and getEllipsisPosition while measuring to place its button child.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

/**
 * 可切换展开、收起行数的TextView
 */
public class ExpandableTextView extends TextView {

	/**
	 * These limits are static, so they are shared by every instance, and changing them affects all
	 * later toggles.
	 */
	public static int collapsedLines = 3;
	public static int expandedLines = 20;
	private Paint tertiaryPaint;
	private Paint accentPaint;
	private int smallPadding;
	private int textSize;
	private String deployText;
	private String upText;
	private boolean expandable = true;
	private int currentMaxLines = collapsedLines;
	private boolean expanded = false;

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		smallPadding = Util.dipToPixel2(context, 5);
		textSize = Util.dipToPixel2(context, 13);
		// This goes through the overridden setMaxLines, so expanded starts false for the 3-line
		// default.
		setMaxLines(currentMaxLines);

		tertiaryPaint = new Paint();
		tertiaryPaint.setAntiAlias(true);
		tertiaryPaint.setTextSize(textSize);
		tertiaryPaint.setColor(APP.getResources().getColor(R.color.color_common_text_tertiary));

		accentPaint = new Paint();
		accentPaint.setAntiAlias(true);
		accentPaint.setTextSize(textSize);
		accentPaint.setColor(APP.getResources().getColor(R.color.color_common_text_accent));

		deployText = APP.getString(R.string.booklist_detail_deploy);
		upText = APP.getString(R.string.booklist_detail_up);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * toggle　缩小　e.g. 20行　→ 3行 <br/>
	 * toggle　放大　e.g. 3行 → 20行
	 */
	public void toggleExpanded() {
		// Any value other than collapsedLines, including a custom one from setCurrentMaxLines,
		// collapses back to collapsedLines.
		if (currentMaxLines == collapsedLines) {
			currentMaxLines = expandedLines;
			setMaxLines(currentMaxLines);
		} else {
			currentMaxLines = collapsedLines;
			setMaxLines(currentMaxLines);
		}
	}

	public void setExpanded(boolean exception) {
		// This sets only the flag; the line count is untouched, and the next setMaxLines
		// recomputes the flag.
		expanded = exception;
	}

	/**
	 * 设置当前展示的最大行数 e.g. 20, 3
	 */
	public void setCurrentMaxLines(int currentMaxLines) {
		this.currentMaxLines = currentMaxLines;
		setMaxLines(currentMaxLines);
	}

	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}

	public boolean isExpandable() {
		return expandable;
	}

	/**
	 * 是否处于展开状态
	 */
	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * 获取 “展开”按钮的位置
	 *
	 * @param width “展开”按钮的width
	 */
	public float[] getEllipsisPosition(int width) {
		int lineCount = getLineCount();
		// When collapsed, the label follows the last shown line. Example: 5 laid-out lines become
		// 3, so line index 2 is used.
		if (!expanded && lineCount > collapsedLines) {
			lineCount = collapsedLines;
		}
		float[] pos = new float[2];
		Layout layout = getLayout();
		// Without a layout, before the first measure, the position stays at 0,0.
		if (layout != null) {
			float rightMostX = layout.getLineRight(lineCount - 1);
			float rightSpace = getMeasuredWidth() - rightMostX;
			// Example: width 300, last line ends at 220, label 60 wide. The 80 px of space is more
			// than 60, so the label sits on the same line, 1.5 dp higher.
			if (rightSpace > width) {
				// 后缀与文本在同行
				pos[0] = rightMostX;
				pos[1] = layout.getLineTop(lineCount - 1) - Util.dipToPixel3(getContext(), 1.5f);
			} else {
				// 后缀显示在新行
				pos[0] = 0;
				// The top of line lineCount is the bottom of the last shown line, so the label
				// starts a new row at x 0.
				pos[1] = layout.getLineTop(lineCount);
			}
		}
		return pos;
	}

	/**
	 * 正文是否超出了最大行数
	 *
	 * @return true 正文超出了最大行数，有"展开"按钮 <br/>
	 * false 正文没有超出最大行数，无"展开"按钮
	 */
	public boolean isTextTruncated() {
		int lineCount = getLineCount();
		// The layout must exist, so this is called after measure. Example: 3 lines ending at
		// offset 120 of 300 characters gives true.
		int maxLineEnd = getLayout().getLineEnd(lineCount - 1);
		String content = getText().toString();
		int textLength = content.length();
		return maxLineEnd < textLength;
	}

	@Override
	public void setMaxLines(int maxlines) {
		super.setMaxLines(maxlines);
		// expanded is derived from currentMaxLines, not from the maxlines argument.
		expanded = (currentMaxLines == expandedLines);
	}
}
