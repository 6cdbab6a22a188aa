package com.torbedor.iReader.voice.entity;

/**
 * The fee answer for a club audio chapter: its status (3 = needs buying) and the free preview.
 */
public class ClubFeeBean {
    public int mStatus;
    /** "Y" when a preview can be played. */
    public String isPreview;
    public String preAudioUrl;
    public int preAudioDuration;
    public int audioDuration;
}
