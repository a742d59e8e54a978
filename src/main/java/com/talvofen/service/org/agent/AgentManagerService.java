/*
 * Manages agent records stored through Ebean: editing an agent's profile, adding, editing and
 * deleting its rate rows, editing its settlement account, and moving it through audit states. Each
 * public method checks its form against the database and returns a failure code on the right side
 * of F.Either, or the saved data on the left. Most writes run in an Ebean transaction that is
 * rolled back on an exception. On approval, pending accounts (BankActTemp) are copied into formal
 * BankAct rows and each rate row gets the matching formal account through pcmAccountId; rates
 * added after approval get that link at once. The first approval also creates a login user named
 * code@code with a random six-digit password and mails it after commit, and sendMsgAndEmail can
 * later reset and resend that password.
 */
package com.talvofen.service.org.agent;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.Transaction;
import com.google.common.collect.Sets;
import com.talvofen.commons.Enums;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.Libs;
import com.talvofen.commons.MD5;
import com.talvofen.commons.ToolUtils;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.chan.ChanRateInfo;
import com.talvofen.domain.org.BankAct;
import com.talvofen.domain.org.BankActTemp;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.payment.CustomCombindTemp;
import com.talvofen.domain.payment.CustomTradetypeTemp;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.domain.systems.SystemGlobalConfig;
import com.talvofen.domain.systems.SystemUserInfo;
import com.talvofen.domain.systems.SystemUserRoleRef;
import com.talvofen.form.org.agent.AgentActForm;
import com.talvofen.form.org.agent.AgentDetailForm;
import com.talvofen.form.org.agent.AgentRateForm;
import com.talvofen.form.org.product.ProductOpenSearhForm;
import com.talvofen.service.org.common.SendMsgAndEmailService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring singleton whose only fields are the injected mail service and the logger; all data access
 * goes through Ebean's static API.
 */
@Service
public class AgentManagerService {

  /**
   * auditAgent uses it to send credentials asynchronously after commit, and sendMsgAndEmail uses
   * it to send them synchronously.
   */
  @Autowired
  SendMsgAndEmailService sendMsgAndEmailService;

  private Logger logger = LoggerFactory.getLogger(AgentManagerService.class);

  //修改代理商基本信息
  public F.Either<Map<String, Object>, Error> updateAgentDetail(AgentDetailForm form) {
    // The entity is looked up by orgId, converted with Libs.toInt and defaulting to 0. If none is
    // found, the entity whose orgNo equals the form's agent code is used instead.
    Integer organId = Libs.toInt(form.getOrgId(), 0);
    EntityInfo entityInfo = Ebean.find(EntityInfo.class, organId);
    if (null == entityInfo) {
      entityInfo = Ebean.find(EntityInfo.class).where().eq("orgNo", form.getChanCode()).findUnique();
      if (null == entityInfo) {
        return F.Either.Right(FailCoding.ENTITY_NOT_EXIST);
      }
    }

    Map<String, Object> resultMap = new HashedMap();

    //判断代理商名称是否已经存在
    List<ChanInfo> chanInfos = Ebean.find(ChanInfo.class).select("chanCode").where()
            .eq("name", form.getName()).eq("chanType", 0).eq("isRemove", 0).eq("bankCode", form.getBankCode()).findList();
    // A name must be unique among non-removed agents of chanType 0 under the same bankCode. Rows
    // whose chanCode equals the form's code are this agent itself and are ignored, so keeping the
    // current name passes.
    Optional optional = chanInfos.stream().filter(info -> !info.getChanCode().equals(form.getChanCode())).findFirst();
    if (optional.isPresent()) {
      return F.Either.Right(FailCoding.AGENT_NAME_EXIST);
    }

    ChanInfo chanInfo = Ebean.find(ChanInfo.class, form.getId());
    if (null == chanInfo) {
      return F.Either.Right(FailCoding.AGENT_NOT_EXIST);
    }

    // These shallow snapshots are taken before the form is applied, so ToolUtils.classOfSrc can
    // compare the edited beans with their earlier values.
    ChanInfo oldChanInfo = new ChanInfo();
    EntityInfo oldEntity = new EntityInfo();
    BeanUtils.copyProperties(chanInfo, oldChanInfo);
    BeanUtils.copyProperties(entityInfo, oldEntity);

    // The entity and agent writes, the login user's display name and the audit log all share this
    // transaction.
    Transaction tran = Ebean.beginTransaction();
    try {
      //保存扩展对象信息
      BeanUtils.copyProperties(form, entityInfo, new String[]{"id", "isRemove", "orgType"});
      // The form copy above skips id, isRemove and orgType, so the entity keeps its identity and
      // type. orgName mirrors the agent name and addrCode is fixed to "755".
      entityInfo.setOrgName(form.getName());
      entityInfo.setAddrCode("755");
      Set<String> set = new HashSet<>();
      Boolean isEditEntity = ToolUtils.classOfSrc(entityInfo, oldEntity, set);
      entityInfo.update();
      //保存注册信息
      String[] strings = {"parentChanCode", "examTime", "examState", "activeState", "registerTime", "creator", "agentno", "treelevel", "id"};
      // The excluded names cover the parent code, audit fields, active state, registration data,
      // creator, tree data and id, so editing details cannot move the agent in the tree or change
      // its audit status.
      BeanUtils.copyProperties(form, chanInfo, strings);
      chanInfo.setShareRule(form.getShareRule());
      chanInfo.setName(form.getName());
      chanInfo.setModifyBy(form.getModifyBy());
      chanInfo.setModifyTime(new Date());
      chanInfo.setChanType("0");
      // Both names were just overwritten on chanInfo, and they are added to the set that is passed
      // to the second comparison.
      set.add("modifyBy");
      set.add("modifyTime");
      Boolean isEditChan = ToolUtils.classOfSrc(chanInfo, oldChanInfo, set);
      // When ToolUtils.classOfSrc returns true for both pairs, the method returns the current
      // agent data here, without reaching chanInfo.update() or commit.
      if (isEditEntity && isEditChan) {
        resultMap = Json.fromJson(Json.toJson(chanInfo), Map.class);
        resultMap.put("categoryTypeGroup", BaseOperation.getCategoryTypeGroup(entityInfo.getCategoryType()));
        return F.Either.Left(resultMap);
      }
      // isRemove is forced to 0, so saving details also marks a removed agent as present again.
      chanInfo.setIsRemove(0);
      chanInfo.update();

      // The agent's login user is named chanCode@chanCode, as built in addSubjectUser. Its
      // realName follows the agent name, and the step is skipped if that user does not exist.
      String userName = chanInfo.getChanCode() + "@" + chanInfo.getChanCode();
      SystemUserInfo subjectUser = Ebean.find(SystemUserInfo.class).where().eq("userName", userName).findUnique();
      if (null != subjectUser) {
        subjectUser.setRealName(chanInfo.getName());
        subjectUser.update();
      }
      BaseOperation.addExamineLog(entityInfo.getId(), form.getModifyBy(), "修改代理商基本信息", "修改代理商基本信息");
      tran.commit();
    } catch (Exception e) {
      tran.rollback();
      logger.error("AgentManagerService修改代理商基本数据异常:", e);
      return F.Either.Right(FailCoding.AGENT_SAVE_ERROR);
    } finally {
      tran.end();
    }
    // The response is the agent converted to a JSON map, plus the category type group derived from
    // the entity's categoryType.
    resultMap = Json.fromJson(Json.toJson(chanInfo), Map.class);
    resultMap.put("categoryTypeGroup", BaseOperation.getCategoryTypeGroup(entityInfo.getCategoryType()));
    return F.Either.Left(resultMap);
  }

