/*
 * Stand-in for the Umeng push SDK: the app's handler of received push messages (none arrive here).
 */
package com.umeng.message;

public class UmengMessageHandler {
}
