/*
 * Client for the pay gateway at the configured pay.gateapi.spi address. agentPay sends an AP01
 * payout and agentQuery sends an AP02 status query. Each builds a flat form map and passes it to
 * sign, which checks that the address is set and adds the MD5 sign. The map then goes to post,
 * which sends it and parses the JSON answer into a map. Both calls read return_code, then
 * result_code, then trade_state, and uloState turns the gateway status into the order's finalState
 * number; the nested request classes are filled through setters and the response classes are built
 * by this service.
 */
package com.talvofen.service.finder.hr;

import com.talvofen.commons.Enums;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.HttpUtil;
import com.talvofen.commons.SignUtils;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 统一代付网关（pay.gateapi.spi，与 HrBatchAgentPayService 同一接口）的客户端：AP01 代付、AP02 查单。
 * 请求是 MD5 签名的扁平表单（密钥 BaseOperation.getAppSingKey(appid)），应答是 JSON
 * （return_code / return_msg，result_code / err_code / err_code_des，trade_state / trade_state_desc）。
 * 状态换算成单据的 finalState：1 处理中，2 成功，3 失败，4 退款失败，5 退款成功，6 退款处理中（同 getUloTradeState）。
 */
@Service
public class AgentPayService {

  private static final Logger logger = LoggerFactory.getLogger(AgentPayService.class);

  /** 查单时网关不认识该单号的错误码 */
  public static final String ORDER_NOT_EXISTS = "CASHTRANS_NOE_EXISTS";

  /**
   * AP01 代付。网关没受理（return_code 不是 SUCCESS）时为 Right；受理后为 Left，其 state 是单据的新 finalState，
   * 业务失败（result_code FAIL 或失败状态）时 hasErrors()。请求已发出但没有应答（网络异常）时 state 为 1，留给查单确认。
   */
  public F.Either<AgentPayResp, Error> agentPay(AgentPayReq req) {
    Map<String, String> map = new HashMap<>();
    map.put("appid", req.appid);
    map.put("apicode", "AP01");
    map.put("mch_id", req.mchNo);
    // Seconds since the epoch serve as the nonce, e.g. 1700000000123 ms gives 1700000000, so two
    // requests within the same second carry the same nonce.
    map.put("nonce_str", String.valueOf(System.currentTimeMillis() / 1000L));
    map.put("product_type", "0");
    map.put("out_trade_no", req.outTradeNo);
    // The amount goes out in fen as a plain decimal string, e.g. 12345 becomes "12345".
    map.put("total_fee", String.valueOf(req.totalFee));
    map.put("body", req.body);
    map.put("pay_type", req.payType);
    // A null channel flag is stored as a null map value rather than the text "null"; HashMap
    // accepts it and the map goes to signing as it is.
    map.put("channel_flag", req.channelFlag == null ? null : String.valueOf(req.channelFlag));
    map.put("pay_name", req.payName);
    map.put("pay_card_no", req.payCardNo);
    map.put("op_user_id", req.opUserId);
    map.put("bank_name", req.bankName);
    // Only corporate transfers (actionType 1) add the clearing number and payer account fields;
    // any other value, including the default 0, leaves them out of the map.
    if (req.actionType == 1) {// 对公转账
      map.put("bank_union_no", req.bankUnionNo);
      map.put("payer_acc", req.payerAcc);
      map.put("payer_name", req.payerName);
    }
    // Signing fails before anything is sent when the gateway address is unset or the appid has no
    // key, and that error is returned as Right unchanged.
    F.Either<Map<String, String>, Error> sign = sign(map, req.appid, FailCoding.AGENTPAY_ORDER_ERROR);
    if (sign.right.isDefined()) {
      return F.Either.Right(sign.right.get());
    }
    Map<String, String> res;
    try {
      res = post(sign.left.get());
    } catch (Exception e) {
      logger.error("代付请求异常，单号：" + req.outTradeNo, e);
      return F.Either.Left(new AgentPayResp(1, null));
    }
    // return_code tells whether the gateway took the request at all. A missing code, as from an
    // empty answer map, counts as not taken and becomes a Right carrying return_msg.
    if (!"success".equalsIgnoreCase(res.get("return_code"))) {
      logger.info("代付请求失败，单号：{}，应答：{}", req.outTradeNo, res);
      return F.Either.Right(FailCoding.AGENTPAY_ORDER_ERROR.after(res.get("return_msg")));
    }
    // The request was taken but refused by business rules. The order is marked failed (3) with
    // err_code_des in the error, and this stays on the Left so the caller still updates the order.
    if (!"success".equalsIgnoreCase(res.get("result_code"))) {
      logger.info("代付业务失败，单号：{}，应答：{}", req.outTradeNo, res);
      return F.Either.Left(new AgentPayResp(3, FailCoding.AGENTPAY_ORDER_ERROR.after(res.get("err_code_des"))));
    }
    // For example, PROCESSING gives 1 with no error, SUCCESS gives 2, and PAYERROR gives 3 with an
    // error carrying trade_state_desc.
    int state = uloState(res.get("trade_state"));
    logger.info("代付已受理，单号：{}，状态：{}", req.outTradeNo, res.get("trade_state"));
    return F.Either.Left(new AgentPayResp(state,
        state == 3 ? FailCoding.AGENTPAY_ORDER_ERROR.after(res.get("trade_state_desc")) : null));
  }

