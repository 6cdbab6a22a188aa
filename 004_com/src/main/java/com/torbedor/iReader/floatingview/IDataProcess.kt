package com.torbedor.iReader.floatingview

/**
 * The input, originalData and the result of process may each be null.
 */
interface IDataProcess<T, R> {
    val originalData: T?

    fun process(data: T?): R?
}
