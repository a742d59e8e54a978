/*
 * Wraps one shared Jackson ObjectMapper that skips unknown JSON properties. fromJson turns blank
 * input and parse errors into null, and logs parse errors together with the raw JSON text.
 */
package com.talvofen.commons;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Jackson ObjectMapper 的简单封装，反序列化时忽略未知属性。
 */
public class JsonMapper {

  private static final Logger logger = LoggerFactory.getLogger(JsonMapper.class);

  private static final JsonMapper DEFAULT = new JsonMapper();

  private final ObjectMapper mapper;

  private JsonMapper() {
    // With this setting, parsing {"a":1,"x":2} into a class with only field a succeeds and drops
    // x.
    this.mapper = new ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  }

  /**
   * 默认实例（线程安全，可共用）
   */
  public static JsonMapper defaultMapper() {
    return DEFAULT;
  }

  /**
   * JSON 字符串转对象；字符串为空或无法解析时返回 null（解析失败会记日志）。
   */
  public <T> T fromJson(String json, Class<T> clazz) {
    if (StringUtils.isBlank(json)) {
      // Blank input and unparseable JSON both return null, so callers cannot tell them apart.
      return null;
    }
    try {
      return mapper.readValue(json, clazz);
    } catch (IOException e) {
      logger.warn("JSON 解析失败:{}，{}", json, e.getMessage());
      return null;
    }
  }
}
