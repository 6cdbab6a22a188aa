/*
 * Keeps a VIP expiry time in milliseconds, cached in a field and persisted under one SPHelperTemp
 * key; adding minutes extends it, and checking activity clears an expiry that has passed.
 */
package com.torbedor.iReader.read.ui.manager;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.Util;

import java.util.Date;

/**
 * VIP管理
 */
public class VipTimeManager {

    // 存储结构<long,Date> 根据 vipTime 获取Date类型的时间
    private long vipTime = 0;
    private Date vipDate = new Date();


    public long getVipTime() {
        // A value of 0 or less means the cache is empty, so the stored value is read.
        if(vipTime > 0){
            return vipTime;
        }

        vipTime = SPHelperTemp.getInstance().getLong("video_vip_time", 0);

        return vipTime;
    }

    public void addVipMinutes(int minutes) {

        vipTime = getVipTime();
        // With no expiry and a current time T, 30 minutes stores T + 1800000; with an existing
        // expiry E, it stores E + 1800000.
        if(vipTime > 0){
            vipTime = vipTime + minutes * 60000L;
        }else{
            vipTime = 0;
            vipTime = Util.getServerTimeOrPhoneTime() + minutes * 60000L;
        }

        SPHelperTemp.getInstance().setLong("video_vip_time", vipTime);
        vipDate.setTime(vipTime);
    }

    /**
     * 判断当前是否是vip特权
     */
    public boolean isVipActive() {

        //使用服务器时间
        long currentTime = Util.getServerTimeOrPhoneTime();
        long vipTime = getVipTime();

        // An expiry at or before now is cleared and reported inactive; 0 means no VIP.
        if(vipTime > 0 && vipTime <= currentTime){
            clearVip();
            return false;
        }

        vipDate.setTime(vipTime);

        if(currentTime > 0 && vipTime > currentTime){
            return true;
        }
        return false;
    }

    public void clearVip() {
        vipTime = 0;
        SPHelperTemp.getInstance().setLong("video_vip_time", 0);
    }

}
