package com.torbedor.iReader.core.fee;

import android.net.Uri;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.cartoon.CartoonSaleInfo;
import com.torbedor.iReader.cartoon.download.CartoonHeadManager;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The fee check of one download (CartoonFeeManager): it asks the address (the key) whether the
 * file may be had. A paid or free chapter's head is then fetched (CartoonHeadManager); one that is
 * not paid is not fetched, and its offer is sent to the reader (message 910021) to show the
 * paywall.
 */
public class CartoonFeeTask {
    /** The reader shows the paywall of the CartoonSaleInfo. */
    public static final int MSG_CARTOON_SALE = 910021;

    private String mKey;
    private String mKeyHead;
    private int mType;
    private boolean mFinished;
    private HttpChannel mChannel;
    private final Map<String, Object> mParams = new HashMap<>();
    private int mFee;
    private String mSize;
    private String mPayMode;

    /**
     * @param key     the check's address
     * @param keyHead the file the download goes to
     * @param type    the line it is asked on (CartoonHelper.isPriorityLine)
     */
    public void init(String key, String keyHead, int type) {
        mKey = key;
        mKeyHead = keyHead;
        mType = type;
        request();
    }

    private String buildUrl() {
        StringBuilder url = new StringBuilder(mKey);
        for (Map.Entry<String, Object> e : mParams.entrySet()) {
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=').append(e.getValue());
        }
        return url.toString();
    }

    private void request() {
        mFinished = false;
        mChannel = new HttpChannel();
        mChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event, Object obj) {
                if (event == 0) {
                    finish();
                    CartoonHeadManager.getInstance().completeTask(null, mKeyHead, false);
                } else if (event == 5) {
                    onAnswer(String.valueOf(obj));
                }
            }
        });
        mChannel.getUrlString(buildUrl());
    }

    private void onAnswer(String answer) {
        finish();
        try {
            JSONObject json = new JSONObject(answer);
            JSONObject body = json.optJSONObject("body");
            if (json.optInt("code", -1) == 0 && body != null) {
                CartoonHeadManager.getInstance().completeTask(body.optString("url"), mKeyHead, true);
                return;
            }
            if (body == null || !body.has("price")) {
                CartoonHeadManager.getInstance().completeTask(null, mKeyHead, false);
                return;
            }
            // not paid: the head is not fetched; the reader waiting for it shows the offer
            CartoonHeadManager.getInstance().abortTask(mKeyHead);
            if (CartoonHelper.isPriorityLine(mType)) {
                Uri uri = Uri.parse(mKey);
                CartoonSaleInfo sale = new CartoonSaleInfo();
                sale.type = body.optInt("type", CartoonSaleInfo.TYPE_CHAPTER);
                sale.price = body.optDouble("price");
                sale.title = body.optString("title");
                sale.feeUrl = body.optString("feeUrl");
                sale.cartoonId = uri.getQueryParameter("bid");
                String cid = uri.getQueryParameter("cid");
                sale.paintId = cid == null ? 0 : Integer.parseInt(cid);
                APP.sendMessage(MSG_CARTOON_SALE, sale);
            }
        } catch (Exception e) {
            CartoonHeadManager.getInstance().completeTask(null, mKeyHead, false);
        }
    }

    private void finish() {
        mFinished = true;
        CartoonFeeManager.getInstance().removeTask(mKeyHead);
    }

    /** Parameters added to the check when it is asked again. */
    public void updateParams(HashMap<String, Object> params) {
        if (params != null) {
            mParams.putAll(params);
        }
    }

    public void setInfo(int fee, String size, String payMode) {
        mFee = fee;
        mSize = size;
        mPayMode = payMode;
    }

    /** Asks again at another address (after a purchase, say). */
    public void setKey(String key) {
        mKey = key;
        request();
    }

    public void cancel() {
        if (mChannel != null) {
            mChannel.cancel();
        }
    }

    public void release() {
        mChannel = null;
        mParams.clear();
    }

    public void reset() {
        cancel();
        release();
        mFinished = false;
        mFee = 0;
        mSize = null;
        mPayMode = null;
    }

    public boolean isFinished() {
        return mFinished;
    }

    /** The fee of the download as setInfo gave it, or null before. */
    public String getPayInfo() {
        if (mPayMode == null) {
            return null;
        }
        return "fee=" + mFee + "&size=" + mSize + "&payMode=" + mPayMode;
    }

    public int getType() {
        return mType;
    }

    public String getChapterKey() {
        return mKeyHead;
    }
}
