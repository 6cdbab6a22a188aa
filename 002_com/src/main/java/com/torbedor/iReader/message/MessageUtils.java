/*
 * Static helpers for the message screens. They attach a scroll listener chosen by network type,
 * load images into views while dropping stale results, and fetch the message-center push
 * configuration into PushManager. Each image helper tags the view with its URL before loading, and
 * the response listener checks that tag, so a recycled list row never shows another row's picture.
 */
package com.torbedor.iReader.message;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.message.data.ActionCallback;
import com.torbedor.iReader.message.data.MessageApi;
import com.torbedor.iReader.thirdplatform.push.PushManager;
import com.torbedor.iReader.ui.view.widget.AnimImageView;
import com.torbedor.iReader.ui.view.widget.PauseOnScrollListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtils {

    /**
     * 根据网络情况设置PauseOnScrollListener的属性
     */
    public static void addPauseOnScrollListener(RecyclerView mView, RecyclerView.OnScrollListener onScrollListener) {
        if (mView == null)
            throw new IllegalArgumentException("mView 不能为空");
        PauseOnScrollListener pauseOnScrollListener = null;
        // Network types 1, 2 and 3 each map to a different pair of PauseOnScrollListener flags,
        // with the caller's listener wrapped inside. Any other value skips the wrapper.
        int netWorkType = DeviceInfor.getNetTypeImmediately(mView.getContext());
        if (netWorkType == 3) {
            pauseOnScrollListener = new PauseOnScrollListener(false, false, onScrollListener);
        } else if (netWorkType == 2) {
            pauseOnScrollListener = new PauseOnScrollListener(false, true, onScrollListener);
        } else if (netWorkType == 1) {
            pauseOnScrollListener = new PauseOnScrollListener(true, true, onScrollListener);
        }
        if (pauseOnScrollListener != null) {
            mView.addOnScrollListener(pauseOnScrollListener);
        } else if (onScrollListener != null) {
            mView.addOnScrollListener(onScrollListener);
        }
    }

    public static void loadAnimImage(AnimImageView imageView, String url, int width, int height) {
        // The tag records which URL this view currently wants, and a later call with another URL
        // replaces it.
        imageView.setTag(url);
        // 设置动态缩略图
        ZyImageLoader.getInstance().get(url, new ZyImageLoaderListener() {
            @Override
            public void onResponse(Bitmap bitmap, String url, boolean isImmediate) {
                Object tag = imageView.getTag();
                // A response whose URL no longer matches the tag belongs to an earlier request,
                // for example after the row was recycled, and is dropped. Null or recycled bitmaps
                // are skipped as well.
                if (tag != null && tag instanceof String && tag.equals(url)) {
                    if (bitmap != null && !bitmap.isRecycled())
                        imageView.setBitmap(bitmap, !isImmediate);
                }
            }

            // Load errors are ignored, so the view keeps whatever it showed before.
            @Override
            public void onError(Exception e, String url, Drawable errorDrawable) {

            }
        }, width, height);
    }

    public static void loadImage(ImageView imageView, String url, int width, int height) {
        imageView.setTag(url);
        ZyImageLoader.getInstance().get(url, new ZyImageLoaderListener() {
            @Override
            public void onResponse(Bitmap bitmap, String url, boolean isImmediate) {
                Object tag = imageView.getTag();
                if (tag != null && tag instanceof String && tag.equals(url)) {
                    if (bitmap != null && !bitmap.isRecycled())
                        imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onError(Exception e, String url, Drawable errorDrawable) {

            }
        }, width, height);
    }

    /**
     * Requests the init path through MessageApi and hands the response's "body" field to
     * PushManager as a raw string. optString yields "" when body is missing. Invalid JSON and
     * failed requests are silently ignored, which leaves PushManager unchanged.
     */
    public static void requestInitMessage() {
        //请求消息中心push配置
        MessageApi messageApi = new MessageApi();
        messageApi.requestRaw("/zybk/api/message/init", new ActionCallback<String>() {
            @Override
            public void onActionSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String body = jsonObject.optString("body");
                    PushManager.getInstance().setInitBody(body);
                } catch (JSONException e) {
                }
            }

            @Override
            public void onActionFailed(String errMsg) {

            }
        });
    }
}
