/*
 * Countdown states, each pairing a numeric status code with a description.
 */
package com.torbedor.iReader.floatingview

enum class CountDownStatus(val status: Int, val statusDes: String) {

    DEFAULT(0, "默认"),
    PROGRESSING(1, "进行中"),
    COMPLETED(2, "完成"),
    PAUSED(3, "暂停");
}
