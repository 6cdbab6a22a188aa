package com.torbedor.iReader.read.chap;

/**
 * A chapter of a magazine's update answer, as UpdateListener hands the newest and the new ones on.
 */
public class ChapUpdateItem {
}
