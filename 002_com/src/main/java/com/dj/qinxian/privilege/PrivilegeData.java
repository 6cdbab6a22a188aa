/*
 * Holds one privilege snapshot: status, expiry time and date, and the two purchase page URLs. It
 * is built either from a server JSON object through fromJson or from explicit values. The URL
 * getters tag their links with a page_source parameter on demand, so the stored field itself
 * changes on the first read.
 */
package com.dj.qinxian.privilege;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Privilege data object
 */

public class PrivilegeData {

    /**
     * Privilege status
     */
    private int status;

    /**
     * URL for half-screen purchase page
     */
    private String halfScreenOrderUrl;

    /**
     * URL for full-screen purchase page
     */
    private String fullScreenOrderUrl;
    /**
     * Privilege expiration time
     */
    private long expireTime;

    /**
     * Privilege expiration date
     */
    private String expireDate;

    public String getVipType() {
        return vipType;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }

    /**
     * Only setVipType writes this field; neither fromJson nor the five-argument constructor fills
     * it, so it stays null unless set, and toString then prints null.
     */
    private String vipType;

    /**
     * Returns null for a null object. Missing numeric keys become 0 and a missing expireDate
     * becomes an empty string, since the opt getters default that way. The integer "vipType" key
     * feeds status, not the vipType string field.
     */
    public static PrivilegeData fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        PrivilegeData data = new PrivilegeData();
        data.setStatus(json.optInt("vipType"));
        data.setExpireTime(json.optLong("vipExpire"));
        data.setExpireDate(json.optString("expireDate"));
        // Each URL takes the first key present of two alternatives and falls back to an empty
        // string, so URLs built on this path are never null.
        if (json.has("url")) {
            data.setFullScreenOrderUrl(json.optString("url"));
        } else if (json.has("fullScreen")) {
            data.setFullScreenOrderUrl(json.optString("fullScreen"));
        } else {
            data.setFullScreenOrderUrl("");
        }
        if (json.has("halfScreenUrl")) {
            data.setHalfScreenOrderUrl(json.optString("halfScreenUrl"));
        } else if (json.has("halfScreen")) {
            data.setHalfScreenOrderUrl(json.optString("halfScreen"));
        } else {
            data.setHalfScreenOrderUrl("");
        }

        return data;
    }

    public String getFullScreenOrderUrl() {
        // Appends page_source only when it is absent; after the first call the field already
        // contains it, so later calls return it unchanged. Example: "pay" becomes
        // "pay?page_source=full_page", and "pay?a=1" becomes "pay?a=1&page_source=full_page". A
        // null or empty value is returned as is.
        if (!TextUtils.isEmpty(fullScreenOrderUrl) && !fullScreenOrderUrl.contains("page_source")) {
            if (fullScreenOrderUrl.contains("?")) {
                fullScreenOrderUrl += "&page_source=full_page";
            } else {
                fullScreenOrderUrl += "?page_source=full_page";
            }
        }
        return fullScreenOrderUrl;
    }

    public void setFullScreenOrderUrl(String fullScreenOrderUrl) {
        this.fullScreenOrderUrl = fullScreenOrderUrl;
    }

    public void setHalfScreenOrderUrl(String halfScreenOrderUrl) {
        this.halfScreenOrderUrl = halfScreenOrderUrl;
    }

    public PrivilegeData(int vipType, String halfScreenOrderUrl, String fullScreenOrderUrl, long privilegeExpireTime, String expireDate) {
        this.status = vipType;
        this.halfScreenOrderUrl = halfScreenOrderUrl;
        this.fullScreenOrderUrl = fullScreenOrderUrl;
        this.expireTime = privilegeExpireTime;
        this.expireDate = expireDate;
    }

    public PrivilegeData() {
    }

    public String getExpireDate() {
        return expireDate;
    }

    public int getStatus() {
        return status;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getHalfScreenOrderUrl() {
        // Tags the URL the same way as the full-screen getter, with half_page as the value.
        if (!TextUtils.isEmpty(halfScreenOrderUrl) && !halfScreenOrderUrl.contains("page_source")) {
            if (halfScreenOrderUrl.contains("?")) {
                halfScreenOrderUrl += "&page_source=half_page";
            } else {
                halfScreenOrderUrl += "?page_source=half_page";
            }
        }
        return halfScreenOrderUrl;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    @Override
    public String toString() {
        return "PrivilegeData{" +
                "mStatus=" + status +
                ", mHalfScreenOrderUrl='" + halfScreenOrderUrl + '\'' +
                ", mFullScreenOrderUrl='" + fullScreenOrderUrl + '\'' +
                ", mPrivilegeExpireTime=" + expireTime +
                ", mPrivilegeExpireDate='" + expireDate + '\'' +
                ", vipType='" + vipType + '\'' +
                '}';
    }
}
