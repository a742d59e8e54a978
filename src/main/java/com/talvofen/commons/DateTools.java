/*
 * Formats, parses and shifts java.util.Date values, converting to java.time through the system
 * default time zone read on each call. Public methods delegate to package-level helpers. parse
 * picks a formatter purely by the trimmed text length, parseDateOnly and dayStartTime truncate to
 * midnight, and daysBetween compares calendar dates rather than elapsed time. Note the two toDate
 * overloads: the public one parses a String, the package one converts a LocalDateTime.
 */
package com.talvofen.commons;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;

/**
 * 日期工具。
 * <p>
 * 所有"天"的计算都按本机默认时区的日历日进行；日期格式："yyyy-MM-dd"，日期时间格式："yyyy-MM-dd HH:mm:ss"。
 * 传入 null 日期时返回 null（计算天数的方法除外，见各方法说明）。
 */
public class DateTools {

  /**
   * These two patterns are for output through FastDateFormat; parsing uses the DateTimeFormatter
   * fields below.
   */
  static final String DATE_PATTERN = "yyyy-MM-dd";
  static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

  /**
   * The formatters use the default SMART resolver, so an out-of-range day is clamped: "2023-02-30"
   * parses as 2023-02-28.
   */
  private static final DateTimeFormatter DATE_FMT = DateTimeFormatter.ofPattern("uuuu-MM-dd");
  private static final DateTimeFormatter COMPACT_DATE_FMT = DateTimeFormatter.ofPattern("uuuuMMdd");
  private static final DateTimeFormatter DATE_TIME_FMT = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss");
  private static final DateTimeFormatter DATE_TIME_MILLIS_FMT = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss.SSS");

  /**
   * 今天（当天 00:00:00.000）
   */
  public static Date dateNow() {
    // Midnight today in the default zone.
    return toDate(LocalDate.now().atStartOfDay());
  }

  /**
   * 日期部分，格式 "yyyy-MM-dd"
   */
  public static String dateOnly(Date date) {
    return dateToString(date, DATE_PATTERN);
  }

  /**
   * 按给定格式格式化日期
   */
  public static String dateToString(Date date, String pattern) {
    if (date == null) {
      return null;
    }
    // FastDateFormat instances are cached per pattern and can be shared between threads. The
    // default zone and locale apply.
    return FastDateFormat.getInstance(pattern).format(date);
  }

  /**
   * 解析日期："yyyy-MM-dd"（也接受 "yyyyMMdd" 及 "yyyy-MM-dd HH:mm:ss"，后者保留时间部分）。
   * 空串返回 null，格式不对抛 IllegalArgumentException。
   */
  public static Date toDate(String date) {
    return parse(date);
  }

  /**
   * 解析日期时间："yyyy-MM-dd HH:mm:ss"（也接受只有日期的写法，时间取 00:00:00）。
   * 空串返回 null，格式不对抛 IllegalArgumentException。
   */
  public static Date toDateTime(String dateTime) {
    return parse(dateTime);
  }

  /**
   * 当天开始时间 00:00:00.000
   */
  public static Date dayStartTime(Date date) {
    if (date == null) {
      return null;
    }
    return toDate(toLocalDate(date).atStartOfDay());
  }

  /**
   * 当天结束时间 23:59:59.999
   */
  public static Date dayEndTime(Date date) {
    if (date == null) {
      return null;
    }
    // 999 milliseconds is the last instant a Date can hold within the day.
    return toDate(toLocalDate(date).atTime(LocalTime.of(23, 59, 59, 999_000_000)));
  }

  /**
   * 加减天数（天数在前），时间部分不变
   *
   * @param days 天数，可为负
   * @param date 日期
   */
  public static Date addDay(int days, Date date) {
    if (date == null) {
      return null;
    }
    // Days are added to the local wall-clock time, so the time of day stays fixed across a
    // daylight-saving change.
    return toDate(toLocalDateTime(date).plusDays(days));
  }

  /**
   * 两个日期之间相隔的日历天数：end 的日期 - start 的日期（同一天为 0，end 早于 start 时为负）
   */
  public static int getIntervalDays(Date start, Date end) {
    // The long result is narrowed to int.
    return (int) daysBetween(start, end);
  }

  /**
   * 两个日期相差的日历天数：end 的日期 - start 的日期（同一天为 0）
   *
   * @param end   结束日期
   * @param start 开始日期
   */
  public static long differDate(Date end, Date start) {
    // The arguments are in the opposite order to getIntervalDays, but both compute end minus
    // start.
    return daysBetween(start, end);
  }

  // ---------------------------------------------------------------- 内部

  static long daysBetween(Date start, Date end) {
    // Unlike the other methods, a null date here throws instead of returning null.
    if (start == null || end == null) {
      throw new IllegalArgumentException("日期不能为空");
    }
    // Counts calendar dates, not elapsed time: 2024-03-01 23:00 to 2024-03-02 01:00 gives 1, while
    // two times on the same day give 0.
    return ChronoUnit.DAYS.between(toLocalDate(start), toLocalDate(end));
  }

  /** 解析 "yyyy-MM-dd"、"yyyyMMdd"、"yyyy-MM-dd HH:mm:ss"、"yyyy-MM-dd HH:mm:ss.SSS" */
  static Date parse(String text) {
    if (StringUtils.isBlank(text)) {
      return null;
    }
    String s = text.trim();
    try {
      // The length alone chooses the format. "2024-3-1" is also 8 characters, so it fails against
      // the compact formatter and throws. "2024-03-1" (9) matches no branch and reaches the final
      // throw.
      if (s.length() == 8) {
        return toDate(LocalDate.parse(s, COMPACT_DATE_FMT).atStartOfDay());
      }
      if (s.length() == 10) {
        return toDate(LocalDate.parse(s, DATE_FMT).atStartOfDay());
      }
      if (s.length() == 19) {
        return toDate(LocalDateTime.parse(s, DATE_TIME_FMT));
      }
      if (s.length() == 23) {
        return toDate(LocalDateTime.parse(s, DATE_TIME_MILLIS_FMT));
      }
    } catch (DateTimeParseException e) {
      // The message quotes the original untrimmed text and keeps the parse error as the cause.
      throw new IllegalArgumentException("日期格式不正确:" + text, e);
    }
    throw new IllegalArgumentException("日期格式不正确:" + text);
  }

  /** 只接受日期 "yyyy-MM-dd"（或 "yyyyMMdd"），带时间的串取其日期部分 */
  static Date parseDateOnly(String text) {
    Date d = parse(text);
    // A date-time such as "2024-03-01 10:20:30" is cut back to 2024-03-01 00:00:00.
    return d == null ? null : dayStartTime(d);
  }

  static LocalDate toLocalDate(Date date) {
    return toLocalDateTime(date).toLocalDate();
  }

  static LocalDateTime toLocalDateTime(Date date) {
    // The instant is rendered as wall-clock time in the zone that is the default at the moment of
    // the call.
    return LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(date.getTime()), ZoneId.systemDefault());
  }

  static Date toDate(LocalDateTime dateTime) {
    // atZone moves a local time that falls in a daylight-saving gap later by the length of the
    // gap.
    return Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
  }
}
