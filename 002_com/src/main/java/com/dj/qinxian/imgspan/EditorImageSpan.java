/*
 * Shows an image inside editor text as a span: a local image headed for upload, or a network image
 * fetched through VolleyLoader, drawn with a progress, retry or path-error overlay as needed. Both
 * constructors call init, which may move a camera capture into the cache, builds paints, texts and
 * icons, sizes the box with measureBitmap, then either checks the local file or starts the
 * download. The int state chooses what draw paints, and the load callbacks and spinner
 * invalidations notify changeListener so the host redraws. A reload or failed state makes the
 * retry row clickable through iconBounds, which draw fills in.
 */
package com.dj.qinxian.imgspan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.dj.qinxian.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.core.download.BaseBackupTask;
import com.torbedor.iReader.online.ThemeColorUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.MaterialProgressDrawable;
import com.torbedor.iReader.ui.view.widget.editor.bean.ImgInsertInfo;
import com.torbedor.iReader.uploadicon.UploadIconUtil;

public class EditorImageSpan extends BaseImageSpan {

    /**
     * Values for state; draw paints nothing for a state outside this list, such as the initial 0.
     */
    private static final int STATE_UPLOADING = 1;
    private static final int STATE_NEED_RELOAD = 2;
    private static final int STATE_LOADED = 3;
    private static final int STATE_LOADING = 4;
    private static final int STATE_LOAD_FAILED = 5;
    private static final int STATE_PATH_ERROR = 6;

    private static final int PADDING_SMALL = Util.dipToPixel2(8);
    private static final int ICON_SIZE = Util.dipToPixel2(16);
    private static final int PADDING_TINY = Util.dipToPixel2(5);

    private MaterialProgressDrawable progressDrawable;
    private String currentHint;
    private Drawable.Callback drawableCallback;
    private Bitmap bitmap;
    private Drawable reloadIcon;
    private Paint backgroundPaint;
    private Paint imagePaint;
    private ImgInsertInfo info;
    private Paint textPaint;
    private BaseBackupTask loadTask;
    private int state;
    private int imageWidth;
    private int imageHeight;
    private int viewWidth;
    private int viewHeight;
    private Rect bitmapBounds;
    /**
     * Path of the compressed copy of the local image; when it equals info.mLocalPath the copy is
     * already in use and prepareLocalPath skips compressing again.
     */
    private String cachedPath;
    private int textHeight;

    /**
     * Hit area of the retry row in the coordinates that touch events use; it stays an empty Rect
     * until draw runs in a reload or failed state.
     */
    private Rect iconBounds;

    private String uploadingText;
    private String uploadFailText;
    private String pathErrorText;
    private String downloadingText;
    private String downloadFailText;
    private String loadFailText;

    /**
     * Pixel widths of each status row (icon, gap and text), used to center that row horizontally
     * in draw.
     */
    private int uploadingTextWidth;
    private int failedTextWidth;
    private int downloadingTextWidth;
    private int downloadFailTextWidth;
    private int pathErrorTextWidth;

    public EditorImageSpan(String mLocalPath, String mCircleId) {
        info = new ImgInsertInfo();
        info.mLocalPath = mLocalPath;
        info.mCircleId = mCircleId;
        init(true);
    }

    public EditorImageSpan(ImgInsertInfo info) {
        this.info = info;
        // Info that is not a network image is treated as a local image to upload.
        init(!info.isNetImage());
    }

    public ImgInsertInfo getInfo() {
        return info;
    }

    private boolean prepareLocalPath() {
        // A missing or empty local path switches to the path-error display and stops before any
        // compression.
        if (STR.isEmptyNull(info.mLocalPath) || !FILE.isExist(info.mLocalPath)) {
            state = STATE_PATH_ERROR;
            return false;
        }
        // Compresses into the cache under a name from the path's hashCode, so the same path always
        // maps to the same cache name.
        if (STR.isEmptyNull(cachedPath) || !cachedPath.equals(info.mLocalPath)) {
            cachedPath = UploadIconUtil.compressToCache(info.mLocalPath,
                    String.valueOf(info.mLocalPath.hashCode()));
        }
        return true;
    }

