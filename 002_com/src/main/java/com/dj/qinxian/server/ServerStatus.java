/*
 * Named integer codes for server states, from 0 for stopped up to 5 for stopping.
 */
package com.dj.qinxian.server;

public class ServerStatus {
    public static final int STATE_STOPPED = 0;
    public static final int STATE_IDLE = 1;
    public static final int STATE_STARTING = 2;
    public static final int STATE_RUNNING = 3;
    public static final int STATE_ERROR = 4;
    public static final int STATE_STOPPING = 5;
}