  //修改平台商已经开通的交易
  public F.Either<ChanRateInfo, Error> updateAgentRate(AgentRateForm form) {
    // Edits one existing rate row without its own transaction; addAgentRate calls it inside its
    // transaction when the form carries an id.
    ChanRateInfo rateInfo = Ebean.find(ChanRateInfo.class, form.getId());
    if (null == rateInfo) {
      return F.Either.Right(FailCoding.AGENT_RATE_NOT_EXIST);
    }
    // bankNo and transId are fixed once stored, so a form with a different value is refused. A
    // null stored value accepts any form value.
    if (null != rateInfo.getBankNo() && !rateInfo.getBankNo().equals(form.getBankNo())) {
      return F.Either.Right(FailCoding.AGENT_RATE_CANNOT_UPDATE_BANKNO);
    }
    if (null != rateInfo.getTransId() && !rateInfo.getTransId().equals(form.getTransId())) {
      return F.Either.Right(FailCoding.AGENT_RATE_CANNOT_UPDATE_TRANSID);
    }
    ChanInfo chanInfo = null;
    // The agent is found by chanNo when one is given. Otherwise the entity for orgId must exist,
    // and the agent is found by orgId.
    if (null != form.getChanNo()) {
      chanInfo = Ebean.find(ChanInfo.class).where().eq("chanCode", form.getChanNo()).findUnique();
    } else {
      EntityInfo entityInfo = Ebean.find(EntityInfo.class, form.getOrgId());
      if (null == entityInfo) {
        return F.Either.Right(FailCoding.ENTITY_NOT_EXIST);
      }
      chanInfo = Ebean.find(ChanInfo.class).where().eq("orgId", form.getOrgId()).findUnique();
    }
    if (null == chanInfo) {
      return F.Either.Right(FailCoding.AGENT_NOT_EXIST);
    }
    // Bank code rule: if the agent's bankCode differs from the CLOUD_ULO_BANK_NO config value, the
    // form's bankNo must equal the agent's bankCode. For example, with config X and agent Y,
    // bankNo Y passes and bankNo Z fails; an agent whose bankCode is X accepts any bankNo.
    SystemGlobalConfig config = BaseOperation.findSysGlobalcfg("CLOUD_ULO_BANK_NO", 0);// 云优付机构号
    if (!config.getValue().equals(chanInfo.getBankCode()))// 如果代理商不是云优付机构
      if (!chanInfo.getBankCode().equals(form.getBankNo())) // 如果不是云优付则银行代码必须一致
        return F.Either.Right(FailCoding.AGENT_RATE_BANKCODE_ERROR);

    // The form's chanNo is overwritten with the resolved agent code, and the change is visible to
    // the caller that passed the form in.
    form.setChanNo(chanInfo.getChanCode());
    // 查询该代理商是否存在相同银行 拼接的跟 中心id 的费率信息
    ChanRateInfo rate = Ebean.find(ChanRateInfo.class).where().eq("orgId", form.getOrgId()).eq("transId", form.getTransId()).eq("bankNo", form.getBankNo()).eq("centerId", form.getCenterId()).findUnique();
    // orgId, transId, bankNo and centerId together identify a rate. Another row with the same four
    // values blocks the edit, but the row being edited matches itself and is allowed.
    if (null != rate && rate.getId().intValue() != form.getId().intValue()) { // 如果有相同数据不是当前修改的数据
      return F.Either.Right(FailCoding.AGENT_RATE_EXIST);
    }

    // Only these fields are copied. bankNo and transId keep their stored values, and properties
    // such as state are not touched here.
    rateInfo.setOtherCenterId(form.getOtherCenterId());
    rateInfo.setOtherCenterBank(form.getOtherCenterBank());
    rateInfo.setCategoryType(form.getCategoryType());
    rateInfo.setProviderNo(form.getProviderNo());
    rateInfo.setCenterId(form.getCenterId());
    rateInfo.setCenterName(form.getCenterName());
    rateInfo.setAlly(form.getAlly());
    rateInfo.setPcmPartKey(form.getPcmPartKey());
    rateInfo.update();
    // Stamps the agent's modifier and modify time. A failure in that step is only logged and does
    // not change this result.
    updateModifyByAccount(chanInfo.getOrgId(), form.getModifyBy());
    return F.Either.Left(rateInfo);
  }


