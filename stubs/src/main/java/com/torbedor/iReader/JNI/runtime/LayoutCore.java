// Stands in for the native layout engine (com.torbedor.iReader.JNI), which is not rebuilt: the
// engine object the reading screen holds. It wires the app's callbacks, makes the MainView, takes the
// reading settings (font, size, colours, spacing, margins, bars), and answers neutrally for what the
// plain-Java engine does not do: ads, fee and patch pages, store catalogs (but a serial book's own),
// turn effects.
package com.torbedor.iReader.JNI.runtime;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.torbedor.iReader.JNI.JNIBitmap;
import com.torbedor.iReader.JNI.JNIHandler;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.controler.MainView;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.parser.BookInfo;
import com.torbedor.iReader.JNI.reflect.JNIPaintInfobar;
import com.torbedor.iReader.JNI.ui.JNIAdItem;
import com.torbedor.iReader.JNI.ui.JNIAdItemCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;

import java.io.File;

public class LayoutCore extends UICore {
    private int effectMode;
    private int language;
    private boolean mainTextUseSystemFont;

    public LayoutCore(JNIHandler handler) {
        super(handler);
    }

    /** Type, title and author of a TXT or EPUB file; null for a file the engine cannot read. */
    public static Book_Property getFileBookProperty(String path) {
        BookInfo info = fileInfo(path);
        return info == null ? null : new Book_Property(info);
    }

    public Book_Property getBookProperty() {
        BookInfo info = getBookInfo();
        return info == null ? null : new Book_Property(info);
    }

    // ---- wiring ----

    public void setEventCallback(JNIEventCallback callback) {
        eventCallback = callback;
    }

    /** The app's source of the DRM tokens of a serial book's chapters. */
    public void setTokenLoader(JNITokenLoader loader) {
        tokenLoader = loader;
    }

    /** Kept for ad items, which the plain-Java engine does not place. */
    public void setAdItemCallback(JNIAdItemCallback callback) {
    }

    public void setCoreDrawCallback(HighLighter highLighter) {
        drawCallback = highLighter;
    }

    public MainView createMainView(Context context) {
        mainView = new MainView(context, this);
        return mainView;
    }

    public void close() {
        onStopAutoScroll();
        closeBook();
        refresh();
    }

    public void enableDeJian() {
    }

    public void setFineBook(boolean fineBook) {
    }

    public void setNetMaxChapterIndex(int count) {
    }

    // ---- settings ----

    public void setConfigFontSize(float size) {
        fontSize = size;
        relayout();
    }

    public void setConfigDefFontSize(float size) {
    }

    public void setConfigFontColor(int color) {
        fontColor = color;
        relayout();
    }

    public void setConfigBg(int color, String imagePath, boolean useImage) {
        setBackground(color, useImage ? imagePath : null);
    }

    /** Extra space between lines, as a share of the font size. */
    public void setConfigLineSpaceInnerPer(float share) {
        lineSpaceInner = share;
        relayout();
    }

    public void setConfigLineSpacePer(float share) {
    }

    public void setConfigSectSpaceInnerPer(float share) {
    }

    public void setConfigSectSpacePer(float share) {
    }

    /** A font file, or the name of an installed family. */
    public void setConfigFontFamily(String family) {
        if (!mainTextUseSystemFont && family != null && !family.isEmpty()) {
            typeface = new File(family).isFile() ? Typeface.createFromFile(family) : Typeface.create(family, Typeface.NORMAL);
            relayout();
        }
    }

    public void setConfigFontEnFamily(String family) {
    }

    public void setIsMainTextUseSystemFont(boolean useSystemFont) {
        mainTextUseSystemFont = useSystemFont;
        if (useSystemFont) {
            typeface = Typeface.DEFAULT;
            relayout();
        }
    }

    public void setConfigMargin(float left, float top, float right, float bottom) {
        margin[0] = Math.round(left);
        margin[1] = Math.round(top);
        margin[2] = Math.round(right);
        margin[3] = Math.round(bottom);
        relayout();
    }

