package com.torbedor.iReader.task.gold.task;

/** The reading screen's timed coin task of one type (the key of the config's "timing" task). */
public class GoldTaskTimer extends BaseGoldTask {

    private GoldTaskTimer(String type) {
        super(type);
    }

    public static GoldTaskTimer createForType(String type) {
        return new GoldTaskTimer(type);
    }
}
