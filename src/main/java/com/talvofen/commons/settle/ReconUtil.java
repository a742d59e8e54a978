/*
 * Shared reconciliation helpers. They parse statement amounts and rates into yuan and decimal
 * fractions, find daily working directories under the configured root, and name LevelDB stores and
 * record keys. They also choose values from the local order, the local refund or the statement
 * record, in a fixed order of preference. Numeric parsing first strips quoting and separators
 * through cleanNumber. Serialization goes to ReconBean, with serialize reusing a buffer the caller
 * owns.
 */
package com.talvofen.commons.settle;

import com.talvofen.core.config.ConfigManager;
import com.talvofen.domain.order.OrderInfo;
import com.talvofen.domain.refund.RefundInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;

/**
 * 对账工具：金额/费率转换、对账工作目录、LevelDB 键名与 ReconBean 的序列化。
 * <p>
 * 单位约定：金额为元（本地订单的分用 {@link #yuan(int)} 换算），费率为小数比例。
 */
public class ReconUtil {

  /** 对账工作根目录的配置项 */
  public static final String WORK_DIR_KEY = "pay.trade.mcheckout.workdir";

  // 每日第三方账单/对账数据目录前缀，与 UmspayAgentpayBillDownload 的 AGENT_TRADE_ 并列
  private static final String TRADE_DIR_PREFIX = "TRADE_";
  // 每日商户对账单目录前缀
  private static final String MCH_BILL_DIR_PREFIX = "MCH_BILL_";

  /**
   * FastDateFormat can be shared across threads, unlike SimpleDateFormat, so one instance serves
   * every caller; it formats in the JVM's default time zone.
   */
  private static final FastDateFormat DAY_FORMAT = FastDateFormat.getInstance("yyyyMMdd");

  private ReconUtil() {
  }

  /**
   * 解析账单中的金额，去掉空白、反引号、引号、等号和千分位逗号。
   * 用于必填金额，空值或格式错误时抛 NumberFormatException。
   */
  public static double toDouble(String value) {
    // Example: "`1,234.50" is cleaned to "1234.50" and parses as 1234.5.
    String str = cleanNumber(value);
    if (str.isEmpty()) {
      throw new NumberFormatException("金额为空:" + value);
    }
    try {
      return Double.parseDouble(str);
    } catch (NumberFormatException e) {
      // The message carries the raw input, not the cleaned string, so the original statement text
      // shows up in errors.
      throw new NumberFormatException("金额格式错误:" + value);
    }
  }

