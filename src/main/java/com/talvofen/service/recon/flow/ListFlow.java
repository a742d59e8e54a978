/*
 * Composite step that forwards each lifecycle call to every step in the list, in list order, so
 * several steps run as one DealRowFlow over the same rows.
 */
package com.talvofen.service.recon.flow;

import com.talvofen.commons.settle.ReconBean;
import com.talvofen.domain.order.OrderInfo;
import com.talvofen.domain.refund.RefundInfo;
import com.talvofen.service.recon.ReconContext;
import com.talvofen.service.recon.ReconResult;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class ListFlow implements DealRowFlow {

	private List<DealRowFlow> list = null;

	/**
	 * The list is stored as given; a null list makes every method throw.
	 */
	public ListFlow(List<DealRowFlow> list) {
		this.list = list;
	}

	@Override
	public void before(ReconContext ctx) throws IOException {
		Iterator<DealRowFlow> iter = list.iterator();
		while (iter.hasNext()) {
			iter.next().before(ctx);
		}
	}

	@Override
	public void execute(ReconContext ctx, OrderInfo order, RefundInfo refund, ReconBean trade, ReconResult result) {
		list.forEach(a -> a.execute(ctx, order, refund, trade, result));
	}

	@Override
	public void close() throws IOException {
		// closeQuietly swallows each step's IOException, so one failing close does not stop later
		// steps from closing.
		list.forEach(a -> IOUtils.closeQuietly(a));
	}

	@Override
	public void after(Exception exce) {
		list.forEach(a -> a.after(exce));
	}

}
