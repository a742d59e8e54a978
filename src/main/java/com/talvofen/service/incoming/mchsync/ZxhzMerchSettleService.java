/*
 * Registers a dealer's Weixin sub-merchant through the ZX channel in a single request. The map
 * gathers dealer, entity, settlement account and category fields, adds the provider's
 * official-account settings when a wxConfig is given, and is posted through MchSyncHttp without
 * signing. Only code "0000" counts as success and gives Left(sub_mch_id). Any other code, or an
 * IOException, becomes APPLY_STATE_ERROR with the reason appended after a colon.
 */
package com.talvofen.service.incoming.mchsync;

import com.talvofen.commons.FailCoding;
import com.talvofen.domain.chan.ChanProWxConfig;
import com.talvofen.domain.dealer.DealerCategory;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.org.BankAct;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 中信（ZX）通道的微信子商户入驻：把商户、结算账户、行业类别和服务商的公众号配置交给 mchsync.zxhz.url。
 */
@Service
public class ZxhzMerchSettleService {

  private static final Logger logger = LoggerFactory.getLogger(ZxhzMerchSettleService.class);

  /** 中信通道商户入驻接口地址 */
  public static final String URL_KEY = "mchsync.zxhz.url";

  /**
   * @param wxConfig 服务商的微信公众号配置（公众号、H5 支付类型必有，其他可为空）
   * @return 通道分配的微信子商户号 sub_mch_id
   */
  public F.Either<String, Error> syncZxhzMerch(DealerInfo dealerInfo, EntityInfo entityInfo, DefrCenterMch centerMch, BankAct act,
      DealerCategory dealerCategory, ChanProWxConfig wxConfig) {
    Map<String, String> params = new LinkedHashMap<String, String>();
    params.put("chan_no", dealerInfo.getChanNo());
    // mch_id comes from centerMch's ally field and trade_type from its trans id, so the centre
    // merchant decides which payment type is being registered.
    params.put("mch_id", centerMch.getAlly());
    params.put("out_mch_no", dealerInfo.getMerchantNo());
    params.put("trade_type", centerMch.getTransId());
    params.put("merchant_name", dealerInfo.getName());
    params.put("short_name", dealerInfo.getShortName());
    params.put("service_phone", dealerInfo.getCustomerPhone());
    params.put("category_no", dealerCategory.getCategoryNo());
    params.put("category_name", dealerCategory.getName());
    params.put("contact", entityInfo.getLinkman());
    params.put("phone", entityInfo.getPhone());
    params.put("email", entityInfo.getEmail());
    params.put("id_no", entityInfo.getOperatorIdno());
    params.put("address", entityInfo.getComAddress());
    params.put("acct_type", act.getType());
    params.put("acct_name", act.getName());
    params.put("acct_no", act.getBankCardno());
    params.put("bank_code", act.getBankCode());
    params.put("bank_name", act.getBankName());
    params.put("subbranch_code", act.getSubbanrchCode());
    params.put("subbranch_name", act.getSubbranchName());
    // With a null wxConfig the three keys are left out of the request entirely, not put with null
    // values.
    if (wxConfig != null) {
      params.put("sub_appid", wxConfig.getSubAppid());
      params.put("jsapi_path", wxConfig.getJsapiPath());
      params.put("subscribe_appid", wxConfig.getSubscribeAppid());
    }
    try {
      // Unlike the QQ and Weixin services, this map is posted as built, with no signature added.
      Map<String, String> answer = MchSyncHttp.post(URL_KEY, params);
      // The comparison is against the exact string "0000". A missing code is null and fails, and a
      // missing msg is appended as ":null".
      if (!"0000".equals(answer.get("code"))) {
        logger.info("中信通道微信入驻失败：{}", answer.get("msg"));
        return F.Either.Right(FailCoding.APPLY_STATE_ERROR.after(":" + answer.get("msg")));
      }
      return F.Either.Left(answer.get("sub_mch_id"));
    } catch (IOException e) {
      logger.error("中信通道微信入驻异常", e);
      return F.Either.Right(FailCoding.APPLY_STATE_ERROR.after(":" + e.getMessage()));
    }
  }
}
