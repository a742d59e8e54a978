/*
 * Holds the integer-coded enums for roles, states and channels stored in database columns. Each
 * constant keeps its code in a final field read through val(). Some enums add static lookups that
 * search values() in a loop and fall back to a fixed constant instead of returning null. The
 * fromWeixin parsers strip backticks and ignore case before matching constant names.
 */
package com.talvofen.commons;

/**
 * 公共枚举。每个枚举都有 {@code int val()}，返回基本类型 int（调用方用 == 与 Integer 比较）。
 */
public class Enums {

  /** 登录用户角色类型，同时是 system_role 预置角色的 id */
  public enum RoleType {
    /** 银行（总行机构） */
    BANK(1),
    /** 银行下级机构（分支行） */
    BRANCH_BANK(2),
    /** 渠道商（代理商） */
    CHAN(3),
    /** 渠道业务员 */
    CHAN_SALESMAN(4),
    /** 普通商户 */
    NORMAL_MCH(5),
    /** 大商户（一级商户） */
    BIG_MCH(6),
    /** 门店 */
    STORE(7),
    /** 服务商 */
    PROVIDER(8),
    /** 云平台 */
    CLOUD(9),
    /** 操作员 */
    OPER(99),
    /** 系统管理员 */
    ADMIN(100);

    /**
     * The role code; by the enum's own comment it doubles as the preset role id, so changing a
     * number changes which role row it refers to.
     */
    private final int v;

    RoleType(int v) {
      this.v = v;
    }

    public int val() {
      return v;
    }
  }

  /** 商户角色（dealer_info.mch_role） */
  public enum MchRole {
    /** 普通商户 */
    NORMAL(0),
    /** 一级商户（大商户） */
    BIGBUSI(1),
    /** 门店 */
    STORE(2);

    private final int v;

    MchRole(int v) {
      this.v = v;
    }

    public int val() {
      return v;
    }
  }

  /** 渠道商/服务商/商户审核状态（exam_state） */
  public enum ChanExamState {
    /** 待审核 */
    WAIT_AUDIT(0),
    /** 审核通过 */
    AUDIT_SUCCESS(1),
    /** 审核不通过 */
    AUDIT_FAIL(2),
    /** 冻结渠道 */
    FROZEN_CHAN(3),
    /** 冻结服务 */
    FROZEN_SERVICE(4);

    private final int v;

    ChanExamState(int v) {
      this.v = v;
    }

    public int val() {
      return v;
    }
  }

  /** 启用状态（used / state） */
  public enum State {
    /** 停用 */
    DISABLED(0),
    /** 启用 */
    ENABLED(1);

    private final int v;

    State(int v) {
      this.v = v;
    }

    public int val() {
      return v;
    }
  }

  /** 产品使用方类型（user_type / apply_type / sell_type） */
  public enum ProductUserType {
    /** 渠道商 */
    CHANNELTRADER(1),
    /** 服务商 */
    SERVICEPROVIDER(2),
    /** 商户 */
    MERCHANT(3);

    private final int v;

    ProductUserType(int v) {
      this.v = v;
    }

    public int val() {
      return v;
    }

    /** 按数值查找；未知数值返回 MERCHANT（调用方随后取 name()，不能返回 null） */
    public static ProductUserType val(int v) {
      for (ProductUserType t : values()) {
        if (t.v == v) {
          return t;
        }
      }
      // For example, val(7) gives MERCHANT, so an unknown code cannot be told apart from a real
      // merchant.
      return MERCHANT;
    }
  }

  /** 产品开通状态（custom_combind_temp.state） */
  public enum ProductOpenState {
    /** 待审核 */
    NOEXAMINE(0),
    /** 已开通 */
    ISOPEN(1),
    /** 已关闭 */
    ISCLOSE(2),
    /** 已驳回 */
    REJECT(3),
    /** 可开通 */
    BEOPENED(4);

    private final int v;

    ProductOpenState(int v) {
      this.v = v;
    }

    public int val() {
      return v;
    }
  }

  /** 产品审核状态（custom_combind.product_state） */
  public enum ProductState {
    /** 待审核 */
    NOEXAMINE(0),
    /** 审核通过 */
    EXAMINEADOPT(1),
    /** 已作废 */
    INVALID(2);

    private final int v;

    ProductState(int v) {
      this.v = v;
    }

    public int val() {
      return v;
    }
  }

  /** 行业类别类型（0 表示不区分） */
  public enum CategoryType {
    /** 实体 */
    REAL(1),
    /** 虚拟 */
    EMPTY(2);

    private final int v;

    CategoryType(int v) {
      this.v = v;
    }

    public int val() {
      return v;
    }
  }

  /** 支付中心类型（defr_center.trade_type） */
  public enum CenterType {
    /** 渠道（走对方银行的支付中心） */
    CHANNEL(2);

    /**
     * Only code 2 is defined, so other trade_type values in the database have no constant here.
     */
    private final int v;

    CenterType(int v) {
      this.v = v;
    }

    public int val() {
      return v;
    }
  }

  /** 服务商审核方式（chan_info.exam_style） */
  public enum ChanProExamStyle {
    /** 人工审核 */
    MANEXAM(1);

    private final int v;

    ChanProExamStyle(int v) {
      this.v = v;
    }

    public int val() {
      return v;
    }
  }

  /** 商户支付权限（dealer_info.trade_auth） */
  public enum MchTradeAuth {
    /** 未开通 */
    NOHAVE(0);

    private final int v;

    MchTradeAuth(int v) {
      this.v = v;
    }

