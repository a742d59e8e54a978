/*
 * Holds field annotations that Form reads while binding; DateTime gives the pattern for parsing a
 * Date field.
 */
package com.talvofen.core.data.format;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表单属性的绑定格式。
 */
public class Formats {

  /** 日期属性的格式，如 yyyy-MM-dd */
  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.FIELD)
  public @interface DateTime {
    String pattern();
  }
}
