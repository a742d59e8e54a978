/*
 * Declares the bill analysis contract, which turns a source bill plus a key file and parameters
 * into a result File. It also holds the column separators that the row parsers split on.
 */
package com.talvofen.service.bill.analyze;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public interface IBillAnalyze {
	
	/**
	 * String.split reads these as regular expressions, but none contains a metacharacter.
	 */
	public static final String SEP_WX = ",`";
	
	public static final String SEP_ALI = ",";
	
	public static final String SEP_JD = ",";

	/**
	 * 分析数据接口
	 * @param srcFile	待解析的有效数据文件
	 * @param keyFile
	 * @param params
	 * @throws IOException 
	 */
	public File analyze(File srcFile, File keyFile, Map<String, Object> params) throws IOException;
	
    public File analyze(InputStream srcFile, File keyFile, Map<String, Object> params) throws IOException;
}
