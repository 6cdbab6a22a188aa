package com.torbedor.iReader.read.TtsNew.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Looper;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.TtsNew.TtsPlayerHelper;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Helpers of the read-aloud screens.
 */
public class TtsUtils {

    /** The book being read aloud; null when nothing is. */
    private static volatile TTSSaveBean sSaveBean;
    private static final String KEY_SAVE_BEAN = "tts_save_bean";

    public static TTSSaveBean getTTSSaveBean() {
        return sSaveBean;
    }

    public static void setTTSSaveBean(TTSSaveBean bean) {
        sSaveBean = bean;
        if (bean != null) {
            SPHelper.getInstance().setString(KEY_SAVE_BEAN, new JSONArray().put(bean.mBookID).put(bean.mBookPath)
                    .put(bean.mPosition).put(bean.mCurChapterIndex).put(bean.mChapterName).put(bean.mIsVoice)
                    .put(bean.mCoverPath).toString());
        }
    }

    /** The book read aloud last, as kept on the device; null when none was. */
    public static TTSSaveBean loadSaveBean() {
        try {
            JSONArray a = new JSONArray(SPHelper.getInstance().getString(KEY_SAVE_BEAN, ""));
            return new TTSSaveBean(a.getInt(0), a.getString(1), a.optString(2), a.getInt(3), a.optString(4),
                    a.getBoolean(5), a.optString(6));
        } catch (JSONException e) {
            return null;
        }
    }

    /** A copy of the picture with rounded corners of the given radius. */
    public static Bitmap getRoundedBitmap(Bitmap source, int radius) {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return out;
    }

    /** What to keep of a book to read it aloud from the position. */
    public static TTSSaveBean createSaveBean(int bookId, String bookPath, String position, int chapIndex,
                                             String chapName, boolean isVoice, String coverPath) {
        return new TTSSaveBean(bookId, bookPath, position, chapIndex, chapName, isVoice, coverPath);
    }

    /** Whether the book may be read aloud (the book's copyright allows it, AbsBook.hasPrev). */
    public static boolean isAllowedBook(AbsBook book) {
        return book != null && book.hasPrev();
    }

    /** Whether the book is the one read aloud now. */
    public static boolean isTtsBook(AbsBook book) {
        return book != null && book.getBookItem() != null
                && TtsPlayerHelper.isTtsSameBook(book.getBookItem().mFile, book.getBookItem().mBookID);
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Whether covers are fetched: once the user has agreed to the privacy terms. */
    public static boolean isCoverDownloadEnabled() {
        return MineRely.isAllowPrivacyAndAgreement();
    }
}
