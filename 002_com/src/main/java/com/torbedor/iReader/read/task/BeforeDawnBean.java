/*
 * Fastjson model for a timed reward window, where the four snake_case JSON keys fill a multiplier,
 * start and end strings and a remaining-seconds count, and equality and hashing cover all four
 * fields.
 */
package com.torbedor.iReader.read.task;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Objects;

public class BeforeDawnBean {
    @JSONField(name = "reward_multiple")
    public float rewardMultiple;
    @JSONField(name = "start_time")
    public String startTime;
    @JSONField(name = "end_time")
    public String endTime;
    @JSONField(name = "remain_seconds")
    public long remainSeconds;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Comparing exact classes rather than using instanceof means a subclass instance never
        // equals a BeforeDawnBean, which keeps equals symmetric.
        if (o == null || BeforeDawnBean.class != o.getClass())
            return false;
        BeforeDawnBean that = (BeforeDawnBean) o;
        // Float.compare counts NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the boxed Float hash that hashCode uses.
        return Float.compare(that.rewardMultiple, rewardMultiple) == 0 && remainSeconds == that.remainSeconds && Objects.equals(startTime, that.startTime) && Objects.equals(endTime, that.endTime);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rewardMultiple, startTime, endTime, remainSeconds);
    }

    @Override
    public String toString() {
        return "BeforeDawnBean{" +
                "rewardMultiple=" + rewardMultiple +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", remainSeconds=" + remainSeconds +
                '}';
    }
}
