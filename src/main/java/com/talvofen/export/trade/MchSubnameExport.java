/*
 * Prefixes the given name with today's date as yyyyMMdd in the JVM default time zone; a null name
 * appends the text null.
 */
package com.talvofen.export.trade;

import java.util.Date;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * 导出文件名：当天日期 yyyyMMdd 加上名称（不含扩展名），同 TradeoffQueryService.getFileName 的写法。
 */
public class MchSubnameExport {

  public static String getFileName(String name) {
    return FastDateFormat.getInstance("yyyyMMdd").format(new Date()) + name;
  }
}
