package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.torbedor.iReader.Platform.Collection.behavior.ExposeTracker;
import com.torbedor.iReader.Platform.Collection.behavior.ScreenSize;
import com.torbedor.iReader.adThird.BookEvent;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.cache.glide.Glide;
import com.torbedor.iReader.cache.glide.load.resource.drawable.GlideDrawable;
import com.torbedor.iReader.cache.glide.request.GenericRequest;
import com.torbedor.iReader.cache.glide.request.animation.GlideAnimation;
import com.torbedor.iReader.cache.glide.request.target.SimpleTarget;
import com.torbedor.iReader.plugin.MineRely;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Cover
 */
public class CoverView extends View {
    public int itemHeight;
    public int itemWidth;
    private BookEvent bookEvent;

    public CoverView(Context context) {
        super(context);
    }

    public CoverView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads the cover through a target so the loaded drawable can be turned into a bitmap
     */
    CoverTarget target = new CoverTarget(this);

    /**
     * Static, and holds the view only weakly, so a pending load does not keep the view alive. If
     * the view has been collected, callbacks are dropped.
     */
    public static class CoverTarget extends SimpleTarget<GlideDrawable> {
        private WeakReference<CoverView> viewRef;

        CoverTarget(CoverView coverView) {
            this.viewRef = new WeakReference<>(coverView);
        }

        @Override
        public void onLoadFailed(Exception e, String errorDesc, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDesc, errorDrawable);
            CoverView reference = viewRef.get();
            if (reference == null) return;
            reference.onImageUnavailable();
        }

