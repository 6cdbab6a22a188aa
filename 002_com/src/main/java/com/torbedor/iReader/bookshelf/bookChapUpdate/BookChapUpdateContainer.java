/*
 * Card view telling the user that a followed book has new chapters, with a cover, a title, a
 * chapter count, a close icon and a continue-reading button. bind fills the texts, starts the
 * cover download and logs a pop_window event when the view is on screen. Clicks on close or
 * continue go to the host's listener together with the bound BookChapUpdate and are logged as
 * click_window events. The cover's dominant colour, computed asynchronously, then retints the
 * background and the text. show restores the view only after hide removed it.
 */
package com.torbedor.iReader.bookshelf.bookChapUpdate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dj.qinxian.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.MultiShapeView;

import org.json.JSONObject;

/**
 * 书籍更新的Container View
 */
public class BookChapUpdateContainer extends ConstraintLayout implements View.OnClickListener {

    /**
     * Host callback: action is ACTION_CLOSE or ACTION_CONTINUE_READ, passed with the currently
     * bound update.
     */
    public interface BookChapUpdateListener {
        int ACTION_CLOSE = 1;
        int ACTION_CONTINUE_READ = 2;
        void onAction(int action, BookChapUpdate chapUpdate);
    }

    private MultiShapeView coverIv;
    private ImageView closeIv;
    private TextView bookNameTv;
    private TextView bookDesTv;
    private TextView readContinueTv;
    /**
     * Set only when hide() removes a visible view, so show() never reveals a card that was hidden
     * some other way.
     */
    private boolean hiddenByHost;
    private BookChapUpdateListener listener;
    private String bookName;
    private boolean pendingShow;
    private BookChapUpdate bookChapUpdate;
    /**
     * Most recent update whose cover was requested; the download and palette callbacks compare
     * against it to drop results from an earlier bind.
     */
    private BookChapUpdate coverRequest;

    public BookChapUpdateContainer(Context context) {
        super(context);
        initView();
    }

    public BookChapUpdateContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BookChapUpdateContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor ends here. The root view also gets this click listener, but onClick
     * forwards only the close and continue clicks.
     */
    private void initView() {
        View.inflate(getContext(), R.layout.book_chap_update_layout, this);
        coverIv = findViewById(R.id.cover_iv);
        coverIv.setCornerRadius(Util.dipToPixel2(2));
        closeIv = findViewById(R.id.close_iv);
        bookNameTv = findViewById(R.id.book_name_tv);
        bookDesTv = findViewById(R.id.book_des_tv);
        readContinueTv = findViewById(R.id.read_continue_tv);

        closeIv.setOnClickListener(this);
        readContinueTv.setOnClickListener(this);
        setOnClickListener(this);
    }

