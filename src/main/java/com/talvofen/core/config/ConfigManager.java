/*
 * Holds configuration read once from application.properties on the classpath into a static
 * Properties object, with system properties taking precedence on lookup. Every getter goes through
 * getStr, which trims the value and falls back to a default. of gives a prefixed view over the
 * same lookups.
 */
package com.talvofen.core.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * 配置管理：类加载时从 classpath 的 application.properties 读取，同名的系统属性优先。
 */
public class ConfigManager {

  private static final String CONFIG_FILE = "application.properties";

  private static final Properties PROPS = new Properties();

  static {
    try (InputStream in = ConfigManager.class.getClassLoader().getResourceAsStream(CONFIG_FILE)) {
      // A missing file leaves the properties empty instead of failing, so lookups return their
      // defaults unless a system property is set. Reading as UTF-8 lets Chinese values be written
      // directly.
      if (in != null) {
        PROPS.load(new InputStreamReader(in, StandardCharsets.UTF_8));
      }
    } catch (IOException e) {
      throw new IllegalStateException("读取配置文件失败:" + CONFIG_FILE, e);
    }
  }

  /** 全部配置，系统属性覆盖同名配置 */
  public static Properties all() {
    Properties all = new Properties();
    all.putAll(PROPS);
    for (String key : System.getProperties().stringPropertyNames()) {
      // Only keys present in the file are overridden, and a system property the file lacks is not
      // added, unlike getStr, which reads any system property. Values here are not trimmed.
      if (PROPS.containsKey(key)) {
        all.setProperty(key, System.getProperty(key));
      }
    }
    return all;
  }

  public static String getStr(String key) {
    return getStr(key, null);
  }

  public static String getStr(String key, String defaultValue) {
    String value = System.getProperty(key);
    if (value == null) {
      value = PROPS.getProperty(key);
    }
    // Trimming comes after the fallback choice, so a value of only spaces becomes "" and is
    // returned instead of the default.
    return value == null ? defaultValue : value.trim();
  }

  public static int getInt(String key) {
    return getInt(key, 0);
  }

  public static int getInt(String key, int defaultValue) {
    String value = getStr(key);
    // A blank value gives the default, but non-numeric text throws NumberFormatException.
    return StringUtils.isBlank(value) ? defaultValue : Integer.parseInt(value);
  }

  public static boolean getBol(String key) {
    // Anything but "true" in any letter case, a missing key included, gives false.
    return Boolean.parseBoolean(getStr(key));
  }

  /** 取某一前缀下的配置，子键不含前缀 */
  public static ISimpleConfig of(final String prefix) {
    return new ISimpleConfig() {
      @Override
      public String getStr(String subKey) {
        // Example: of("pay").getStr("url") looks up "pay.url".
        return ConfigManager.getStr(prefix + "." + subKey);
      }
    };
  }
}
