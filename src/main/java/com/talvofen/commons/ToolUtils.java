/*
 * Static helpers that share no state: a property-by-property comparison of two beans, AES
 * encryption keyed from configuration, cent-to-yuan formatting, one CSV line and a
 * special-character check. The comparison reads each bean's getters through getters and calls them
 * through invoke. It compares each pair of values with valueEquals and stops at the first
 * difference. encryptAES reads its key on every call, so a changed configuration value takes
 * effect at the next call.
 */
package com.talvofen.commons;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang.StringUtils;

import com.talvofen.core.config.ConfigManager;

/**
 * 杂项工具：对象属性比较、AES 加密、金额格式化、CSV 行、特殊字符校验。
 */
public class ToolUtils {

  /** AES 密钥的配置项（16/24/32 字节） */
  static final String AES_KEY_CONFIG = "aes.key";

  /**
   * 名称中不允许的特殊字符：半角 ` ~ ! @ # $ % ^ &amp; * + = | { } [ ] ' " : ; , &lt; &gt; / ? \ 以及对应的全角符号、
   * 回车换行制表符。字母、数字、汉字、空格、括号（半角/全角）、- _ . · 允许。
   */
  private static final Pattern SPECIAL_CHAR = Pattern.compile(
      "[`~!@#$%^&*+=|{}\\[\\]'\":;,<>/?\\\\！￥…—【】‘’“”；：。，、？《》\\r\\n\\t]");

  /**
   * 比较两个对象的可读属性（getter）是否全部相等，忽略 ignore 中的属性。
   *
   * @return true = 相等（没有变化）；false = 至少一个属性不同
   */
  public static boolean classOfSrc(Object src, Object target, Set<String> ignore) {
    // Passing false makes the set an ignore list, so every readable property of src outside it is
    // compared.
    return classOfSrc(src, target, ignore, false);
  }

  /**
   * 比较两个对象的属性。
   * <p>
   * 属性取自 src 的 getter，target 没有同名可读属性的跳过（两者可以是不同的类，如表单与实体）。
   * 值的比较：null 与空串视为相等；数字按数值比较（1 与 1.00 相等，Integer 与 Long 可比）；日期按毫秒比较；其余用 equals。
   *
   * @param fields    onlyThese=true 时为要比较的属性；否则为要忽略的属性
   * @param onlyThese true：只比较 fields 中的属性；false：比较除 fields 外的全部属性
   * @return true = 相等；false = 不同
   */
  public static boolean classOfSrc(Object src, Object target, Set<String> fields, boolean onlyThese) {
    // With a null side the result is true only when both sides are null.
    if (src == null || target == null) {
      return src == target;
    }
    Set<String> names = fields == null ? Collections.<String>emptySet() : fields;
    Map<String, Method> srcGetters = getters(src.getClass());
    Map<String, Method> targetGetters = getters(target.getClass());
    for (Map.Entry<String, Method> e : srcGetters.entrySet()) {
      String name = e.getKey();
      boolean listed = names.contains(name);
      // The flag and the membership must agree for a property to be compared. With onlyThese false
      // a listed name is skipped as ignored; with onlyThese true an unlisted name is skipped.
      if (onlyThese != listed) {
        continue;
      }
      Method targetGetter = targetGetters.get(name);
      // Properties that only src has are not compared, so a form can be compared with an entity
      // that lacks some of its fields.
      if (targetGetter == null) {
        continue;
      }
      // Both getters are called for each compared property, and the loop returns at the first
      // unequal pair, so later getters are not called.
      if (!valueEquals(invoke(e.getValue(), src), invoke(targetGetter, target))) {
        return false;
      }
    }
    return true;
  }

  /**
   * AES 加密（AES/ECB/PKCS5Padding，明文按 UTF-8 取字节），结果为 Base64。
   * 密钥取配置项 aes.key（按 UTF-8 取字节，须为 16/24/32 字节），未配置时抛 IllegalStateException。
   * null 返回 null。
   */
  public static String encryptAES(String content) {
    if (content == null) {
      return null;
    }
    String key = ConfigManager.getStr(AES_KEY_CONFIG);
    if (StringUtils.isEmpty(key)) {
      throw new IllegalStateException("未配置 AES 密钥:" + AES_KEY_CONFIG);
    }
    // Length is counted in UTF-8 bytes, so a 16-character key containing non-ASCII characters is
    // longer than 16 bytes and is rejected.
    byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
    if (keyBytes.length != 16 && keyBytes.length != 24 && keyBytes.length != 32) {
      throw new IllegalStateException("AES 密钥长度须为 16/24/32 字节:" + AES_KEY_CONFIG);
    }
    try {
      // A new Cipher is created per call, so no cipher state is shared between calls.
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
      byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
      return Base64.getEncoder().encodeToString(encrypted);
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException("AES 加密失败", e);
    }
  }

