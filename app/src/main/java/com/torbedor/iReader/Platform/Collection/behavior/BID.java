package com.torbedor.iReader.Platform.Collection.behavior;

/**
 * Value sets of the behaviour log; each value is logged by its ordinal or name.
 */
public class BID {

    /** Where a menu was opened from. */
    public enum MenuPosition {
        bookview_top_menu
    }

    /** Why listening stopped. */
    public enum TTSStopBy {
        menu, fee, notRecord
    }
}