    public void setConfigPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        relayout();
    }

    public void setConfigInfobarH(float top, float bottom) {
        infobarTop = Math.round(top);
        infobarBottom = Math.round(bottom);
        relayout();
    }

    /** Keeps the given height at the bottom free for the app's bar. */
    public void setConfigAdBarH(int height) {
        adBarHeight = height;
        relayout();
        refresh();
    }

    public void setConfigInfobarFontSize(float size) {
        infobarFontSize = size;
        relayout();
    }

    public void setConfigEffectMode(int mode) {
        effectMode = mode;
    }

    public int getcurrentEffectMode() {
        return effectMode;
    }

    /** Bits of UICore.ENABLE_FLAG_*. */
    public void setConfigEnableFlag(int flags) {
        enableFlag = flags;
    }

    public void setConfigScrollSpeed(int speed) {
        scrollSpeed = speed;
    }

    public void setConfigScrollMode(int mode) {
    }

    public void setConfigLanguage(int language) {
        this.language = language;
    }

    public int getLanguageMode() {
        return language;
    }

    public void setInformationTimeParam(String time) {
        JNIPaintInfobar.setTime(time);
    }

    public void setInformationPowerParam(float level) {
        JNIPaintInfobar.setPower(level);
    }

    public void setConfigIsVerticalLayout(boolean vertical) {
    }

    public void setTouchMinMoveDistance(int distance) {
    }

    public void dejian_3dturnpage(boolean enable) {
    }

    public void dejian_mistaketouch(boolean enable) {
    }

    public void setConfigActiveImageBorder(int border) {
    }

    public void setConfigMiddleRidge(int width) {
    }

    public void setConfigLowMemory(boolean lowMemory) {
    }

    public void setConfigPageTurnCoverShadowParams(int color, int offset, float share) {
    }

    public void setConfigPageTurn3DShadowParams(int color, int offset, int width, float share) {
    }

    public void setTitleHAlign(int align) {
    }

    public void setTitleTopMargin(int margin, int unit) {
    }

    public void setTitleBottomMargin(int margin, int unit) {
    }

    public void setInformationReturnRectParam(RectF rect) {
    }

    public void setInformationIdeaRectParam(RectF rect) {
    }

    public void setEnableHighlight(boolean enable) {
    }

    public void setEnableAdMode(boolean enable) {
    }

    public void setEnableAdInTTSMode(boolean enable) {
    }

    public void setEnableDrawAnotherTriggerRect(boolean enable) {
    }

    public void setEnableSerialFullProgress(boolean enable) {
    }

    public void setEnableSendPageTurnMsg(boolean enable) {
    }

    public void setUseNewHighLighterStyle(boolean enable) {
    }

    public void setEnablePageTurnScrollAction(boolean enable) {
    }

    public void setEnableRemoveCopyRightPage(boolean enable) {
    }

    public void setEnableTTSPageTurn(boolean enable) {
    }

    public void setForceFullscreenBgContainLayout(boolean force) {
    }

    public void enableAdBarControl(boolean enable) {
    }

    // ---- pages ----

    public boolean isTwoPage() {
        return false;
    }

    public boolean isDraggingPage() {
        return false;
    }

    public void onAbortAnimation() {
    }

    public boolean isDividePageFinished() {
        return isBookOpened();
    }

    public boolean isCurtPageSupportWriteIdea() {
        return isBookOpened();
    }

    public void reloadPage() {
        onRefreshPage(true);
    }

    public void reloadChapter() {
        onRefreshPage(true);
    }

    public void reloadChapterByCatalogIndex(int catalogIndex) {
        onRefreshPage(true);
    }

    public void reloadTurnEffect() {
    }

    public void reloadScrollEffect() {
    }

    /** The current page as a bitmap; null before the first layout. */
    public JNIBitmap getCurtPageBitmap() {
        return renderPage(0);
    }

    /** 1: the current page, 2: the next one. */
    public JNIBitmap getPageBitmapByPageIndex(int index) {
        return index == 1 || index == 2 ? renderPage(index - 1) : null;
    }

    public Bitmap getBgBitmap() {
        return null;
    }

    public Bitmap getFontBitmap() {
        return null;
    }

    /** Every installed font is supported. */
    public String[] getUnSupportFonts() {
        return new String[0];
    }

    // ---- store catalogs and online chapters (not read by the plain-Java engine) ----

    public void setCatalogStatus(boolean complete) {
    }

    public void setCatalogUpdated() {
    }

    public void addCatalogData(int chapIndex, int level, String[] files, int[] words, int[] sizes) {
    }

    public boolean isTempChapterPosition(String position) {
        return false;
    }

    public boolean isCatalogFirstThreadSafety(int chapterPos, int sourceId) {
        return false;
    }

    /** Chapter files of online books are in the store's formats: refused with CODE_FORMAT. */
    public boolean appendChap(String path, int type, ZLError error) {
        if (error != null) {
            error.code = ZLError.CODE_FORMAT;
            error.msg = "chapter format not supported";
        }
        return false;
    }

    // ---- ads, patch pages (none) and fee pages (serial books, see UICore) ----

    public JNIAdItem[] getCurtPageAdList() {
        return new JNIAdItem[0];
    }

    public void insertAdItemInCurtPage(JNIAdItem[] items) {
    }

    /** The page shown is a serial book's fee page. */
    public boolean isHtmlFeePageCur() {
        return feePages.containsKey(getChapIndexCur());
    }

    public boolean isPatchPageCur() {
        return false;
    }

    public void removeCurtPatchPage() {
    }

    public void removePatchPage(int page) {
    }

    public String getAdPatchTargetStartPosition() {
        return "";
    }

    public void reloadChapterPatchItem(boolean reload) {
    }

    /**
     * The fee pages of these chapters (from 0; null: all) are asked of the app again, the current one
     * now, unless the reader is on its way to another chapter (a jump or turn still waiting); a fee
     * page still on its way is asked again when it comes, as it may tell the chapter as it was.
     */
    public void reloadFeeHtml(int[] chapters) {
        boolean current = chapters == null && feePages.containsKey(chapIndex);
        feeStale |= chapters == null && pendingChap >= 0;
        if (chapters == null) {
            feePages.clear();
        } else {
            for (int chap : chapters) {
                current |= feePages.remove(chap) != null && chap == chapIndex;
                feeStale |= chap == pendingChap;
            }
        }
        if (current && pendingChap < 0) {
            onGotoChap(chapIndex);
        }
    }

    // ---- TTS: the sentence read aloud is marked; see UICore ----
}
