package com.torbedor.iReader.widget.floatingview

/** What a reward float asks of the page under it. */
interface OnFloatingViewListener {
    /** The float opened the welfare page. */
    fun onJumpH5()

    /** Counting may go on: new stages came. */
    fun reStartTimer()

    /** Nothing is left to count today. */
    fun stopTimer()
}
