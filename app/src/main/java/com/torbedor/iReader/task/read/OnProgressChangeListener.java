package com.torbedor.iReader.task.read;

/**
 * Told of a reading task's progress layout (BaseReadTaskProgressLayout) as it changes; no layout
 * calls it yet.
 */
public interface OnProgressChangeListener {
}
