package com.torbedor.iReader.View.box;

/** A step button beside a seek bar: its text or background, and the value one press adds. */
public class Aliquot {

    public String mContent;
    public int mBackgroundId;
    public int mAliquotValue;

    public Aliquot(String content, int backgroundId, int aliquotValue) {
        mContent = content;
        mBackgroundId = backgroundId;
        mAliquotValue = aliquotValue;
    }
}
