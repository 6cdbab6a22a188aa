/*
 * Stand-in for the Qumeng (QM) ad SDK: a type of its loadable core, named when the core's classes
 * are mapped to their remote implementations.
 */
package com.qumeng.advlib.core;

public interface IMultiAdRequest {
}
