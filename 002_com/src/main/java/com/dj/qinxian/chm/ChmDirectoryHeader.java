/*
 * Parses the fixed 84-byte directory header from the file's current position. It checks the "ITSP"
 * signature and version 1, then fills the public fields with little-endian ints.
 */
package com.dj.qinxian.chm;

import java.io.IOException;
import java.io.RandomAccessFile;

public class ChmDirectoryHeader {

    public static final String SIGNATURE = "ITSP";

    public static final int VERSION = 1;

    public static final int HEADER_LENGTH = 84;

    public String signature;

    public int version;

    public int headerLength;

    public int chunkSize;

    public int density;

    public int indexTreeDepth;

    public int rootIndex;

    public int firstPmglIndex;

    public int lastPmglIndex;

    public int directoryChunkCount;

    // 1033: English
    // 2052: Chinese

    public int languageId;

    public boolean read(RandomAccessFile file) throws IOException {

        byte headerBuffer[] = new byte[HEADER_LENGTH];
        // Reading starts at the file's current pointer, so the file has to be positioned at this
        // header first.
        file.read(headerBuffer, 0, headerBuffer.length);

        signature = new String(headerBuffer, 0, 4);
        // On a wrong signature or version, false is returned and the remaining fields keep their
        // earlier values.
        if (!signature.equals(SIGNATURE)) {
            ChmLog.getInstance().log(1, SIGNATURE, "read", "signature error:" + signature);
            return false;
        }

        version = ByteReader.readIntLE(headerBuffer, 4);
        if (VERSION != version) {
            ChmLog.getInstance().log(1, SIGNATURE, "read", "version error:" + version);
            return false;
        }

        // Bytes 12-15 and 40-43 are skipped; every other field is a 4-byte little-endian value at
        // the offset given.
        headerLength = ByteReader.readIntLE(headerBuffer, 8);

        chunkSize = ByteReader.readIntLE(headerBuffer, 16);

        density = ByteReader.readIntLE(headerBuffer, 20);

        indexTreeDepth = ByteReader.readIntLE(headerBuffer, 24);

        rootIndex = ByteReader.readIntLE(headerBuffer, 28);

        firstPmglIndex = ByteReader.readIntLE(headerBuffer, 32);

        lastPmglIndex = ByteReader.readIntLE(headerBuffer, 36);

        directoryChunkCount = ByteReader.readIntLE(headerBuffer, 44);

        languageId = ByteReader.readIntLE(headerBuffer, 48);

        return true;
    }

}