    public int val() {
      return v;
    }
  }

  /** 交易状态（order_info.trade_state），数值与 StatesEnum.TradeStatus 一致 */
  public enum Status {
    /** 未支付 */
    NOTPAY(1),
    /** 支付成功 */
    SUCCESS(2),
    /** 已关闭 */
    CLOSED(3),
    /** 转入退款 */
    REFUND(4),
    /** 冲正 */
    REVERSE(8),
    /** 已撤销 */
    REVOKED(9),
    /** 用户支付中 */
    USERPAYING(10),
    /** 支付失败 */
    PAYERROR(11);

    /**
     * Codes 5 to 7 are unused; lookup is by name only, since there is no val(int) for this enum.
     */
    private final int v;

    Status(int v) {
      this.v = v;
    }

    public int val() {
      return v;
    }

    /** 按名称查找（忽略大小写、空白和反引号）；未知名称返回 NOTPAY，不返回 null */
    public static Status val(String name) {
      if (name != null) {
        // Every backtick is removed wherever it appears, then the text is trimmed, so "`success "
        // matches SUCCESS.
        String n = name.replace("`", "").trim();
        for (Status st : values()) {
          if (st.name().equalsIgnoreCase(n)) {
            return st;
          }
        }
      }
      // Null, blank or unknown names all give NOTPAY.
      return NOTPAY;
    }

    /** 微信对账单的交易状态（SUCCESS、REFUND、REVOKED、NOTPAY、CLOSED 等） */
    public static Status fromWeixin(String state) {
      // Delegates to val, so a refund-only state such as "REFUNDCLOSE" gives NOTPAY here.
      return val(state);
    }
  }

  /** 退款状态（refund_info.refund_state），数值与 StatesEnum.RefundStatus 一致 */
  public enum RefundStatus {
    /** 初始 */
    INIT(0),
    /** 退款成功 */
    SUCCESS(1),
    /** 退款失败 */
    FAIL(2),
    /** 退款处理中 */
    PROCESSING(3),
    /** 未确定，需要继续处理 */
    NOTSURE(4),
    /** 转入代发 */
    CHANGE(5);

    private final int v;

    RefundStatus(int v) {
      this.v = v;
    }

    public int val() {
      return v;
    }

    /** 按数值查找；未知数值返回 PROCESSING（调用方随后取 name()，不能返回 null） */
    public static RefundStatus val(int v) {
      for (RefundStatus st : values()) {
        if (st.v == v) {
          return st;
        }
      }
      // For example, val(6) gives PROCESSING.
      return PROCESSING;
    }

    /** 微信对账单的退款状态（SUCCESS、FAIL、PROCESSING、NOTSURE、CHANGE、REFUNDCLOSE）；未知返回 PROCESSING */
    public static RefundStatus fromWeixin(String state) {
      if (state != null) {
        String n = state.replace("`", "").trim();
        // REFUNDCLOSE has no constant of its own and is mapped to FAIL before the name search.
        if ("REFUNDCLOSE".equalsIgnoreCase(n)) {
          return FAIL;
        }
        for (RefundStatus st : values()) {
          if (st.name().equalsIgnoreCase(n)) {
            return st;
          }
        }
      }
      return PROCESSING;
    }
  }

  /** 退款渠道（refund_channel），数值与 StatesEnum.RefundChannel 一致 */
  public enum RefundChannel {
    /** 原路退回 */
    ORIGINAL(1),
    /** 退回余额 */
    BALANCE(2),
    /** 账单文件补录 */
    BILLFILE(3);

    private final int v;

    RefundChannel(int v) {
      this.v = v;
    }

    public int val() {
      return v;
    }

    /** 微信对账单的退款类型（ORIGINAL、BALANCE）；未知返回 ORIGINAL */
    public static RefundChannel fromWeixin(String channel) {
      if (channel != null) {
        // Names are matched against every constant, so "BILLFILE" is accepted too.
        String n = channel.replace("`", "").trim();
        for (RefundChannel ch : values()) {
          if (ch.name().equalsIgnoreCase(n)) {
            return ch;
          }
        }
      }
      return ORIGINAL;
    }
  }

  /** 代付网关返回的交易状态（trade_state） */
  public enum AgentPayStatus {
    /** 未支付 */
    NOTPAY(1),
    /** 处理中 */
    PROCESSING(2),
    /** 付款成功 */
    SUCCESS(3),
    /** 已撤销 */
    REVOKED(4),
    /** 付款失败 */
    PAYERROR(5),
    /** 已关闭 */
    CLOSE(6),
    /** 失败 */
    FAILURE(7),
    /** 交易失败，退款失败 */
    TRADE_F_REFUND_F(8),
    /** 交易失败，退款成功 */
    TRADE_F_REFUND_S(9),
    /** 交易失败，退款处理中 */
    TRADE_F_REFUND_P(10);

    private final int v;

    AgentPayStatus(int v) {
      this.v = v;
    }

    public int val() {
      return v;
    }

    /** 按名称查找（忽略大小写和空白）；未知名称返回 PROCESSING（按处理中继续查单），不返回 null */
    public static AgentPayStatus val(String name) {
      if (name != null) {
        // Only whitespace is trimmed here, with no backtick removal, so "`SUCCESS" falls through
        // to PROCESSING.
        String n = name.trim();
        for (AgentPayStatus st : values()) {
          if (st.name().equalsIgnoreCase(n)) {
            return st;
          }
        }
      }
      return PROCESSING;
    }
  }
}