  /** 解析账单中的金额，空值或格式错误时返回默认值 */
  public static double toDouble(String value, double defaultValue) {
    String str = cleanNumber(value);
    if (str.isEmpty()) {
      return defaultValue;
    }
    try {
      return Double.parseDouble(str);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /**
   * 账单费率转为小数比例：微信账单 "0.60%" 得 0.006，"6‰" 得 0.006，无符号的按小数比例原样返回。
   * 空值或格式错误返回 0（BaseMatcher 据此改用通道配置费率）。
   */
  public static double convertRate(String rate) {
    // Trace: "0.60%" ends with %, so ref is 100; "0.60" is left, and 0.60 / 100 = 0.006. A bare
    // "%" leaves an empty string and returns 0.
    String str = cleanNumber(rate);
    double ref = 1d;
    if (str.endsWith("%")) {
      ref = 100d;
    } else if (str.endsWith("\u2030")) {
      ref = 1000d;
    }
    if (ref > 1d) {
      str = str.substring(0, str.length() - 1);
    }
    if (str.isEmpty()) {
      return 0d;
    }
    try {
      // 十进制相除，避免 0.6/100 之类的二进制误差
      return new BigDecimal(str).divide(BigDecimal.valueOf(ref)).doubleValue();
    } catch (NumberFormatException | ArithmeticException e) {
      return 0d;
    }
  }

  /** 分转元；用除法保证与账单中解析出的同值金额 double 相等 */
  public static double yuan(int fen) {
    // Example: 1234 fen gives 12.34. Division and Double.parseDouble("12.34") both round the same
    // exact value to the nearest double, so the results compare equal.
    return fen / 100.0d;
  }

  /** 某日的对账工作目录：&lt;workdir&gt;/TRADE_yyyyMMdd，不存在则创建 */
  public static File getWorkDir(Date date) {
    return dayDir(TRADE_DIR_PREFIX, date);
  }

  /** 某日的商户对账单目录：&lt;workdir&gt;/MCH_BILL_yyyyMMdd，不存在则创建 */
  public static File getMchBillDir(Date date) {
    return dayDir(MCH_BILL_DIR_PREFIX, date);
  }

  /** 日期格式化为 yyyyMMdd */
  public static String yyyMMdd(Date date) {
    return DAY_FORMAT.format(date);
  }

  /** 差错记录的 LevelDB 目录名 */
  public static String nestError(String prcId) {
    return "ERROR_MAP_" + prcId;
  }

  /** 商户汇总的 LevelDB 目录名 */
  public static String nestMch(String prcId) {
    return "MCH_MAP_" + prcId;
  }

  /** 服务商(大商户)汇总的 LevelDB 目录名 */
  public static String nestSpec(String prcId) {
    return "SPEC_MAP_" + prcId;
  }

  /** 对账总汇总的 LevelDB 目录名 */
  public static String nestSum(String prcId) {
    return "SUM_MAP_" + prcId;
  }

  /**
   * 账单记录在 LevelDB 中的键，对账引擎按这些键查找：
   * 成功交易 TRADE_订单号，退款 REFUND_退款单号，冲正/撤销 REVERSE_订单号；
   * 其他状态记为 OTHER_状态_订单号（保留数据，对账时忽略）。
   */
  public static String getTradeKey(ReconBean bean) {
    // Example: a REFUND record with refundNo "R9" gives "REFUND_R9". The orderNo or refundNo is
    // joined as is, so a null one shows up as "null" in the key.
    if (bean.isSuccess()) {
      return "TRADE_" + bean.getOrderNo();
    } else if (bean.isRefund()) {
      return "REFUND_" + bean.getRefundNo();
    } else if (bean.isReverse()) {
      return "REVERSE_" + bean.getOrderNo();
    }
    return "OTHER_" + bean.getTradeState() + "_" + bean.getOrderNo();
  }

  /**
   * 差错记录在 LevelDB 中的键，以 ERROR_ 开头（CritDBEngine 只把 ERROR_* 导入 trade_settle_error）：
   * 有本地退款为 ERROR_REFUND_退款单号，否则有本地订单为 ERROR_TRADE_订单号，否则为 "ERROR_" + 账单记录的键。
   */
  public static String getErrorTradeKey(OrderInfo order, RefundInfo refund, ReconBean trade) {
    // The refund is checked first, so a record matched to both a local order and a refund gets the
    // refund key.
    if (refund != null) {
      return "ERROR_REFUND_" + refund.getRefundNo();
    } else if (order != null) {
      return "ERROR_TRADE_" + order.getOrderNo();
    }
    return "ERROR_" + getTradeKey(trade);
  }

  /** 交易类型：本地订单的，其次本地退款的，最后账单记录的 */
  public static String getTransType(OrderInfo order, RefundInfo refund, ReconBean trade) {
    // Unlike getErrorTradeKey, the order takes precedence over the refund here.
    if (order != null) {
      return order.getTransId();
    } else if (refund != null) {
      return refund.getTransId();
    }
    return trade == null ? null : trade.getTradeType();
  }

  /** 币种：本地订单的（非空时），其次账单记录的，都没有时为 CNY */
  public static String getCurrency(OrderInfo order, ReconBean trade) {
    if (order != null && StringUtils.isNotBlank(order.getFeeType())) {
      return order.getFeeType();
    }
    if (trade != null && StringUtils.isNotBlank(trade.getFeeType())) {
      return trade.getFeeType();
    }
    return "CNY";
  }

  /** 去掉交易类型配置值（appid、第三方商户号）首尾的空白，含全角空格、不间断空格和 BOM */
  public static String trimTransType(String value) {
    if (value == null) {
      return null;
    }
    int begin = 0;
    int end = value.length();
    while (begin < end && isBlankChar(value.charAt(begin))) {
      begin++;
    }
    while (end > begin && isBlankChar(value.charAt(end - 1))) {
      end--;
    }
    return value.substring(begin, end);
  }

  /** 序列化为字节：先清空缓冲，写入后返回本条记录的字节 */
  public static byte[] serialize(ReconBean bean, ByteArrayOutputStream out) throws IOException {
    // reset makes the returned bytes hold only this record. toByteArray returns a copy, so reusing
    // the buffer later leaves earlier results unchanged.
    out.reset();
    ReconBean.serialize(bean, out);
    return out.toByteArray();
  }

  /** 从字节还原 ReconBean */
  public static ReconBean deserialize(byte[] data) throws IOException {
    return ReconBean.deserialize(data);
  }

  private static File dayDir(String prefix, Date date) {
    // The root is read from ConfigManager on every call, so a blank value fails each time, not
    // only at startup.
    String root = ConfigManager.getStr(WORK_DIR_KEY);
    if (StringUtils.isBlank(root)) {
      throw new IllegalStateException("未配置对账工作目录:" + WORK_DIR_KEY);
    }
    File dir = new File(root, prefix + yyyMMdd(date));
    // The second isDirectory covers the directory being created elsewhere between the first check
    // and mkdirs, when mkdirs returns false even though the directory now exists.
    if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
      throw new IllegalStateException("无法创建对账工作目录:" + dir.getAbsolutePath());
    }
    return dir;
  }

  private static String cleanNumber(String value) {
    if (value == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // Commas are dropped as thousands separators, so "1,234" parses as 1234.
      if (c == '`' || c == '"' || c == '=' || c == ',' || isBlankChar(c)) {
        continue;
      }
      sb.append(c);
    }
    return sb.toString();
  }

  private static boolean isBlankChar(char c) {
    // Character.isWhitespace excludes the no-break space and the BOM, so both are tested
    // explicitly.
    return Character.isWhitespace(c) || c == '\u3000' || c == '\u00A0' || c == '\uFEFF';
  }
}
