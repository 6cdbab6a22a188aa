package com.dj.qinxian.page;

/**
 * One page of a paged list, as the paging layer reads it: its data, whether it holds nothing and
 * whether a next page follows.
 */
public interface PageData<T> {

    T getData();

    boolean isEmpty();

    boolean hasNextPage();
}