  /**
   * AP02 查单。网关没受理或请求异常时为 Right；否则 Left：单号存在时 tradeState 是换算后的状态，
   * 不存在（err_code CASHTRANS_NOE_EXISTS）时 exists() 为 false。
   */
  public F.Either<AgentQueryResp, Error> agentQuery(AgentQueryReq req) {
    Map<String, String> map = new HashMap<>();
    map.put("appid", req.appid);
    map.put("apicode", "AP02");
    map.put("mch_id", req.mchNo);
    map.put("nonce_str", String.valueOf(System.currentTimeMillis() / 1000L));
    map.put("out_trade_no", req.outTradeNo);
    map.put("op_user_id", req.opUserId);
    // Query failures carry AGENTPAY_QUERY_ORDER_ERROR, so a caller can tell a failed lookup from a
    // failed payout.
    F.Either<Map<String, String>, Error> sign = sign(map, req.appid, FailCoding.AGENTPAY_QUERY_ORDER_ERROR);
    if (sign.right.isDefined()) {
      return F.Either.Right(sign.right.get());
    }
    Map<String, String> res;
    try {
      res = post(sign.left.get());
    } catch (Exception e) {
      logger.error("代付查单异常，单号：" + req.outTradeNo, e);
      return F.Either.Right(FailCoding.AGENTPAY_QUERY_ORDER_ERROR);
    }
    if (!"success".equalsIgnoreCase(res.get("return_code"))) {
      logger.info("代付查单失败，单号：{}，应答：{}", req.outTradeNo, res);
      return F.Either.Right(FailCoding.AGENTPAY_QUERY_ORDER_ERROR.after(res.get("return_msg")));
    }
    if (!"success".equalsIgnoreCase(res.get("result_code"))) {
      // An unknown order number is a definite answer, not a failure. exists is false and the state
      // is set to 3, so canRePay returns true.
      if (ORDER_NOT_EXISTS.equals(res.get("err_code"))) {
        return F.Either.Left(new AgentQueryResp(false, 3, res.get("err_code_des")));
      }
      // Any other business error code leaves the order's status unknown and is returned as Right.
      return F.Either.Right(FailCoding.AGENTPAY_QUERY_ORDER_ERROR.after(res.get("err_code_des")));
    }
    return F.Either.Left(new AgentQueryResp(true, uloState(res.get("trade_state")), res.get("trade_state_desc")));
  }

  /**
   * Shared by both calls. The error argument is used only for a missing address, while a missing
   * key always yields VALIDATE_APPID_ERROR; on success the Left holds the map that post should
   * send.
   */
  private F.Either<Map<String, String>, Error> sign(Map<String, String> map, String appid, Error error) {
    // Checked here so nothing is signed without an address; post reads the same setting again to
    // build the URL.
    String url = ConfigManager.getStr("pay.gateapi.spi");
    if (StringUtils.isBlank(url)) {
      return F.Either.Right(error.after("代付接口请求地址不存在！"));
    }
    // From here on, the map returned by paraFilter is the one that is both signed and posted.
    map = SignUtils.paraFilter(map);
    Optional<String> sign = SignUtils.sign("MD5", "utf-8", BaseOperation.getAppSingKey(appid), map);
    if (!sign.isPresent()) {
      logger.info("接入平台{}没有网关签名密钥", appid);
      return F.Either.Right(FailCoding.VALIDATE_APPID_ERROR);
    }
    // The sign entry is added after signing, so it is not part of its own input.
    map.put("sign", sign.get());
    return F.Either.Left(map);
  }

  /**
   * The raw Map class literal is the only class form available for a generic map, which makes the
   * conversion to Map<String, String> unchecked.
   */
  @SuppressWarnings("unchecked")
  private Map<String, String> post(Map<String, String> map) throws Exception {
    logger.info("req data:{}", Json.stringify(Json.toJson(map)));
    // The signed map goes out as the POST form, and format=json in the query asks for a JSON
    // answer; the request and the raw answer are logged at info level around the call.
    String res = HttpUtil.post(ConfigManager.getStr("pay.gateapi.spi") + "?format=json", map).toStr();
    logger.info("res data:{}", res);
    Map<String, String> resMap = Json.fromJson(Json.parse(res), Map.class);
    // A null parse result becomes an empty map, so the callers' return_code check treats it as not
    // taken instead of failing on null.
    return resMap == null ? new HashMap<String, String>() : resMap;
  }

