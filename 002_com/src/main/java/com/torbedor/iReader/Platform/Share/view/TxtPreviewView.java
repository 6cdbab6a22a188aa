/*
 * Builds, in code, a share card for one of four share kinds (excerpt, book review, chapter review,
 * idea) and fills it from a Bundle. The constructor's type string decides which optional views
 * buildViews adds. The layout runs top to bottom: a header with the cover and a blurred
 * background, then an optional chapter, rating or quoted-original row, then the content between
 * two quote marks, then the author row, a divider, and a footer with the logo, description and QR
 * code. bindData must receive the same type; its bind method reads the Bundle keys, starts the
 * asynchronous cover load, formats the content and draws the QR code. onMeasure builds a rounded
 * path that dispatchDraw uses to paint a white rounded card and clip the children.
 */
package com.torbedor.iReader.Platform.Share.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dj.qinxian.R;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.batch.ui.view.CoverView;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.ThreadPoolManager;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.QRcodeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.iReader.ui.view.RatingBar2;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.widget.FastBlur;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 截图分享的4个布局
 * 摘抄、书评、章评、想法
 */
public class TxtPreviewView extends ConstraintLayout {
    /**
     * Tag for the log lines in the cover-loading callbacks, which are written only when PluginRely
     * reports a debuggable build.
     */
    private static final String TAG = "TxtPreviewView";

    /**
     * Header image behind the cover and title; it stays grey until a blurred copy of the loaded
     * cover replaces it.
     */
    private ImageView backgroundView;
    // 封面
    private MultiShapeView bookCoverView;
    // 书名
    private TextView bookNameView;
    // 作者
    private TextView ideaOriginalView;
    // 章名（摘抄，章评才展示）
    private TextView chapterNameView;
    //评分（书评展示）
    private RatingBar2 ratingBar;
    // 想法原文（想法才展示）
    private TextView ideaSummaryView;
    // 内容
    private TextView contentView;
    // 头像（书评，章评，想法展示）
    private MultiShapeView avatarView;
    // 昵称（书评，章评，想法展示）
    private TextView nickView;
    //二维码
    private ImageView qrCodeView;
    // 日期
    private TextView dateView;

    //view视图边界
    private final RectF bounds = new RectF();
    //和view剪切形状一致的剪切路径
    private final Path clipPath = new Path();

    /**
     * The type is fixed for the view's lifetime. "book_txt" and "comment_chapter" add the chapter
     * name, "comment_book" adds the rating, and "comment_idea" adds the quoted original. The three
     * comment types also add an avatar and a nick.
     */
    public TxtPreviewView(@NonNull Context context, String type) {
        super(context);
        buildViews(context, type);
    }


