/*
 * Stand-in for the Qumeng (QM) ad SDK: the bootstrap type of its loadable core (obfuscated name).
 */
package com.qumeng.advlib.core;

public interface b {
}