  // 平台商批量已经开通交易入口
  public F.Either<Boolean, Error> addBatchAgentRate(AgentRateForm[] agentRateForms) {
    // Replaces all rate rows of one agent in a single transaction. The agent code and orgId come
    // from the first form only, so every form is treated as belonging to that agent. An empty
    // array fails on index 0 and ends in the catch with AGENT_MANAGER_ERROR.
    F.Either<Boolean, Error> flag = null;

    // Rates can be opened only when ZXBANK_CHANNEL_TYPE is configured with a non-blank value;
    // otherwise the failure code is returned before any data is touched.
    SystemGlobalConfig zxbankPayConfig = BaseOperation.findSysGlobalcfg("ZXBANK_CHANNEL_TYPE", 0);
    if (null != zxbankPayConfig && !StringUtils.isBlank(zxbankPayConfig.getValue())) {
      Transaction tran = Ebean.beginTransaction();
      try {
        String chanNo = agentRateForms[0].getChanNo();
        // Existing rates for the agent code are deleted before the new set is checked and saved. A
        // rollback on any later failure restores them.
        List<ChanRateInfo> infoList = Ebean.find(ChanRateInfo.class).where().eq("chanNo", chanNo).findList();
        if (CollectionUtils.isNotEmpty(infoList)) {
          Ebean.deleteAll(infoList);
        }
        ChanInfo chanInfo = null;
        // A blank or "0" chanNo means the agent is resolved through the first form's orgId, after
        // checking that this entity exists.
        if (StringUtils.isNotBlank(chanNo) && !chanNo.equals("0")) {
          chanInfo = Ebean.find(ChanInfo.class).select("bankCode, chanCode, examState").where().eq("chanCode", chanNo).findUnique();
        } else {
          Integer entityCount = Ebean.find(EntityInfo.class).where().eq("id", agentRateForms[0].getOrgId()).findCount();
          if (0 == entityCount) {
            tran.rollback();
            return F.Either.Right(FailCoding.ENTITY_NOT_EXIST);
          }
          chanInfo = Ebean.find(ChanInfo.class).select("bankCode, chanCode, examState").where().eq("orgId", agentRateForms[0].getOrgId()).findUnique();
        }
        if (null == chanInfo) {
          tran.rollback();
          return F.Either.Right(FailCoding.AGENT_NOT_EXIST);
        }
        for (AgentRateForm form : agentRateForms) {
          // 查询该代理商是否存在相同银行 拼接的跟 中心id 的费率信息
          Integer count = Ebean.find(ChanRateInfo.class).where().eq("orgId", form.getOrgId()).eq("transId", form.getTransId()).eq("bankNo", form.getBankNo()).eq("centerId", form.getCenterId()).findCount();
          // Any row that already has the same orgId, transId, bankNo and centerId stops the whole
          // batch and rolls it back, including the deletions above.
          if (0 != count) { // 如果有相同数据
            tran.rollback();
            return F.Either.Right(FailCoding.AGENT_RATE_EXIST);
          }
          // 查询该代理商是否存在相同聚合码
          if (null == form.getOtherCenterId() || 0 == form.getOtherCenterId()) {
          } else {
            // A non-zero otherCenterId must not already be used by another rate of the same orgId.
            // A null or 0 value skips this check.
            count = Ebean.find(ChanRateInfo.class).where().ne("id", form.getId()).eq("orgId", form.getOrgId()).eq("otherCenterId", form.getOtherCenterId()).findCount();
            if (0 != count) {
              return F.Either.Right(FailCoding.AGENT_WAP_PUBLIC_SIGN_ERROR);
            }
          }
          ChanRateInfo chanRateInfo = new ChanRateInfo();
          // Applies the same CLOUD_ULO_BANK_NO bank code rule as updateAgentRate, once for each
          // form.
          SystemGlobalConfig config = BaseOperation.findSysGlobalcfg("CLOUD_ULO_BANK_NO", 0);// 云优付机构号
          if (!config.getValue().equals(chanInfo.getBankCode()))// 如果代理商不是云优付机构
            if (!chanInfo.getBankCode().equals(form.getBankNo())) { // 如果不是云优付则银行代码必须一致
              tran.rollback();
              return F.Either.Right(FailCoding.AGENT_RATE_BANKCODE_ERROR);
            }
          form.setChanNo(chanInfo.getChanCode());
          // The copy skips id, so each save inserts a new row. state becomes 1 only when the
          // form's state is 1; any other value is stored as 0.
          BeanUtils.copyProperties(form, chanRateInfo, new String[]{"id"});
          chanRateInfo.setState(form.getState() == 1 ? 1 : 0);

          String tradeTemp = "";
          // A transId with no dot is refused before it is split.
          if(null==form.getTransId()||!form.getTransId().contains(".")){
            tran.rollback();
            return F.Either.Right(FailCoding.AGENT_RATE_ACT_NOT_EXIST);
          }
          // tradeTemp keeps the first two dot-separated parts, so x.y.z gives x.y. The agent's org
          // must have a pending account (BankActTemp) whose transId contains that text.
          tradeTemp = form.getTransId().split("\\.")[0] + "." + form.getTransId().split("\\.")[1];
          int bankAct = Ebean.find(BankActTemp.class).where()
                  .eq("orgId", chanInfo.getOrgId()).like("transId", "%" + tradeTemp + "%").findCount();
          if (0 == bankAct) {
            tran.rollback();
            return F.Either.Right(FailCoding.AGENT_RATE_ACT_NOT_EXIST);
          }
          chanRateInfo.setOtherCenterId(form.getOtherCenterId());
          chanRateInfo.setOtherCenterBank(form.getOtherCenterBank());
          // Currency is fixed to CNY for every inserted rate.
          chanRateInfo.setCurrency("CNY");
          chanRateInfo.save();
        }
        // flag is set only after the commit succeeds.
        tran.commit();
        flag = F.Either.Left(true);
      } catch (Exception e) {
        tran.rollback();
        logger.error("AgentInfoService新增代理商基本数据异常:", e);
        return F.Either.Right(FailCoding.AGENT_MANAGER_ERROR);
      } finally {
        tran.end();
      }

    } else {
      return F.Either.Right(FailCoding.AGENT_ZXBANK_CHANNEL_TYPE);
    }
    return flag;
  }


