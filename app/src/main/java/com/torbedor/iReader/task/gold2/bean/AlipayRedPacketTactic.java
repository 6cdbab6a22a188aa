package com.torbedor.iReader.task.gold2.bean;

import org.json.JSONObject;

/**
 * The ad module's tactic for the small Alipay cash red packet: its id, how many videos it takes
 * (count), how often a user can take it (num), the minutes between two (interval) and whether it
 * shows at all.
 */
public class AlipayRedPacketTactic extends RedEnvelopesTask {
    public String id;
    public int count;
    public int num;
    public int interval;
    public int show;

    public void parseTactic(JSONObject json) {
        id = json.optString("id");
        count = json.optInt("count");
        num = json.optInt("num");
        interval = json.optInt("interval");
        show = json.optInt("show", 1);
        setShowName(json.optString("title", getShowName()));
        setContent(json.optString("desc", getContent()));
    }

    public boolean isShow() {
        return show == 1;
    }

    /** A copy to hand out, so that the kept tactic stays as it was loaded. */
    public static AlipayRedPacketTactic copyData(AlipayRedPacketTactic from) {
        AlipayRedPacketTactic copy = new AlipayRedPacketTactic();
        copy.setType(from.getType());
        copy.setShowName(from.getShowName());
        copy.setContent(from.getContent());
        copy.id = from.id;
        copy.count = from.count;
        copy.num = from.num;
        copy.interval = from.interval;
        copy.show = from.show;
        return copy;
    }
}