    private void ensureLocalPath() {
        if (!prepareLocalPath()) {
            return;
        }
    }

    @Override
    public int getSpanType() {
        return BaseImageSpan.SPAN_TYPE;
    }

    @Override
    public boolean onTouchDown(int x, int y) {
        boolean inside = super.onTouchDown(x, y);
        // Touches outside the base span area still count when they land on the retry row.
        return inside ? true : isInReloadArea(x, y);
    }

    @Override
    public int getHeight() {
        return viewHeight;
    }

    private void initProgressDrawable() {
        progressDrawable = new MaterialProgressDrawable(APP.getAppContext());
        progressDrawable.setBackgroundColor(ThemeManager.getInstance()
                .getColor(R.color.theme_color_font));
        progressDrawable.setColorSchemeColors(ThemeColorUtil.getProgressColors());
        final int borderWidth = Util.dipToPixel2(2);
        // The ring radius leaves room for the border on both sides; with a 16dip icon and 2dip
        // border it is (16 - 4) / 2 = 6dip.
        progressDrawable.setSizeParameters(ICON_SIZE, ICON_SIZE,
                (ICON_SIZE - borderWidth * 2) / 2, borderWidth, 0, 0);
        progressDrawable.setAlpha(255);
        progressDrawable.setBounds(0, 0, ICON_SIZE, ICON_SIZE);
        // Spinner invalidations go to changeListener, so each animation frame makes the host
        // redraw the span; scheduling is left empty.
        drawableCallback = new Drawable.Callback() {
            @Override
            public void invalidateDrawable(@NonNull Drawable who) {
                if (changeListener != null) {
                    changeListener.onChanged(EditorImageSpan.this);
                }
            }

            @Override
            public void scheduleDrawable(@NonNull Drawable who,
                                         @NonNull Runnable what, long when) {
                //NOP
            }

            @Override
            public void unscheduleDrawable(@NonNull Drawable who,
                                           @NonNull Runnable what) {
                //NOP
            }
        };
        progressDrawable.setCallback(drawableCallback);
    }

    @Override
    public int getWidth() {
        return viewWidth;
    }

    private boolean isInReloadArea(int x, int y) {
        // Only the reload and failed states have a hit area; comparisons are strict, so an empty
        // iconBounds never matches.
        return (STATE_NEED_RELOAD == state || STATE_LOAD_FAILED == state)
                && x > iconBounds.left && x < iconBounds.right
                && y > iconBounds.top && y < iconBounds.bottom;
    }

    @Override
    public boolean onClick(int x, int y) {
        boolean click = super.onClick(x, y);
        if (!click && isInReloadArea(x, y)) {
            click = true;
            // A failed upload-side span re-checks its local file, while a failed download starts a
            // new network request.
            if (STATE_NEED_RELOAD == state) {
                ensureLocalPath();
            } else if (STATE_LOAD_FAILED == state) {
                startLoad();
            }
        }
        return click;
    }

