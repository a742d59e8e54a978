package com.talvofen.service.recon.matcher;

/**
 * 
 * 交易数据匹配
 */
public interface Matcher<A, B, C> {

	/**
	 * 
	 * @param bankFile 银行返回文件
	 * @param trade 云交易数据
	 * @param result 对账结果
	 */
	void match(A bankFile, B trade, C result);
}
