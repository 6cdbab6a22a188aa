/*
 * Adds paging counters and a typed payload to a coded result.
 */
package com.dj.guaman.api;

public class PagedResult<T> extends BaseResult {
    public int totalPage;
    public int totalRecord;
    public int currentPage;
    public int pageSize;
    public T data;
}