    /**
     * Any failure while building the event, including an update that was never bound, is
     * swallowed, and the event is dropped.
     */
    private void trackClickEvent(String content) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("window_name", "阅读更新提醒");
            jsonObject.put("content", content);
            jsonObject.put("book_name", bookChapUpdate.getBookName());
            jsonObject.put("book_id", bookChapUpdate.getBookId());
            SensorsDataHelper.trackEvent2("click_window", jsonObject);
        } catch (Exception e) {
        }
    }

    private void trackPopWindow() {
        // isShown also checks the ancestors, so binding a card that sits under a hidden parent
        // records no impression.
        if (isShown()) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("window_name", "阅读更新提醒");
                SensorsDataHelper.trackEvent2("pop_window", jsonObject);
            } catch (Exception e) {
                LOG.e(e);
            }
        }
    }

    /**
     * A listener must be set before close or continue is tapped. The auto-track call runs for
     * every click, including clicks on the root.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        if (closeIv == v) {
            listener.onAction(BookChapUpdateListener.ACTION_CLOSE, bookChapUpdate);
            trackClickEvent("关闭");
        } else if (readContinueTv == v) {
            listener.onAction(BookChapUpdateListener.ACTION_CONTINUE_READ, bookChapUpdate);
            trackClickEvent("继续读");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * The update is stored before setCover, so the click handlers and the cover callbacks refer to
     * this book.
     */
    public void bind(BookChapUpdate bookChapUpdate) {
        this.bookChapUpdate = bookChapUpdate;

        setBookName(bookChapUpdate.getBookName());
        setUpdatedChapterNum(bookChapUpdate.getUpdatedChapterNum());

        LOG.E("阅读更新提醒", "bookfilePath = " + bookChapUpdate.getFilePath());
        setCover(bookChapUpdate);

        trackPopWindow();
    }

    public void setBookName(String bookName) {
        this.bookNameTv.setText(bookName);
    }

    /**
     * Acts only on a visible view, and marks it so that show() can bring it back.
     */
    public void hide() {
        if (isShown()) {
            hiddenByHost = true;
            setVisibility(GONE);
        }
    }

    /**
     * Derives three colours from one dominant colour: the background from adjustColor with 5 and
     * 96, the text from adjustColor with 30 and 30, and the description from that text colour
     * passed through addTransparency with 0.55. The background is a rounded shape of 8dp.
     */
    public void applyThemeColor(int dominantColor) {
        int darkColor = Util.adjustColor(dominantColor, 5.0F, 96.0F);
        int textColor = Util.adjustColor(dominantColor, 30.0F, 30.0F);
        int desColor = Util.addTransparency(0.55f, textColor);

        setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(8), darkColor));
        bookNameTv.setTextColor(textColor);
        bookDesTv.setTextColor(desColor);
        readContinueTv.setTextColor(textColor);
    }

    /**
     * For 3 updated chapters the text reads 你追更的书籍，已更新3章.
     */
    public void setUpdatedChapterNum(int updatedChapterNum) {
        bookDesTv.setText("你追更的书籍，已更新"
                + updatedChapterNum
                + "章");
    }

    public void setListener(BookChapUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Undoes only a hide() call; a view that was hidden or never shown in some other way stays as
     * it is.
     */
    public void show() {
        if (hiddenByHost) {
            hiddenByHost = false;
            setVisibility(VISIBLE);
        }
    }

    public void setCover(BookChapUpdate bookChapUpdate) {

        // The cover is cached at the book's cover path.
        String bookfilePath = PATH.getBookCoverPath(bookChapUpdate.getFilePath());

        LOG.E("阅读更新提醒", "setCover bookfilePath = " + bookfilePath);

        // Recorded before loading starts, so a slower response for a book bound earlier fails the
        // identity check below and is ignored.
        coverRequest = bookChapUpdate;
        String url = URL.URL_COVER_DOWNLOAD + bookChapUpdate.getBookId();
        url = URL.appendURLParam(url);

        LOG.E("阅读更新提醒", "url = " + url);

        // Download errors are ignored, which leaves whatever cover and colours the view already
        // had.
        VolleyLoader.getInstance().get(url, bookfilePath, new ImageListener() {
            @Override
            public void onErrorResponse(ErrorVolley arg0) {
            }

            @Override
            public void onResponse(ImageContainer arg0, boolean arg1) {
                // Applies the bitmap only if no newer bind has replaced the request and the bitmap
                // has not been recycled.
                if (coverRequest == bookChapUpdate && !BM.isRecycle(arg0.mBitmap)) {
                    coverIv.setCoverBitmap(arg0.mBitmap);
                    // Palette extraction finishes later, so the request is checked again before
                    // the view is tinted.
                    PluginRely.getColorFromPaletteAsync(arg0.mBitmap, PluginRely.PaletteEnumColor.DOMINANT_COLOR,
                            -2078, new PluginRely.PaletteAsyncCallback() {
                                @Override
                                public void onGenerated(int color) {
                                    if (coverRequest != bookChapUpdate) {
                                        return;
                                    }
                                    applyThemeColor(color);
                                }
                            });
                }
            }
        });
    }
}
