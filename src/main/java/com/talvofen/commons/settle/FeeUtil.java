/*
 * Computes fees as a yuan amount times a decimal rate and rounds amounts to cents, all in
 * BigDecimal. Both fee methods share the private multiply step, so a null amount or rate gives a
 * zero fee instead of an exception; they differ only in scale and rounding mode.
 */
package com.talvofen.commons.settle;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 手续费计算与金额取整。
 * <p>
 * 单位约定（见 ReconMchCenter / BaseMatcher / AbstractReconHandle，CanalReckonService）：
 * 金额为"元"；费率为小数比例，调用方已把配置中的千分比除以 RATE_REF(1000)，
 * 例如千分之六传入 0.006。故手续费 = 金额 * 费率，此处不再换算。
 */
public class FeeUtil {

  private FeeUtil() {
  }

  /** 保留2位小数，直接舍去（清算金额不多付） */
  public static BigDecimal roundDown2(BigDecimal value) {
    return value == null ? null : value.setScale(2, RoundingMode.DOWN);
  }

  /** 保留2位小数，四舍五入 */
  public static BigDecimal roundHalfUp2(BigDecimal value) {
    return value == null ? null : value.setScale(2, RoundingMode.HALF_UP);
  }

  /** 手续费 = 金额(元) * 费率(小数)，保留2位小数，四舍五入 */
  public static BigDecimal roundHalfUp2(Double amount, Double rate) {
    // Example: 100.5 * 0.006 = 0.6030, which rounds to 0.60.
    return multiply(amount, rate).setScale(2, RoundingMode.HALF_UP);
  }

  /** 手续费 = 金额(元) * 费率(小数)，保留6位小数，向下取整 */
  public static BigDecimal roundFloor6(Double amount, Double rate) {
    // FLOOR rounds toward negative infinity, so -0.0000005 becomes -0.000001, while a positive
    // product is simply cut.
    return multiply(amount, rate).setScale(6, RoundingMode.FLOOR);
  }

  // 用十进制表示相乘，避免 double 二进制误差；空值按0计
  private static BigDecimal multiply(Double amount, Double rate) {
    if (amount == null || rate == null) {
      return BigDecimal.ZERO;
    }
    return BigDecimal.valueOf(amount).multiply(BigDecimal.valueOf(rate));
  }
}
