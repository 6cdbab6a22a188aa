/*
 * Parses the file's leading "ITSF" header, accepting versions 2 and 3, and derives the directory
 * location, the content offset and a charset name from the language id. read fills the public
 * fields starting at the current file position. For version 3 it reads 8 more bytes to get the
 * content offset, while for version 2 it computes that offset.
 */
package com.dj.qinxian.chm;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class ChmHeader {

    public static final String SIGNATURE = "ITSF";
    public static final int VERSION_3 = 3;
    public static final int VERSION_2 = 2;
    public static final int HEADER_LENGTH_V2 = 88;
    public static final int HEADER_LENGTH_V3 = 96;

    public String signature;

    public int version;

    public int headerLength;

    // 1033: English
    // 2052: Chinese
    public int languageId;

    public long directoryOffset;

    public long directoryLength;

    public long contentOffset;

    public int lastModified;

    public String charset = new String("iso-8859-1");

    /**
     * Gives 88 for version 2, 96 for version 3, and 0 for any other version, including before read
     * has run.
     */
    public int getHeaderLength() {

        int length = 0;

        if (VERSION_2 == version) {

            length = HEADER_LENGTH_V2;

        } else if (VERSION_3 == version) {

            length = HEADER_LENGTH_V3;

        }

        return length;

    }

    public boolean read(RandomAccessFile file) throws IOException {

        // Only the 88 bytes common to both versions are read first; the extra field of version 3
        // is fetched afterwards.
        byte headerBuffer[] = new byte[HEADER_LENGTH_V2];
        file.read(headerBuffer, 0, headerBuffer.length);

        signature = new String(headerBuffer, 0, 4);
        if (!signature.equals(SIGNATURE)) {
            ChmLog.getInstance().log(1, SIGNATURE, "read", "signature error:" + signature);
            return false;
        }

        version = ByteReader.readIntLE(headerBuffer, 4);
        if (VERSION_2 != version && VERSION_3 != version) {
            ChmLog.getInstance().log(1, SIGNATURE, "read", "version error:" + version);
            return false;
        }

        headerLength = ByteReader.readIntLE(headerBuffer, 8);

        lastModified = ByteReader.readIntLE(headerBuffer, 16);

        languageId = ByteReader.readIntLE(headerBuffer, 20);

        // The charset is chosen only after languageId is set, since getCharsetName switches on it.
        charset = getCharsetName();
        directoryOffset = ByteReader.readLongLE(headerBuffer, 72);

        directoryLength = ByteReader.readLongLE(headerBuffer, 80);

        if (VERSION_3 == version) {
            // The file pointer now sits just after the first 88 bytes, so these 8 bytes hold the
            // version 3 content offset.
            file.read(headerBuffer, 0, 8);
            contentOffset = ByteReader.readLongLE(headerBuffer, 0);
        } else {
            // Content follows the directory, so a directoryOffset of 120 and a directoryLength of
            // 4180 give 4300.
            contentOffset = directoryOffset + directoryLength;
        }
        return true;
    }

    public String getCharsetName() {
        switch (languageId) {
            case 1029: {
                return "ISO-8859-2";
            }
            case 1032: {
                return "ISO-8859-7";
            }
            case 1041: {
                return "euc-jp";
            }
            case 1042: {
                return "euc-kr";
            }
            case 1025: {
                return "iso-8859-6";
            }
            case 1049: {
                return "ISO-8859-5";
            }
            case 1037: {
                return "ISO-8859-8";
            }
            case 1055: {
                return "ISO-8859-9";
            }

            case 3076:// zh-hk
            case 1028: {
                return "big5";
            }
            case 2052: {
                return "gbk";

            }

        }

        // Any language id not listed, including 1033, falls back to iso-8859-1.
        return "iso-8859-1";
    }

}
