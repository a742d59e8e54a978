/*
 * Registers, modifies and queries Alipay indirect merchants. Each public method builds an SDK
 * request model and passes it to call. call wraps the model as JSON biz_content in gateway form
 * parameters, POSTs them to the URL configured under mchsync.alipay.url, and parses the reply with
 * the SDK response class. Results use F.Either with Left as success and Right as an Error. Create
 * and modify share the field mapping in createModel; query needs only the sub-merchant and
 * external ids.
 */
package com.talvofen.service.incoming.mchsync;

import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayResponse;
import com.alipay.api.domain.AddressInfo;
import com.alipay.api.domain.AntMerchantExpandIndirectCreateModel;
import com.alipay.api.domain.AntMerchantExpandIndirectModifyModel;
import com.alipay.api.domain.AntMerchantExpandIndirectQueryModel;
import com.alipay.api.domain.BankCardInfo;
import com.alipay.api.domain.ContactInfo;
import com.alipay.api.internal.parser.json.ObjectJsonParser;
import com.alipay.api.internal.util.json.JSONWriter;
import com.alipay.api.response.AntMerchantExpandIndirectCreateResponse;
import com.alipay.api.response.AntMerchantExpandIndirectModifyResponse;
import com.alipay.api.response.AntMerchantExpandIndirectQueryResponse;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.HTTP;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.org.BankAct;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 支付宝间连商户进件（ant.merchant.expand.indirect.create / modify / query）：按支付宝开放平台网关的表单格式
 * （method、biz_content ...）POST 到 mchsync.alipay.url，应答按 SDK 的响应类解析。
 */
@Service
public class AlipayMerchSettledService {

  private static final Logger logger = LoggerFactory.getLogger(AlipayMerchSettledService.class);

  /** 支付宝网关地址 */
  public static final String URL_KEY = "mchsync.alipay.url";

  /**
   * 新增间连商户
   *
   * @return 支付宝分配的子商户号（sub_merchant_id）
   */
  public F.Either<String, Error> alipayMchAddSingle(DealerInfo dealerInfo, String pid, EntityInfo entityInfo, BankAct bankAct,
      String alipayTypeno, String ptCenterId) {
    // The external id is the merchant number, so later modify and query calls find this merchant
    // by that number.
    AntMerchantExpandIndirectCreateModel model = createModel(dealerInfo, pid, entityInfo, bankAct, alipayTypeno, ptCenterId);
    F.Either<AntMerchantExpandIndirectCreateResponse, Error> rest = call("ant.merchant.expand.indirect.create", model,
        AntMerchantExpandIndirectCreateResponse.class, FailCoding.APPLY_STATE_ERROR);
    // In this codebase Right carries the failure and Left the success, so a defined right side is
    // passed on unchanged.
    if (rest.right.isDefined()) {
      return F.Either.Right(rest.right.get());
    }
    // On success only the sub-merchant id assigned by Alipay is returned; the rest of the response
    // is dropped.
    return F.Either.Left(rest.left.get().getSubMerchantId());
  }

  /**
   * 修改间连商户（按外部商户编号 external_id 即商户编号定位）
   */
  public F.Either<Boolean, Error> alipayMchModifySingle(DealerInfo dealerInfo, String pid, EntityInfo entityInfo, BankAct bankAct,
      String alipayTypeno, String ptCenterId) {
    AntMerchantExpandIndirectModifyModel model = new AntMerchantExpandIndirectModifyModel();
    // Spring's copyProperties copies only the properties whose names and types match between the
    // two models, so the modify request reuses the create mapping field by field.
    BeanUtils.copyProperties(createModel(dealerInfo, pid, entityInfo, bankAct, alipayTypeno, ptCenterId), model);
    F.Either<AntMerchantExpandIndirectModifyResponse, Error> rest = call("ant.merchant.expand.indirect.modify", model,
        AntMerchantExpandIndirectModifyResponse.class, FailCoding.APPLY_UPDATE_ERROR);
    if (rest.right.isDefined()) {
      return F.Either.Right(rest.right.get());
    }
    // Success carries no data beyond true; any failure has already returned as Right.
    return F.Either.Left(true);
  }

