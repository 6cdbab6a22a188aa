/*
 * Keeps a persisted expiry timestamp for continued reading. extendScrollTime moves the expiry
 * forward by whole minutes, isInExperience compares the server-or-phone time against it, and
 * resetScrollTime sets it to 0. The value is read from SPHelperTemp once, on the first
 * getScrollTime call, and every save updates both the field and the store.
 */
package com.torbedor.iReader.read.ui.manager;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

public class ReadPageScrollTimeManager {
    private static final String TAG = "ReadPageScrollTimeManager";
    /**阅读页切换时间*/
    private static final String SP_READ_PAGE_SCROLL_TIME = "SP_READ_PAGE_SCROLL_TIME";
    private long scrollTime = 0;
    private boolean enabled;
    /**
     * Set on the first getScrollTime call so the store is read only once; later reads come from
     * the field, which saveScrollTime keeps in step.
     */
    private boolean scrollTimeLoaded = false;

    /**更新阅读页滑动或使用语单播放阅读页等其它翻页方式的时戳*/
    private void saveScrollTime(long pageTurnTimeStamp) {
        this.scrollTime = pageTurnTimeStamp;
        SPHelperTemp.getInstance().setLong(SP_READ_PAGE_SCROLL_TIME, pageTurnTimeStamp);
    }

    public long getScrollTime() {
        if(!scrollTimeLoaded){
            scrollTimeLoaded=true;
            scrollTime =  SPHelperTemp.getInstance().getLong(SP_READ_PAGE_SCROLL_TIME, 0);
        }
        return scrollTime;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**判断是否处在续读时间内*/
    public boolean isInExperience() {
        long curTimeStamp = Util.getServerTimeOrPhoneTime();
        long eTimeStamp = getScrollTime();
        // Equality still counts as inside. With a stored 0 (never saved or reset), any positive
        // current time falls outside.
        boolean inExperience = curTimeStamp <= eTimeStamp;
        if(PluginRely.isDebuggable()){
            LOG.APM_D(TAG,"isInExperience:" + inExperience + ",curTimeStamp:" + Util.getDateString(curTimeStamp) + ",eTimeStamp:" + Util.getDateString(eTimeStamp));
        }
        return inExperience;
    }

    public void resetScrollTime() {
        saveScrollTime(0);
    }

    /**更新阅读页滑动或使用语单播放阅读页等其它翻页方式的时戳*/
    public void extendScrollTime(int scrollTimeMinutes) {
        if(scrollTimeMinutes<=0){
            return;
        }
        //如果在续读时间内，进行延长就是往之前的记录上加，否则以当前时间为起点计算新的过期时间
        long newETime = (isInExperience() ? getScrollTime() : Util.getServerTimeOrPhoneTime()) + scrollTimeMinutes * 60000L;
        saveScrollTime(newETime);
    }
}
