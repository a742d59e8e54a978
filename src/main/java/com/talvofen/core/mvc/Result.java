/*
 * Plain response envelope pairing a numeric code with either a message or a payload. The no-arg
 * constructor leaves code at 0 and both references null, so callers must set the fields they need
 * before returning it.
 */
package com.talvofen.core.mvc;

/**
 * 接口统一返回：code 为 200 时成功，data 为结果；否则 message 为错误信息。
 */
public class Result {

  private int code;

  private String message;

  private Object data;

  public Result() {}

  public Result(int code, String message, Object data) {
    this.code = code;
    this.message = message;
    this.data = data;
  }

  public int getCode() {
    return code;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public Object getData() {
    return data;
  }

  public void setData(Object data) {
    this.data = data;
  }
}
