/*
 * Walks a query's results lazily, one page at a time. The first hasNext calls the subclass's
 * doQuery, which must assign expr. After that, each time the buffered list is used up, nextPage
 * fetches the next pageSize rows and the cursor resets to 0. next indexes the buffer directly, so
 * every next must follow a hasNext that returned true.
 */
package com.talvofen.service.recon.iterator;

import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.PagedList;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * 数据分页迭代器
 *
 */
public abstract class RowIterator<E> implements PageIterator<E> {
    /**
     * 分页数量
     */
    private int pageSize = 100;
    /**
     * 页码
     */
    private int page = 0;
    /**
     * 当前
     */
    private int current = 0;
    /**
     * 总页数
     */
    private int totalPage = 0;
    /**
     * 总行数
     */
    private int totalRow;
    /**
     * 查询条件
     */
    protected ExpressionList<E> expr;


    protected List<E> list = Lists.newArrayList();

    public RowIterator() {
        super();
    }

    public RowIterator(int pageSize) {
        super();
        this.pageSize = pageSize;
    }

    @Override
    public List<E> nextPage() {
        // The assert is checked only when assertions are enabled. Otherwise a null expr fails on
        // the next line with a NullPointerException.
        assert expr != null;

        // Post-increment gives offsets 0, pageSize, 2*pageSize and so on. With pageSize 5000 that
        // is 0, then 5000, then 10000.
        int curpage = page++ * pageSize;
        PagedList<E> paging = expr.setFirstRow(curpage)
                .setMaxRows(pageSize)
                .findPagedList();

        // The totals are refreshed on every page and are read only by toString.
        totalRow = paging.getTotalCount();
        totalPage = paging.getTotalPageCount();

        return paging.getList();
    }

    /**
     * 构建查询
     */
    protected abstract List<E> doQuery();

    @Override
    public boolean hasNext() {
        // A null expr means the query was never built. doQuery must set expr, or the nextPage
        // assert fails.
        if (expr == null) {
            doQuery();
        }

        // This is also true on the first call (empty list, current 0), which loads page one. An
        // empty page leaves size 0, so hasNext returns false.
        if (current == list.size()) {
            list = nextPage();
            current = 0;
        }
        return list.size() > current;
    }

    @Override
    public E next() {
        // There is no check of its own; reading past the buffer throws IndexOutOfBoundsException
        // from List.get.
        return list.get(current++);
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
        return "RowIterator [pageSize=" + pageSize + ", page=" + page + ", totalPage=" + totalPage
                + ", totalRow=" + totalRow + "]";
    }

}
