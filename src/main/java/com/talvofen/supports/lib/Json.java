/*
 * Holds one ObjectMapper shared by the whole process and wraps tree conversion, parsing and
 * printing around it. Checked Jackson failures in fromJson and parse are rethrown as
 * IllegalArgumentException, which callers can catch, as NeteaseSms.isArray does.
 */
package com.talvofen.supports.lib;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

/**
 * JSON 工具（Jackson），忽略未知属性。
 */
public class Json {

  /**
   * Unknown fields are ignored when reading, and beans with no properties are written as {}
   * instead of failing.
   */
  private static final ObjectMapper MAPPER = new ObjectMapper()
      .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
      .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

  public static ObjectMapper mapper() {
    return MAPPER;
  }

  public static JsonNode toJson(Object data) {
    return MAPPER.valueToTree(data);
  }

  public static <T> T fromJson(JsonNode json, Class<T> clazz) {
    try {
      return MAPPER.treeToValue(json, clazz);
    } catch (JsonProcessingException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public static JsonNode parse(String src) {
    try {
      return MAPPER.readTree(src);
    } catch (IOException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public static String stringify(JsonNode json) {
    return json.toString();
  }

  public static ObjectNode newObject() {
    return MAPPER.createObjectNode();
  }
}
