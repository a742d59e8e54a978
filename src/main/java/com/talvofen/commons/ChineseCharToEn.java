package com.talvofen.commons;

import java.nio.charset.Charset;

/**
 * 汉字转拼音首字母（按 GB2312 一级汉字的区位码区间查表）。
 * <p>
 * GB2312 一级汉字按拼音排序，所以每个声母对应一段连续的区位码；二级汉字（按部首排序）及 GB2312 以外的字查不到，原样保留。
 */
public class ChineseCharToEn {

  /** 各声母第一个字的区位码（啊 芭 擦 搭 蛾 发 噶 哈 击 喀 垃 妈 拿 哦 啪 期 然 撒 塌 挖 昔 压 匝），最后一个是一级汉字的结束 */
  private static final int[] SEC_POS_VALUES = {
      1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472,
      3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590
  };

  /** 与上表各区间对应的首字母（没有 i、u、v 开头的拼音） */
  private static final char[] FIRST_LETTERS = {
      'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm',
      'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'
  };

  private static final Charset GB2312 = Charset.forName("GB2312");

  /**
   * 取字符串中每个汉字的拼音首字母（小写），其他字符原样保留，如 "中国银行ABC" → "zgyhABC"；null 返回 ""。
   */
  public static String getAllFirstLetter(String str) {
    if (str == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder(str.length());
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      char letter = firstLetter(c);
      sb.append(letter == 0 ? c : letter);
    }
    return sb.toString();
  }

  /** 单个汉字的首字母，查不到返回 0 */
  private static char firstLetter(char c) {
    if (c < 0x80) {
      return 0;
    }
    byte[] bytes = String.valueOf(c).getBytes(GB2312);
    if (bytes.length != 2) {
      return 0;
    }
    int hi = (bytes[0] & 0xff) - 0xA0;
    int lo = (bytes[1] & 0xff) - 0xA0;
    int secPos = hi * 100 + lo;
    if (secPos < SEC_POS_VALUES[0] || secPos >= SEC_POS_VALUES[SEC_POS_VALUES.length - 1]) {
      return 0;
    }
    for (int i = 0; i < FIRST_LETTERS.length; i++) {
      if (secPos >= SEC_POS_VALUES[i] && secPos < SEC_POS_VALUES[i + 1]) {
        return FIRST_LETTERS[i];
      }
    }
    return 0;
  }
}
