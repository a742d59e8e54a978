/*
 * Holds one reconciliation record: string identifiers, yuan amounts, decimal rates and integer
 * states. It classifies its own trade state and round-trips through a fixed-order binary layout.
 * serialize writes a version byte and then every field in a set order. deserialize checks that
 * byte and reads the same order back, with readStr checking each length prefix against the bytes
 * left. Adding, removing or reordering a field in one method must be mirrored in the other. Bytes
 * already stored under the same version byte would otherwise be read into the wrong fields.
 */
package com.talvofen.commons.settle;

import com.talvofen.commons.Enums;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 第三方对账单的一条交易/退款记录（也用于本地订单、退款转换后的对账数据）。
 * <p>
 * 金额单位为元，费率为小数比例（千分之六 = 0.006）。
 * 存入 LevelDB 时用 {@link #serialize(ReconBean, OutputStream)} 写成紧凑的二进制，
 * 由 {@link #deserialize(byte[])} 还原，字段逐一原样往返（含 subAllys）。
 */
public class ReconBean implements Serializable {

  /**
   * Only Java's built-in serialization uses this; the binary layout written by serialize below
   * does not depend on it.
   */
  private static final long serialVersionUID = 1L;

  // 交易状态，与 service.recon.StatesEnum.TradeStatus 的取值一致
  private static final int STATE_SUCCESS = Enums.Status.SUCCESS.val();   // SUCCESS 支付成功
  private static final int STATE_REFUND = Enums.Status.REFUND.val();    // REFUND 转入退款
  private static final int STATE_REVERSE = Enums.Status.REVERSE.val();   // REVERSE 冲正
  /**
   * isReverse treats REVERSE and REVOKED as one case, so ReconUtil.getTradeKey files both under
   * the REVERSE_ key.
   */
  private static final int STATE_REVOKED = Enums.Status.REVOKED.val();   // REVOKED 撤销（微信账单的撤销即冲正）

  // 二进制格式版本，首字节；用于识别非本类写入的数据（如对账中写回的单字节标记）
  private static final byte FORMAT_VERSION = 1;

  /**
   * Any of the sixteen strings may be null; serialize writes null as length -1 and deserialize
   * restores it as null, not as an empty string.
   */
  private String appId;           // 公众账号ID
  private String attache;         // 商户数据包/附加信息
  private String body;            // 商品名称
  private String deviceId;        // 设备号
  private String feeType;         // 币种
  private String mchNo;           // 商户号
  private String orderNo;         // 商户订单号
  private String outRefundNo;     // 外部退款单号
  private String outTradeNo;      // 外部订单号
  private String refundId;        // 第三方退款单号
  private String refundNo;        // 商户退款单号
  private String thiMchNo;        // 第三方商户号
  private String thiSubMchNo;     // 第三方子商户号
  private String tradeType;       // 交易类型
  private String transactionId;   // 第三方交易单号
  private String tradeTime;       // 交易时间

  /**
   * Amounts and rates are written with writeDouble, so their exact bit patterns round-trip,
   * including negative values.
   */
  private double totalFee;        // 订单金额(元)
  private double refundFee;       // 退款金额(元)
  private double couponFee;       // 优惠金额(元)
  private double refundCouponFee; // 退款优惠金额(元)
  private double billRate;        // 商户结算费率
  private double thiBillRate;     // 第三方(通道)费率
  private double thiPocsFee;      // 第三方手续费(元)

  /**
   * Compared with the STATE_ constants; a value matching none of them makes isSuccess, isRefund
   * and isReverse all false, and ReconUtil.getTradeKey then builds an OTHER_ key.
   */
  private int tradeState;         // 交易状态
  private int refundState;        // 退款状态
  private int refundChannel;      // 退款渠道

  /**
   * A null map and an empty map stay distinct through the -1 count. After deserialize, a non-null
   * map is a LinkedHashMap in the written entry order, whatever Map type was set before.
   */
  private Map<String, String> subAllys;  // 子商户号集合

  /**
   * There is no setter, so a bean built in code carries 0 and serializes 0; only a decoded record
   * can hold another value.
   */
  private int totalrow;           // 汇总记录的总笔数（仅由反序列化得到）

  /** 汇总记录的总笔数 */
  public int getTotalrow() {
    return totalrow;
  }

  /** 支付成功的交易 */
  public boolean isSuccess() {
    return tradeState == STATE_SUCCESS;
  }

  /** 退款 */
  public boolean isRefund() {
    return tradeState == STATE_REFUND;
  }

  /** 冲正/撤销 */
  public boolean isReverse() {
    return tradeState == STATE_REVERSE || tradeState == STATE_REVOKED;
  }

  public String getAppId() {
    return appId;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public String getAttache() {
    return attache;
  }

  public void setAttache(String attache) {
    this.attache = attache;
  }

  public String getBody() {
    return body;
  }

  public void setBody(String body) {
    this.body = body;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public String getFeeType() {
    return feeType;
  }

  public void setFeeType(String feeType) {
    this.feeType = feeType;
  }

  public String getMchNo() {
    return mchNo;
  }

  public void setMchNo(String mchNo) {
    this.mchNo = mchNo;
  }

  public String getOrderNo() {
    return orderNo;
  }

  public void setOrderNo(String orderNo) {
    this.orderNo = orderNo;
  }

  public String getOutRefundNo() {
    return outRefundNo;
  }

  public void setOutRefundNo(String outRefundNo) {
    this.outRefundNo = outRefundNo;
  }

  public String getOutTradeNo() {
    return outTradeNo;
  }

  public void setOutTradeNo(String outTradeNo) {
    this.outTradeNo = outTradeNo;
  }

  public String getRefundId() {
    return refundId;
  }

  public void setRefundId(String refundId) {
    this.refundId = refundId;
  }

  public String getRefundNo() {
    return refundNo;
  }

  public void setRefundNo(String refundNo) {
    this.refundNo = refundNo;
  }

  public String getThiMchNo() {
    return thiMchNo;
  }

  public void setThiMchNo(String thiMchNo) {
    this.thiMchNo = thiMchNo;
  }

  public String getThiSubMchNo() {
    return thiSubMchNo;
  }

  public void setThiSubMchNo(String thiSubMchNo) {
    this.thiSubMchNo = thiSubMchNo;
  }

  public String getTradeType() {
    return tradeType;
  }

  public void setTradeType(String tradeType) {
    this.tradeType = tradeType;
  }

  public String getTransactionId() {
    return transactionId;
  }

  public void setTransactionId(String transactionId) {
    this.transactionId = transactionId;
  }

  public String getTradeTime() {
    return tradeTime;
  }

  public void setTradeTime(String tradeTime) {
    this.tradeTime = tradeTime;
  }

  public double getTotalFee() {
    return totalFee;
  }

  public void setTotalFee(double totalFee) {
    this.totalFee = totalFee;
  }

  public double getRefundFee() {
    return refundFee;
  }

  public void setRefundFee(double refundFee) {
    this.refundFee = refundFee;
  }

  public double getCouponFee() {
    return couponFee;
  }

  public void setCouponFee(double couponFee) {
    this.couponFee = couponFee;
  }

  public double getRefundCouponFee() {
    return refundCouponFee;
  }

  public void setRefundCouponFee(double refundCouponFee) {
    this.refundCouponFee = refundCouponFee;
  }

  public double getBillRate() {
    return billRate;
  }

  public void setBillRate(double billRate) {
    this.billRate = billRate;
  }

  public double getThiBillRate() {
    return thiBillRate;
  }

  public void setThiBillRate(double thiBillRate) {
    this.thiBillRate = thiBillRate;
  }

  public double getThiPocsFee() {
    return thiPocsFee;
  }

  public void setThiPocsFee(double thiPocsFee) {
    this.thiPocsFee = thiPocsFee;
  }

  public int getTradeState() {
    return tradeState;
  }

  public void setTradeState(int tradeState) {
    this.tradeState = tradeState;
  }

  public int getRefundState() {
    return refundState;
  }

  public void setRefundState(int refundState) {
    this.refundState = refundState;
  }

  public int getRefundChannel() {
    return refundChannel;
  }

  public void setRefundChannel(int refundChannel) {
    this.refundChannel = refundChannel;
  }

  public Map<String, String> getSubAllys() {
    return subAllys;
  }

  public void setSubAllys(Map<String, String> subAllys) {
    this.subAllys = subAllys;
  }

  @Override
  public String toString() {
    return "ReconBean{"
        + "appId=" + appId
        + ", attache=" + attache
        + ", body=" + body
        + ", deviceId=" + deviceId
        + ", feeType=" + feeType
        + ", mchNo=" + mchNo
        + ", orderNo=" + orderNo
        + ", outRefundNo=" + outRefundNo
        + ", outTradeNo=" + outTradeNo
        + ", refundId=" + refundId
        + ", refundNo=" + refundNo
        + ", thiMchNo=" + thiMchNo
        + ", thiSubMchNo=" + thiSubMchNo
        + ", tradeType=" + tradeType
        + ", transactionId=" + transactionId
        + ", tradeTime=" + tradeTime
        + ", totalFee=" + totalFee
        + ", refundFee=" + refundFee
        + ", couponFee=" + couponFee
        + ", refundCouponFee=" + refundCouponFee
        + ", billRate=" + billRate
        + ", thiBillRate=" + thiBillRate
        + ", thiPocsFee=" + thiPocsFee
        + ", tradeState=" + tradeState
        + ", refundState=" + refundState
        + ", refundChannel=" + refundChannel
        + ", subAllys=" + subAllys
        + ", totalrow=" + totalrow
        + "}";
  }

  /**
   * 写成二进制：版本字节，16个字符串，7个 double，3个 int，totalrow，subAllys。
   * 字符串与 Map 以长度前缀写入，null 记为 -1。只追加写入，不重置输出流。
   */
  public static void serialize(ReconBean bean, OutputStream stream) throws IOException {
    // A null bean fails before any byte is written, so the stream is left unchanged.
    if (bean == null) {
      throw new IOException("ReconBean 为空，无法序列化");
    }
    // The wrapper is flushed but never closed, so the caller still owns the underlying stream and
    // may keep writing to it.
    DataOutputStream out = new DataOutputStream(stream);
    // An all-null bean with zero numbers and null subAllys takes 141 bytes: 1 version byte, 16×4
    // for the null string prefixes, 7×8 for the doubles, 4×4 for the ints and 4 for the map count.
    out.writeByte(FORMAT_VERSION);
    writeStr(out, bean.appId);
    writeStr(out, bean.attache);
    writeStr(out, bean.body);
    writeStr(out, bean.deviceId);
    writeStr(out, bean.feeType);
    writeStr(out, bean.mchNo);
    writeStr(out, bean.orderNo);
    writeStr(out, bean.outRefundNo);
    writeStr(out, bean.outTradeNo);
    writeStr(out, bean.refundId);
    writeStr(out, bean.refundNo);
    writeStr(out, bean.thiMchNo);
    writeStr(out, bean.thiSubMchNo);
    writeStr(out, bean.tradeType);
    writeStr(out, bean.transactionId);
    writeStr(out, bean.tradeTime);
    out.writeDouble(bean.totalFee);
    out.writeDouble(bean.refundFee);
    out.writeDouble(bean.couponFee);
    out.writeDouble(bean.refundCouponFee);
    out.writeDouble(bean.billRate);
    out.writeDouble(bean.thiBillRate);
    out.writeDouble(bean.thiPocsFee);
    // The three state ints and totalrow follow the doubles as four 4-byte big-endian values;
    // deserialize reads them back in the same order.
    out.writeInt(bean.tradeState);
    out.writeInt(bean.refundState);
    out.writeInt(bean.refundChannel);
    out.writeInt(bean.totalrow);
    // Example: subAllys {a=1} adds a 4-byte count and, per entry, a key and a value each written
    // as a 4-byte length plus one UTF-8 byte, 14 bytes in all.
    Map<String, String> map = bean.subAllys;
    if (map == null) {
      out.writeInt(-1);
    } else {
      out.writeInt(map.size());
      for (Map.Entry<String, String> entry : map.entrySet()) {
        writeStr(out, entry.getKey());
        writeStr(out, entry.getValue());
      }
    }
    // flush passes through to the wrapped stream, so a buffered destination receives the whole
    // record before this method returns.
    out.flush();
  }

  /** 从 {@link #serialize(ReconBean, OutputStream)} 写出的字节还原；数据不完整或格式不符时抛 IOException */
  public static ReconBean deserialize(byte[] data) throws IOException {
    // This check comes before data[0] is read, so an empty array gives an IOException rather than
    // an index error.
    if (data == null || data.length == 0) {
      throw new IOException("对账数据为空，无法反序列化");
    }
    if (data[0] != FORMAT_VERSION) {
      throw new IOException("不是 ReconBean 数据，格式版本:" + data[0] + ",长度:" + data.length);
    }
    // Reading starts at offset 1 to skip the version byte checked above. A truncated double or int
    // raises EOFException, which is also an IOException, so callers see one failure type.
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, 1, data.length - 1));
    ReconBean bean = new ReconBean();
    bean.appId = readStr(in);
    bean.attache = readStr(in);
    bean.body = readStr(in);
    bean.deviceId = readStr(in);
    bean.feeType = readStr(in);
    bean.mchNo = readStr(in);
    bean.orderNo = readStr(in);
    bean.outRefundNo = readStr(in);
    bean.outTradeNo = readStr(in);
    bean.refundId = readStr(in);
    bean.refundNo = readStr(in);
    bean.thiMchNo = readStr(in);
    bean.thiSubMchNo = readStr(in);
    bean.tradeType = readStr(in);
    bean.transactionId = readStr(in);
    bean.tradeTime = readStr(in);
    bean.totalFee = in.readDouble();
    bean.refundFee = in.readDouble();
    bean.couponFee = in.readDouble();
    bean.refundCouponFee = in.readDouble();
    bean.billRate = in.readDouble();
    bean.thiBillRate = in.readDouble();
    bean.thiPocsFee = in.readDouble();
    bean.tradeState = in.readInt();
    bean.refundState = in.readInt();
    bean.refundChannel = in.readInt();
    bean.totalrow = in.readInt();
    // A negative count means subAllys was null when written, and the field stays null. A count
    // larger than the data left fails inside readStr or with EOFException.
    int size = in.readInt();
    if (size >= 0) {
      Map<String, String> map = new LinkedHashMap<>();
      for (int i = 0; i < size; i++) {
        // The key is read before its value to match the order writeStr used on each entry.
        String key = readStr(in);
        map.put(key, readStr(in));
      }
      bean.subAllys = map;
    }
    // Bytes left after the map are not checked, so trailing data is ignored.
    return bean;
  }

  private static void writeStr(DataOutputStream out, String value) throws IOException {
    if (value == null) {
      out.writeInt(-1);
      return;
    }
    // The prefix counts UTF-8 bytes, not chars: "中A" is 3 + 1 bytes, so 4 is written.
    byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
    out.writeInt(bytes.length);
    out.write(bytes);
  }

  private static String readStr(DataInputStream in) throws IOException {
    int len = in.readInt();
    if (len < 0) {
      return null;
    }
    // On a ByteArrayInputStream, available() is the exact number of bytes left, so a corrupt
    // oversized length fails here before a large array is allocated.
    if (len > in.available()) {
      throw new IOException("对账数据不完整，字符串长度:" + len);
    }
    byte[] bytes = new byte[len];
    in.readFully(bytes);
    return new String(bytes, StandardCharsets.UTF_8);
  }
}
