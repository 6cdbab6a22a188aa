/*
 * Parses a serialized nine-patch chunk, read in native byte order, into stretch divisions, colors
 * and padding.
 */
package com.dj.guaman.resource;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchChunk {
    public int[] xDivs;
    public int[] yDivs;
    public int[] colors;
    public Rect padding = new Rect();

    public static NinePatchChunk deserialize(byte[] chunk) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());
        // A zero first byte makes this return null without reading further.
        if (byteBuffer.get() == 0)
            return null;
        NinePatchChunk npc = new NinePatchChunk();
        // The counts are single signed bytes, so a count above 127 reads as negative and new int[]
        // throws.
        npc.xDivs = new int[byteBuffer.get()];
        npc.yDivs = new int[byteBuffer.get()];
        npc.colors = new int[byteBuffer.get()];
        // Each div count must be even and nonzero: 2 or 4 pass, while 0 or 3 throw a
        // RuntimeException.
        checkDivCount(npc.yDivs.length);
        checkDivCount(npc.xDivs.length);
        // Two ints are skipped before the four padding ints, and one more after them, before the
        // arrays begin.
        byteBuffer.getInt();
        byteBuffer.getInt();
        npc.padding.left = byteBuffer.getInt();
        npc.padding.right = byteBuffer.getInt();
        npc.padding.top = byteBuffer.getInt();
        npc.padding.bottom = byteBuffer.getInt();
        byteBuffer.getInt();
        readInts(npc.xDivs, byteBuffer);
        readInts(npc.yDivs, byteBuffer);
        readInts(npc.colors, byteBuffer);
        return npc;
    }

    private static void readInts(int[] array, ByteBuffer buffer) {
        for (int i = 0, end = array.length; i < end; i++) {
            array[i] = buffer.getInt();
        }
    }

    private static void checkDivCount(int length) {
        if (length == 0 || (length & 0x01) != 0) {
            throw new RuntimeException("invalid nine-patch: " + length);
        }
    }

}
