/*
 * Registers a merchant as a QQ wallet sub-merchant. It returns early when the pay type has no sign
 * key, builds the request map in a fixed order, signs it, posts it through MchSyncHttp and checks
 * the reply in two stages. On success the sub-merchant number is on the left of the Either. On
 * failure an Error is on the right and is logged, covering rejections as well as network,
 * certificate and parse errors.
 */
package com.talvofen.service.incoming.mchsync;

import com.talvofen.commons.FailCoding;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.domain.payment.GatewayCert;
import com.talvofen.domain.payment.TransType;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * QQ 钱包服务商子商户进件（submchmanage）：以进件商户号 synMchNo 和支付类型的 signkey（MD5 签名）调用 mchsync.qqpay.url。
 * 服务商的 API 证书（gatewayCert）只在 https 地址上出示，调用方已校验它存在。
 */
@Service
public class QqMerchSettledService {

  private static final Logger logger = LoggerFactory.getLogger(QqMerchSettledService.class);

  /** QQ 钱包子商户接口地址 */
  public static final String URL_KEY = "mchsync.qqpay.url";

  /**
   * @param action 接口动作（add：录入）
   * @param synMchNo 用于进件的服务商商户号
   * @return QQ 钱包分配的子商户号 sub_mch_id
   */
  public F.Either<String, Error> qqMchSync(String action, DefrCenterMch centerMch, DealerInfo dealerInfo, TransType transType,
      GatewayCert gatewayCert, String synMchNo) {
    // Checked before the request is built, so a missing key costs no network call.
    if (StringUtils.isBlank(transType.getSignkey())) {
      logger.info("QQ进件：支付类型{}未配置签名密钥", transType.getCenterId());
      return F.Either.Right(FailCoding.APPLY_SECRET_KEY_NOT_EXIST);
    }
    // Insertion order fixes the form parameter order, and signed appends sign last.
    Map<String, String> params = new LinkedHashMap<String, String>();
    params.put("action", action);
    params.put("appid", transType.getAppid());
    params.put("mch_id", synMchNo);
    // Yields 32 hex characters: a random UUID with its four dashes removed.
    params.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
    params.put("merchant_name", dealerInfo.getName());
    params.put("merchant_shortname", dealerInfo.getShortName());
    params.put("service_phone", dealerInfo.getCustomerPhone());
    params.put("business", dealerInfo.getCategoryType());
    params.put("trade_type", centerMch.getTransId());
    params.put("merchant_remark", dealerInfo.getMerchantNo());
    try {
      Map<String, String> answer = MchSyncHttp.post(URL_KEY, MchSyncHttp.signed(params, transType.getSignkey()), gatewayCert);
      // Both return_code and result_code must equal SUCCESS. The first one that differs chooses
      // which message field is reported, and an absent message is appended as "null", giving
      // ":null".
      if (!"SUCCESS".equals(answer.get("return_code"))) {
        logger.info("QQ进件失败：{}", answer.get("return_msg"));
        return F.Either.Right(FailCoding.APPLY_STATE_ERROR.after(":" + answer.get("return_msg")));
      }
      if (!"SUCCESS".equals(answer.get("result_code"))) {
        logger.info("QQ进件失败：{}", answer.get("err_code_des"));
        return F.Either.Right(FailCoding.APPLY_STATE_ERROR.after(":" + answer.get("err_code_des")));
      }
      // If sub_mch_id is absent from an otherwise successful reply, the left value is null.
      return F.Either.Left(answer.get("sub_mch_id"));
    } catch (IOException e) {
      logger.error("QQ进件异常", e);
      // The IOException message, including a non-JSON body quoted by MchSyncHttp, is appended
      // after the colon.
      return F.Either.Right(FailCoding.APPLY_STATE_ERROR.after(":" + e.getMessage()));
    }
  }
}
