/*
 * Fills a URL template from a parameter map. Each parameter either replaces its {name} placeholder
 * in place or, when there is none, joins the query string. The map is copied into a TreeMap, so
 * parameters are handled in name order, which fixes the order of the query pairs.
 */
package com.talvofen.commons.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * URL 工具。
 */
public class URLUtils {

  /**
   * 用参数填充 URL 模板：模板中的 {name} 换成对应参数值（URL 编码，UTF-8）；
   * 模板中没有占位符的参数按 name=value 追加为查询串（按参数名排序，值为 null 的不追加）。
   * 参数中没有的占位符原样保留。
   * <p>
   * 例：("http://h/download/{fileType}/{merCode}", {fileType=check, merCode=M1, x=1}) → "http://h/download/check/M1?x=1"
   */
  public static String genURLWithArgs(String url, Map<String, ?> args) {
    // A null or empty map returns the template unchanged, placeholders included.
    if (url == null || args == null || args.isEmpty()) {
      return url;
    }
    String result = url;
    StringBuilder query = new StringBuilder();
    for (Map.Entry<String, ?> e : new TreeMap<String, Object>(args).entrySet()) {
      String name = e.getKey();
      Object value = e.getValue();
      String placeholder = "{" + name + "}";
      if (result.contains(placeholder)) {
        // URLEncoder writes a space as "+", which in a path is a literal plus, so it is changed to
        // "%20": "a b" becomes "a%20b". A null value empties its placeholder.
        result = result.replace(placeholder, encode(value == null ? "" : value.toString()).replace("+", "%20"));
      } else if (value != null) {
        // Query values keep "+" for spaces, as in form encoding, and null values add no pair.
        query.append(query.length() == 0 ? "" : "&").append(encode(name)).append('=').append(encode(value.toString()));
      }
    }
    if (query.length() > 0) {
      result += (result.contains("?") ? "&" : "?") + query;
    }
    return result;
  }

  private static String encode(String s) {
    try {
      return URLEncoder.encode(s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }
}
