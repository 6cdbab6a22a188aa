package com.torbedor.iReader.read.task;

/**
 * The extension of a chapter-end recommend-book task (its "extension" JSON).
 */
public class ReadGoldTaskExtension {
}
