/*
 * Stand-in for the Douyin Open SDK (sign-in): a request to Douyin.
 */
package com.bytedance.sdk.open.aweme.common.model;

public class BaseReq {
}
