/*
 * Plain holder for a paint task's counts, state and error details.
 */
package com.torbedor.iReader.cartoon;

public class PaintTaskInfo {

    public int total;
    public int progress;
    public int state;
    public int errorCode;
    public String message;
}
