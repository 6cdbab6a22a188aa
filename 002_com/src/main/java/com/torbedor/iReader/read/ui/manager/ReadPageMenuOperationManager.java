/*
 * Supplies the reading page menu's operating banner. fetchBanner requests a signed URL and, when
 * the reply carries a "body.banner" object, parses it into a BannerGroup held in the static
 * cachedBanner. getNextBanner then hands out its items in turn using rotateIndex. When ads are
 * prevented, it rotates only over items whose showUserType is not VALUE_NOVIP. Static helpers load
 * a banner image through the Volley memory cache or network on the main thread, darken an
 * ImageView's drawable, and round a bitmap's corners.
 */
package com.torbedor.iReader.read.ui.manager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 阅读页运营位管理类
 */
public class ReadPageMenuOperationManager {
    public static final String TAG = "ReadPageMenuOperationManager";
    private static final float SCALE_RATIO = 0.4F;

    private static ReadPageMenuOperationManager instance;
    /**
     * Static, so every caller shares it; fetchBanner replaces it whole only when a response
     * carries a "banner" object, otherwise the earlier group stays in use.
     */
    private static BannerGroup cachedBanner;
    /**
     * Index of the next item to hand out; getNextBanner and getNextVipBanner share it while
     * indexing different lists, so both wrap it to 0 once it reaches the size of the list they
     * use.
     */
    private int rotateIndex;

    private ReadPageMenuOperationManager() {
    }

    public void refresh() {
        fetchBanner();
    }

    /**
     * A recycled bitmap counts the same as a missing one, so callers fall back to loading instead
     * of drawing freed pixels.
     */
    public static boolean isBitmapUnusable(Bitmap bitmap) {
        if (bitmap == null) {
            return true;
        } else {
            return bitmap.isRecycled();
        }
    }

