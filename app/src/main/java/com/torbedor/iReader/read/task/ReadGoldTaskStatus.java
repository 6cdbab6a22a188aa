package com.torbedor.iReader.read.task;

/**
 * The state of a chapter-end recommend-book task (its "taskStatus" JSON).
 */
public class ReadGoldTaskStatus {
}
