/*
 * Decodes 2-, 4- and 8-byte integers from a byte array in either byte order, and takes the parent
 * part of a slash-separated path; the header readers in this package use the little-endian forms.
 */
package com.dj.qinxian.chm;

public final class ByteReader {

	/**
	 * java is big endian, LE is little endian
	 */
	public static int readShortLE(byte[] data, int offset) {
		// Each byte is masked with 0xff so that a negative byte does not sign-extend into the
		// upper bits; bytes {0x34, 0x12} give 0x1234.
		return (0xff & data[offset]) | ((0xff & data[offset + 1]) << 8);
	}

	public static int readShortBE(byte[] data, int offset) {
		return ((0xff & data[offset]) << 8) | (0xff & data[offset + 1]);
	}

	public static int readIntLE(byte[] data, int offset) {
		// A result whose top byte is 0x80 or more comes back negative, since it fills all 32 bits
		// of an int.
		return (0xff & data[offset]) | ((0xff & data[offset + 1]) << 8)
				| ((0xff & data[offset + 2]) << 16)
				| ((0xff & data[offset + 3]) << 24);
	}

	public static int readIntBE(byte[] data, int offset) {
		return ((0xff & data[offset]) << 24) | ((0xff & data[offset + 1]) << 16)
				| ((0xff & data[offset + 2]) << 8) | (0xff & data[offset + 3]);
	}

	public static long readLongLE(byte[] data, int offset) {
		// Each byte is widened to long before shifting, because an int shift by 32 or more would
		// wrap its count modulo 32.
		return (0xffL & (long) data[offset])
				| (0xffL & (long) data[offset + 1]) << 8
				| (0xffL & (long) data[offset + 2]) << 16
				| (0xffL & (long) data[offset + 3]) << 24
				| (0xffL & (long) data[offset + 4]) << 32
				| (0xffL & (long) data[offset + 5]) << 40
				| (0xffL & (long) data[offset + 6]) << 48
				| (0xffL & (long) data[offset + 7]) << 56;
	}

	public static long readLongBE(byte[] data, int offset) {
		return (0xffL & (long) data[offset]) << 56
				| (0xffL & (long) data[offset + 1]) << 48
				| (0xffL & (long) data[offset + 2]) << 40
				| (0xffL & (long) data[offset + 3]) << 32
				| (0xffL & (long) data[offset + 4]) << 24
				| (0xffL & (long) data[offset + 5]) << 16
				| (0xffL & (long) data[offset + 6]) << 8
				| (0xffL & (long) data[offset + 7]);
	}

	/**
	 * Returns everything before the last '/', so "a/b/c" gives "a/b"; null, or a path with no
	 * slash, gives an empty string.
	 */
	public static final String getParentPath(String path) {
		if (null != path) {
			int index = path.lastIndexOf('/');
			if (-1 != index) {
				return path.substring(0, index);
			}
		}
		return "";
	}

}
