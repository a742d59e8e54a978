/*
 * Walks an Ebean query lazily in pages of pageSize rows: hasNext builds the query once through
 * getExpr, loads the next page whenever the buffer is used up, and reports whether an element
 * remains, while next only reads the buffer. For that reason, hasNext must be called before each
 * next.
 */
package com.talvofen.service.cashreq.mchbill;

import com.avaje.ebean.ExpressionList;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

/**
 * 分页遍历查询结果的迭代器
 * 
 */
public abstract class BaseIterator<T> implements Iterator<T> {
	
	protected List<T> list = Lists.newArrayList();
	private ExpressionList<T> expr = null;
	protected Integer pageSize = 5000;
	protected Integer page = 0;
	protected Integer current = 0;
	abstract ExpressionList<T> getExpr();
	
	private List<T> nextPage() {
		assert expr != null;
		try {
			// page is incremented in finally, so it moves forward even if setting the range fails;
			// the first call reads rows 0 to 4999, the second 5000 to 9999.
			expr.setFirstRow(page * pageSize).setMaxRows(pageSize);
		} finally {
			page++;
		}
		return expr.findPagedList().getList();
	}

	@Override
	public boolean hasNext() {
		if (expr == null)
			expr = getExpr();
		if (current == list.size()) {
			list = nextPage();
			current = 0;
		}
		return list.size() > current;
	}

	@Override
	public T next() {
		try {
			return list.get(current);
		} finally {
			current++;
		}
	}
}
