/*
 * Stand-in for the ByteDance APM SDK: the hook its instrumentation puts around activity lifecycle
 * steps. There is no APM here to time them.
 */
package com.bytedance.apm.agent.v2.instrumentation;

public class ActivityAgent {
    public static void onTrace(String className, String method, boolean isStart) {
    }
}
