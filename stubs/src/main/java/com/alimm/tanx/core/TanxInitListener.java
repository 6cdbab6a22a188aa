/*
 * Stand-in for the Alimama Tanx ad SDK: the outcome of init.
 */
package com.alimm.tanx.core;

public interface TanxInitListener {
    void succ();

    void error(int code, String msg);
}
