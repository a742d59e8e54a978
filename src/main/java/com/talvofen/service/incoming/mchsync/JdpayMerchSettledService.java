/*
 * Pushes one merchant's details to the JD merchant endpoint configured under mchsync.jdpay.url. It
 * builds form parameters from the dealer, the organization and an optional channel, signs them
 * with MchSyncHttp.signed, and posts them with MchSyncHttp.post. Success is code "0000" and
 * returns the assigned merchant number as Left. Any other code, or an I/O error, returns an Error
 * as Right.
 */
package com.talvofen.service.incoming.mchsync;

import com.talvofen.commons.FailCoding;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 京东支付商户进件（录入或更新同一外部商户号）：以授权商户号前 9 位 agent_no 和它的签名密钥（MD5 签名）调用 mchsync.jdpay.url。
 */
@Service
public class JdpayMerchSettledService {

  private static final Logger logger = LoggerFactory.getLogger(JdpayMerchSettledService.class);

  /** 京东商户进件接口地址 */
  public static final String URL_KEY = "mchsync.jdpay.url";

  /**
   * @param typeNo 京东行业类别
   * @param mchNo9 授权商户号前 9 位
   * @param signKey 该授权商户号的签名密钥（JD_MCHSYNC_CONFIG）
   * @param chan 商户所属服务商（可为空）
   * @param onlineFlag "1" 线上，否则线下（JD_MCHSYNC_FLAG_CONFIG）
   * @return 京东分配的商户号 merchant_no
   */
  public F.Either<String, Error> syncMchToJd(DealerInfo dealerInfo, EntityInfo entityInfo, String typeNo, String mchNo9, String signKey,
      ChanInfo chan, String onlineFlag) {
    Map<String, String> params = new LinkedHashMap<String, String>();
    params.put("agent_no", mchNo9);
    params.put("out_merchant_no", dealerInfo.getMerchantNo());
    params.put("merchant_name", dealerInfo.getName());
    params.put("short_name", dealerInfo.getShortName());
    params.put("category", typeNo);
    params.put("contact", entityInfo.getLinkman());
    params.put("phone", entityInfo.getPhone());
    params.put("email", entityInfo.getEmail());
    params.put("province", entityInfo.getProvinceName());
    params.put("city", entityInfo.getCityName());
    params.put("county", entityInfo.getCountyName());
    params.put("address", entityInfo.getComAddress());
    // Channel fields are sent only when a channel is given; otherwise both keys are absent from
    // the request.
    if (chan != null) {
      params.put("channel_code", chan.getChanCode());
      params.put("channel_name", chan.getName());
    }
    // Anything other than the exact string "1", null included, is sent as "0".
    params.put("online_flag", "1".equals(onlineFlag) ? "1" : "0");
    params.put("timestamp", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
    try {
      // signed adds the sign entry to this same map, so it is computed over every parameter above,
      // timestamp included.
      Map<String, String> answer = MchSyncHttp.post(URL_KEY, MchSyncHttp.signed(params, signKey));
      // A missing code is treated as a failure too. If msg is absent, the error text ends in
      // ":null".
      if (!"0000".equals(answer.get("code"))) {
        logger.info("京东进件失败：{}", answer.get("msg"));
        return F.Either.Right(FailCoding.APPLY_STATE_ERROR.after(":" + answer.get("msg")));
      }
      // Returns null if a successful answer has no merchant_no field.
      return F.Either.Left(answer.get("merchant_no"));
    } catch (IOException e) {
      logger.error("京东进件异常", e);
      return F.Either.Right(FailCoding.APPLY_STATE_ERROR.after(":" + e.getMessage()));
    }
  }
}
