/*
 * Holds one directory entry: its path, its classification flags, and the space, offset and length
 * numbers that readEntry decodes from a byte buffer. readEntry sets the flags from the path's
 * shape and extension, and the is* methods test those bits. getFileName and getParentDirectory
 * split the path at its last slash.
 */
package com.dj.qinxian.chm;

import java.io.UnsupportedEncodingException;

public final class ChmUnitInfo {

    public static final byte FLAG_NONE = 0x00;

    public static final byte FLAG_ROOT_PATH = 0x01;

    public static final byte FLAG_NORMAL = 0X02;

    /**
     * FLAG_ROOT_PATH and FLAG_ABSOLUTE_PATH share bit 0x01, and MASK_ABSOLUTE_FILE is that bit
     * plus FLAG_FILE.
     */
    public static final byte FLAG_ABSOLUTE_PATH = 0x01;

    public static final byte FLAG_SPECIAL = 0X04;

    public static final byte FLAG_FILE = 0x08;

    public static final byte MASK_ABSOLUTE_FILE = 0x09;

    public static final byte FLAG_DIR = 0X10;

    public static final byte FLAG_HTM = 0x20;

    public static final byte FLAG_HHC = 0X40;

    public static final byte MASK_ALL = 0X1F;

    public String path;

    public byte flags;

    public byte space;

    public int offset;

    public int length;

    public String getFileName() {

        if (null != path) {
            int index = path.lastIndexOf('/');
            if (-1 != index) {
                return path.substring(index + 1);
            }
        }
        // Null, rather than the whole path, is returned when the path has no slash.
        return null;
    }

    public boolean isNormal() {
        return (FLAG_NORMAL == (flags & FLAG_NORMAL));
    }

    public boolean isSpecial() {
        return (FLAG_SPECIAL == (flags & FLAG_SPECIAL));
    }

    public boolean matchesPath(String param) {
        if (null != path && null != param) {
            // A parameter exactly one character longer loses its first character, so "/a.htm"
            // matches the path "a.htm"; the comparison ignores case.
            if (param.length() - path.length() == 1) {
                param = param.substring(1);
            }
            return path.equalsIgnoreCase(param);
        }
        return false;
    }

    public boolean isAbsoluteFile() {

        return (MASK_ABSOLUTE_FILE == (flags & MASK_ABSOLUTE_FILE));
    }

    public boolean isHtm() {
        return (FLAG_HTM == (flags & FLAG_HTM));
    }

    public boolean isHhc() {
        return (FLAG_HHC == (flags & FLAG_HHC));
    }

    public boolean isAbsoluteDirectory() {

        // Unlike the masked tests, this needs flags to equal exactly 0x11, which is what a path
        // like "/dir/" gets.
        return (FLAG_DIR | FLAG_ABSOLUTE_PATH) == flags;
    }

    public String getParentDirectory() {

        if (null != path) {
            int index = path.lastIndexOf('/');
            if (-1 != index) {
                return path.substring(0, index);
            }
        }
        return "";
    }

    public int readEntry(byte[] buffer, int offset, final String localFile) throws UnsupportedEncodingException {

        long length = 0;
        long space = 0;

        // each number is a 7-bit variable-length value, high bit means more bytes follow
        length = (length << 7) | (buffer[offset] & 0X7F);
        // The loop reads a byte and steps past it, so offset ends just after the last byte of the
        // number; bytes 0x81 0x05 give (1 << 7) | 5 = 133.
        while (((buffer[offset++] & 0X80) == 0X80)) {
            length = (length << 7) | (buffer[offset] & 0X7F);
        }

        // path bytes length
        if (length <= 0 || length > buffer.length - offset) {
            throw new UnsupportedEncodingException("invalid entry path length: " + length);
        }
        int encodeCount = (int) length;

        path = new String(buffer, offset, encodeCount, "utf8");

        offset += encodeCount;

        // Flags are reset so that bits from an earlier call on this object do not carry over.
        flags = FLAG_NONE;
        // path end with '/' is dir
        if ('/' == buffer[offset - 1]) {
            flags |= FLAG_DIR;
        } else {
            flags |= FLAG_FILE;
            if (-1 != path.lastIndexOf(".htm") || -1 != path.lastIndexOf(".HTM")) {
                flags |= FLAG_HTM;
            } else if (-1 != path.lastIndexOf(".hhc") || -1 != path.lastIndexOf(".HHC")) {
                flags |= FLAG_HHC;
            }
        }

        // A leading "/#" or "/$" marks a special entry; any other leading slash marks an absolute
        // path, and no leading slash marks a normal one.
        if ('/' == path.charAt(0)) {

            if (path.length() > 1 && ('#' == path.charAt(1) || '$' == path.charAt(1))) {
                flags |= FLAG_SPECIAL;

            } else {
                flags |= FLAG_ABSOLUTE_PATH;
            }
        } else {
            flags |= FLAG_NORMAL;
        }

        space = (space << 7) | (buffer[offset] & 0X7F);
        while (((buffer[offset++] & 0X80) == 0X80)) {
            space = (space << 7) | (buffer[offset] & 0X7F);
        }

        // Only the low 8 bits of the decoded space number are kept.
        this.space = (byte) space;

        long value = 0;

        value = (value << 7) | (buffer[offset] & 0X7F);
        while (((buffer[offset++] & 0X80) == 0X80)) {
            value = (value << 7) | (buffer[offset] & 0X7F);
        }

        this.offset = (int) value;

        this.length = (buffer[offset] & 0X7F);
        while (((buffer[offset++] & 0X80) == 0X80)) {
            this.length = (this.length << 7) | (buffer[offset] & 0X7F);
        }

        // The returned offset points just past this entry, ready for reading the next one.
        return offset;
    }

}
