/*
 * Builds a collapsible description block in code: a CustomTextView for the text, a "更多" label
 * pinned to the text's bottom-end corner, and a fixed-width fade view just left of that label.
 * initView must add all three children before cloning them into a ConstraintSet, because the set
 * can only constrain views it already knows about. The label and fade view start GONE. They appear
 * when the text view's drawing callback fires or when setDescViewHeight is called. The setters
 * only restyle or update the existing children, and most of them return quietly if a child is
 * null.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.dj.qinxian.R;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.quitread.CustomTextView;

/**
 * 可以展开收起的TextView的封装
 * 通过自定义ConstraintLayout的方式，由描述文本 + 渐变遮罩 + 更多文本组成
 */
public class ReadDetailDescTextView extends ConstraintLayout {

    private CustomTextView descTextView;

    private TextView expandTextView;

    private View expandShader;

    /**
     * Fade width in pixels, from 30dp. The fade view keeps this width at all times; only its
     * height follows the label.
     */
    int shaderWidth = Util.dipToPixel2(30);

    public ReadDetailDescTextView(@NonNull Context context) {
        this(context, null);
    }

    public ReadDetailDescTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        //1.给根布局设置LayoutParams，宽度占满，高度自适应
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        //2.创建一个descTextView，并给它设置id，行间距，字体大小，字体颜色，并把这个View添加到根布局
        CustomTextView pageDetailDesc = new CustomTextView(context);
        pageDetailDesc.setId(R.id.id_page_detail_desc);
        pageDetailDesc.setLineSpacing(Util.dipToPixel2(2));
        pageDetailDesc.setTextSize(Util.dipToPixel2(14));
        pageDetailDesc.setTextColor(0xBF333333);
        // A width of 0 is match-constraint in ConstraintLayout. Because the start and end are tied
        // to the parent below, the text fills the whole width and grows in height with its
        // content.
        addView(pageDetailDesc, 0, LayoutParams.WRAP_CONTENT);
        this.descTextView = pageDetailDesc;

