package com.torbedor.iReader.account;

import java.io.Serializable;

/**
 * One hour of the day in the reading experience (AccountExperienceResp's timeline): the hour and
 * how much was read in it, as the server gave them.
 */
public class ExperienceRespTimeLine implements Serializable {
    public String mHours;
    public String mReadCount;

    public ExperienceRespTimeLine(String hours, String readCount) {
        mHours = hours;
        mReadCount = readCount;
    }
}
