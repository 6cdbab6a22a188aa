/*
 * Lifecycle contract: initialize once, start, pause, and toggle enabled state.
 */
package com.torbedor.iReader.task;

public interface TaskController {

    void init();

    void start();

    void pause();

    void setEnabled(boolean enable);
}
