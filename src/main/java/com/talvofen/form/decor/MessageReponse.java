/*
 * Plain holder for an SMS service reply. code is an Integer, so a reply without it leaves null
 * rather than 0.
 */
package com.talvofen.form.decor;

/**
 * 网易云信短信接口的返回：{"code":200,"msg":"..."}
 */
public class MessageReponse {

  private Integer code;

  private String msg;

  public Integer getCode() {
    return code;
  }

  public void setCode(Integer code) {
    this.code = code;
  }

  public String getMsg() {
    return msg;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }
}