    /**
     * 灰度滤镜(颜色)，变暗
     * @return
     */
    private static ColorMatrixColorFilter createDimColorFilter() {
        // 使图像变暗的矩阵
        final float[] matrixArray = {
                0.6F, 0, 0, 0, 0,
                0, 0.6F, 0, 0, 0,
                0, 0, 0.6F, 0, 0,
                0, 0, 0, 1, 0};

        // 创建灰度滤镜
        ColorMatrix matrix = new ColorMatrix();
        // R, G and B are each multiplied by 0.6 and alpha is kept, e.g. a channel value of 200
        // becomes 120, so the whole image darkens evenly.
        matrix.set(matrixArray);
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * Lazily creates the single instance, taking the class lock only while it is still null.
     */
    public static ReadPageMenuOperationManager getInstance() {
        if (null == instance) {
            synchronized (ReadPageMenuOperationManager.class) {
                if (null == instance) {
                    instance = new ReadPageMenuOperationManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a fresh list on each call from the non-null items whose showUserType differs from
     * VALUE_NOVIP, then rotates through it; e.g. items [A(novip), B, C] with rotateIndex 5 filter
     * to [B, C], the index wraps to 0, B is returned and the index becomes 1.
     */
    private synchronized BannerItem getNextVipBanner() {
        if (cachedBanner != null && cachedBanner.getItems() != null
            && cachedBanner.getItems().size() > 0) {
            List<BannerItem> testList = cachedBanner.getItems();
            List<BannerItem> tempTest = new ArrayList<>();
            for (BannerItem item : testList) {
                if (item == null) {
                    continue;
                }
                if (!CONSTANT.VALUE_NOVIP.equals(item.showUserType)) {
                    tempTest.add(item);
                }
            }

            if (Util.isEmpty(tempTest)) {
                PluginRely.logI(TAG, "  阅读页菜单栏广告位 vip可展示的数据为空");
                return null;
            }

            if (rotateIndex >= tempTest.size()) {
                rotateIndex = 0;
            }
            BannerItem item = tempTest.get(rotateIndex);
            rotateIndex++;
            return item;
        }
        PluginRely.logI(TAG, "  阅读页菜单栏广告位 广告数据为空");
        return null;
    }

    public synchronized BannerItem getNextBanner() {
        if (cachedBanner != null && cachedBanner.getItems() != null
            && cachedBanner.getItems().size() > 0) {
            // With ads prevented, only the filtered items are eligible, so this path can return
            // null even though the group has items.
            if (AdUtil.isPreventAd()) {
                return getNextVipBanner();
            }

            // With 3 items, successive calls return indices 0, 1, 2, 0, and so on; the wrap also
            // covers an index left larger by a previous, longer list.
            if (rotateIndex >= cachedBanner.getItems().size()) {
                rotateIndex = 0;
            }
            BannerItem item = cachedBanner.getItems().get(rotateIndex);
            rotateIndex++;
            return item;
        }

        PluginRely.logI(TAG, "  阅读页菜单栏广告位 广告数据为空");
        return null;
    }

    /**
     * Does nothing, not even a callback, when called off the main thread. A usable memory-cached
     * bitmap is delivered synchronously with loadFromMemory true; otherwise a non-empty URL is
     * downloaded through VolleyLoader with loadFromMemory false, and an empty URL reports onError.
     */
    public static void loadIcon(final String iconUrl, final BitmapCallback callback, Bitmap.Config config) {
        if(Looper.myLooper() != Looper.getMainLooper()) return;
        // The same hashed key is used for the cache lookup and passed to the download, so both
        // refer to one entry.
        String cacheKey = PluginRely.getDownloadFullIconPathHashCode(iconUrl);
        Bitmap original = VolleyLoader.getInstance().getCachedBitmap(cacheKey);
        if (!isBitmapUnusable(original)) {
            if (null != callback) {
                callback.onSuccess(original,true);
            }
        } else {
            if (!STR.isEmptyNull(iconUrl)) {
                VolleyLoader.getInstance().get(iconUrl, cacheKey, new ImageListener() {
                    @Override
                    public void onErrorResponse(ErrorVolley error) {
                        if (null != callback) {
                            callback.onError();
                        }
                    }

                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate) {
                        if (null != callback) {
                            callback.onSuccess(response.getBitmap(), false);
                        }
                    }
                }, config);
            } else {
                if (null != callback) {
                    callback.onError();
                }
            }
        }
    }

    /**
     * 图片变暗
     * @param img
     * @param shouldDim
     */
    public static void applyImageDim(ImageView img, boolean shouldDim) {
        // Passing false sets a null filter, undoing an earlier dim; a view without a drawable is
        // left as it is.
        Drawable drawable = img.getDrawable();
        if(drawable != null) {
            ColorFilter colorFilter = shouldDim ? createDimColorFilter() : null;
            drawable.setColorFilter(colorFilter);
            img.setImageDrawable(drawable);
        }
    }

    /**
     * Bitmap转圆角Bitmap
     * @param bitmap
     * @param pixels
     * @return
     */
    public static Bitmap toRoundedBitmap(Bitmap bitmap, float pixels) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        Paint paint = new Paint();
        Rect src = new Rect(0, 0, w, h);
        RectF r = new RectF(src);
        paint.setAntiAlias(true);
        // The anti-aliased rounded rectangle of radius pixels, on a transparent ARGB_8888 bitmap
        // the input's size, becomes the mask.
        canvas.drawRoundRect(r, pixels, pixels, paint);
        // SRC_IN keeps source pixels only where the mask is already drawn, so the corners outside
        // the rounded rectangle stay transparent; the input bitmap is not modified.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, src, paint);
        return newBitmap;
    }

    /**
     * 解析banner数据
     *
     * @param bannerObj
     * @return
     */
    private BannerGroup parseBannerGroup(JSONObject bannerObj) {
        // A group whose "items" is missing or empty still returns with its id but with items left
        // null, which getNextBanner treats as no data.
        if (bannerObj == null) return null;
        BannerGroup group = new BannerGroup();
        group.setId(bannerObj.optInt("id"));

        JSONArray itemArray = bannerObj.optJSONArray("items");
        if (itemArray == null || itemArray.length() == 0) return group;

        List<BannerItem> items = new ArrayList<>();
        int len = itemArray.length();
        for (int i = 0; i < len; i++) {
            JSONObject obj = itemArray.optJSONObject(i);
            BannerItem item = new BannerItem();
            // The opt getters turn missing fields into 0 or an empty string instead of throwing.
            item.setId(obj.optInt("id"));
            item.setImgUrl(obj.optString("imgUrl"));
            item.setUrl(obj.optString("url"));
            item.setShowUserType(obj.optString("showUserType"));
            items.add(item);
        }

        group.setItems(items);
        return group;
    }

    /**
     * 拉取阅读页广告栏数据
     */
    public void fetchBanner() {
        PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int tag, Object p, Object... objects) {
                // Only the finished-string event is handled; any other event leaves cachedBanner
                // untouched.
                if (tag == AbsHttpChannel.EVENT_ON_FINISH_STRING) {
                    try {
                        //code=0 success
                        JSONObject rootObj = new JSONObject(String.valueOf(p));
                        // A missing code defaults to -1 and is treated like any non-zero failure.
                        int code = rootObj.optInt("code", -1); //0表示正确，-1等表示错误
                        if (code != 0) return;
                        JSONObject resultObject = rootObj.optJSONObject("body");
                        if (resultObject == null) return; // 数据为空
                        JSONObject bannerObj = resultObject.optJSONObject("banner");
                        if (bannerObj != null) { //有banner数据再更新, 无则使用原来的
                            // Any exception while parsing is caught and dropped, so the previous
                            // group survives a malformed reply.
                            cachedBanner = parseBannerGroup(bannerObj);
                        }
                    } catch (Throwable e) {
                        // 解析Banner异常
                    }
                }
            }
        };

        // The query carries usr plus the signature params added by addSignParam, serialized by
        // getUrledParamStr after URL_READ_MENU_OPERATION, before appendURLParam adds the common
        // params.
        String usr = PluginRely.getUserName();
        Map map = new HashMap<>();
        map.put("usr", usr);
        //add sign param
        PluginRely.addSignParam(map);
        if (PluginRely.isDebuggable()){
            LOG.E("sign_check","fetch - usr:"+usr);
        }
        String sign = Util.getUrledParamStr(map, "");
        String url = URL.URL_READ_MENU_OPERATION + sign;
        url = PluginRely.appendURLParam(url, false, false);

        // Returns as soon as the request is issued; cachedBanner changes later, inside the
        // listener.
        PluginRely.getUrlString2(true, url, httpListener, null, false);

        PluginRely.logI(TAG," requestUrl = " + url);
    }

    public static class BannerGroup {
        /** ID */
        private int id;

        /** Banner子项 */
        private List<BannerItem> items;

        public List<BannerItem> getItems() {
            return items;
        }

        public void setItems(List<BannerItem> items) {
            this.items = items;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }
    }

    public static class BannerItem {
        /** ID */
        private long id;
        /** 跳转地址 */
        private String url;
        /** 图片地址 */
        private String imgUrl;
        /** 用户类型 */
        private String showUserType;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getShowUserType() {
            return showUserType;
        }

        public void setShowUserType(String mShowUserType) {
            showUserType = mShowUserType;
        }
    }

    /**
     * loadFromMemory is true only for the synchronous memory-cache hit in loadIcon.
     */
    public interface BitmapCallback {
        void onSuccess(Bitmap bitmap, boolean loadFromMemory);
        void onError();
    }
}