  //平台商已经开通交易入口
  public F.Either<Boolean, Error> addAgentRate(AgentRateForm form) {
    // Adds one rate, or edits it through updateAgentRate when the form carries an id. Both paths
    // first need the ZXBANK_CHANNEL_TYPE config and must pass the duplicate checks below.
    F.Either<Boolean, Error> flag = null;
    // 查询云优付是否已经开通众行支付
    SystemGlobalConfig zxbankPayConfig = BaseOperation.findSysGlobalcfg("ZXBANK_CHANNEL_TYPE", 0);
    if (null != zxbankPayConfig && !StringUtils.isBlank(zxbankPayConfig.getValue())) {
      Transaction tran = Ebean.beginTransaction();
      try {
        // 查询该代理商是否存在相同银行 拼接的跟 中心id 的费率信息
        Integer count = Ebean.find(ChanRateInfo.class).where().ne("id", form.getId()).eq("orgId", form.getOrgId()).eq("transId", form.getTransId()).eq("bankNo", form.getBankNo()).eq("centerId", form.getCenterId()).findCount();
        // The ne("id") condition keeps an edited row from counting against itself in the
        // four-field duplicate check.
        if (0 != count) { // 如果有相同数据不是当前修改的数据
          tran.rollback();
          return F.Either.Right(FailCoding.AGENT_RATE_EXIST);
        }
        // 查询该代理商是否存在相同聚合码
        if (null == form.getOtherCenterId() || 0 == form.getOtherCenterId()) {
          // 如传递来的聚合码为空, 则不做判断 如不为空, 则判断是否存在相同号码
        } else {
          count = Ebean.find(ChanRateInfo.class).where().ne("id", form.getId()).eq("orgId", form.getOrgId()).eq("otherCenterId", form.getOtherCenterId()).findCount();
          if (0 != count) {
            return F.Either.Right(FailCoding.AGENT_WAP_PUBLIC_SIGN_ERROR);
          }
        }

        // updateAgentRate runs inside this open transaction. If it fails, this method rolls back
        // and passes its failure code back.
        if (null != form.getId()) {
          F.Either<ChanRateInfo, Error> chanRateInfo = updateAgentRate(form);
          if (chanRateInfo.right.isDefined()) {
            tran.rollback();
            return F.Either.Right(chanRateInfo.right.get());
          }
          flag = F.Either.Left(true);
        } else {
          ChanRateInfo chanRateInfo = new ChanRateInfo();
          ChanInfo chanInfo = null;
          // A blank or "0" chanNo resolves the agent through orgId, after checking that the entity
          // exists.
          if (StringUtils.isNotBlank(form.getChanNo()) && !form.getChanNo().equals("0")) {
            chanInfo = Ebean.find(ChanInfo.class).select("orgId, bankCode, chanCode, examState").where().eq("chanCode", form.getChanNo()).findUnique();
          } else {
            Integer entityCount = Ebean.find(EntityInfo.class).where().eq("id", form.getOrgId()).findCount();
            if (0 == entityCount) {
              return F.Either.Right(FailCoding.ENTITY_NOT_EXIST);
            }
            chanInfo = Ebean.find(ChanInfo.class).select("orgId, bankCode, chanCode, examState").where().eq("orgId", form.getOrgId()).findUnique();
          }
          if (null == chanInfo) {
            tran.rollback();
            return F.Either.Right(FailCoding.AGENT_NOT_EXIST);
          }
          SystemGlobalConfig config = BaseOperation.findSysGlobalcfg("CLOUD_ULO_BANK_NO", 0);// 云优付机构号
          if (!config.getValue().equals(chanInfo.getBankCode()))// 如果代理商不是云优付机构
            if (!chanInfo.getBankCode().equals(form.getBankNo())) { // 如果不是云优付则银行代码必须一致
              tran.rollback();
              return F.Either.Right(FailCoding.AGENT_RATE_BANKCODE_ERROR);
            }
          // Unlike the batch path, this copy includes id, which is null on this branch, so save
          // inserts a new row.
          form.setChanNo(chanInfo.getChanCode());
          BeanUtils.copyProperties(form, chanRateInfo);
          chanRateInfo.setState(form.getState() == 1 ? 1 : 0);

          // tradeTemp drops the last dot-separated part: x.y.z gives x.y, and w.x.y.z gives w.x.y.
          // A transId with no dot makes substring throw, and the catch turns that into
          // AGENT_MANAGER_ERROR.
          String tradeTemp = form.getTransId().substring(0, form.getTransId().lastIndexOf("."));
          int bankAct = Ebean.find(BankActTemp.class).where()
                  .eq("orgId", chanInfo.getOrgId()).like("transId", "%" + tradeTemp + "%").findCount();
          if (0 == bankAct) {
            tran.rollback();
            return F.Either.Right(FailCoding.AGENT_RATE_ACT_NOT_EXIST);
          }
          chanRateInfo.setOtherCenterId(form.getOtherCenterId());
          chanRateInfo.setOtherCenterBank(form.getOtherCenterBank());
          // Finds this agent's combos with userType 1 and state 1. If any of them lists this
          // transId and categoryType with used 1, the new rate is enabled whatever the form's
          // state was.
          List tempList = Ebean.find(CustomCombindTemp.class)
                  .where()
                  .eq("userNo", form.getChanNo())
                  .eq("userType", 1)
                  .eq("state", 1).findIds();
          if (CollectionUtils.isNotEmpty(tempList)) {
            CustomTradetypeTemp typeTemp = Ebean.find(CustomTradetypeTemp.class).where()
                    .in("combId", tempList)
                    .eq("transId", form.getTransId())
                    .eq("used", 1)
                    .eq("categoryType", form.getCategoryType())
                    .setMaxRows(1).findUnique();
            if (null != typeTemp) {
              chanRateInfo.setState(1);
            }
          }
          chanRateInfo.setCurrency("CNY");
          // An agent that is already approved has formal BankAct rows, so the new rate is linked
          // to the first formal account that matches the org and tradeTemp. For other agents,
          // auditAgent sets pcmAccountId at approval.
          if (Enums.ChanExamState.AUDIT_SUCCESS.val() == chanInfo.getExamState()) {
            BankAct formalBankAct = (BankAct) Ebean.find(BankAct.class).where()
                    .eq("orgId", chanRateInfo.getOrgId()).like("transId", "%" + tradeTemp + "%").setMaxRows(1).findUnique();
            if (null == formalBankAct) {
              tran.rollback();
              logger.error("AgentManagerService" + FailCoding.AGENT_RATE_ACT_NOT_EXIST + ", transId:" + chanRateInfo.getTransId() + ", orgId:" + chanRateInfo.getOrgId());
              return F.Either.Right(FailCoding.AGENT_RATE_ACT_NOT_EXIST);
            }
            chanRateInfo.setPcmAccountId(formalBankAct.getAcntId());
          }
          chanRateInfo.save();
          flag = F.Either.Left(true);
        }
        // One commit covers either the edit path or the insert path.
        tran.commit();
      } catch (Exception e) {
        tran.rollback();
        logger.error("AgentInfoService新增代理商基本数据异常:", e);
        return F.Either.Right(FailCoding.AGENT_MANAGER_ERROR);
      } finally {
        tran.end();
      }
    } else {
      return F.Either.Right(FailCoding.AGENT_ZXBANK_CHANNEL_TYPE);
    }
    return flag;
  }

