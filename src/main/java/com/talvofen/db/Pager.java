/*
 * Runs one page of an Ebean query and packs the rows and totals into a result with public fields.
 * genePager first repairs the form values, then asks the query for that slice together with the
 * total row count, and finally derives the page count from the total.
 */
package com.talvofen.db;

import com.avaje.ebean.PagedList;
import com.avaje.ebean.Query;
import com.talvofen.core.mvc.PageForm;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页结果：curPage 从 1 开始。
 */
public class Pager<T> {

  public List<T> innerData;

  public int totalRows;

  public int pageCount;

  public int curPage;

  public int pageSize;

  public Pager(List<T> innerData, int totalRows, int pageCount, int curPage, int pageSize) {
    this.innerData = innerData;
    this.totalRows = totalRows;
    this.pageCount = pageCount;
    this.curPage = curPage;
    this.pageSize = pageSize;
  }

  /** 按分页参数查询一页及总数 */
  public static <T> Pager<T> genePager(Query<T> query, PageForm form) {
    int size = form.getSize() > 0 ? form.getSize() : 10;
    int page = form.getPage() > 0 ? form.getPage() : 1;
    // Offsets are zero-based, so page 3 at size 10 skips (3 - 1) * 10 = 20 rows and fetches rows
    // 21 to 30.
    PagedList<T> paged = query.setFirstRow((page - 1) * size).setMaxRows(size).findPagedList();
    int total = paged.getTotalCount();
    // Ceiling division: 23 rows at size 10 gives (23 + 9) / 10 = 3 pages, exactly 20 rows gives 2,
    // and 0 rows gives 0.
    int pageCount = (total + size - 1) / size;
    // The ArrayList constructor copies the page rows, so later changes to this list do not reach
    // the PagedList.
    return new Pager<T>(new ArrayList<T>(paged.getList()), total, pageCount, page, size);
  }
}
