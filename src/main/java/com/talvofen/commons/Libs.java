/*
 * Holds static helpers. The numeric conversions all go through toDecimal, which yields a
 * BigDecimal or null, and the caller then applies its default. toXml builds flat sorted XML with
 * escaped values, and the date methods delegate to DateTools.
 */
package com.talvofen.commons;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

/**
 * 通用小工具：类型转换、日期、XML。
 */
public class Libs {

  /**
   * 转 int：Number 取整数部分；字符串去空格后按整数（或小数，取整数部分）解析；null、空串或无法解析时返回默认值。
   * 返回 Integer，以便调用方直接 compareTo 或放入 Optional。
   */
  public static Integer toInt(Object value, int defaultValue) {
    BigDecimal d = toDecimal(value);
    // intValue drops the fraction toward zero: "3.9" gives 3 and "-3.9" gives -3. A value outside
    // int range keeps only its low 32 bits.
    return d == null ? defaultValue : d.intValue();
  }

  /**
   * 转 long，规则同 toInt
   */
  public static Long toLong(Object value, long defaultValue) {
    BigDecimal d = toDecimal(value);
    return d == null ? defaultValue : d.longValue();
  }

  /**
   * 转 double，规则同 toInt
   */
  public static double toDouble(Object value, double defaultValue) {
    // Non-BigDecimal numbers skip toDecimal. So a Double NaN or Infinity comes back as is, where
    // going through toDecimal would have returned the default.
    if (value instanceof Number && !(value instanceof BigDecimal)) {
      return ((Number) value).doubleValue();
    }
    BigDecimal d = toDecimal(value);
    return d == null ? defaultValue : d.doubleValue();
  }

  /**
   * 第一个非空白则用第一个，否则用第二个
   */
  public static String either(String first, String second) {
    return StringUtils.isNotBlank(first) ? first : second;
  }

  /**
   * 生成微信支付风格的 XML：&lt;xml&gt;&lt;key&gt;value&lt;/key&gt;...&lt;/xml&gt;，按键名排序，值做 XML 转义，null 值写空串。
   */
  public static String toXml(Map<String, String> params) {
    StringBuilder sb = new StringBuilder("<xml>");
    if (params != null) {
      // The TreeMap copy sorts keys in natural order, so {b=2, a=1} gives
      // <xml><a>1</a><b>2</b></xml>. Keys are written as given; only values go through escapeXml.
      for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
        sb.append('<').append(e.getKey()).append('>')
            .append(escapeXml(e.getValue()))
            .append("</").append(e.getKey()).append('>');
      }
    }
    return sb.append("</xml>").toString();
  }

  /**
   * 给定日期当天的开始 00:00:00.000
   */
  public static Date dateNow(Date date) {
    return DateTools.dayStartTime(date);
  }

  /**
   * 给定日期当天的结束 23:59:59.999
   */
  public static Date dateOfDayEnd(Date date) {
    return DateTools.dayEndTime(date);
  }

  /**
   * 日期时间 "yyyy-MM-dd HH:mm:ss"，null 返回 null
   */
  public static String dateTime(Date date) {
    return DateTools.dateToString(date, DateTools.DATE_TIME_PATTERN);
  }

  // ---------------------------------------------------------------- 内部

  private static BigDecimal toDecimal(Object value) {
    if (value == null) {
      return null;
    }
    if (value instanceof BigDecimal) {
      return (BigDecimal) value;
    }
    if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
      // Integral types go through long, so large values avoid double rounding.
      return BigDecimal.valueOf(((Number) value).longValue());
    }
    if (value instanceof Number) {
      double d = ((Number) value).doubleValue();
      // Float and Double arrive here. NaN and Infinity have no BigDecimal form, so they count as
      // unparseable. valueOf uses Double.toString, so 0.1 stays 0.1.
      return Double.isNaN(d) || Double.isInfinite(d) ? null : BigDecimal.valueOf(d);
    }
    // Any other object, such as a String, is parsed from its trimmed toString. "1e3" gives 1000,
    // while "abc" hits the catch and returns null.
    String s = value.toString().trim();
    if (s.isEmpty()) {
      return null;
    }
    try {
      return new BigDecimal(s);
    } catch (NumberFormatException e) {
      return null;
    }
  }

  private static String escapeXml(String value) {
    if (value == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // Each of the five XML special characters becomes its entity, so "a<b&c" becomes
      // "a&lt;b&amp;c". Every other character is copied unchanged.
      switch (c) {
        case '<':
          sb.append("&lt;");
          break;
        case '>':
          sb.append("&gt;");
          break;
        case '&':
          sb.append("&amp;");
          break;
        case '"':
          sb.append("&quot;");
          break;
        case '\'':
          sb.append("&apos;");
          break;
        default:
          sb.append(c);
      }
    }
    return sb.toString();
  }
}