    // 想法
    private void bindIdeaBundle(Bundle data) {
        //绑定数据
        String cover = data.getString("bookCover");
        String bookName = data.getString("bookName");
        String ideaOriginal = data.getString("ideaOriginal");
        String ideaContent = data.getString("txt");
        String nick = data.getString("txtAuthorNick");
        String avatar = data.getString("txtAuthorAvatar");
        // The "bookAuthor" value is read into shareTime and shown on the line under the book name.
        String shareTime = data.getString("bookAuthor");
        // getLong falls back to the current time only when "time" is absent, so the card then
        // shows today's date.
        long dateValue = data.getLong("time", System.currentTimeMillis());
        // The two-argument getString returns the share download URL when "qrcode" is missing or
        // null, so createQrBitmap, which calls hashCode on it, gets a non-null string from this
        // path.
        String qRCodePath = data.getString("qrcode", URL.getShareAPkUrl());
        // The cover loads asynchronously: binding continues without waiting, and the cover and
        // blurred header appear when the callback fires.
        loadCover(cover);
        // TextUtils.isEmpty treats null and "" alike, so a missing name shows the fixed notice and
        // hides the line under it.
        if (TextUtils.isEmpty(bookName)) {
            bookNameView.setText("很抱歉，书籍已下架");
            ideaOriginalView.setVisibility(View.GONE);
        } else {
            bookNameView.setText(bookName);
            ideaOriginalView.setText(shareTime);
        }

        // This runs after both branches, so the line holds shareTime even when it was hidden
        // above.
        ideaOriginalView.setText(shareTime);
        // ideaSummaryView exists only for "comment_idea"; it shows at most two lines and
        // ellipsizes the rest.
        ideaSummaryView.setText(ideaOriginal);

        // With prefix false the first paragraph keeps its start and only later paragraphs get the
        // tab indent.
        contentView.setText(buildContentText(false, ideaContent));
        // avatarView is created only for the three comment types.
        Util.setCover(avatarView, avatar);
        nickView.setText(nick);
        dateView.setText("发布于");
        // Appending keeps the label and the date in one TextView; the date is year-month-day in
        // the device's default time zone.
        dateView.append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(dateValue)));
        // The QR bitmap is produced within this call on the calling thread, unlike the cover.
        qrCodeView.setImageBitmap(createQrBitmap(qRCodePath));
    }

    // 章评
    private void bindChapterBundle(Bundle data) {
        //绑定数据
        String cover = data.getString("bookCover");
        String bookName = data.getString("bookName");
        String chapName = data.getString("chapName");
        String comment = data.getString("txt");
        String nick = data.getString("txtAuthorNick");
        String avatar = data.getString("txtAuthorAvatar");
        String shareTime = data.getString("bookAuthor");
        long dateValue = data.getLong("time", System.currentTimeMillis());
        String qRCodePath = data.getString("qrcode", URL.getShareAPkUrl());

        loadCover(cover);
        if (TextUtils.isEmpty(bookName)) {
            bookNameView.setText("很抱歉，书籍已下架");
            ideaOriginalView.setVisibility(View.GONE);
        } else {
            bookNameView.setText(bookName);
            ideaOriginalView.setText(shareTime);
        }

        ideaOriginalView.setText(shareTime);
        // chapterNameView exists only for "book_txt" and "comment_chapter". Binding a chapter
        // bundle into a card built for another type throws NullPointerException here.
        chapterNameView.setText(chapName);
        contentView.setText(buildContentText(false, comment));
        Util.setCover(avatarView, avatar);
        nickView.setText(nick);
        dateView.setText("发布于");
        dateView.append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(dateValue)));
        qrCodeView.setImageBitmap(createQrBitmap(qRCodePath));
    }

    // 书评
    private void bindBookCommentBundle(Bundle data) {
        //绑定数据
        String cover = data.getString("bookCover");
        String bookName = data.getString("bookName");
        String bookAuthor = data.getString("bookAuthor");
        // A missing "rating" key shows five.
        int rating = data.getInt("rating", 5);
        String comment = data.getString("txt");
        String nick = data.getString("txtAuthorNick");
        String avatar = data.getString("txtAuthorAvatar");
        long dateValue = data.getLong("time", System.currentTimeMillis());
        String qRCodePath = data.getString("qrcode", URL.getShareAPkUrl());

        loadCover(cover);
        if (TextUtils.isEmpty(bookName)) {
            bookNameView.setText("很抱歉，书籍已下架");
            ideaOriginalView.setVisibility(View.GONE);
        } else {
            bookNameView.setText(bookName);
            // Here the author line is set only in the else branch, so it stays hidden and empty
            // when the name is missing.
            ideaOriginalView.setText(bookAuthor);
        }

        contentView.setText(buildContentText(false, comment));
        // ratingBar exists only when the card was built with "comment_book".
        ratingBar.setRating(rating);
        Util.setCover(avatarView, avatar);
        nickView.setText(nick);
        dateView.setText("发布于");
        dateView.append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(dateValue)));
        qrCodeView.setImageBitmap(createQrBitmap(qRCodePath));
    }

    // 摘抄
    private void bindExcerptBundle(Bundle data) {
        //绑定数据
        String cover = data.getString("bookCover");
        String bookName = data.getString("bookName");
        String bookAuthor = data.getString("bookAuthor");
        String chapName = data.getString("chapName");
        String excerpt = data.getString("txt");
        long dateValue = data.getLong("time", System.currentTimeMillis());
        String qRCodePath = data.getString("qrcode", URL.getShareAPkUrl());

        loadCover(cover);
        if (TextUtils.isEmpty(bookName)) {
            bookNameView.setText("很抱歉，书籍已下架");
            ideaOriginalView.setVisibility(View.GONE);
        } else {
            bookNameView.setText(bookName);
            // Excerpts have no avatar or nick; the date row stands alone under the content.
            ideaOriginalView.setText(bookAuthor);
        }

        ideaOriginalView.setText(bookAuthor);
        // Prefix true indents the first paragraph too: "a\n\nb" becomes "\t\t\t\ta\n\t\t\t\tb".
        contentView.setText(buildContentText(true, excerpt));
        chapterNameView.setText(chapName);
        // Excerpts use their own label with a leading dash instead of the publish label.
        dateView.setText("- 摘录于");
        dateView.append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(dateValue)));
        qrCodeView.setImageBitmap(createQrBitmap(qRCodePath));
    }


    //按分享类型创建各个视图
    private void buildViews(Context context, String type) {
        //线宽:0.67dp
        final int lineWidth = Util.dipToPixel2(0.67f);
        Util.dipToPixel2(1);
        // Pixel sizes are converted once and reused by the constraint params below, so margins and
        // sizes across the card share one scale.
        final int dp2 = Util.dipToPixel2(2);
        final int dp4 = Util.dipToPixel2(4);
        final int dp6 = Util.dipToPixel2(6);
        final int dp7 = Util.dipToPixel2(7);
        final int dp8 = Util.dipToPixel2(8);
        final int dp10 = Util.dipToPixel2(10);
        final int dp12 = Util.dipToPixel2(12);
        final int dp14 = Util.dipToPixel2(14);
        final int dp16 = Util.dipToPixel2(16);
        final int dp18 = Util.dipToPixel2(18);
        final int dp20 = Util.dipToPixel2(20);
        final int dp30 = Util.dipToPixel2(30);
        final int dp48 = Util.dipToPixel2(48);
        final int dp50 = Util.dipToPixel2(50);
        final int dp66 = Util.dipToPixel2(66.67f);
        final int dp98 = Util.dipToPixel2(98.67f);
        //创建顶部背景图: 背景模糊
        ImageView image = new ImageView(context);
        LayoutParams params;
        image.setId(R.id.custom_bg_image);
        // Grey fill shown while the cover loads or if it never loads.
        image.setBackgroundColor(0xffd8d8d8);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Full-width header at a fixed 98.67dp height; the cover, name and author are all
        // constrained inside it.
        params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp98);
        params.startToStart = LayoutParams.PARENT_ID;
        params.topToTop = LayoutParams.PARENT_ID;
        params.endToEnd = LayoutParams.PARENT_ID;
        addView(image, params);
        backgroundView = image;

        //封面图
        MultiShapeView iconView = new MultiShapeView(context);
        iconView.setId(R.id.book_cover_iv);
        iconView.setCornerRadius(dp4);
        iconView.setDefaultDrawable(VolleyLoader.getInstance().get(context, R.drawable.cover_default_shelf));
        params = new LayoutParams(dp50, dp66);
        params.startToStart = R.id.custom_bg_image;
        params.topToTop = R.id.custom_bg_image;
        // Tying both the top and bottom to the header centres the 66.67dp-tall cover vertically in
        // the 98.67dp header.
        params.bottomToBottom = R.id.custom_bg_image;
        params.leftMargin = dp16;
        addView(iconView, params);
        bookCoverView = iconView;

        //书名
        {
            TextView v = new TextView(context);
            v.setId(R.id.book_name_tv);
            v.setMaxLines(1);
            v.setEllipsize(TextUtils.TruncateAt.END);
            v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            v.setTextColor(0xffffffff);
            v.setIncludeFontPadding(false);
            v.getPaint().setFakeBoldText(true);
            // A width of 0 with start and end constraints fills the space between the cover and
            // the header end, minus margins, so long names ellipsize on one line.
            params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            params.startToEnd = R.id.book_cover_iv;
            params.topToTop = R.id.custom_bg_image;
            params.endToEnd = R.id.custom_bg_image;
            // Constraints resolve by resource ID at layout time, so the name can point at the
            // author view before that view is added.
            params.bottomToTop = R.id.book_author_tv;
            params.leftMargin = dp14;
            params.rightMargin = dp20;
            // Chain style is read from the chain's head, the name view; packed keeps the name and
            // author together as a pair centred vertically in the header.
            params.verticalChainStyle = LayoutParams.CHAIN_PACKED;
            addView(v, params);
            bookNameView = v;
        }
        //作者
        {
            TextView v = new TextView(context);
            v.setId(R.id.book_author_tv);
            v.setMaxLines(1);
            v.setEllipsize(TextUtils.TruncateAt.END);
            v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            // Alpha 0x99 makes the author line about 60% opaque white.
            v.setTextColor(0x99ffffff);
            v.setIncludeFontPadding(false);
            v.getPaint().setFakeBoldText(true);
            params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            params.startToStart = R.id.book_name_tv;
            params.topToBottom = R.id.book_name_tv;
            params.endToEnd = R.id.book_name_tv;
            params.bottomToBottom = R.id.custom_bg_image;
            params.topMargin = dp7;
            addView(v, params);
            ideaOriginalView = v;
        }
        //“上” 图形
        {
            ImageView v = new ImageView(context);
            v.setId(R.id.id_content_prefix);
            v.setImageResource(R.drawable.ic_content_prefix);
            // Padding, not margin, spaces the opening quote mark; its bottom padding sets the gap
            // above whatever row follows.
            v.setPadding(dp16, dp16, dp16, dp14);
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.startToStart = LayoutParams.PARENT_ID;
            params.topToBottom = R.id.custom_bg_image;
            addView(v, params);
        }
        //章节名：摘抄/章评
        if ("book_txt".equals(type) || "comment_chapter".equals(type)) {
            TextView v = new TextView(context);
            v.setId(R.id.chapter_name);
            v.setMaxLines(1);
            v.setEllipsize(TextUtils.TruncateAt.END);
            v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
            v.setTextColor(0xff999999);
            v.setIncludeFontPadding(false);
            params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            params.startToStart = LayoutParams.PARENT_ID;
            params.topToBottom = R.id.id_content_prefix;
            params.endToEnd = LayoutParams.PARENT_ID;
            params.bottomToTop = R.id.content_view;
            params.leftMargin = dp16;
            params.rightMargin = dp16;
            params.bottomMargin = dp10;
            addView(v, params);
            chapterNameView = v;
        }
        //评分：书评
        if ("comment_book".equals(type)) {
            RatingBar2 v = new RatingBar2(context);
            v.setId(R.id.id_rating);
            v.setStarSize(dp14);
            v.setStarSpacing(dp8);
            // Not editable, so the stars only display the bound rating.
            v.setEditable(false);
            params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            params.startToStart = LayoutParams.PARENT_ID;
            params.topToBottom = R.id.id_content_prefix;
            params.bottomToTop = R.id.content_view;
            params.leftMargin = dp16;
            params.rightMargin = dp16;
            params.bottomMargin = dp12;
            addView(v, params);
            ratingBar = v;
        }
        // 原文：想法
        if ("comment_idea".equals(type)) {
            TextView v = new TextView(context);
            v.setId(R.id.id_idea_summary);
            v.setMaxLines(2);
            v.setEllipsize(TextUtils.TruncateAt.END);
            v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
            v.setTextColor(0xff999999);
            v.setLineSpacing(0f, 1.2f);
            v.setIncludeFontPadding(false);
            v.setPadding(dp10, dp8, dp10, dp8);
            // Light grey rounded fill sets the quoted original apart from the user's own text.
            v.setBackgroundDrawable(Util.getShapeRoundBg(0, 0, dp4, 0xfff8f8f8));
            params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            params.startToStart = LayoutParams.PARENT_ID;
            params.topToBottom = R.id.id_content_prefix;
            params.endToEnd = LayoutParams.PARENT_ID;
            params.bottomToTop = R.id.content_view;
            params.leftMargin = dp16;
            params.rightMargin = dp16;
            params.bottomMargin = dp10;
            addView(v, params);
            ideaSummaryView = v;
        }

        //正文内容
        {
            TextView v = new TextView(context);
            v.setId(R.id.content_view);
            // The content is at least three lines tall, so short texts still leave room between
            // the quote marks.
            v.setMinLines(3);
            v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            v.setTextColor(0xff333333);
            v.setLineSpacing(0, 1.2f);
            v.setIncludeFontPadding(false);
            params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            params.startToStart = LayoutParams.PARENT_ID;
            // The type checks above create at most one of these three rows, so content chains
            // under whichever exists; for an unrecognised type it sits directly under the opening
            // quote mark.
            if (chapterNameView != null) {
                params.topToBottom = R.id.chapter_name;
            } else if (ratingBar != null) {
                params.topToBottom = R.id.id_rating;
            } else if (ideaSummaryView != null) {
                params.topToBottom = R.id.id_idea_summary;
            } else {
                params.topToBottom = R.id.id_content_prefix;
            }
            params.endToEnd = LayoutParams.PARENT_ID;
            params.bottomToTop = R.id.id_content_suffix;
            params.leftMargin = dp16;
            params.rightMargin = dp16;
            addView(v, params);
            contentView = v;
        }

        //“下” 图形
        {
            ImageView v = new ImageView(context);
            v.setId(R.id.id_content_suffix);
            v.setImageResource(R.drawable.ic_content_prefix);
            // The same drawable rotated 180° and pinned to the end mirrors the opening mark in the
            // opposite corner.
            v.setRotation(180f);
            v.setPadding(dp16, dp16, dp16, dp14);
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.topToBottom = R.id.content_view;
            params.endToEnd = LayoutParams.PARENT_ID;
            addView(v, params);
        }

        //头像：书评 章评 想法展示头像
        if ("comment_book".equals(type) || "comment_chapter".equals(type) || "comment_idea".equals(type)) {
            MultiShapeView v = new MultiShapeView(context);
            v.setId(R.id.id_replenish_avatar);
            v.setCornerRadius(dp4);
            v.setDefaultDrawable(VolleyLoader.getInstance().get(context, R.drawable.icon_user_head_default));
            // A 30dp square avatar pinned right, placed between the closing quote mark and the
            // divider.
            params = new LayoutParams(dp30, dp30);
            params.topToBottom = R.id.id_content_suffix;
            params.endToEnd = LayoutParams.PARENT_ID;
            params.bottomToTop = R.id.divider;
            params.rightMargin = dp16;
            addView(v, params);
            avatarView = v;
        }

        //昵称：书评 章评 想法展示昵称
        if ("comment_book".equals(type) || "comment_chapter".equals(type) || "comment_idea".equals(type)) {
            TextView v = new TextView(context);
            v.setId(R.id.id_replenish_nick);
            v.setMaxLines(1);
            v.setEllipsize(TextUtils.TruncateAt.END);
            v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            v.setTextColor(0xff333333);
            v.setIncludeFontPadding(false);
            v.setGravity(Gravity.END);
            params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            params.startToStart = LayoutParams.PARENT_ID;
            params.topToTop = R.id.id_replenish_avatar;
            params.endToStart = R.id.id_replenish_avatar;
            params.bottomToTop = R.id.id_replenish_date;
            params.leftMargin = dp16;
            params.rightMargin = dp8;
            // The nick and the date form a packed chain from the avatar's top to its bottom, so
            // the two text lines are centred beside the 30dp avatar.
            params.verticalChainStyle = LayoutParams.CHAIN_PACKED;
            addView(v, params);
            nickView = v;
        }

        //右下角的 发布日期
        {
            TextView v = new TextView(context);
            v.setId(R.id.id_replenish_date);
            v.setEllipsize(TextUtils.TruncateAt.END);
            v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            v.setTextColor(0xff999999);
            v.setIncludeFontPadding(false);
            v.setGravity(Gravity.END);
            params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            params.startToStart = LayoutParams.PARENT_ID;
            // Without an avatar (the excerpt card) the date takes the whole row between the
            // closing mark and the divider, right-aligned.
            if (avatarView == null) {
                params.topToBottom = R.id.id_content_suffix;
                params.endToEnd = LayoutParams.PARENT_ID;
                params.bottomToTop = R.id.divider;
                params.leftMargin = dp16;
                params.rightMargin = dp16;
            } else {
                params.startToEnd = R.id.id_replenish_nick;
                params.topToBottom = R.id.id_replenish_nick;
                params.endToEnd = R.id.id_replenish_nick;
                params.bottomToBottom = R.id.id_replenish_avatar;
                // With an avatar the date hangs 2dp under the nick and closes the chain at the
                // avatar's bottom.
                params.topMargin = dp2;
            }
            addView(v, params);
            dateView = v;
        }
        //分割线
        {
            DividerView v = new DividerView(context);
            v.setId(R.id.divider);
            v.setColor(0xff999999);
            v.setThickness(lineWidth);
            v.setStartPadding(dp2);
            v.setEndPadding(dp2);
            // The height equals the line thickness, so the view is exactly one rule tall.
            params = new LayoutParams(0, lineWidth);
            params.startToStart = LayoutParams.PARENT_ID;
            // The divider follows the lowest element of the author row: the avatar when present,
            // otherwise the date.
            params.topToBottom = avatarView != null ? R.id.id_replenish_avatar : R.id.id_replenish_date;
            params.endToEnd = LayoutParams.PARENT_ID;
            params.bottomToTop = R.id.id_iv_qr_code;
            params.leftMargin = dp16;
            params.topMargin = dp16;
            params.rightMargin = dp16;
            addView(v, params);
        }
        //二维码
        {
            ImageView v = new ImageView(context);
            v.setId(R.id.id_iv_qr_code);
            // 48dp, the same size createQrBitmap generates.
            params = new LayoutParams(dp48, dp48);
            params.topToBottom = R.id.divider;
            params.endToEnd = LayoutParams.PARENT_ID;
            params.bottomToBottom = LayoutParams.PARENT_ID;
            // The QR code is the last row and is tied to the parent bottom, so its 16dp bottom
            // margin is the card's bottom spacing.
            params.setMargins(0, dp16, dp16, dp16);
            addView(v, params);
            qrCodeView = v;
        }
        //应用logo
        {
            ImageView v = new ImageView(context);
            v.setId(R.id.id_share_logo);
            v.setImageResource(R.mipmap.icon);
            params = new LayoutParams(dp18, dp18);
            params.startToStart = LayoutParams.PARENT_ID;
            params.topToTop = R.id.id_iv_qr_code;
            params.bottomToTop = R.id.id_share_desc;
            params.leftMargin = dp16;
            // The logo and description form a packed chain from the QR code's top to its bottom,
            // so the two lines sit level with the code.
            params.verticalChainStyle = LayoutParams.CHAIN_PACKED;
            addView(v, params);
        }// 应用名称
        {
            // The app name has no ID; nothing else constrains to it, and it only follows the
            // logo's vertical centre.
            TextView v = new TextView(context);
            v.setEllipsize(TextUtils.TruncateAt.END);
            v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            v.setTextColor(0xff333333);
            v.setIncludeFontPadding(false);
            v.getPaint().setFakeBoldText(true);
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.startToEnd = R.id.id_share_logo;
            params.topToTop = R.id.id_share_logo;
            params.bottomToBottom = R.id.id_share_logo;
            params.leftMargin = dp6;
            addView(v, params);
            v.setText(R.string.app_name);
        }
        //分享描述
        {
            TextView v = new TextView(context);
            v.setId(R.id.id_share_desc);
            v.setEllipsize(TextUtils.TruncateAt.END);
            v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
            v.setTextColor(0xff333333);
            v.setIncludeFontPadding(false);
            v.getPaint().setFakeBoldText(true);
            params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            params.startToStart = R.id.id_share_logo;
            params.topToBottom = R.id.id_share_logo;
            // The description ends 16dp before the QR code, so long text ellipsizes instead of
            // overlapping it.
            params.endToStart = R.id.id_iv_qr_code;
            params.bottomToBottom = R.id.id_iv_qr_code;
            params.rightMargin = dp16;
            params.topMargin = dp4;
            addView(v, params);
            v.setText(getResources().getString(R.string.share_summary));
        }
    }

    /**
     * Loads the cover by URL through PluginRely with RGB_565 decoding. A usable bitmap feeds both
     * the cover and the blurred header; failures are only logged.
     */
    private void loadCover(String url) {
        PluginRely.loadImage(url, new ZyImageLoaderListener() {
            @Override
            public void onError(Exception exp, String url, Drawable drawable) {
                if (PluginRely.isDebuggable()) {
                    LOG.I(TAG, "截图分享加载图片失败:" + url + ",exception: " + (exp != null ? exp.getMessage() : ""));
                }
            }

            @Override
            public void onResponse(Bitmap bitmap, String url, boolean isFromDisk) {
                // A recycled bitmap cannot be drawn, so it is skipped and the default cover and
                // grey header remain.
                if (!BM.isRecycle(bitmap)) {
                    if (PluginRely.isDebuggable()) {
                        LOG.I(TAG, "截图分享加载图片成功，显示到控件上");
                    }
                    bookCoverView.setBitmap(bitmap);
                    // The same bitmap is blurred for the header, so the header always matches the
                    // cover shown.
                    showBlurredBackground(bitmap);
                } else {
                    if (PluginRely.isDebuggable()) {
                        LOG.I(TAG, "截图分享加载图片成功，但是已经被回收");
                    }
                }
            }
        }, 0, 0, Bitmap.Config.RGB_565);
    }


    /**
     * Normalises paragraph breaks, caps the length and converts the result with
     * ZyEditorHelper.fromHtml. A null text becomes an empty result.
     */
    public static Spanned buildContentText(boolean prefix, String text) {
        if (text != null) {
            // Every run of one or more newlines becomes one newline plus four tabs. With prefix
            // true a newline is prepended so the first paragraph is also indented, and
            // substring(1) then drops that extra character.
            text = Pattern.compile("((\n)+)")
                    .matcher("" + (prefix ? "\n" : "") + text)
                    .replaceAll("\n\t\t\t\t")
                    .substring(prefix ? 1 : 0);
        } else {
            text = "";
        }
        // The cap counts characters after the tabs are inserted. For example, a 1500-character
        // result becomes its first 1000 characters plus "…", 1001 in all.
        if (text.length() > 1000) {
            text = text.substring(0, 1000) + "…";
        }
        return ZyEditorHelper.fromHtml(text);
    }

    /**
     * The blur runs on the shared thread pool to keep it off the UI thread, and only the finished
     * bitmap is posted back, because Android views must be updated on the UI thread.
     */
    private void showBlurredBackground(final Bitmap source) {
        ThreadPoolManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap result = FastBlur.blur(source, 30, 40, 5);
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        backgroundView.setImageBitmap(result);
                    }
                });
            }
        });
    }

    /**
     * Builds a 48dp square QR code for the string at error-correction level L, the lowest QR
     * level.
     */
    private Bitmap createQrBitmap(String qrCodeStr) {
        int size = Util.dipToPixel2(48);
        // The cache path combines the cache directory, the string's hashCode and "_dr", so the
        // same string always gives the same file name.
        return QRcodeUtil.generateQRImage(qrCodeStr, size, size,
                getContext().getResources().getColor(R.color.white),
                getContext().getResources().getColor(R.color.item_h1_text_color),
                null, PATH.getCacheDir() + qrCodeStr.hashCode() + "_dr", ErrorCorrectionLevel.L);
    }

    /**
     * Clears the canvas, clips to the rounded path from onMeasure, fills white inside it, and then
     * draws the children. Everything, children included, is confined to the rounded card.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        // Clearing to transparent leaves the pixels outside the rounded corners see-through rather
        // than keeping what was drawn before.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.clipPath(clipPath);
        canvas.drawColor(0xffffffff);
        // The children are drawn after the clip is set, so the header image is also cut to the
        // 12dp corners.
        super.dispatchDraw(canvas);
    }

    /**
     * The path is rebuilt on every measure so it tracks the current size. For example, a 1080×1800
     * measure gives a rounded rectangle from (0,0) to (1080,1800) with 12dp corners.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, Util.dipToPixel2(12), Util.dipToPixel2(12), Path.Direction.CW);
    }

    /**
     * book_txt: "摘抄"
     * comment_book: "书评"
     * comment_chapter: "章评"
     * comment_idea: "想法"
     */
    public void bindData(@NonNull String ideaType, Bundle data) {
        // Unmatched types fall through with no default and leave the card unbound. The type should
        // equal the constructor's, or a bind method may hit a view that was never created.
        switch (ideaType) {
            case "book_txt" -> bindExcerptBundle(data);
            case "comment_book" -> bindBookCommentBundle(data);
            case "comment_chapter" -> bindChapterBundle(data);
            case "comment_idea" -> bindIdeaBundle(data);
        }
    }
}
