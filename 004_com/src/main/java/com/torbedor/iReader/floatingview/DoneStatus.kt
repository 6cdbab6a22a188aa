/*
 * Task completion states whose status codes start at 1, not 0.
 */
package com.torbedor.iReader.floatingview

enum class DoneStatus(val status: Int, val statusDes: String) {

    UNDone(1, "未完成"),
    DONE(2, "完成");
}
