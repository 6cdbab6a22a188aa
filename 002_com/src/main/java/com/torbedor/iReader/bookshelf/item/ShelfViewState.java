/*
 * Holds a shelf view's mode, position and scale; the constants give the mode values 0 to 4, though
 * mode itself accepts any int.
 */
package com.torbedor.iReader.bookshelf.item;

public final class ShelfViewState {

    public static final int STATE_DOWNLOADED = 1;
    public static final int STATE_FINISHED = 2;
    public static final int STATE_READING = 3;
    public static final int STATE_ALL = 4;
    public static final int STATE_NONE = 0;
    public int mode;
    public int position;
    public float scale;

    public ShelfViewState(int mode) {
        this.mode = mode;
    }

    /**
     * Delegates with 0, which equals STATE_NONE.
     */
    public ShelfViewState() {
        this(0);
    }
}
