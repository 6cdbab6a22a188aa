/*
 * Builds a prompt card in code: a row with a book cover and a message, a thin divider, then a row
 * of two equal buttons that report to a PromptActionListener. buildLayout creates every child once
 * from the constructor. setBookTitle, setInterestText and setCoverUrl fill in the content
 * afterwards, and whichever of the two text setters runs last wins. Colours, backgrounds and the
 * cover's alpha follow PluginRely.getEnableNight() as read at construction.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.AnimImageView;

public class ReadPromptView extends LinearLayout {
    private AnimImageView coverImage;
    private TextView messageText;
    private LinearLayout buttonRow;
    private LinearLayout contentRow;
    private PromptActionListener actionListener;

    /**
     * Each callback comes from one of the two buttons; with no listener set, a click only reaches
     * the tracking call.
     */
    public interface PromptActionListener {
        void onCancel();

        void onEnsure();
    }

    /**
     * showImage only picks the confirm button's label; the cover image is added either way.
     */
    public ReadPromptView(Context context, boolean showImage){
        super(context);
        buildLayout(context,showImage);
    }

    private void buildLayout(Context context,boolean showImage){
        int dividerHeight = Util.dipToPixel(context, 0.67f);
        int rightBottomRadiusSpace = Util.dipToPixel(context,3.13f);
        int contentPadding = Util.dipToPixel(getResources(), 12);
        int parentPadding = Util.dipToPixel( getResources(), 20);
        int buttonLayoutPadding = Util.dipToPixel( getResources(), 22);
        int parentLayoutPadding = Util.dipToPixel( getResources(), 23);
        int rowHeightSpace = Util.dipToPixel( getResources(), 44);
        int coverImageSpace = Util.dipToPixel( getResources(), 56);
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // PluginRely.getEnableNight() chooses the dark or light variant here, and again below for
        // the cover alpha, divider colour and confirm background.
        setBackgroundResource(PluginRely.getEnableNight() ? R.drawable.bg_dialog_layout_corners_black : R.drawable.bg_dialog_layout_corners_white);
        contentRow = new LinearLayout(context);
        contentRow.setOrientation(HORIZONTAL);
        contentRow.setPadding(parentPadding, parentLayoutPadding, parentPadding, buttonLayoutPadding);
        contentRow.setGravity(Gravity.CENTER_VERTICAL);
        addView(contentRow, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        coverImage = new AnimImageView(context);
        coverImage.setAspectRatio(1.32f);
        coverImage.setShowShadow(false);
        float coverRadius = rightBottomRadiusSpace;
        coverImage.setCornerRadius(coverRadius);
        coverImage.setCorner(coverRadius,0);
        coverImage.setAlpha(PluginRely.getEnableNight() ? 0.2f : 1.0f);
        LayoutParams coverLp = new LayoutParams(coverImageSpace, LayoutParams.WRAP_CONTENT);
        contentRow.addView(coverImage, coverLp);
        messageText = new TextView(context);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        messageText.setTextColor(0xFF333333);
        messageText.setLineSpacing(0, 1.2f);
        LayoutParams messageLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        messageLp.leftMargin = contentPadding;
        contentRow.addView(messageText, messageLp);
        View divider = new View(context);
        divider.setBackgroundColor(PluginRely.getEnableNight() ? 0x08FFFFFF : 0xFFF2F2F2);
        // The divider spans the full width between the content row and the button row,
        // dividerHeight pixels tall.
        addView(divider, ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);

        buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(HORIZONTAL);
        addView(buttonRow, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        TextView laterButton = new TextView(context);
        laterButton.setText("以后再说");
        laterButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        laterButton.setTextColor(0xFF333333);
        laterButton.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 on both buttons splits the row into two equal halves, each
        // rowHeightSpace tall.
        LayoutParams laterLp = new LayoutParams(0, rowHeightSpace);
        laterLp.weight = 1;
        buttonRow.addView(laterButton, laterLp);
        laterButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The listener is read at click time, so setActionListener may be called after the
                // layout is built.
                if (actionListener != null) {
                    actionListener.onCancel();
                }
                // The click is reported to SensorsDataAutoTrackHelper after the callback, whether
                // or not a listener is set.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        TextView confirmButton = new TextView(context);
        // The label reads "Read now" when showImage is true and "Watch now" otherwise.
        confirmButton.setText(showImage?"立即阅读":"立即观看");
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        confirmButton.setTextColor(ContextCompat.getColor(context, R.color.color_text_primary));
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setBackgroundResource(PluginRely.getEnableNight() ? R.drawable.right_bottom_corner_bg_dark : R.drawable.shape_right_bottom_coner_bg);
        LayoutParams confirmLp = new LayoutParams(0, rowHeightSpace);
        confirmLp.weight = 1;
        buttonRow.addView(confirmButton, confirmLp);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onEnsure();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Builds a fixed prefix, the interest in bold, then a fixed suffix saying the book was added
     * to the shelf. Example: for interest 科幻 the prefix is 10 characters, so the bold span covers
     * indices 10 to 12. SPAN_EXCLUSIVE_EXCLUSIVE keeps the appended suffix from picking up the
     * bold.
     */
    public void setInterestText(String interest){
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append("通过智能分析发现你对");
        int start = text.length();
        text.append(interest);
        text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append("感兴趣，该书已经自动添加到书架");
        messageText.setText(text);
    }

    public void setActionListener(PromptActionListener listener) {
        actionListener = listener;
    }

    /**
     * Follows the same pattern as setInterestText, but the bold name sits inside 《》 and is
     * followed by a shorter suffix with no shelf notice.
     */
    public void setBookTitle(String bookName) {
        SpannableStringBuilder messageBuilder = new SpannableStringBuilder();
        messageBuilder.append("通过智能分析发现你对《");
        int start = messageBuilder.length();
        messageBuilder.append(bookName);
        messageBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, messageBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageBuilder.append("》感兴趣");
        messageText.setText(messageBuilder);
    }

    /**
     * Loading the cover into the image view is left to Util.setCover.
     */
    public void setCoverUrl(String bookCoverUrl) {
        Util.setCover(coverImage,bookCoverUrl);
    }
}