        //3.创建一个TextView，设置id，结尾省略，文本大小，文本颜色，文本，下划线，最大行数，内边距等属性
        TextView textView = new TextView(context);
        textView.setId(R.id.id_expand_view);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setIncludeFontPadding(false);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(0x80333333);
        textView.setText("更多");
        textView.getPaint().setUnderlineText(true);
        textView.setMaxLines(1);
        textView.setPadding(Util.dipToPixel2(12), 0, 0, 0);
        //设置它的高度等于设置的行高，+上行间距
        int height = (int) descTextView.getSingleLineHeight(false) + Util.dipToPixel2(2);
        addView(textView, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, height));
        textView.setVisibility(View.GONE);
        this.expandTextView = textView;

        //4.创建一个 View，设置id，把它添加到自定义的View中
        View shaderView = new View(context);
        shaderView.setId(R.id.id_expand_shader);
        shaderView.setVisibility(View.GONE);
        //宽度是shaderWidth, 高度是0
        addView(shaderView, new ViewGroup.LayoutParams(shaderWidth, 0));
        this.expandShader = shaderView;

        //5.创建ConstraintSet，并把它附着在自定义的ConstraintLayout中
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning reads the three children just added. applyTo at the end replaces their layout
        // params with these constraints, so the constraints must be set between clone and applyTo.
        constraintSet.clone(this);
        constraintSet.connect(R.id.id_page_detail_desc, ConstraintSet.START,
                ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(R.id.id_page_detail_desc, ConstraintSet.END, ConstraintSet.PARENT_ID,
                ConstraintSet.END);
        constraintSet.connect(R.id.id_page_detail_desc, ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                ConstraintSet.TOP);

        // Pins the label inside the text's bottom-end corner, so it overlays the tail of the last
        // visible line.
        constraintSet.connect(R.id.id_expand_view, ConstraintSet.END, R.id.id_page_detail_desc,
                ConstraintSet.END);
        constraintSet.connect(R.id.id_expand_view, ConstraintSet.BOTTOM, R.id.id_page_detail_desc,
                ConstraintSet.BOTTOM);

        constraintSet.connect(R.id.id_expand_shader, ConstraintSet.TOP, R.id.id_expand_view,
                ConstraintSet.TOP);
        constraintSet.connect(R.id.id_expand_shader, ConstraintSet.BOTTOM, R.id.id_expand_view,
                ConstraintSet.BOTTOM);
        // The fade's end meets the label's start, so the gradient covers the text running into the
        // label from the left.
        constraintSet.connect(R.id.id_expand_shader, ConstraintSet.END, R.id.id_expand_view,
                ConstraintSet.START);
        constraintSet.applyTo(this);
        //Listener的作用,在绘制的时候显示 expandShader 和 expandTextView
        descTextView.setDrawingListener(drawing -> Util.showViews(expandShader, expandTextView));
    }

    public int getDescMaxLines() {
        return descTextView == null ? 0 : descTextView.getMaxLines();
    }

    public void setDescMaxLine(int line) {
        descTextView.setMaxLine(line);
    }

    public void setDescText(CharSequence text) {
        if (descTextView == null) {
            return;
        }
        // Only the plain String reaches the text view, so any spans in a styled CharSequence are
        // not kept.
        descTextView.setText(text == null ? null : text.toString());
    }

    public void setNightMode(boolean nightMode) {
        if (nightMode) {
            descTextView.setTextColor(0xBF8D8D8D);
            expandTextView.setTextColor(0x808D8D8D);
        } else {
            descTextView.setTextColor(0xBF333333);
            expandTextView.setTextColor(0x80333333);
        }
    }

    public int getDescLineHeight() {
        // Rounds half up: a line height of 20.4 gives floor(20.9) = 20, and 20.5 gives floor(21.0)
        // = 21.
        return descTextView == null ? 0 : (int) Math.floor(descTextView.getSingleLineHeight(true) + 0.5);
    }

    public int getDescHeight() {
        // Collapsed height is max lines times the rounded line height, e.g. 3 lines × 21 = 63 px.
        // Line spacing is included only as far as getSingleLineHeight(true) includes it.
        return descTextView == null ? 0 : getDescMaxLines() * getDescLineHeight();
    }

    public void setExpandColors(int start, int end) {
        if (expandTextView == null || expandShader == null) {
            return;
        }
        // The gradient runs left-to-right from start to end. Because end is also the label's fill
        // colour, the text appears to fade into the label with no visible seam.
        GradientDrawable shaderDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{start, end});
        shaderDrawable.setShape(GradientDrawable.RECTANGLE);
        expandShader.setBackground(shaderDrawable);

        GradientDrawable textViewBg = new GradientDrawable();
        textViewBg.setShape(GradientDrawable.RECTANGLE);
        textViewBg.setColor(end);
        float radius = Util.dipToPixel2(2);
        // The radii pairs run top-left, top-right, bottom-right, bottom-left, so only the label's
        // right-hand corners are rounded by 2dp.
        textViewBg.setCornerRadii(new float[]{0, 0, radius, radius, radius, radius, 0, 0});
        expandTextView.setBackground(textViewBg);
    }

    public void setExpandText(CharSequence text) {
        if (expandTextView == null) {
            return;
        }
        expandTextView.setText(text);
    }

    /**
     * The fade view gets the same listener, so a tap on the faded text also counts as tapping the
     * label.
     */
    public void setExpandClickListener(OnClickListener listener) {
        if (expandTextView != null) {
            expandTextView.setOnClickListener(listener);
        }
        if (expandShader != null) {
            expandShader.setOnClickListener(listener);
        }
    }

    public void setDescViewHeight(int height) {
        if (this.descTextView == null || this.expandShader == null || this.expandTextView == null) {
            return;
        }
        //调用 自定义CustomTextView中的setTextViewHeight方法，截取自定义CustomTextView 大小的内容
        descTextView.setTextViewHeight(height);
        // Shows the label and fade right away, without waiting for the text view's drawing
        // callback.
        Util.showViews(expandShader, expandTextView);
    }

    public void setExpandTextColor(int color) {
        if (expandTextView == null) {
            return;
        }
        expandTextView.setTextColor(color);
    }

    public void setDescTextColor(int color) {
        if (descTextView == null) {
            return;
        }
        descTextView.setTextColor(color);
    }
}
