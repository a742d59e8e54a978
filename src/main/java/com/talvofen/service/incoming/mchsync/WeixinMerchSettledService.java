/*
 * Wraps three sub-merchant actions that share one request shape. params seeds the action, the
 * provider appid, the provider merchant number and a nonce, and each public method then adds its
 * own fields. call checks the sign key, signs, posts through MchSyncHttp, and accepts the reply
 * only when both return_code and result_code are SUCCESS. Each method passes call its own Error,
 * so a rejected reply, a network fault or an unreadable reply all surface under that method's
 * code, with the reason appended after a colon.
 */
package com.talvofen.service.incoming.mchsync;

import com.talvofen.commons.FailCoding;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.domain.payment.GatewayCert;
import com.talvofen.domain.payment.TransType;
import com.talvofen.form.incoming.config.PayConfigForm;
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
 * 微信服务商子商户进件与开发配置（submchmanage add、addsubdevconfig、querysubdevconfig）：以服务商商户号
 * （支付类型的 companion）、appid 和 signkey（MD5 签名）调用 mchsync.weixin.url，参数 action 区分接口。
 * 服务商的 API 证书（gatewayCert）只在 https 地址上出示，调用方已校验它存在。
 */
@Service
public class WeixinMerchSettledService {

  private static final Logger logger = LoggerFactory.getLogger(WeixinMerchSettledService.class);

  /** 微信子商户接口地址 */
  public static final String URL_KEY = "mchsync.weixin.url";

  /**
   * 子商户录入
   *
   * @param providerNo 渠道号（channel_id）
   * @return 微信分配的子商户号 sub_mch_id
   */
  public F.Either<String, Error> syncSingle(DealerInfo dealerInfo, TransType transType, GatewayCert gatewayCert, String providerNo) {
    Map<String, String> params = params("add", transType);
    params.put("merchant_name", dealerInfo.getName());
    params.put("merchant_shortname", dealerInfo.getShortName());
    params.put("service_phone", dealerInfo.getCustomerPhone());
    params.put("channel_id", providerNo);
    params.put("business", dealerInfo.getCategoryType());
    params.put("merchant_remark", dealerInfo.getMerchantNo());
    // A right value from call is passed on unchanged. On success only sub_mch_id is kept, and it
    // is null if the reply lacks it.
    F.Either<Map<String, String>, Error> rest = call(params, transType, gatewayCert, FailCoding.APPLY_STATE_ERROR);
    if (rest.right.isDefined()) {
      return F.Either.Right(rest.right.get());
    }
    return F.Either.Left(rest.left.get().get("sub_mch_id"));
  }

  /**
   * 子商户开发配置
   *
   * @param key jsapiPath：支付授权目录；subAppid：关联 APPID（可带推荐关注 APPID）；subscribeAppid：推荐关注 APPID
   */
  public F.Either<Boolean, Error> addSubDevConfig(DefrCenterMch centerMch, TransType transType, GatewayCert gatewayCert, String key,
      PayConfigForm form) {
    // centerMch.getAlly() supplies the sub-merchant number that the configuration applies to.
    Map<String, String> params = params("addsubdevconfig", transType);
    params.put("sub_mch_id", centerMch.getAlly());
    if ("jsapiPath".equals(key)) {
      params.put("jsapi_path", form.getJsapiPath());
    } else if ("subAppid".equals(key)) {
      params.put("sub_appid", form.getSubAppid());
    } else if ("subscribeAppid".equals(key)) {
      params.put("sub_appid", form.getSubAppid());
      params.put("subscribe_appid", form.getSubscribeAppid());
    } else {
      // Any other key is refused before a request is made; for example, key "foo" gives
      // PARAM_VAILD_FAIL with ":foo" appended.
      return F.Either.Right(FailCoding.PARAM_VAILD_FAIL.after(":" + key));
    }
    F.Either<Map<String, String>, Error> rest = call(params, transType, gatewayCert, FailCoding.SERVICE_PROVIDER_WXCONFIG_SAVE_ERROR);
    if (rest.right.isDefined()) {
      return F.Either.Right(rest.right.get());
    }
    return F.Either.Left(true);
  }

  /**
   * 查询子商户开发配置
   *
   * @return 应答字段，其中 jsapi_path_list、appid_config_list 是 JSON 文本
   */
  public F.Either<Map<String, String>, Error> querySubDevConfig(DefrCenterMch centerMch, TransType transType, GatewayCert gatewayCert) {
    Map<String, String> params = params("querysubdevconfig", transType);
    params.put("sub_mch_id", centerMch.getAlly());
    // The full flattened reply is returned, so callers read the list fields themselves and must
    // parse them as JSON text.
    return call(params, transType, gatewayCert, FailCoding.APPLY_QUERY_ERROR);
  }

  private Map<String, String> params(String action, TransType transType) {
    Map<String, String> params = new LinkedHashMap<String, String>();
    params.put("action", action);
    params.put("appid", transType.getAppid());
    // Unlike the QQ service, which takes the merchant number as an argument, the provider number
    // here comes from the pay type's companion.
    params.put("mch_id", transType.getCompanion());
    params.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
    return params;
  }

  /**
   * failure selects the error code that rejections and exceptions are reported under; a missing
   * sign key always gives APPLY_SECRET_KEY_NOT_EXIST.
   */
  private F.Either<Map<String, String>, Error> call(Map<String, String> params, TransType transType, GatewayCert gatewayCert,
      Error failure) {
    if (StringUtils.isBlank(transType.getSignkey())) {
      logger.info("微信{}：支付类型{}未配置签名密钥", params.get("action"), transType.getCenterId());
      return F.Either.Right(FailCoding.APPLY_SECRET_KEY_NOT_EXIST);
    }
    try {
      Map<String, String> answer = MchSyncHttp.post(URL_KEY, MchSyncHttp.signed(params, transType.getSignkey()), gatewayCert);
      // The reply must pass two checks; for whichever code fails first, its message field is
      // appended, or "null" when absent.
      if (!"SUCCESS".equals(answer.get("return_code"))) {
        logger.info("微信{}失败：{}", params.get("action"), answer.get("return_msg"));
        return F.Either.Right(failure.after(":" + answer.get("return_msg")));
      }
      if (!"SUCCESS".equals(answer.get("result_code"))) {
        logger.info("微信{}失败：{}", params.get("action"), answer.get("err_code_des"));
        return F.Either.Right(failure.after(":" + answer.get("err_code_des")));
      }
      return F.Either.Left(answer);
    } catch (IOException e) {
      logger.error("微信" + params.get("action") + "异常", e);
      return F.Either.Right(failure.after(":" + e.getMessage()));
    }
  }
}
