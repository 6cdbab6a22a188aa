package com.torbedor.iReader.task.gold2.bean;

import org.json.JSONObject;

/**
 * The server's answer to a watched reward video: the coins it paid.
 */
public class VideoReportResponseBean {
    public int goldNum;

    public static VideoReportResponseBean parseJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        VideoReportResponseBean bean = new VideoReportResponseBean();
        bean.goldNum = json.optInt("goldNum");
        return bean;
    }
}