  //修改代理商结算账户
  public F.Either<BankActTemp, Error> updateAgentAct(AgentActForm form) {
    // A missing account id stops the method before any transaction is opened.
    BankActTemp bankAct = Ebean.find(BankActTemp.class, form.getAcntId());
    if (null == bankAct) {
      return F.Either.Right(FailCoding.AGENT_ACT_NOT_EXIST);
    }
    // The same pending account is loaded a second time so that bankActTemp keeps the stored values
    // while bankAct receives the form values.
    BankActTemp bankActTemp = Ebean.find(BankActTemp.class, form.getAcntId());


    Transaction tran = Ebean.beginTransaction();
    try {
      // Form properties are copied over the stored ones. ToolUtils.classOfSrc then decides whether
      // anything changed, and only a change leads to the writes below.
      BeanUtils.copyProperties(form, bankAct);
      Set<String> filter = Sets.newHashSet();
      Boolean isEq = ToolUtils.classOfSrc(bankAct, bankActTemp, filter);
      if (!isEq) {
        bankAct.update();
        ChanInfo chanInfo = Ebean.find(ChanInfo.class).where().eq("orgId", form.getOrgId()).findUnique();
        if (null == chanInfo) {
          return F.Either.Right(FailCoding.AGENT_NOT_EXIST);
        }
        // Changing account data sets the agent's exam state to 0 and records the reason. The log
        // label is read from the EXAMINE_STATUS config for that state.
        chanInfo.setExamState(0);
        chanInfo.setExamTime(new Date());
        chanInfo.setExamIllu("修改账户信息");
        chanInfo.update();

        EntityInfo info = Ebean.find(EntityInfo.class).where().eq("id", form.getOrgId()).findUnique();
        if (null == info) {
          tran.rollback();
          return F.Either.Right(FailCoding.AGENT_NOT_EXIST);
        }
        String examState = BaseOperation.getCfg("EXAMINE_STATUS", chanInfo.getExamState() + "");
        BaseOperation.addExamineLog(info.getId(), form.getModifyBy(), examState, chanInfo.getExamIllu());
        // 修改中介账户下的内容
        List<DefrCenterMch> centerMches = Ebean.find(DefrCenterMch.class).where().eq("pcmAccountId", bankAct.getAcntId()).findList();
        // Merchant rows (DefrCenterMch) that point at this account through pcmAccountId receive
        // the new branch name, bank name and card number.
        for (DefrCenterMch centerMch : centerMches) {
          centerMch.setBankBranchName(bankAct.getSubbranchName());
          centerMch.setBankName(bankAct.getBankName());
          centerMch.setBankCardNo(bankAct.getBankCardno());
          centerMch.update();
        }
      }
      // Runs whether or not the account changed, so the modifier is stamped on every call that
      // gets this far.
      updateModifyByAccount(bankAct.getOrgId(), form.getModifyBy());
      tran.commit();
    } catch (Exception e) {
      tran.rollback();
      logger.error("AgentManagerService修改代理商账户信息接口", e);
      return F.Either.Right(FailCoding.AGENT_UPDATE_ACT_ERROR);
    } finally {
      tran.end();
    }
    return F.Either.Left(bankAct);
  }


