package com.torbedor.iReader.account;

import java.io.Serializable;

/**
 * One kind of book in the reading experience (AccountExperienceResp's book types): its name and
 * how many books of it were read, as the server gave them.
 */
public class ExperienceRespBookType implements Serializable {
    public String mTypeName;
    public String mCount;

    public ExperienceRespBookType(String typeName, String count) {
        mTypeName = typeName;
        mCount = count;
    }
}
