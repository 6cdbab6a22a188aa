package com.torbedor.iReader.Platform.Collection.behavior;

/**
 * A block of a page that was shown, as EventMapData.blocks lists it.
 */
public class ExposeBlock {
    public String id;
    public String name;
    public String type;
    public String pos;
}