  //审核代理商
  public F.Either<ChanInfo, Error> auditAgent(AgentDetailForm form) {
    ChanInfo chanInfo = Ebean.find(ChanInfo.class, form.getId());
    if (null == chanInfo) {
      return F.Either.Right(FailCoding.AGENT_NOT_EXIST);
    }
    // sendEmail is read before any change, and null counts as 0. Only 0 lets the first approval
    // below create the login user and send credentials.
    Integer sendEmail = chanInfo.getSendEmail() == null ? 0 : chanInfo.getSendEmail();
    // Refusals are checked in this order: the target cannot be WAIT_AUDIT, it cannot equal the
    // current state, and freezing (FROZEN_CHAN or FROZEN_SERVICE) needs an agent that is currently
    // approved.
    if (Enums.ChanExamState.WAIT_AUDIT.val() == form.getExamState()) {
      return F.Either.Right(FailCoding.AGENT_CANNOT_UPDATE_WAIT_EXAM);
    }
    if (chanInfo.getExamState().intValue() == form.getExamState().intValue()) {
      return F.Either.Right(FailCoding.AGENT_SAME_EXAM);
    }
    // 未审核通过的代理商不能冻结
    if ((Enums.ChanExamState.FROZEN_CHAN.val() == form.getExamState() || Enums.ChanExamState.FROZEN_SERVICE.val() == form.getExamState()) && Enums.ChanExamState.AUDIT_SUCCESS.val() != chanInfo.getExamState()) {
      return F.Either.Right(FailCoding.AGENT_CANNOT_UPDATE_FROZEN_EXAM);
    }
    // 共享账户或独立账户
    if (1 == chanInfo.getShareRule()) { // 如果共享账户则账户信息不能为空
      // With shareRule 1, the org must already have at least one pending account.
      Integer count = Ebean.find(BankActTemp.class).where().eq("orgId", chanInfo.getOrgId()).findCount();
      if (0 == count) {
        return F.Either.Right(FailCoding.AGENT_NOT_HAVE_ACT);
      }
    }
    // 查询扩展表信息
    EntityInfo entityInfo = Ebean.find(EntityInfo.class, chanInfo.getOrgId());
    // Same entity fallback as updateAgentDetail: orgId first, then the entity whose orgNo equals
    // the form's agent code.
    if (null == entityInfo) {
      entityInfo = Ebean.find(EntityInfo.class).where().eq("orgNo", form.getChanCode()).findUnique();
      if (null == entityInfo) {
        return F.Either.Right(FailCoding.ENTITY_NOT_EXIST);
      }
    }
    // 已经审核通过的代理商标记为已发送邮件
    if (Enums.ChanExamState.AUDIT_SUCCESS.val() == chanInfo.getExamState() && Enums.ChanExamState.WAIT_AUDIT.val() != form.getExamState()) {
      // The flag is saved with the update below, so in any later call on an agent that was
      // approved before, the sendEmail check skips creating the user and sending email.
      chanInfo.setSendEmail(1);
    }

    // Approval needs at least one rate row for the entity.
    if (Enums.ChanExamState.AUDIT_SUCCESS.val() == form.getExamState()) {
      // 查询该商户是否已经开通交易
      List<ChanRateInfo> rateInfo = Ebean.find(ChanRateInfo.class).select("centerId").where().eq("orgId", entityInfo.getId()).findList();
      if (null == rateInfo || rateInfo.size() == 0) {
        return F.Either.Right(FailCoding.AGENT_NOT_HAVE_RATE);
      }
    }
    Transaction tran = Ebean.beginTransaction();
    try {
      // For AUDIT_FAIL, activeState keeps its value; for every other target state, activeState is
      // set to the target.
      if (Enums.ChanExamState.AUDIT_FAIL.val() != form.getExamState()) {
        //审核不通过，则不需要设置状态，审核状态+审核原因
        chanInfo.setActiveState(form.getExamState());
      }
      // 审核成功创建账户
      if (Enums.ChanExamState.AUDIT_SUCCESS.val() == form.getExamState()) {
        // Each pending account is copied into a formal BankAct, skipping acntId, bankActId and
        // updateVersion so the formal row's key and version are kept. A pending row whose
        // bankActId points to an existing row updates that row; otherwise a new row is inserted
        // and its id is stored back on the pending row.
        String[] filter = {"acntId", "bankActId", "updateVersion"};
        List<BankActTemp> bankActTemps = Ebean.find(BankActTemp.class).where().eq("orgId", chanInfo.getOrgId()).findList();
        if (null != bankActTemps && bankActTemps.size() > 0) {
          for (BankActTemp bankActTemp : bankActTemps) {
            if (null != bankActTemp.getBankActId()) {
              BankAct act = Ebean.find(BankAct.class, bankActTemp.getBankActId());
              if (null != act) {
                BeanUtils.copyProperties(bankActTemp, act, filter);
                act.update();
                continue;
              }
            }
            BankAct act = new BankAct();
            BeanUtils.copyProperties(bankActTemp, act, filter);
            act.save();
            bankActTemp.setBankActId(act.getAcntId());
            bankActTemp.update();
          }
        }
        // 查询商户费率表对应交易更新账号pcm_account_id
        List<ChanRateInfo> rateInfos = Ebean.find(ChanRateInfo.class).where().eq("orgId", chanInfo.getOrgId()).findList();
        if (rateInfos.size() > 0) {
          for (ChanRateInfo chanRateInfo : rateInfos) {
            // Each rate must match exactly one formal account of its org, using its transId
            // without the last dot part: x.y.z matches accounts whose transId contains x.y. Zero
            // or several matches roll back the whole approval.
            String transId = chanRateInfo.getTransId().substring(0, chanRateInfo.getTransId().lastIndexOf("."));
            List<BankAct> bankActList = Ebean.find(BankAct.class).where().eq("orgId", chanRateInfo.getOrgId()).like("transId", "%" + transId + "%").findList();
            if (bankActList.size() == 0) {
              tran.rollback();
              return F.Either.Right(FailCoding.AGENT_EXAMINE_BANKACT_ISNULL);
            }
            if (bankActList.size() > 1) {
              tran.rollback();
              return F.Either.Right(FailCoding.AGENT_EXAMINE_BANKACT_MORE);
            }
            chanRateInfo.setPcmAccountId(bankActList.get(0).getAcntId());
            chanRateInfo.update();
          }
        }
      }
      chanInfo.setExamState(form.getExamState());
      chanInfo.setOperationEmp(form.getModifyBy());
      chanInfo.setExamIllu(form.getExamIllu());
      chanInfo.setExamTime(new Date());
      String password = "";
      SystemUserInfo user = new SystemUserInfo();
      // Only exam state 1 on an agent not yet emailed creates the login user with a fresh password
      // and sets sendEmail, so repeated approvals do not create a second user.
      if (1 == form.getExamState() && 0 == sendEmail) {
        password = getRandom();
        // 增加子账号
        F.Either<SystemUserInfo, Error> rest = addSubjectUser(password, chanInfo, entityInfo);
        if (rest.right.isDefined()) {
          tran.rollback();
          return F.Either.Right(rest.right.get());
        }
        user = rest.left.get();
        chanInfo.setSendEmail(1);
      }
      chanInfo.update();
      tran.commit();
      /**审核状态变为审核通过，并且未发送邮箱进行邮箱发送**/
      if ((1 == form.getExamState()) && 0 == sendEmail) {
        try {
          sendMsgAndEmailService.sendExamineOrgAsync(chanInfo, user, password);
        } catch (Exception e) {
          logger.error("AgentManagerService代理商首次审核通过时短信发送失败:", e);
        }
      }
    } catch (Exception e) {
      tran.rollback();
      logger.error("AgentManagerService代理商审核异常:", e);
      return F.Either.Right(FailCoding.AGENT_UPDATE_EXAM_ERROR);
    } finally {
      tran.end();
    }
    // The exam log is written after the transaction has ended, so a rollback cannot undo it.
    String examState = BaseOperation.getCfg("EXAMINE_STATUS", chanInfo.getExamState() + "");
    BaseOperation.addExamineLog(entityInfo.getId(), form.getModifyBy(), examState, chanInfo.getExamIllu());
    return F.Either.Left(chanInfo);
  }


