/*
 * Pairs an integer code with a message, kept both as public fields and as the tuple's _1 and _2,
 * which Jackson leaves out of the JSON. after and before return new Errors with the same code, so
 * shared constants such as those below are never changed.
 */
package com.talvofen.supports.lib;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 错误：错误码与错误信息，同时是 (code, message) 元组。
 */
@JsonIgnoreProperties({"_1", "_2"})
public class Error extends F.Tuple<Integer, String> {

  public static final Error OK = new Error(200, "成功");

  public static final Error BAD_REQUEST = new Error(400, "请求参数错误");

  public static final Error NOT_FOUND = new Error(404, "未找到");

  public static final Error INTERNAL_SERVER_ERROR = new Error(500, "服务器内部错误");

  public final int code;

  public final String message;

  public Error(int code, String message) {
    super(code, message);
    this.code = code;
    this.message = message;
  }

  /** 信息后追加内容，返回新的错误 */
  public Error after(String suffix) {
    // Example: Error(500, "x").after(":timeout") gives Error(500, "x:timeout"), and the original
    // stays "x".
    return new Error(code, message + suffix);
  }

  /** 信息前追加内容，返回新的错误 */
  public Error before(String prefix) {
    return new Error(code, prefix + message);
  }

  @Override
  public String toString() {
    return "Error(" + code + ", " + message + ")";
  }
}