  /**
   * 分转元，保留两位小数，如 1234 → "12.34"、"5" → "0.05"；null 或空串为 "0.00"。
   * 接受数字或数字字符串，其他抛 NumberFormatException。
   */
  public static String fenToYuan(Object fen) {
    if (fen == null) {
      return "0.00";
    }
    BigDecimal value;
    if (fen instanceof BigDecimal) {
      value = (BigDecimal) fen;
    } else {
      // Any other object is read through its toString, so Integer 1234, Long 1234 and the string "
      // 1234 " give the same value after trimming.
      String s = fen.toString().trim();
      // The literal text "null" is treated like an empty value.
      if (s.isEmpty() || "null".equals(s)) {
        return "0.00";
      }
      value = new BigDecimal(s);
    }
    // movePointLeft divides by 100 and setScale rounds half up to two decimals: "123.456" becomes
    // 1.23456, then "1.23", and -5 becomes "-0.05". toPlainString keeps exponent notation out of
    // the result.
    return value.movePointLeft(2).setScale(2, RoundingMode.HALF_UP).toPlainString();
  }

  /**
   * 生成一行 CSV（逗号分隔，不含换行）。含逗号、双引号或换行的字段按 RFC 4180 用双引号括起，内部双引号写两遍；null 写空串。
   */
  public static String geneRow(String[] items) {
    if (items == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < items.length; i++) {
      if (i > 0) {
        sb.append(',');
      }
      String v = items[i] == null ? "" : items[i];
      // Example: {"a", "b,c", null, "say \"hi\""} gives a,"b,c",,"say ""hi""".
      if (v.indexOf(',') >= 0 || v.indexOf('"') >= 0 || v.indexOf('\n') >= 0 || v.indexOf('\r') >= 0) {
        sb.append('"').append(v.replace("\"", "\"\"")).append('"');
      } else {
        sb.append(v);
      }
    }
    return sb.toString();
  }

  /**
   * 是否含特殊字符（见 SPECIAL_CHAR）；null 为 false
   */
  public static boolean isExsitSpecialChar(String str) {
    // find searches anywhere in the string, so one forbidden character is enough; an empty string
    // gives false.
    return str != null && SPECIAL_CHAR.matcher(str).find();
  }

  // ---------------------------------------------------------------- 内部

  private static Map<String, Method> getters(Class<?> clazz) {
    try {
      // Introspection stops at Object, so getClass is not seen as a property. Only read methods
      // without parameters are kept, keyed by property name.
      BeanInfo info = Introspector.getBeanInfo(clazz, Object.class);
      Map<String, Method> map = new HashMap<>();
      for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
        Method read = pd.getReadMethod();
        if (read != null && read.getParameterCount() == 0) {
          map.put(pd.getName(), read);
        }
      }
      return map;
    } catch (IntrospectionException e) {
      // Introspection failure is rethrown unchecked with the class name.
      throw new IllegalArgumentException("无法读取属性:" + clazz.getName(), e);
    }
  }

  private static Object invoke(Method getter, Object bean) {
    try {
      // setAccessible lets a public getter declared on a non-public class be invoked from here.
      if (!getter.isAccessible()) {
        getter.setAccessible(true);
      }
      return getter.invoke(bean);
    } catch (IllegalAccessException | InvocationTargetException e) {
      // A getter that throws surfaces as IllegalArgumentException carrying the getter's name, with
      // the cause kept.
      throw new IllegalArgumentException("读取属性失败:" + getter.getName(), e);
    }
  }

  /**
   * Empty strings become null first, so "" and null compare equal.
   */
  private static boolean valueEquals(Object a, Object b) {
    if (a instanceof String && ((String) a).isEmpty()) {
      a = null;
    }
    if (b instanceof String && ((String) b).isEmpty()) {
      b = null;
    }
    if (a == null || b == null) {
      return a == b;
    }
    if (a instanceof Number && b instanceof Number) {
      try {
        // Numbers are compared through their decimal text, so Integer 1 equals BigDecimal 1.00 and
        // Long 5 equals Integer 5.
        return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
      } catch (NumberFormatException e) {
        return a.equals(b);
      }
    }
    if (a instanceof Date && b instanceof Date) {
      // Comparing milliseconds lets a java.sql.Timestamp and a java.util.Date with the same
      // instant match.
      return ((Date) a).getTime() == ((Date) b).getTime();
    }
    return a.equals(b);
  }
}