  /**
   * Resends credentials to an approved agent. A new six-digit password replaces the stored MD5
   * hash of the chanCode@chanCode user. The mail service then sends it synchronously, and any
   * failure code it returns is passed through.
   */
  public F.Either<Boolean, Error> sendMsgAndEmail(AgentDetailForm form) {
    try {
      ChanInfo chanInfo = Ebean.find(ChanInfo.class).where().eq("chanCode", form.getChanCode()).findUnique();
      if (null == chanInfo) {
        return F.Either.Right(FailCoding.AGENT_NOT_EXIST);
      }
      if (Enums.ChanExamState.AUDIT_SUCCESS.val() != chanInfo.getExamState()) {
        return F.Either.Right(FailCoding.AGENT_SENDMSG_EXAMSTATE_ERROR);
      }
      // 重新生成子账户密码
      String password = getRandom();
      String userName = chanInfo.getChanCode() + "@" + chanInfo.getChanCode();
      SystemUserInfo subjectUser = Ebean.find(SystemUserInfo.class).where().eq("userName", userName).findUnique();
      if (null != subjectUser) {
        subjectUser.setUserPwd(MD5.sign(password));
        subjectUser.update();
      }
      // 发送短信邮件信息
      F.Either<Boolean, Error> sent = sendMsgAndEmailService.sendExamineOrg(chanInfo, subjectUser, password);
      if (sent.right.isDefined()) return sent;
    } catch (Exception e) {
      logger.error("AgentManagerService短信邮件发送失败", e);
      return F.Either.Right(FailCoding.SEND_EMAIL_ERROR);
    }
    return F.Either.Left(true);
  }


