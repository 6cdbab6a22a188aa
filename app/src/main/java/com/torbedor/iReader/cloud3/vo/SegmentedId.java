package com.torbedor.iReader.cloud3.vo;

/**
 * A note sync key split up: its prefix, type and the "#$$"-joined id pairs.
 */
public class SegmentedId {
    public String prefix;
    public int type;
    public String firstPart;
    public String secondPart;
}
