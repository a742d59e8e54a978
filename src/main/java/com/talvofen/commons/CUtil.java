package com.talvofen.commons;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 常用工具：日期、金额（分/元）、字符串。
 */
public class CUtil {

  /**
   * 今天（当天 00:00:00.000）
   */
  public static Date dateNow() {
    return DateTools.dateNow();
  }

  /**
   * 日期部分 "yyyy-MM-dd"，null 返回 null
   */
  public static String dateOnly(Date date) {
    return DateTools.dateOnly(date);
  }

  /**
   * 日期时间 "yyyy-MM-dd HH:mm:ss"，null 返回 null
   */
  public static String dateTime(Date date) {
    return DateTools.dateToString(date, DateTools.DATE_TIME_PATTERN);
  }

  /**
   * 解析 "yyyy-MM-dd" 或 "yyyy-MM-dd HH:mm:ss"（dateTime 的输出也能读回）。
   * 空串返回 null，格式不对抛 IllegalArgumentException。
   */
  public static Date toDate(String date) {
    return DateTools.parse(date);
  }

  /**
   * 解析日期 "yyyy-MM-dd"，结果为当天 00:00:00；带时间的串只取日期部分。
   * 空串返回 null，格式不对抛 IllegalArgumentException。
   */
  public static Date toDateOnly(String date) {
    return DateTools.parseDateOnly(date);
  }

  /**
   * 金额
   */
  public static class Money {

    /**
     * 分转元，null 视为 0
     *
     * @param fen 金额（分）
     * @return 金额（元）
     */
    public static double toYun(Number fen) {
      if (fen == null) {
        return 0D;
      }
      BigDecimal value = (fen instanceof BigDecimal) ? (BigDecimal) fen : new BigDecimal(fen.toString());
      return value.movePointLeft(2).doubleValue();
    }
  }

  /**
   * 字符串
   */
  public static class Str {

    /**
     * 把逗号分隔的数字串拆成整数列表，忽略空项，例如 "1, 2,,3" → [1, 2, 3]；null/空串返回空列表。
     * 非数字项抛 NumberFormatException。
     */
    public static List<Integer> splitInt(String csv) {
      List<Integer> list = new ArrayList<>();
      if (StringUtils.isBlank(csv)) {
        return list;
      }
      for (String item : csv.split(",")) {
        String v = item.trim();
        if (!v.isEmpty()) {
          list.add(Integer.valueOf(v));
        }
      }
      return list;
    }
  }
}