  /**
   * 代理商审核通过后生成商户账户
   */
  private F.Either<SystemUserInfo, Error> addSubjectUser(String password, ChanInfo chanInfo, EntityInfo entityInfo) {
    // A code containing @ is refused because the user name is built as code@code; for example, A7
    // becomes A7@A7. An existing user with that name is refused as well.
    String organNo = chanInfo.getChanCode();
    if (organNo.contains("@"))
      return F.Either.Right(FailCoding.SUBJECT_USER_NAME_INVALID);

    String userName = organNo + "@" + organNo;
    SystemUserInfo subjectUser = Ebean.find(SystemUserInfo.class).where().eq("userName", userName).findUnique();
    if (null != subjectUser) {
      return F.Either.Right(FailCoding.SUBJECT_USER_NAME_EXIST);
    }
    Transaction trans = Ebean.beginTransaction();
    SystemUserInfo user = null;
    try {
      user = new SystemUserInfo();
      user.setUserName(userName);
      // Only the MD5.sign hash is stored. The plain password stays with the caller, which sends it
      // out.
      user.setUserPwd(MD5.sign(password));
      user.setAppId(entityInfo.getAppCode());
      user.setOrgNo(chanInfo.getChanCode());
      user.setPhone(entityInfo.getPhone());
      user.setIsEnabled(1);
      user.setIsOrgAdmin(1);
      user.setIsRemove(0);
      user.setRealName(chanInfo.getName());
      SystemUserRoleRef systemUserRoleRef = new SystemUserRoleRef();
      // Orgs whose appCode equals the http.bank.appid setting get the BRANCH_BANK role and all
      // others get the CHAN role. The user row and its role link use the same role id.
      if (ConfigManager.getStr("http.bank.appid").equals(entityInfo.getAppCode())) {
        user.setRoleType(Enums.RoleType.BRANCH_BANK.val());
        systemUserRoleRef.setRoleId(Enums.RoleType.BRANCH_BANK.val());
      } else {
        user.setRoleType(Enums.RoleType.CHAN.val());
        systemUserRoleRef.setRoleId(Enums.RoleType.CHAN.val());
      }
      user.setCreatedTime(new Date());
      user.save();
      // The role link needs the generated user id, so it is saved after the user.
      if (user.getId() != null) {
        systemUserRoleRef.setAppId(entityInfo.getAppCode());
        systemUserRoleRef.setSubUserId(user.getId());
        systemUserRoleRef.save();
      }
      trans.commit();
    } catch (Exception e) {
      trans.rollback();
      logger.error("AgentInfoService创建登录账户:", e);
      return F.Either.Right(FailCoding.AGENT_CREATE_USER_INFO_ERROR);
    } finally {
      trans.end();
    }
    return F.Either.Left(user);
  }

  /**
   * Builds a six-character string of digits from SecureRandom. nextInt(9) returns 0 through 8, so
   * each character is one of those nine digits.
   */
  private String getRandom() {
    Random rand = new SecureRandom();
    String code = "";
    for (int i = 0; i < 6; i++) {
      int randNum = rand.nextInt(9);
      code += randNum;
    }
    return code;
  }


  /**
   * 代理商修改修改更新修改人
   */
  private void updateModifyByAccount(Integer organId, String modifyBy) {
    // Errors are logged and swallowed, so a failed stamp never fails the caller's operation. An
    // org with no agent is skipped.
    try {
      ChanInfo chanInfo = Ebean.find(ChanInfo.class).where().eq("orgId", organId).findUnique();
      if (null != chanInfo) {
        chanInfo.setModifyTime(new Date());
        chanInfo.setModifyBy(modifyBy);
        chanInfo.update();
      }
    } catch (Exception e) {
      logger.error("AgentManagerService修改代理商结算账户时，更新修改人修改时间失败:", e);
    }
  }

  /**
   * 获取代理商父级费率信息
   */
  public F.Either<List<Map<String, Object>>, Error> getParentRate(ProductOpenSearhForm form) {
    // Collects the parent's rates for every trade type in one product combo.
    CustomCombindTemp combindTemp = Ebean.find(CustomCombindTemp.class, form.getId());
    if (null == combindTemp) {
      return F.Either.Right(FailCoding.PRODUCT_INFO_NOT_FOUND);
    }
    ChanInfo chanInfo = Ebean.find(ChanInfo.class).where().eq("chanCode", form.getUserNo()).findUnique();
    if (null == chanInfo) {
      return F.Either.Right(FailCoding.AGENT_NOT_EXIST);
    }
    // Top-level agents have parentChanCode "0" and take rates from their bankCode instead. For
    // example, parent "0" with bankCode B reads rates whose chanNo is B.
    String parentCode = "0".equals(chanInfo.getParentChanCode()) ? chanInfo.getBankCode() : chanInfo.getParentChanCode();
    List<CustomTradetypeTemp> list = Ebean.find(CustomTradetypeTemp.class).where().eq("combId", combindTemp.getId()).findList();
    if (null == list || list.size() == 0) {
      return F.Either.Right(FailCoding.PRODUCT_OPEN_PAYTYPE_IS_NOTEXIST);
    }

    List<Map<String, Object>> maps = new ArrayList<>();
    // Every trade type of the combo needs a rate on the parent, and the first missing one aborts
    // the whole list. Each rate found adds a map with its transId and chanRate.
    for (CustomTradetypeTemp temp : list) {
      ChanRateInfo chanRateInfo = Ebean.find(ChanRateInfo.class).where().eq("transId", temp.getTransId()).eq("chanNo", parentCode).setMaxRows(1).findUnique();
      if (null == chanRateInfo) {
        return F.Either.Right(FailCoding.PRODUCT_OPEN_PASSAGEWAY_NOT_EXIST);
      }
      Map<String, Object> map = new HashMap<>();
      map.put("transId", chanRateInfo.getTransId());
      map.put("chanRate", chanRateInfo.getChanRate());
      maps.add(map);
    }

    return F.Either.Left(maps);
  }


  /**
   * Deletes one rate row without a transaction. The log entry uses the orgId and transType still
   * held by the deleted object, and any exception returns AGENT_DELETE_ERROR.
   */
  public F.Either<Boolean, Error> deleteAgentRate(AgentRateForm form, String operationEmp) {
    try {
      ChanRateInfo chanRateInfo = Ebean.find(ChanRateInfo.class, form.getId());
      if (null == chanRateInfo) {
        return F.Either.Right(FailCoding.AGENT_RATE_NOT_EXIST);
      }
      chanRateInfo.delete();
      BaseOperation.addExamineLog(chanRateInfo.getOrgId(), operationEmp, chanRateInfo.getTransType(), "删除代理商的渠道信息");
    } catch (Exception e) {
      logger.error("AgentManagerService删除代理商异常:", e);
      return F.Either.Right(FailCoding.AGENT_DELETE_ERROR);
    }
    return F.Either.Left(true);
  }
}