  /** 网关 trade_state 换算成单据 finalState（同 HrBatchAgentPayService.getUloTradeState） */
  static int uloState(String tradeState) {
    // Groups the gateway statuses as pending (NOTPAY, PROCESSING), paid (SUCCESS), failed
    // (REVOKED, PAYERROR, CLOSE, FAILURE) and the three refund outcomes.
    switch (Enums.AgentPayStatus.val(tradeState)) {
      case NOTPAY:
      case PROCESSING:
        return 1;
      case SUCCESS:
        return 2;
      case REVOKED:
      case PAYERROR:
      case CLOSE:
      case FAILURE:
        return 3;
      case TRADE_F_REFUND_F:
        return 4;
      case TRADE_F_REFUND_S:
        return 5;
      case TRADE_F_REFUND_P:
        return 6;
      // Any enum value not listed maps to 0, which lies outside the finalState codes 1 to 6.
      default:
        return 0;
    }
  }

  /** AP01 请求 */
  public static class AgentPayReq {
    /**
     * Sent as appid and also used to look up the signing key.
     */
    private String appid;
    private String mchNo;
    /**
     * Sent as out_trade_no; AP02 later finds the order by the same number.
     */
    private String outTradeNo;
    /** 金额（分） */
    private long totalFee;
    private String body;
    /** 账户类型：0 对私，1 对公 */
    private String payType;
    /** 卡类型：0 行外，1 行内 */
    private Integer channelFlag;
    private String payName;
    private String payCardNo;
    private String opUserId;
    private String bankName;
    /** 转账类型：0 对私，1 对公（对公时带联行号和付款账户） */
    private int actionType;
    private String bankUnionNo;
    private String payerAcc;
    private String payerName;

    public void setAppid(String appid) {
      this.appid = appid;
    }

    public void setMchNo(String mchNo) {
      this.mchNo = mchNo;
    }

    public void setOutTradeNo(String outTradeNo) {
      this.outTradeNo = outTradeNo;
    }

    public void setTotalFee(long totalFee) {
      this.totalFee = totalFee;
    }

    public void setBody(String body) {
      this.body = body;
    }

    public void setPayType(String payType) {
      this.payType = payType;
    }

    public void setChannelFlag(Integer channelFlag) {
      this.channelFlag = channelFlag;
    }

    public void setPayName(String payName) {
      this.payName = payName;
    }

    public void setPayCardNo(String payCardNo) {
      this.payCardNo = payCardNo;
    }

    public void setOpUserId(String opUserId) {
      this.opUserId = opUserId;
    }

    public void setBankName(String bankName) {
      this.bankName = bankName;
    }

    public void setActionType(int actionType) {
      this.actionType = actionType;
    }

    public void setBankUnionNo(String bankUnionNo) {
      this.bankUnionNo = bankUnionNo;
    }

    public void setPayerAcc(String payerAcc) {
      this.payerAcc = payerAcc;
    }

    public void setPayerName(String payerName) {
      this.payerName = payerName;
    }
  }

  /** AP02 请求 */
  public static class AgentQueryReq {
    private String appid;
    private String mchNo;
    private String outTradeNo;
    private String opUserId;

    public void setAppid(String appid) {
      this.appid = appid;
    }

    public void setMchNo(String mchNo) {
      this.mchNo = mchNo;
    }

    public void setOutTradeNo(String outTradeNo) {
      this.outTradeNo = outTradeNo;
    }

    public void setOpUserId(String opUserId) {
      this.opUserId = opUserId;
    }
  }

  /** AP01 应答：单据的新 finalState，业务失败时带错误 */
  public static class AgentPayResp {
    /**
     * The order's new finalState: 1 to 6, or 0 for an unlisted gateway status.
     */
    private final int state;
    /**
     * Null unless the payout was refused or its status maps to 3; hasErrors reads this.
     */
    private final Error error;

    AgentPayResp(int state, Error error) {
      this.state = state;
      this.error = error;
    }

    public int getState() {
      return state;
    }

    public boolean hasErrors() {
      return error != null;
    }

    public Error getError() {
      return error;
    }
  }

  /** AP02 应答 */
  public static class AgentQueryResp {
    private final boolean exists;
    private final int tradeState;
    /**
     * trade_state_desc when the order exists, err_code_des when it does not.
     */
    private final String desc;

    AgentQueryResp(boolean exists, int tradeState, String desc) {
      this.exists = exists;
      this.tradeState = tradeState;
      this.desc = desc;
    }

    public boolean exists() {
      return exists;
    }

    /** 换算后的状态（单号不存在时为 3 失败） */
    public int getTradeState() {
      return tradeState;
    }

    public String getDesc() {
      return desc;
    }

    /** 可以重新代付：网关没有这笔单，或它已失败、已退款成功（钱没有付出去） */
    public boolean canRePay() {
      // For example, an existing order in state 4 (refund failed) or 1 (pending) gives false,
      // while state 5 gives true.
      return !exists || tradeState == 3 || tradeState == 5;
    }
  }
}
