// Stands in for the native layout engine (com.torbedor.iReader.JNI), which is not rebuilt: lays each
// chapter out with StaticLayout at the surface size and the setConfig values, keeps the current page,
// turns pages and chapters, draws the page in MainView, answers taps, keys and flings, keeps the
// long-press selection, and tells the app through its handler:
//   90004 book opened (core.openBook), 90006 page shown (arg1 chapter, arg2 page), 90037 a jump (goto, chapter turn) has finished,
//   90017 / 90018 no page before / after, 90019 / 90020 the page crossed into the previous / next
//   chapter, 90012 centre tap (obj JNIMessageInts), 90034 tap on a highlight (arg1 its id; its rect handed
//   first to JNIEventCallback.setHighlightRect),
//   90060 vertical fling (arg1 a GestureDirection ordinal), 2000 selection made (via HighLighter);
//   for a serial book: 90009 a chapter's file is needed (arg1 the store id, arg2 the chapter), 90056
//   the chapter's DRM token was refused (same args); notifyDownLoadChapFinish answers 90009. Before
//   asking for an absent chapter it asks the app for its fee page (onLoadFeeHtml, chapter from 1); a
//   page given is shown in the chapter's place with the area it names (onDrawPageAdItem).
package com.torbedor.iReader.JNI;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.reflect.JNIPaintInfobar;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.JNI.ui.JNIMessageInts;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UICore extends core {

    public enum GestureDirection {
        Gesture_Direction_BT,
        Gesture_Direction_TB
    }

    /** setConfigEnableFlag bit: the volume keys turn pages. */
    public static final int ENABLE_FLAG_VOLUME_KEY = 1;

    /** A chapter laid out: pageLines[p] is the first line of page p, the last entry the line count. */
    private static final class Pages {
        final StaticLayout layout;
        final int[] pageLines;

        Pages(StaticLayout layout, int[] pageLines) {
            this.layout = layout;
            this.pageLines = pageLines;
        }

        int count() {
            return pageLines.length - 1;
        }

        int start(int page) {
            return layout.getLineStart(pageLines[page]);
        }

        int end(int page) {
            return layout.getLineStart(pageLines[page + 1]);
        }

        int pageOf(int offset) {
            for (int p = count() - 1; p > 0; p--) {
                if (start(p) <= offset) {
                    return p;
                }
            }
            return 0;
        }
    }

    protected MainView mainView;
    protected HighLighter drawCallback;
    public boolean mIsAutoScrolling;
    private boolean autoScrollSuspended;
    protected int scrollSpeed = 30;
    protected int enableFlag = -1;
    private final Handler timer = new Handler(Looper.getMainLooper());
    private final Runnable autoTurn = new Runnable() {
        @Override
        public void run() {
            if (mIsAutoScrolling && !autoScrollSuspended) {
                onNextPage(0, 0);
                scheduleAutoTurn();
            }
        }
    };

    // configuration, in pixels; colours ARGB
    protected int width;
    protected int height;
    protected float fontSize;
    protected float lineSpaceInner = 0.3f;
    protected int fontColor = 0xFF333333;
    protected int bgColor = 0xFFF5F0E6;
    protected String bgImagePath;
    private Bitmap bgBitmap;
    protected Typeface typeface = Typeface.DEFAULT;
    protected final int[] margin = new int[4];
    protected final int[] padding = new int[4];
    protected int infobarTop;
    protected int infobarBottom;
    /** Height of the app's bar at the bottom of the page. */
    protected int adBarHeight;
    protected float infobarFontSize;
    private boolean layoutDirty = true;

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<Integer, Pages> pagesCache = new LinkedHashMap<>(8, 0.75f, true);
    /** Serial book: the chapter asked for (its file or its token), -1 none, and the page wanted. */
    protected int pendingChap = -1;
    private int pendingPage;
    /** Serial book: the pending chapter's file is asked (90009 sent): notifyDownLoadChapFinish answers it. */
    private boolean pendingFile;
    /** Serial book: the app asked again for the fee page on its way (reloadFeeHtml): its answer may be out of date. */
    protected boolean feeStale;
    /** Serial book: chapters whose DRM token was given. */
    private final Set<Integer> tokened = new HashSet<>();
    /** Serial book: chapters shown as their fee page, with the area the page reserves for the app. */
    protected final Map<Integer, Integer> feePages = new java.util.HashMap<>();
    protected int pageIndex;
    /** Whether pageIndex has been shown since the book was opened. */
    private boolean pageShown;
    private int selStart = -1;
    private int selEnd = -1;
    private String[] searchWords;

    protected UICore(JNIHandler handler) {
        super(handler);
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        fontSize = 18 * dm.scaledDensity;
        infobarFontSize = 12 * dm.scaledDensity;
        int m = Math.round(16 * dm.density);
        margin[0] = margin[2] = m;
        infobarTop = infobarBottom = Math.round(28 * dm.density);
    }

    // ---- information bar ----

    public static void setInformationTimeStatic(String time) {
        JNIPaintInfobar.setTime(time);
    }

    public static void setInformationPowerStatic(float level) {
        JNIPaintInfobar.setPower(level);
    }

    // ---- layout ----

    /** The layout is made again before the next draw or turn. */
    protected void relayout() {
        layoutDirty = true;
    }

    private int[] contentRect() {
        int left = padding[0] + margin[0];
        int top = padding[1] + infobarTop + margin[1];
        int right = width - padding[2] - margin[2];
        int bottom = height - padding[3] - infobarBottom - adBarHeight - margin[3];
        return new int[]{left, top, Math.max(left + 1, right), Math.max(top + 1, bottom)};
    }

    private void ensureLayout() {
        if (width <= 0 || height <= 0) {
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            width = dm.widthPixels;
            height = dm.heightPixels;
        }
        if (!layoutDirty) {
            return;
        }
        layoutDirty = false;
        pagesCache.clear();
        paint.setTextSize(fontSize);
        paint.setColor(fontColor);
        paint.setTypeface(typeface);
        infoPaint.setTextSize(infobarFontSize);
        infoPaint.setColor(fontColor);
        infoPaint.setAlpha(0x99);
        if (isBookOpened() && chapIndex < texts.size()) {
            pageIndex = pages(chapIndex).pageOf(chapOffset);
        }
    }

    private Pages pages(int chap) {
        Pages pages = pagesCache.get(chap);
        String text = texts.get(chap);
        // a serial chapter laid out before its file came is laid out again
        if (pages != null && pages.layout.getText() == text) {
            return pages;
        }
        int[] r = contentRect();
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, r[2] - r[0])
                .setLineSpacing(fontSize * lineSpaceInner, 1f).setIncludePad(false).build();
        int room = r[3] - r[1];
        List<Integer> starts = new ArrayList<>();
        starts.add(0);
        int pageTop = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineBottom(i) - pageTop > room && i > starts.get(starts.size() - 1)) {
                starts.add(i);
                pageTop = layout.getLineTop(i);
            }
        }
        int[] lines = new int[starts.size() + 1];
        for (int i = 0; i < starts.size(); i++) {
            lines[i] = starts.get(i);
        }
        lines[starts.size()] = layout.getLineCount();
        pages = new Pages(layout, lines);
        pagesCache.put(chap, pages);
        if (pagesCache.size() > 5) {
            pagesCache.remove(pagesCache.keySet().iterator().next());
        }
        return pages;
    }

    private Pages current() {
        if (!isBookOpened() || texts.isEmpty()) {
            return null;
        }
        ensureLayout();
        return pages(chapIndex);
    }

    public void onSurfaceChange(int w, int h) {
        width = w;
        height = h;
        relayout();
        refresh();
    }

    public void onSurfaceCreate() {
        refresh();
    }

    public void onSurfaceDrawFrame() {
        refresh();
    }

    public void applyConfigChange() {
        relayout();
        refresh();
    }

    public void onRefreshPage(boolean relayout) {
        if (relayout) {
            relayout();
        }
        refresh();
    }

    public void onRefreshInfobar() {
        refresh();
    }

    protected void refresh() {
        if (mainView != null) {
            mainView.refresh();
        }
    }

    // ---- turning ----

    @Override
    protected void onBookLoaded() {
        pendingChap = -1;
        tokened.clear();
        feePages.clear();
        relayout();
        pageIndex = 0;
        pageShown = false;
    }

    @Override
    protected void moveTo(int chap, int offset) {
        super.moveTo(chap, offset);
        if (current() != null) {
            showPage(chapIndex, pages(chapIndex).pageOf(chapOffset), false);
        }
    }

    /**
     * Shows a page: the old one is hidden, the new one shown, and the app told (90006, 90037). A
     * serial book's chapter is shown once its file is here and its DRM token given; until then it
     * is asked for and false returned.
     */
    private boolean showPage(int chap, int page, boolean jump) {
        if (bookInfo != null && bookInfo.mBookType == BookText.TYPE_ZYEPUB && !tokened.contains(chap) && !feePages.containsKey(chap)) {
            requestChapter(chap, page);
            return false;
        }
        // the reader is here now: a chapter asked for before this move is no longer wanted
        pendingChap = -1;
        ensureLayout();
        JNIEventCallback callback = eventCallback;
        Pages old = pagesCache.get(chapIndex);
        if (callback != null && pageShown && old != null && pageIndex < old.count()) {
            callback.onPageEventChange(JNIEventCallback.EventType.EventTypeHide.value, chapIndex, chapIndex, pageIndex, old.count());
        }
        Pages pages = pages(chap);
        chapIndex = chap;
        pageIndex = Math.max(0, Math.min(page, pages.count() - 1));
        chapOffset = pages.start(pageIndex);
        selStart = selEnd = -1;
        pageShown = true;
        refresh();
        if (callback != null) {
            callback.onPageEventChange(JNIEventCallback.EventType.EventTypeShow.value, chap, chap, pageIndex, pages.count());
        }
        if (mainView != null) {
            // the app's view of a fee page goes in the area the page reserves
            mainView.getPageView().removeAllViews();
            Integer area = feePages.get(chap);
            if (area != null && callback != null) {
                JNIAdItem item = new JNIAdItem();
                item.adId = area;
                item.adDataSourceType = chap;
                item.adRect = new RectF(0, 0, width, height);
                callback.onDrawPageAdItem(mainView.getPageView(), item);
            }
        }
        send(90006, chap, pageIndex, null);
        if (jump) {
            send(90037, 0, 0, null);
        }
        return true;
    }

    /** A serial book's chapter: its file is asked for (90009) when absent, else its token is loaded. */
    private void requestChapter(int chap, int page) {
        if (pendingChap == chap) {
            return;
        }
        pendingChap = chap;
        pendingPage = page;
        int bookId = bookInfo.mBookId;
        int serial = openSerial;
        JNIEventCallback app = eventCallback;
        pendingFile = false;
        if (isMissingChap(chap)) {
            feeStale = false;
            new Thread(() -> {
                JNIHtmlItem fee = loadFeeHtml(app, chap + 1);
                handler().post(() -> {
                    if (pendingChap != chap || serial != openSerial) {
                        return;
                    }
                    if (feeStale) {
                        pendingChap = -1;
                        requestChapter(chap, pendingPage);
                        return;
                    }
                    if (fee == null) {
                        pendingFile = true;
                        send(90009, bookId, chap, null);
                        return;
                    }
                    pendingChap = -1;
                    feePages.put(chap, fee.adId);
                    showPage(chap, 0, true);
                });
            }, "engine-fee").start();
            return;
        }
        JNITokenLoader loader = tokenLoader;
        new Thread(() -> {
            byte[] token = loader == null ? null : loader.loadToken(bookId, chap + 1);
            handler().post(() -> {
                if (pendingChap != chap || serial != openSerial) {
                    return;
                }
                pendingChap = -1;
                if (token != null) {
                    tokened.add(chap);
                    showPage(chap, pendingPage, true);
                } else {
                    send(90056, bookId, chap, null);
                }
            });
        }, "engine-token").start();
    }

    /** The app's fee page of the chapter; none when the app has none or fails to make it. */
    private static JNIHtmlItem loadFeeHtml(JNIEventCallback app, int chapterId) {
        try {
            return app == null ? null : app.onLoadFeeHtml(chapterId);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The app's answer to 90009: the chapter's file is here (true), or could not be had. */
    public void notifyDownLoadChapFinish(boolean success) {
        int chap = pendingChap;
        if (chap < 0 || !pendingFile) {
            return;
        }
        pendingChap = -1;
        if (success && hasCatalogChapter(chap)) {
            showPage(chap, pendingPage, true);
        }
    }

    public void onNextPage(int x, int y) {
        Pages pages = current();
        if (pages == null) {
            return;
        }
        if (pageIndex + 1 < pages.count()) {
            showPage(chapIndex, pageIndex + 1, false);
        } else if (chapIndex + 1 < texts.size()) {
            if (showPage(chapIndex + 1, 0, false)) {
                send(90020, chapIndex, 0, null);
            }
        } else {
            onStopAutoScroll();
            send(90018, 0, 0, null);
        }
    }

    public void onPrevPage(int x, int y) {
        Pages pages = current();
        if (pages == null) {
            return;
        }
        if (pageIndex > 0) {
            showPage(chapIndex, pageIndex - 1, false);
        } else if (chapIndex > 0) {
            if (showPage(chapIndex - 1, pages(chapIndex - 1).count() - 1, false)) {
                send(90019, chapIndex, 0, null);
            }
        } else {
            send(90017, 0, 0, null);
        }
    }

    public boolean hasNextChap() {
        return isBookOpened() && chapIndex + 1 < texts.size();
    }

    public boolean hasPrevChap() {
        return isBookOpened() && chapIndex > 0;
    }

    public boolean hasPrevPage() {
        return isBookOpened() && (chapIndex > 0 || pageIndex > 0);
    }

    public void onNextChap() {
        if (hasNextChap()) {
            showPage(chapIndex + 1, 0, true);
        }
    }

    public void onPrevChap() {
        if (hasPrevChap()) {
            showPage(chapIndex - 1, 0, true);
        }
    }

    public void onGotoChap(int chap) {
        if (current() != null && inCatalog(chap)) {
            showPage(chap, 0, true);
        }
    }

    /** A page of the current chapter. */
    public void onGotoPage(int page) {
        if (current() != null) {
            showPage(chapIndex, page, true);
        }
    }

    public void onGotoPageByChapterPageIndex(int chap, int page) {
        if (current() != null && inCatalog(chap)) {
            showPage(chap, page, true);
        }
    }

    public void onGotoPosition(String position) {
        int[] p = parsePosition(position);
        if (p != null && current() != null && inCatalog(p[0])) {
            showPage(p[0], pages(p[0]).pageOf(p[1]), true);
        }
    }

    /** percent 0..1 of the whole book's text. */
    public void onGotoPercent(float percent) {
        if (current() == null) {
            return;
        }
        long total = 0;
        for (String t : texts) {
            total += t.length();
        }
        long target = (long) (Math.max(0f, Math.min(1f, percent)) * total);
        int chap = 0;
        while (chap + 1 < texts.size() && target >= texts.get(chap).length()) {
            target -= texts.get(chap).length();
            chap++;
        }
        showPage(chap, pages(chap).pageOf((int) target), true);
    }

    // ---- the current page ----

    public int getPageIndexCur() {
        return pageIndex;
    }

    /** Pages of the current chapter. */
    public int getChapterPageCount() {
        Pages pages = current();
        return pages == null ? 0 : pages.count();
    }

    public String getChapterNameCur() {
        return isBookOpened() ? chapterName(chapIndex) : null;
    }

    public Object getCatalogItemCur() {
        return getCatalogItemByIndex(chapIndex);
    }

    public int getNextChapterIndex(int chap, boolean ignored) {
        return chap + 1 < texts.size() ? chap + 1 : -1;
    }

    public boolean isChapterLastPageCur(boolean ignored) {
        Pages pages = current();
        return pages != null && pageIndex == pages.count() - 1;
    }

    public boolean isChapTailPageCur() {
        return isChapterLastPageCur(false);
    }

    public String getPageMinPosition() {
        Pages pages = current();
        return pages == null ? null : createPosition(chapIndex, pages.start(pageIndex), false);
    }

    public String getPageMaxPosition() {
        Pages pages = current();
        return pages == null ? null : createPosition(chapIndex, pages.end(pageIndex), false);
    }

    public int getPageMinChapterIndex() {
        return chapIndex;
    }

    public int getPageMaxChapterIndex() {
        return chapIndex;
    }

    public float getPageMinPercentInChapter() {
        Pages pages = current();
        return pages == null ? 0 : pages.start(pageIndex) / (float) Math.max(1, texts.get(chapIndex).length());
    }

    public float getPageMaxPercentInChapter() {
        Pages pages = current();
        return pages == null ? 0 : pages.end(pageIndex) / (float) Math.max(1, texts.get(chapIndex).length());
    }

    /** Share of the whole book's text up to the end of the current page, 0..1. */
    public float getPositionPercent() {
        Pages pages = current();
        if (pages == null) {
            return 0;
        }
        long before = 0;
        long total = 0;
        for (int i = 0; i < texts.size(); i++) {
            total += texts.get(i).length();
            if (i < chapIndex) {
                before += texts.get(i).length();
            }
        }
        return total == 0 ? 0 : (before + pages.end(pageIndex)) / (float) total;
    }

    public boolean isPositionInCurPage(String position) {
        int[] p = parsePosition(position);
        Pages pages = current();
        if (p == null || pages == null || p[0] != chapIndex) {
            return false;
        }
        boolean last = pageIndex == pages.count() - 1;
        return p[1] >= pages.start(pageIndex) && (p[1] < pages.end(pageIndex) || last && p[1] == pages.end(pageIndex));
    }

    public String getPageContent() {
        Pages pages = current();
        return pages == null ? "" : texts.get(chapIndex).substring(pages.start(pageIndex), pages.end(pageIndex));
    }

    public String getCurtPageContentNoImage() {
        return getPageContent();
    }

    /** No ad items are placed in pages. */
    public JNIAdItem[] getPageAdList(int pageIndex) {
        return new JNIAdItem[0];
    }

    // ---- paragraphs (of the current chapter) and the selection ----

    /** {start, end} of paragraph id in the current chapter, null if there is none. */
    private int[] paragraph(int id) {
        if (current() == null || id < 0) {
            return null;
        }
        String text = texts.get(chapIndex);
        int start = 0;
        for (int i = 0; i < id; i++) {
            int nl = text.indexOf('\n', start);
            if (nl < 0) {
                return null;
            }
            start = nl + 1;
        }
        int end = text.indexOf('\n', start);
        return new int[]{start, end < 0 ? text.length() : end};
    }

    public String getParagraphPosition(int id, boolean start) {
        int[] p = paragraph(id);
        return p == null ? null : createPosition(chapIndex, start ? p[0] : p[1], false);
    }

    public String getParagraphContent(int id) {
        int[] p = paragraph(id);
        return p == null ? "" : texts.get(chapIndex).substring(p[0], p[1]);
    }

    public void highlightParagraph(int id) {
        int[] p = paragraph(id);
        if (p != null) {
            selStart = p[0];
            selEnd = p[1];
            refresh();
        }
    }

    public String getHighlightPosition(boolean start) {
        return selStart < 0 ? null : createPosition(chapIndex, start ? selStart : selEnd, false);
    }

    /** The selected text; maxLength below 0 for all of it. */
    public String getHighlightContentContainLineBreak(int maxLength, int flags) {
        if (selStart < 0 || current() == null) {
            return "";
        }
        String text = texts.get(chapIndex).substring(selStart, selEnd);
        return maxLength >= 0 && text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public int getHighlightParagraphChapterIndex() {
        return chapIndex;
    }

    public int getHighlightParagraphID() {
        if (selStart < 0 || current() == null) {
            return -1;
        }
        String text = texts.get(chapIndex);
        int id = 0;
        for (int i = text.indexOf('\n'); i >= 0 && i < selStart; i = text.indexOf('\n', i + 1)) {
            id++;
        }
        return id;
    }

    public int getHighlightParagraphSrcOff() {
        if (selStart < 0 || current() == null) {
            return 0;
        }
        return selStart - (texts.get(chapIndex).lastIndexOf('\n', selStart - 1) + 1);
    }

    /** Whether the selection overlaps a highlight of the given type. */
    public boolean isHighlightOverlap(int type) {
        if (selStart < 0) {
            return false;
        }
        for (Mark m : marks) {
            int[] r = markRange(m);
            if (m.type == type && r != null && r[0] < selEnd && r[1] > selStart) {
                return true;
            }
        }
        return false;
    }

    public void exitHighlight() {
        selStart = selEnd = -1;
        refresh();
    }

    public void editHighlightItem(long id, int type, int newType) {
        for (Mark m : marks) {
            if (m.id == id) {
                m.type = newType;
            }
        }
        refresh();
    }

    public void clearHighlightItems() {
        marks.clear();
        refresh();
    }

    public void enterSearchHighlight(String... words) {
        searchWords = words;
        refresh();
    }

    public void exitSearchHighlight() {
        searchWords = null;
        refresh();
    }

    // ---- read aloud: the sentence spoken is marked ----

    private boolean ttsMode;
    private int[] ttsStart;
    private int[] ttsEnd;

    public void startTTS() {
        ttsMode = true;
    }

    /** Leaves read-aloud mode and drops its mark. */
    public void stopTTS() {
        ttsMode = false;
        ttsStart = ttsEnd = null;
        refresh();
    }

    public boolean isTTSMode() {
        return ttsMode;
    }

    /**
     * Marks the range read aloud; in read-aloud mode (the page follows the voice), or with scroll, the
     * page turns to its start when it is not shown.
     */
    public void addTTSMark(String start, String end, boolean scroll) {
        ttsStart = parsePosition(start);
        ttsEnd = parsePosition(end);
        if ((scroll || ttsMode) && ttsStart != null && !isPositionInCurPage(start)) {
            onGotoPosition(start);
        } else {
            refresh();
        }
    }

    /** {start, end} offsets of the read-aloud mark in the current chapter, null if none. */
    public int[] getTTSMarkRange() {
        if (ttsStart == null || ttsEnd == null) {
            return null;
        }
        return markRange(new Mark(0, HighLighter.MARK_TTS, ttsStart, ttsEnd));
    }

    /** The part of a highlight in the current chapter, null if it has none. */
    private int[] markRange(Mark m) {
        if (m.start[0] > chapIndex || m.end[0] < chapIndex || current() == null) {
            return null;
        }
        int len = texts.get(chapIndex).length();
        int s = m.start[0] < chapIndex ? 0 : Math.min(m.start[1], len);
        int e = m.end[0] > chapIndex ? len : Math.min(m.end[1], len);
        return s < e ? new int[]{s, e} : null;
    }

    // ---- touch and keys ----

    /** Offset of the character at the view point, -1 outside the page's text. */
    private int offsetAt(int x, int y) {
        Pages pages = current();
        int[] r = contentRect();
        if (pages == null || x < r[0] || x > r[2] || y < r[1] || y > r[3]) {
            return -1;
        }
        StaticLayout layout = pages.layout;
        int first = pages.pageLines[pageIndex];
        int line = layout.getLineForVertical(y - r[1] + layout.getLineTop(first));
        if (line < first || line >= pages.pageLines[pageIndex + 1]) {
            return -1;
        }
        String text = texts.get(chapIndex);
        int offset = layout.getLineStart(line);
        int last = layout.getLineEnd(line) - 1;
        float right = r[0] + layout.getLineLeft(line);
        while (offset < last && (right += paint.measureText(text, offset, offset + 1)) <= x) {
            offset++;
        }
        return offset;
    }

    public boolean onSingleTap(int x, int y) {
        if (current() == null || !keyTouchEnabled) {
            return false;
        }
        if (selStart >= 0) {
            exitHighlight();
            return true;
        }
        int offset = offsetAt(x, y);
        for (Mark m : marks) {
            int[] r = markRange(m);
            if (offset >= 0 && r != null && offset >= r[0] && offset < r[1]) {
                RectF box = null;
                for (RectF line : rects(current(), r[0], r[1])) {
                    if (box == null) {
                        box = new RectF(line);
                    } else {
                        box.union(line);
                    }
                }
                if (eventCallback != null && box != null) {
                    eventCallback.setHighlightRect((int) box.left, (int) box.top, (int) box.right, (int) box.bottom);
                }
                send(90034, (int) m.id, 0, null);
                return true;
            }
        }
        if (x < width / 3) {
            onPrevPage(x, y);
        } else if (x > width * 2 / 3) {
            onNextPage(x, y);
        } else {
            send(90012, 0, 0, new JNIMessageInts(x, y));
        }
        return true;
    }

    /** Selects the line under the point and asks for the highlight menu (message 2000). */
    public boolean onLongPress(int x, int y) {
        int offset = offsetAt(x, y);
        if (offset < 0) {
            return false;
        }
        StaticLayout layout = current().layout;
        int line = layout.getLineForOffset(offset);
        String text = texts.get(chapIndex);
        int start = layout.getLineStart(line);
        int end = layout.getLineEnd(line);
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        if (end <= start) {
            return false;
        }
        selStart = start;
        selEnd = end;
        refresh();
        List<RectF> rects = rects(current(), selStart, selEnd);
        if (drawCallback != null && !rects.isEmpty()) {
            drawCallback.showSelectMenu(rects.get(0), rects.get(rects.size() - 1));
        }
        return true;
    }

    public boolean onScroll(int x1, int y1, int x2, int y2, float dx, float dy) {
        return false;
    }

    public boolean onFliping(int x1, int y1, int x2, int y2, float vx, float vy) {
        if (current() == null || !keyTouchEnabled) {
            return false;
        }
        if (Math.abs(vx) >= Math.abs(vy)) {
            if (vx < 0) {
                onNextPage(x2, y2);
            } else {
                onPrevPage(x2, y2);
            }
        } else {
            GestureDirection d = vy < 0 ? GestureDirection.Gesture_Direction_BT : GestureDirection.Gesture_Direction_TB;
            send(90060, d.ordinal(), 0, null);
        }
        return true;
    }

    /** keyCode an Android KeyEvent code, action 0 down / 1 up: the page keys turn on down. */
    public boolean onKey(int keyCode, int action) {
        if (current() == null || !keyTouchEnabled) {
            return false;
        }
        boolean volume = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP;
        if (volume && (enableFlag & ENABLE_FLAG_VOLUME_KEY) == 0) {
            return false;
        }
        boolean next = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_PAGE_DOWN || keyCode == KeyEvent.KEYCODE_SPACE;
        boolean prev = keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_PAGE_UP;
        if (action == KeyEvent.ACTION_DOWN) {
            if (next) {
                onNextPage(0, 0);
            } else if (prev) {
                onPrevPage(0, 0);
            }
        }
        return next || prev;
    }

    public boolean onTouchEventBeforeGST(int x, int y, int anchorX, int anchorY, int action) {
        return false;
    }

    public void onTouchEventAfterGST(int x, int y, int anchorX, int anchorY, int action) {
    }

    public boolean onTwoFingerPress(int x1, int y1, int x2, int y2) {
        return false;
    }

    // ---- auto-scroll: turns a page every 1 s + 0.3 s per speed step (1 fastest, 100 slowest) ----

    private void scheduleAutoTurn() {
        timer.removeCallbacks(autoTurn);
        timer.postDelayed(autoTurn, 1000L + 300L * Math.max(1, scrollSpeed));
    }

    public void onTryStartAutoScroll() {
        if (current() != null) {
            mIsAutoScrolling = true;
            autoScrollSuspended = false;
            scheduleAutoTurn();
        }
    }

    public void onStopAutoScroll() {
        mIsAutoScrolling = false;
        timer.removeCallbacks(autoTurn);
    }

    public void onSuspendAutoScroll() {
        autoScrollSuspended = true;
        timer.removeCallbacks(autoTurn);
    }

    public void onResumeAutoScroll() {
        if (mIsAutoScrolling) {
            autoScrollSuspended = false;
            scheduleAutoTurn();
        }
    }

    public void autoScrollSpeedTo(int speed) {
        scrollSpeed = speed;
    }

    // ---- drawing ----

    /** View rectangles of the characters [a, b) of the chapter, on the current page. */
    private List<RectF> rects(Pages pages, int a, int b) {
        List<RectF> out = new ArrayList<>();
        int[] r = contentRect();
        StaticLayout layout = pages.layout;
        int first = pages.pageLines[pageIndex];
        float dy = r[1] - layout.getLineTop(first);
        for (int line = first; line < pages.pageLines[pageIndex + 1]; line++) {
            int ls = layout.getLineStart(line);
            int le = layout.getLineEnd(line);
            if (b <= ls || a >= le) {
                continue;
            }
            float left = layout.getPrimaryHorizontal(Math.max(a, ls));
            float right = b >= le ? layout.getLineRight(line) : layout.getPrimaryHorizontal(b);
            out.add(new RectF(r[0] + left, dy + layout.getLineTop(line), r[0] + right, dy + layout.getLineBottom(line)));
        }
        return out;
    }

    /**
     * Draws the page shift pages after the current one (0: the current page) on a canvas of the
     * given size: background, information bars, highlights, selection, search hits and text.
     */
    public void drawPage(Canvas canvas, int w, int h, int shift) {
        if (width <= 0 || height <= 0) {
            width = w;
            height = h;
            relayout();
        }
        canvas.drawColor(bgColor);
        if (bgImagePath != null) {
            if (bgBitmap == null && new File(bgImagePath).isFile()) {
                bgBitmap = BitmapFactory.decodeFile(bgImagePath);
            }
            if (bgBitmap != null) {
                canvas.drawBitmap(bgBitmap, null, new RectF(0, 0, width, height), null);
            }
        }
        Pages pages = current();
        if (pages == null) {
            return;
        }
        int chap = chapIndex;
        int page = pageIndex + shift;
        if (page >= pages.count()) {
            if (chap + 1 >= texts.size()) {
                return;
            }
            chap++;
            page = 0;
            pages = pages(chap);
        }
        int[] r = contentRect();
        String progress = (page + 1) + "/" + pages.count();
        JNIPaintInfobar.draw(canvas, infoPaint, r[0], r[2], padding[1] + infobarTop, height - padding[3] - infobarBottom,
                height - padding[3], chapterName(chap), progress);
        if (shift == 0) {
            HighLighter highLighter = drawCallback;
            if (highLighter != null) {
                List<RectF> highlights = new ArrayList<>();
                List<RectF> notes = new ArrayList<>();
                for (Mark m : marks) {
                    int[] range = markRange(m);
                    if (range != null) {
                        (m.type == 0 ? highlights : notes).addAll(rects(pages, range[0], range[1]));
                    }
                }
                highLighter.drawMarks(canvas, highlights, HighLighter.MARK_HIGHLIGHT);
                highLighter.drawMarks(canvas, notes, HighLighter.MARK_NOTE);
                int[] tts = getTTSMarkRange();
                if (tts != null) {
                    highLighter.drawMarks(canvas, rects(pages, tts[0], tts[1]), HighLighter.MARK_TTS);
                }
                if (selStart >= 0) {
                    highLighter.drawMarks(canvas, rects(pages, selStart, selEnd), HighLighter.MARK_SELECTION);
                }
                if (searchWords != null) {
                    highLighter.drawMarks(canvas, searchRects(pages), HighLighter.MARK_SEARCH);
                }
            }
        }
        StaticLayout layout = pages.layout;
        int first = pages.pageLines[page];
        canvas.save();
        canvas.translate(r[0], r[1] - layout.getLineTop(first));
        canvas.clipRect(0, layout.getLineTop(first), r[2] - r[0], layout.getLineTop(pages.pageLines[page + 1]));
        layout.draw(canvas);
        canvas.restore();
    }

    private List<RectF> searchRects(Pages pages) {
        List<RectF> out = new ArrayList<>();
        String text = texts.get(chapIndex);
        int from = pages.start(pageIndex);
        int to = pages.end(pageIndex);
        for (String word : searchWords) {
            if (word == null || word.isEmpty()) {
                continue;
            }
            for (int i = text.indexOf(word, from); i >= 0 && i < to; i = text.indexOf(word, i + 1)) {
                out.addAll(rects(pages, i, i + word.length()));
            }
        }
        return out;
    }

    /** The page shift pages after the current one as a bitmap, null before the first layout. */
    protected JNIBitmap renderPage(int shift) {
        if (current() == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawPage(new Canvas(bitmap), width, height, shift);
        return new JNIBitmap(bitmap);
    }

    protected void setBackground(int color, String imagePath) {
        bgColor = color;
        if (imagePath == null || !imagePath.equals(bgImagePath)) {
            bgBitmap = null;
        }
        bgImagePath = imagePath;
        relayout();
    }
}
