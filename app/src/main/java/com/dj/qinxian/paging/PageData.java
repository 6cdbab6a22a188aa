package com.dj.qinxian.paging;

/**
 * One page of a paged answer (RecommendBookList): its data, whether more pages follow and whether
 * it holds nothing.
 */
public interface PageData<T> {

    T getData();

    boolean hasMore();

    boolean isEmpty();
}