        @Override
        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation, GenericRequest request, boolean isFromMemoryCache) {
            CoverView coverView = viewRef.get();
            if (coverView == null) return;

            Bitmap bitmap = coverView.toBitmap(resource);

            // A recycled bitmap cannot be drawn, so it is reported the same way as a failed load.
            if (bitmap == null || bitmap.isRecycled()) {
                coverView.onImageUnavailable();
            } else {
                coverView.onBitmapReady(bitmap, false);
            }
        }
    }

    /**
     * Called when an available image bitmap is obtained
     */
    public void onBitmapReady(Bitmap bitmap, boolean isPlaceHolder) {

    }

    /**
     * Called when the image is not loaded for a reason
     */
    public void onImageUnavailable() {

    }

    /**
     * Called when an available image's Drawable is obtained
     */
    public void onDrawableReady(BitmapDrawable drawable) {

    }

    public void onBitmapSet(Bitmap bitmap) {

    }

    /**
     * The picture a cover shows while it has none, and dropping the cover shown: kept by the covers
     * that draw them (SimpleBookCoverView); CoverView draws neither.
     */
    public void setDefaultBitmap(Bitmap defaultBitmap) {
    }

    public void setDefaultDrawable(BitmapDrawable defaultDrawable) {
    }

    public void clear() {
    }

    /**
     * Sets the cover, faded in where the cover draws a fade; here as setBitmap.
     */
    public void setBitmapWithAnimation(Bitmap bitmap, boolean withAnimation) {
        onBitmapReady(bitmap, false);
    }

    /**
     * Transform Drawable into Bitmap
     *
     * @param drawable
     * @return
     */
    protected Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        // A BitmapDrawable already holds a bitmap, so it is returned without drawing.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;

            return bd.getBitmap();
        }

        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable) {
                // A ColorDrawable has no intrinsic size, so it is painted into a fixed 10x10
                // bitmap.
                bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Called when a placeholder is displayed
     */
    public void onPlaceholderShown() {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Every attach, including reuse of the view in a list, triggers a fresh exposure check.
        checkExposure();
    }

    public void checkExposure() {
        postExposeCheck(false);
    }

    /**
     * Force check whether the cover is exposed
     */
    public void forceCheckExposure() {
        postExposeCheck(true);
    }

    /**
     * Check whether the cover has been exposed
     *
     * @param force Whether to skip the on-screen position check
     */
    public void postExposeCheck(boolean force) {
        // Posted so the on-screen location is read after layout, on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                if (!isShown() || bookEvent == null || TextUtils.isEmpty(bookEvent.getItemId())) {
                    return; // No exposure check when the view is hidden or has no book event with an item id
                }
                // get the coordinate of the view on the screen
                int[] location = new int[2];
                getLocationOnScreen(location);
                if(!force) {
                    // start -- Check whether the cover is on screen
                    if (location[0] < 0 || location[0] > ScreenSize.getScreenWidth()) {
                        // The left edge is off screen; check the right edge too
                        if (location[0] + itemWidth < 0 || location[0] + itemWidth > ScreenSize.getScreenWidth()) {
                            // Both edges are off screen, not considered as exposure
                            return;
                        }
                    }

                    if (location[1] + itemHeight < 0 || location[1] > ScreenSize.getScreenHeight()) {
                        // The vertical coordinate of the cover is above the top of the screen or below the bottom of the screen. In this state, it is completely outside the screen and does not count as exposure
                        return;
                    }
                    // end -- Check whether the cover is on screen
                }
                // Update when the cover is attached to the window
                bookEvent.setAttachToWindowTime(System.currentTimeMillis());
                // Determine whether the time of the last exposure is more than 5 seconds apart. If not, it is not considered to be exposure
                if (bookEvent.getAttachToWindowTime() - bookEvent.getLastExposeTime() > 5000L) {
                    // The special styles and event types report through their own events. Only the
                    // remaining items send the generic get_Item event.
                    if (!reportIfNeeded()) {
                        // Exposure logic
                        trackItem(bookEvent);
                    }
                    // Set after reporting, so the next exposure of this event can count only more
                    // than 5 seconds from now.
                    bookEvent.setLastExposeTime(System.currentTimeMillis());
                    // Short-play history items already reported through trackBrowsingHistory, so
                    // they skip the item-show event.
                    if (!"event_history_shortplay_expose".equals(bookEvent.getEvent_type())) {
                        SensorsDataHelper.trackItemShow(bookEvent.getItemId(), bookEvent.getShowLocation(), bookEvent.getItemType(), bookEvent.getBookSource());

                    }
                }
            }
        });
    }

    /**
     * Any tracking error is swallowed, so an exposure report never interrupts drawing or layout.
     */
    private void trackItem(BookEvent event) {
        try {
            JSONObject o = new JSONObject();
            o.put("item_type","book");
            o.put("item_id",event.getItemId());
            o.put("content_number",event.getPosNumber());
            o.put("content_style",event.getContentStyle());
            o.put("position",event.getShowLocation());
            MineRely.sensorsTrack("get_Item",o);
        } catch (Exception e) {

        }

    }

    /**
     * Reports the exposure for special styles and event types
     * @return true when the exposure was reported here
     */
    private boolean reportIfNeeded() {
        if(bookEvent == null){
            return false;
        }
        // Checked in order: a history_new or cloud_new style wins even when the event type is the
        // short-play history one.
        if ("history_new".equals(bookEvent.getResStyle())) {
            trackHistoryItem(bookEvent);
            return true;
        }
        if ("cloud_new".equals(bookEvent.getResStyle())) {
            reportCloudExpose(bookEvent);
            return true;
        }
        if ("event_history_shortplay_expose".equals(bookEvent.getEvent_type())) {
            SensorsDataHelper.trackBrowsingHistory(bookEvent.getShowLocation(),bookEvent.getBarTab(),bookEvent.getSearchWord(),bookEvent.getPosition(),bookEvent.getResStyle(),bookEvent.getItemId());
            return true;
        }
        return false;
    }

    private void reportCloudExpose(BookEvent event) {
        // Nothing is reported when the event has no item id.
        if (event != null && !TextUtils.isEmpty(event.getItemId())) {
            ExposeTracker.trackExpose(event, event.getResId());
        }
    }

    /**
     * History exposure
     * @param event
     */
    private void trackHistoryItem(BookEvent event) {
        try {
            JSONObject o = new JSONObject();
            o.put("position",event.getResId());
            o.put("block","item");
            o.put("item_id",event.getItemId());
            o.put("content",event.getContentStyle());
            o.put("item_type","book");
            if(!TextUtils.isEmpty(event.getContent())) {
                o.put("content1", event.getContent());
            }
            o.put("tab",event.getSearchWord());
            MineRely.sensorsTrack("get_Item",o);
        } catch (Exception e) {

        }
    }

    /**
     * Load cover
     *
     * @param cover
     */
    public void loadImage(String cover) {
        // An empty address reports an unavailable image right away. An IllegalArgumentException
        // from the load is dropped with no callback at all.
        if (!TextUtils.isEmpty(cover)) {
            try {
                Glide.with(getContext()).load(cover).into(target);
            } catch (IllegalArgumentException e) {
                // ignore
            }
        } else {
            onImageUnavailable();
        }
    }

    /**
     * Sets the cover bitmap
     */
    public void setBitmap(Bitmap bitmap) {
        onBitmapReady(bitmap, false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (target != null) {
                // Clears the shared target so a load still in flight does not call back into a
                // detached view. The same target is reused by the next loadImage.
                Glide.clear(target);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public  BookEvent getBookEvent() {
        return bookEvent;
    }

    public void setBookEvent(BookEvent bookEvent) {
        this.bookEvent = bookEvent;
    }
}