    private void measureBitmap(boolean uploadingSpan) {
        final int minWidth = Util.dipToPixel2(134);
        final int defWidth = Util.dipToPixel2(100);
        // The view starts as a 100dip square and only grows to fit the scaled image; with no
        // positive maxWidth it keeps that default and nothing else is measured.
        viewHeight = viewWidth = defWidth;
        if (maxWidth <= 0) {
            return;
        }
        if (uploadingSpan && !STR.isEmptyNull(info.mLocalPath)
                && FILE.isExist(info.mLocalPath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only outWidth and outHeight are read from this decode, and they are stored back into
            // info.
            BitmapFactory.decodeFile(info.mLocalPath, options);
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
            info.width = imageWidth;
            info.height = imageHeight;
        } else if (!uploadingSpan && info != null) {
            // Network images use the size already recorded in info.
            imageWidth = info.width;
            imageHeight = info.height;
        }
        final int maxViewWidth = maxWidth - PADDING_NORMAL * 2;
        // Height is capped at 16:9 of the usable width, e.g. 600 px wide allows 600 * 16 / 9 =
        // 1066 px.
        final int maxViewHeight = maxViewWidth * 16 / 9;
        // scale by the ratio of the size before clamping
        int originalWidth = imageWidth;
        // Images wider than minWidth but narrower than the view are widened to full width, keeping
        // the ratio: 400x300 into 600 becomes 600 x (300 / (400 / 600.0)) = 600x450.
        if (originalWidth > minWidth && originalWidth < maxViewWidth) {
            imageWidth = maxViewWidth;
            imageHeight = (int) (imageHeight / (originalWidth / (float) maxViewWidth));
        }
        int originalHeight = imageHeight;
        // An image too tall is shrunk to the height cap: 500x2000 first widens to 600x2400, then
        // becomes 1066 high and 600 / (2400 / 1066.0) = 266 wide.
        if (originalHeight > maxViewHeight) {
            imageHeight = maxViewHeight;
            imageWidth = (int) (imageWidth / (originalHeight / (float) maxViewHeight));
        }
        originalWidth = imageWidth;
        // A final width clamp covers images that started wider than the view.
        if (originalWidth > maxViewWidth) {
            imageWidth = maxViewWidth;
            imageHeight = (int) (imageHeight / (originalWidth / (float) maxViewWidth));
        }
        if (viewWidth < imageWidth) {
            viewWidth = imageWidth;
        }
        if (viewHeight < imageHeight) {
            viewHeight = imageHeight;
        }
        // Used as both source and destination rectangle, so the bitmap's top-left imageWidth x
        // imageHeight region is drawn without further scaling.
        bitmapBounds = new Rect(0, 0, imageWidth, imageHeight);
    }

    private void copyImageToCache(boolean uploading) {
        // Only an uploading span whose local file is the shared camera image path, and that
        // exists, is copied.
        if (!uploading || STR.isEmptyNull(info.mLocalPath)
                || !UploadIconUtil.cameraImagePath.equals(info.mLocalPath)
                || !FILE.isExist(info.mLocalPath)) {
            return;
        }
        // The timestamp makes each capture get its own cache name even though the camera path is
        // the same.
        final String cacheFileName = info.mLocalPath + System.currentTimeMillis();
        cachedPath = UploadIconUtil.compressToCache(info.mLocalPath, String.valueOf(cacheFileName.hashCode()));
        if (FILE.isExist(cachedPath)) {
            // Once the copy exists the camera file is removed and info points at the copy; if
            // compression yields no file, cachedPath is cleared and info is left unchanged.
            FILE.deleteFileSafe(info.mLocalPath);
            info.mLocalPath = cachedPath;
        } else {
            cachedPath = "";
        }
    }

    private void init(boolean uploadingSpan) {
        copyImageToCache(uploadingSpan);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(APP.getResources().getColor(R.color.color_fff5f5f5));
        imagePaint = new Paint();
        textPaint = new Paint();
        textPaint.setTextSize(Util.dipToPixel2(13));
        textPaint.setAntiAlias(true);
        textPaint.setColor(APP.getResources().getColor(R.color.color_A6222222));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Full line height from the font metrics, used to center text against the icons.
        textHeight = (int) (fm.bottom - fm.top);
        if (uploadingSpan) {
            uploadingText = APP.getString(R.string.editor_zyimgspan_uploading);
            uploadFailText = APP.getString(R.string.editor_zyimgspan_uploadfail);
            pathErrorText = APP.getString(R.string.editor_zyimgspan_path_error);
        } else {
            downloadingText = APP.getString(R.string.editor_zyimgspan_downloading);
            downloadFailText = APP.getString(R.string.editor_zyimgspan_downloadfail);
        }
        loadFailText = APP.getString(R.string.editor_zyimgspan_loadfailsimple);

        initProgressDrawable();
        reloadIcon = APP.getResources().getDrawable(R.drawable.zyeditor_span_reload);
        final int iconSize = Util.dipToPixel2(20);
        reloadIcon.setBounds(0, 0, iconSize, iconSize);
        // Must run before the width checks below, since they compare text rows to getWidth, which
        // measureBitmap sets.
        measureBitmap(uploadingSpan);
        if (uploadingSpan) {
            uploadingTextWidth = ICON_SIZE + PADDING_SMALL
                    + (int) textPaint.measureText(uploadingText);
            // The full failure message is used unless the icon, gap and text are wider than the
            // span, in which case the shorter loadFailText replaces it.
            currentHint = uploadFailText;
            failedTextWidth = reloadIcon.getIntrinsicWidth()
                    + PADDING_SMALL + (int) textPaint.measureText(currentHint);
            if (failedTextWidth > getWidth()) {
                currentHint = loadFailText;
                failedTextWidth = reloadIcon.getIntrinsicWidth()
                        + PADDING_SMALL + (int) textPaint.measureText(currentHint);
            }
            pathErrorTextWidth = (int) textPaint.measureText(pathErrorText);
        } else {
            downloadingTextWidth = ICON_SIZE + PADDING_SMALL
                    + (int) textPaint.measureText(downloadingText);
            currentHint = downloadFailText;
            downloadFailTextWidth = reloadIcon.getIntrinsicWidth()
                    + PADDING_SMALL + (int) textPaint.measureText(currentHint);
            if (downloadFailTextWidth > getWidth()) {
                currentHint = loadFailText;
                downloadFailTextWidth = reloadIcon.getIntrinsicWidth()
                        + PADDING_SMALL + (int) textPaint.measureText(currentHint);
            }
        }
        initBounds();
        // Created before the load step, since a load may already change state and trigger drawing.
        iconBounds = new Rect();
        if (uploadingSpan) {
            ensureLocalPath();
        } else {
            startLoad();
        }
    }

    private void onLoadSuccess() {
        progressDrawable.stop();
        state = STATE_LOADED;
        if (changeListener != null) {
            changeListener.onChanged(this);
        }
    }

    private void onLoadFailed() {
        progressDrawable.stop();
        state = STATE_LOAD_FAILED;
        if (changeListener != null) {
            changeListener.onChanged(this);
        }
    }

    private void onNeedReload() {
        progressDrawable.stop();
        state = STATE_NEED_RELOAD;
        // The cache file is deleted unless it is the local path itself, so a copy that replaced
        // the camera image is kept.
        if (STR.isEmptyNull(cachedPath) || !cachedPath.equals(info.mLocalPath)) {
            FILE.delete(cachedPath);
        }
        if (changeListener != null) {
            changeListener.onChanged(this);
        }
    }

    private void drawBackground(Canvas canvas) {
        if ((STATE_UPLOADING == state
                || STATE_NEED_RELOAD == state
                || STATE_LOADED == state)
                && bitmap != null
                && !bitmap.isRecycled()) {
            // When not fully loaded the image shows faintly (38 of 255, about 15% opacity) behind
            // the status row.
            imagePaint.setAlpha(STATE_LOADED == state ? 255 : 38);
            int left = viewWidth - imageWidth;
            int top = viewHeight - imageHeight;
            // When the image is smaller than the view, the grey background is filled and the image
            // is centered by half the slack on each axis; an exact fit skips both.
            if (left != 0 || top != 0) {
                canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
                canvas.save();
                canvas.translate(left / 2, top / 2);
                canvas.drawBitmap(bitmap, bitmapBounds, bitmapBounds, imagePaint);
                canvas.restore();
            } else {
                canvas.drawBitmap(bitmap, bitmapBounds, bitmapBounds, imagePaint);
            }
        } else {
            canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
        }
    }

    private void startLoad() {
        // Without an image URL the span goes straight to the failed state and no request is made.
        if (info == null || STR.isEmptyNull(info.showImgurl)) {
            onLoadFailed();
            return;
        }
        progressDrawable.start();
        state = STATE_LOADING;
        // The cache key is kept so the response can be matched to this request.
        final String cacheKey = PluginRely.getDownloadFullIconPathHashCode(info.showImgurl);
        VolleyLoader.getInstance().get(info.showImgurl, cacheKey, new ImageListener() {
            @Override
            public void onErrorResponse(ErrorVolley volleyError) {
                onLoadFailed();
            }

            @Override
            public void onResponse(ImageContainer imageContainer, boolean b) {
                Bitmap bitmap = imageContainer.mBitmap;
                // A response counts only if it carries a live bitmap under this request's cache
                // key (case ignored); anything else, including a null bitmap, is a failure.
                if (bitmap != null
                        && !bitmap.isRecycled()
                        && imageContainer.mCacheKey.equalsIgnoreCase(cacheKey)) {
                    EditorImageSpan.this.bitmap = imageContainer.mBitmap;
                    onLoadSuccess();
                } else {
                    onLoadFailed();
                }
            }
        });
    }

    /**
     * Cleanup only applies while uploading: any running task is cancelled and the spinner stopped.
     */
    public void delete() {
        if (STATE_UPLOADING == state) {
            if (loadTask != null) {
                loadTask.cancel();
            }
            if (progressDrawable != null) {
                progressDrawable.stop();
            }
        }
    }

    @Override
    public int getSpanStyle() {
        return BaseImageSpan.SPAN_TYPE;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text,
                     @IntRange(from = 0) int start, @IntRange(from = 0) int end,
                     float x, int top, int y, int bottom, @NonNull Paint paint) {
        if (STATE_LOADED == state) {
            drawBackground(canvas);
        } else if (STATE_UPLOADING == state || STATE_LOADING == state) {
            drawBackground(canvas);
            int textWidth = STATE_UPLOADING == state
                    ? uploadingTextWidth
                    : downloadingTextWidth;
            // Rows wider than the span start at the left edge instead of a negative offset.
            int left = getWidth() > textWidth
                    ? (getWidth() - textWidth) / 2 : 0;
            int top1 = (getHeight() - ICON_SIZE) / 2;
            canvas.save();
            canvas.translate(left, top1);
            progressDrawable.draw(canvas);
            // Moves right past the icon and gap, then down so the text line is centered on the
            // icon; subtracting the negative ascent lands on the baseline.
            canvas.translate(ICON_SIZE + PADDING_SMALL,
                    (ICON_SIZE - textHeight) / 2 - textPaint.ascent());
            canvas.drawText(STATE_UPLOADING == state ? uploadingText : downloadingText,
                    0, 0, textPaint);
            canvas.restore();
        } else if (STATE_NEED_RELOAD == state || STATE_LOAD_FAILED == state) {
            drawBackground(canvas);
            // A reload row uses the upload-failure width and a failed load uses the
            // download-failure width, while both draw currentHint.
            int textWidth = STATE_NEED_RELOAD == state
                    ? failedTextWidth : downloadFailTextWidth;
            int left = getWidth() > textWidth
                    ? (getWidth() - textWidth) / 2 : 0;
            int top1 = (getHeight() - reloadIcon.getIntrinsicHeight()) / 2;
            canvas.save();
            canvas.translate(left, top1);
            // The hit area is turned into span-position coordinates via bounds, spans the whole
            // icon-plus-text row, and is padded by PADDING_TINY above and below for easier
            // tapping.
            iconBounds.left = left + bounds.left;
            iconBounds.top = top1 + bounds.top - PADDING_TINY;
            iconBounds.right = iconBounds.left + textWidth;
            iconBounds.bottom = iconBounds.top + reloadIcon.getIntrinsicHeight()
                    + PADDING_TINY * 2;
            reloadIcon.draw(canvas);
            canvas.translate(reloadIcon.getIntrinsicWidth() + PADDING_SMALL,
                    (reloadIcon.getIntrinsicHeight() - textHeight) / 2 - textPaint.ascent());
            canvas.drawText(currentHint, 0, 0, textPaint);
            canvas.restore();
        } else if (STATE_PATH_ERROR == state) {
            drawBackground(canvas);
            int left = getWidth() > pathErrorTextWidth
                    ? (getWidth() - pathErrorTextWidth) / 2 : 0;
            // Only the error text is drawn, centered on both axes; no icon is shown and nothing is
            // clickable.
            float top1 = (getHeight() - textHeight) / 2
                    - textPaint.ascent();
            canvas.save();
            canvas.translate(left, top1);
            canvas.drawText(pathErrorText, 0, 0, textPaint);
            canvas.restore();
        }
    }
}
