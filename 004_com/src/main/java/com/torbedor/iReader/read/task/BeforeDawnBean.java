/*
 * Holds one time-limited reward window bound by fastjson: a reward multiple, start and end time
 * strings and the seconds remaining, each read from a snake_case JSON key. equals, hashCode and
 * toString all cover the same four fields, so two beans parsed from separate responses are equal
 * when every value matches.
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
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BeforeDawnBean that = (BeforeDawnBean) o;
        // Float.compare is used instead of == so that NaN equals NaN and 0.0f differs from -0.0f,
        // which matches how the boxed Float hashes inside Objects.hash below.
        return Float.compare(that.rewardMultiple, rewardMultiple) == 0 &&
                remainSeconds == that.remainSeconds &&
                Objects.equals(startTime, that.startTime) &&
                Objects.equals(endTime, that.endTime);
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