  /**
   * 查询间连商户（子商户号 ally），应答中有 indirect_level 等支付宝所存信息
   */
  public F.Either<AntMerchantExpandIndirectQueryResponse, Error> alipayMchViewSingle(DealerInfo dealerInfo, DefrCenterMch centerMch) {
    AntMerchantExpandIndirectQueryModel model = new AntMerchantExpandIndirectQueryModel();
    // The query uses both keys: the stored sub-merchant id from the center record and the merchant
    // number as the external id.
    model.setSubMerchantId(centerMch.getAlly());
    model.setExternalId(dealerInfo.getMerchantNo());
    // Returns the full response, unlike create and modify, so callers can read every field that
    // Alipay holds.
    return call("ant.merchant.expand.indirect.query", model, AntMerchantExpandIndirectQueryResponse.class, FailCoding.APPLY_QUERY_ERROR);
  }

  private AntMerchantExpandIndirectCreateModel createModel(DealerInfo dealerInfo, String pid, EntityInfo entityInfo, BankAct bankAct,
      String alipayTypeno, String ptCenterId) {
    AntMerchantExpandIndirectCreateModel model = new AntMerchantExpandIndirectCreateModel();
    model.setExternalId(dealerInfo.getMerchantNo());
    model.setName(dealerInfo.getName());
    model.setAliasName(dealerInfo.getShortName());
    // Falls back to the organization phone when the dealer's customer service phone is null, empty
    // or blank.
    model.setServicePhone(StringUtils.isNotBlank(dealerInfo.getCustomerPhone()) ? dealerInfo.getCustomerPhone() : entityInfo.getPhone());
    model.setCategoryId(alipayTypeno);
    model.setSource(pid);
    // With ptCenterId "P1", the memo becomes "ptCenterId:P1"; a null id gives "ptCenterId:null".
    model.setMemo("ptCenterId:" + ptCenterId);

    ContactInfo contact = new ContactInfo();
    contact.setName(entityInfo.getLinkman());
    contact.setMobile(entityInfo.getPhone());
    contact.setEmail(entityInfo.getEmail());
    contact.setIdCardNo(entityInfo.getOperatorIdno());
    contact.setType("OTHER");
    // Each list holds exactly one element built from the organization or bank account. The lists
    // come from singletonList and cannot be added to later.
    model.setContactInfo(Collections.singletonList(contact));

    AddressInfo address = new AddressInfo();
    address.setProvinceCode(entityInfo.getProvince());
    address.setCityCode(entityInfo.getCity());
    address.setDistrictCode(entityInfo.getCounty());
    // Prefers the business address and uses the registered address when the business address is
    // blank.
    address.setAddress(StringUtils.isNotBlank(entityInfo.getComAddress()) ? entityInfo.getComAddress() : entityInfo.getAddress());
    address.setType("BUSINESS_ADDRESS");
    model.setAddressInfo(Collections.singletonList(address));

    BankCardInfo card = new BankCardInfo();
    card.setCardNo(bankAct.getBankCardno());
    card.setCardName(bankAct.getName());
    card.setBankBranchName(bankAct.getSubbranchName());
    model.setBankcardInfo(Collections.singletonList(card));
    return model;
  }

  private <T extends AlipayResponse> F.Either<T, Error> call(String method, Object bizModel, Class<T> type, Error failure) {
    // A LinkedHashMap keeps the parameters in insertion order when they are posted.
    Map<String, String> params = new LinkedHashMap<String, String>();
    params.put("method", method);
    params.put("format", "JSON");
    params.put("charset", "utf-8");
    params.put("version", "1.0");
    // Formatted in the server's default time zone. A new formatter is created on each call.
    params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    // The SDK's JSONWriter turns the request model into the biz_content JSON text.
    params.put("biz_content", new JSONWriter().write(bizModel, true));
    try {
      // The gateway URL is read from configuration on every call, not cached.
      String body = HTTP.post(ConfigManager.getStr(URL_KEY), params).toStr();
      T response = new ObjectJsonParser<T>(type).parse(body);
      // Both an unparseable reply (null) and an unsuccessful SDK response become a failure.
      if (response == null || !response.isSuccess()) {
        // Prefers the detailed sub message and uses the general message when it is empty. When
        // parsing failed, the raw body becomes the message.
        String msg = response == null ? body : StringUtils.defaultIfEmpty(response.getSubMsg(), response.getMsg());
        logger.info("支付宝{}失败：{}", method, msg);
        return F.Either.Right(failure.after(":" + msg));
      }
      return F.Either.Left(response);
    } catch (IOException | AlipayApiException e) {
      logger.error("支付宝" + method + "异常", e);
      return F.Either.Right(failure.after(":" + e.getMessage()));
    }
  }
}
