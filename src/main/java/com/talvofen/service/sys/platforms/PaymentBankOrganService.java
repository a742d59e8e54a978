/*
 * Manages acquiring-bank organisations, each stored as a BankOrg row linked by orgId to an
 * EntityInfo row holding its name, contacts and documents. The service covers paging, creation,
 * editing, activation, soft deletion, review and password resets. Incoming form maps are checked
 * first: validateOrg handles new records and validate or validateById handle existing ones. Each
 * public operation returns an F.Either, with the result on the left and an Error code on the
 * right. Review assigns an organisation number, creates a login user through createSubjectUser and
 * mails the generated password. createDefaultChan then builds a default channel partner and a
 * service provider beneath it through createBasis and addDetails.
 */
package com.talvofen.service.sys.platforms;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.SqlQuery;
import com.avaje.ebean.SqlRow;
import com.avaje.ebean.Transaction;
import com.talvofen.commons.ChineseCharToEn;
import com.talvofen.commons.Enums;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.GeneralAgentNoUtils;
import com.talvofen.commons.Libs;
import com.talvofen.commons.MD5;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.commons.conters.CounterTool;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.core.data.Form;
import com.talvofen.db.Pager;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.chan.ChanRateInfo;
import com.talvofen.domain.org.BankAct;
import com.talvofen.domain.org.BankActTemp;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.payment.CustomCombindTemp;
import com.talvofen.domain.payment.CustomTradetypeTemp;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.payment.TransType;
import com.talvofen.domain.systems.SystemGlobalConfig;
import com.talvofen.domain.systems.SystemRsakeyConfig;
import com.talvofen.domain.systems.SystemUserInfo;
import com.talvofen.domain.systems.SystemUserRoleRef;
import com.talvofen.form.sys.platforms.BankOrgForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PaymentBankOrganService {

    /**
     * Read once when the class loads, and stamped as the app code on every EntityInfo that save
     * creates.
     */
    private static String bankAppId = ConfigManager.getStr("http.bank.appid");
    Logger log = LoggerFactory.getLogger(PaymentBankOrganService.class);

    /**
     * Used by examineOrg, resetPwd and sendExamineMsg to deliver a freshly generated plaintext
     * password to the organisation.
     */
    @Autowired
    OrgSendMsgAndEmailService sendEmailService;

    /**
     * Queries non-removed BankOrg rows, adding each filter only when its form value is present,
     * and pages the result. Each row becomes a map of the bean's properties, overlaid with its
     * EntityInfo fields and an rsaBtn flag. The result always comes back on the left.
     */
    public F.Either<Map<String, Object>, Error> findPage(BankOrgForm form) {
        List<Map<String, Object>> res = new ArrayList<>();
        ExpressionList<BankOrg> exp = Ebean.find(BankOrg.class).where().eq("isRemove", 0);
        if (StringUtils.isNotBlank(form.getOrgNo())) {
            exp.eq("orgNo", form.getOrgNo());
        }
        if (StringUtils.isNotBlank(form.getName())) {
            // The name is wrapped in % wildcards, so it matches anywhere in the value.
            exp.like("name", "%" + form.getName() + "%");
        }
        if (StringUtils.isNotBlank(form.getPreEnName())) {
            // Unlike the name filter, preEnName is passed to like unchanged, so it matches only
            // exactly or through wildcards the caller supplies.
            exp.like("preEnName", form.getPreEnName());
        }
        // Status is filtered only when the requested value is exactly 1; 0 or any other value
        // leaves status unfiltered.
        if (null != form.getStatus() && 1 == form.getStatus()) {
            exp.eq("status", form.getStatus());
        }
        if (StringUtils.isNotBlank(form.getNotOrgNo())) {
            exp.ne("orgNo", form.getNotOrgNo());
        }
        Pager<BankOrg> page = Pager.genePager(exp.query(), form);
        for (BankOrg bank : page.innerData) {
            Map<String, Object> map = new HashMap<>();
            // Every BankOrg must have an EntityInfo row with the id equal to its orgId, because
            // toMap and the RSA count below dereference it. A page of N rows costs N entity
            // lookups plus N counts.
            EntityInfo org = Ebean.find(EntityInfo.class).where().eq("id", bank.getOrgId()).findUnique();
            // The JSON round trip turns the bean's properties into a generic map, which toMap then
            // extends.
            map = (Map<String, Object>) Json.fromJson(Json.toJson(bank), Map.class);
            map = toMap(map, org);
            //添加rsa秘钥配置按钮跳转参数
            Integer count = Ebean.find(SystemRsakeyConfig.class).where().eq("orgNo", org.getOrgNo()).findCount();
            // rsaBtn is "1" when no SystemRsakeyConfig exists for the organisation number and "0"
            // otherwise. For example, a count of 0 yields "1".
            if (count == 0) {
                map.put("rsaBtn", "1");
            } else {
                map.put("rsaBtn", "0");
            }
            res.add(map);
        }
        // The envelope echoes the requested page and size alongside the totals the pager computed.
        Map<String, Object> map = new HashedMap();
        map.put("innerData", res);
        map.put("curPage", form.getPage());
        map.put("pageSize", form.getSize());
        map.put("totalRows", page.totalRows);
        map.put("pageCount", page.pageCount);

        return F.Either.Left(map);
    }


    /**
     * Validates the form into an unsaved EntityInfo, then inserts that entity and a new BankOrg in
     * one transaction. Any exception rolls both back and returns INTERNAL_SERVER_ERROR. The entity
     * must be saved first, because its generated id becomes the BankOrg's orgId.
     */
    public F.Either<BankOrg, Error> save(HashMap<String, String> mapForm) {
        //机构信息
        F.Either<EntityInfo, Error> f = validateOrg(mapForm);
        if (f.right.isDefined()) {
            return F.Either.Right(f.right.get());
        }
        EntityInfo entity = f.left.get();
        BankOrg organ = new BankOrg();
        Transaction tran = Ebean.beginTransaction();
        try {
            entity.setCategoryType("010");
            entity.setOrgType("1");
            entity.setAppCode(bankAppId);
            entity.save();
            //按已有机构数量生成agentno号
            SqlQuery query = Ebean.createSqlQuery("select count(1) orgId from bank_org");
            SqlRow row = query.findUnique();
            String agentNo = getChannalAgentNo("", row.getInteger("orgId") + 1);
            organ.setOrgId(entity.getId());
            organ.setName(entity.getOrgName());
            organ.setPreEnName(mapForm.get("preEnName"));
            organ.setIsRemove(0);
            organ.setSettleCycle(Libs.toInt(mapForm.get("settleCycle"), 0));

            // techRate is required: a missing or non-numeric value makes Double.valueOf throw,
            // which the catch turns into a rollback and INTERNAL_SERVER_ERROR.
            organ.setTechRate(Double.valueOf(mapForm.get("techRate")));
            organ.setExpCls(mapForm.get("expCls"));
            organ.setExpOutCls(mapForm.get("expOutCls"));
            organ.setBankShortName(mapForm.get("bankShortName"));
            organ.setCashSyncSrv(mapForm.get("cashSyncSrv"));
            organ.setRuleType(Libs.toInt(mapForm.get("ruleType"), 0));//分账策略

            // A new organisation starts at status 0 (not submitted), with technical account 0,
            // account id 0 and no orgNo; examineOrg assigns the orgNo later.
            organ.setAgentNo(agentNo);
            organ.setTechAccount(0);
            organ.setAccountId(0);
            organ.setStatus(0);
            organ.setCreatedTime(new Date());

            organ.setExpPubCls(mapForm.get("expPubCls"));
            organ.setExpPriCls(mapForm.get("expPriCls"));
            organ.setCreator(mapForm.get("username"));
            organ.save();
            tran.commit();
        } catch (Exception e) {
            tran.rollback();
            log.error("PaymentBankOrganService受理机构新增失败", e);
            return F.Either.Right(Error.INTERNAL_SERVER_ERROR);
        } finally {
            tran.end();
        }
        return F.Either.Left(organ);
    }

    /**
     * Resolves the existing EntityInfo through validate and finds its BankOrg. It then copies the
     * form fields onto both objects and updates them together in one transaction.
     */
    public F.Either<BankOrg, Error> update(HashMap<String, String> mapForm) {
        F.Either<EntityInfo, Error> f = validate(mapForm);
        if (f.right.isDefined()) {
            return F.Either.Right(f.right.get());
        }
        EntityInfo entity = f.left.get();
        BankOrg organ = null;
        // Once examineOrg has run, the entity carries an orgNo and the BankOrg is found by it;
        // otherwise the lookup falls back to orgId, which equals the entity id.
        if (StringUtils.isNotBlank(entity.getOrgNo())) {
            organ = getOrganNO(entity.getOrgNo());
        } else {
            organ = getOrganById(entity.getId());
        }
        if (organ == null) {
            return F.Either.Right(FailCoding.BANK_ORGAN_NOTFIND);
        }

        //只有机构状态为未提交，可修改机构全部资料
        //已提交不能修改机构名称
        if (organ.getStatus() > 0) {
            // For an organisation past status 0, this removes the organNo and updateBy keys from
            // the caller's own map whenever organName is given or updateBy is blank.
            if (StringUtils.isNotBlank(mapForm.get("organName")) || StringUtils.isBlank(mapForm.get("updateBy"))) {
                mapForm.remove("organNo");
                mapForm.remove("updateBy");
            }
        }
        // A rename takes effect only at status 0. At any later status a submitted organName is
        // ignored, and the stored name is copied back onto the BankOrg below.
        if (organ.getStatus() == 0 && StringUtils.isNotBlank(mapForm.get("organName"))) {
            entity.setOrgName(mapForm.get("organName"));
        }
        organ.setPreEnName(mapForm.get("preEnName"));
        organ.setSettleCycle(Libs.toInt(mapForm.get("settleCycle"), 0));
        // Parsed before the transaction opens, so a missing or non-numeric techRate throws
        // straight to the caller instead of becoming an Error.
        organ.setTechRate(Double.valueOf(mapForm.get("techRate")));
        organ.setExpCls(mapForm.get("expCls"));
        organ.setExpOutCls(mapForm.get("expOutCls"));
        organ.setBankShortName(mapForm.get("bankShortName"));
        organ.setCashSyncSrv(mapForm.get("cashSyncSrv"));
        organ.setRuleType(Libs.toInt(mapForm.get("ruleType"), 0));
        organ.setName(entity.getOrgName());
        organ.setModifyTime(new Date());
        entity.setLinkman(mapForm.get("contName"));
        entity.setEmail(mapForm.get("email"));
        entity.setAddress(mapForm.get("address"));
        entity.setRemark(mapForm.get("remark"));
        entity.setPhone(mapForm.get("phone"));

        organ.setExpPubCls(mapForm.get("expPubCls"));
        organ.setExpPriCls(mapForm.get("expPriCls"));
        organ.setModifyBy(mapForm.get("username"));

        // These hold DefrCenter ids; findById resolves them back to centre names.
        organ.setAlipayMchSync(Libs.toInt(mapForm.get("alipayMchSync"), 0));
        organ.setQqMchSync(Libs.toInt(mapForm.get("qqMchSync"), 0));
        organ.setWechatMchSync(Libs.toInt(mapForm.get("wechatMchSync"), 0));

        // On failure the error is logged and INTERNAL_SERVER_ERROR returned; the finally block
        // ends the transaction either way.
        Transaction transaction = Ebean.beginTransaction();
        try {
            entity.update();
            organ.update();
            transaction.commit();
        } catch (Exception e) {
            log.error("PaymentBankOrganService受理机构编辑失败", e);
            return F.Either.Right(Error.INTERNAL_SERVER_ERROR);
        } finally {
            transaction.end();
        }
        return F.Either.Left(organ);

    }

    /**
     * 激活或冻结
     *
     * @param mapForm
     * @return
     */
    public F.Either<Boolean, Error> activateOrg(HashMap<String, String> mapForm) {
        F.Either<EntityInfo, Error> e = validateById(mapForm);
        if (e.right.isDefined()) {
            return F.Either.Right(e.right.get());
        }
        EntityInfo ent = e.left.get();
        BankOrg organ = Ebean.find(BankOrg.class).where().eq("orgId", ent.getId()).findUnique();

        Integer status = Libs.toInt(mapForm.get("status"), 0);
        if (status.intValue() < 1) {
            return F.Either.Right(FailCoding.BANK_ORGAN_STATUSERR);
        }
        organ.setStatus(status);
        Ebean.update(organ);
        return F.Either.Left(true);
    }

    /**
     * 删除
     *
     * @param organId
     * @return
     */
    public F.Either<Boolean, Error> delete(Integer organId) {
        EntityInfo ent = Ebean.find(EntityInfo.class).where().eq("id", organId).findUnique();
        BankOrg organ = getOrganById(organId);
        if (organ.getStatus() != 0) {
            return F.Either.Right(FailCoding.BANK_ORGAN_DELPREVENT);
        }
        Transaction tran = Ebean.beginTransaction();
        try {
            organ.setIsRemove(1);
            ent.setIsRemove(1);
            organ.update();
            ent.update();
            tran.commit();
        } catch (Exception e) {
            tran.rollback();
            log.error("PaymentBankOrganService受理机构删除失败", e);
            return F.Either.Right(Error.INTERNAL_SERVER_ERROR);
        } finally {
            tran.end();
        }
        return F.Either.Left(true);
    }

    ///验证所有表单
    public F.Either<EntityInfo, Error> validate(HashMap<String, String> map) {
        //验证机构id
        F.Either<EntityInfo, Error> f = validateById(map);
        if (f.right.isDefined()) {
            return F.Either.Right(f.right.get());
        }
        EntityInfo entity = f.left.get();

        //判断机构名称是否存在
        String orgName = map.get("organName");
        if (StringUtils.isNotBlank(orgName)) {
            EntityInfo ent = Ebean.find(EntityInfo.class).where()
                    .eq("orgName", orgName)
                    .eq("orgType", 1)
                    .findUnique();

            if (null != ent && !entity.getOrgName().equals(ent.getOrgName())) {
                return F.Either.Right(FailCoding.BANK_ORGAN_NAMEISNOT);
            }
        }
        return F.Either.Left(entity);
    }

    //1.验证orgId是否存在
    public F.Either<EntityInfo, Error> validateById(HashMap<String, String> map) {
        Integer orgId = Integer.valueOf(map.get("orgId"));
        EntityInfo ent = Ebean.find(EntityInfo.class).where()
                .eq("id", orgId)
                .findUnique();

        if (ent == null) {
            String orgNo = map.get("orgNo");
            if (StringUtils.isNotBlank(orgNo)) {
                ent = Ebean.find(EntityInfo.class).where()
                        .eq("orgNo", orgNo)
                        .findUnique();
            }
            if (ent == null) {
                return F.Either.Right(FailCoding.BANK_ORGAN_NOTFIND);
            }
        }

        return F.Either.Left(ent);
    }

    //2.获取机构信息
    private BankOrg getOrganById(Integer orgId) {
        return Ebean.find(BankOrg.class).where().eq("orgId", orgId).findUnique();
    }

    private BankOrg getOrganNO(String orgNo) {
        return Ebean.find(BankOrg.class).where().eq("orgNo", orgNo).findUnique();
    }

    //根据机构名称查询机构
    private List<BankOrg> getByOrganName(String orgName) {
        return Ebean.find(BankOrg.class).where().eq("organName", orgName).findList();
    }

    //3.验证表单
    private F.Either<EntityInfo, Error> validateOrg(HashMap<String, String> mapForm) {
        if (StringUtils.isBlank(mapForm.get("organName")) || StringUtils.isBlank(mapForm.get("address"))) {
            return F.Either.Right(Error.BAD_REQUEST);
        }
        EntityInfo entity = new EntityInfo();
        entity.setAddrCode("755");
        entity.setOrgName(mapForm.get("organName"));
        entity.setLinkman(mapForm.get("contName"));
        entity.setEmail(mapForm.get("email"));
        entity.setAddress(mapForm.get("address"));
        entity.setRemark(mapForm.get("remark"));
        entity.setPhone(mapForm.get("phone"));
        entity.setIsRemove(0);

        //验证名称相同机构
        Integer count = Ebean.find(EntityInfo.class).where()
                .eq("orgName", entity.getOrgName())
                .eq("orgType", 1)
                .findCount();
        if (count > 0) {
            return F.Either.Right(FailCoding.BANK_ORGAN_NAMEISNOT);
        }
        return F.Either.Left(entity);
    }


    //生成渠道商代理编号
    private String getChannalAgentNo(String pagentNo, int treeLeve) {
        String numCode = GeneralAgentNoUtils.generaAgentNoForStr(treeLeve, 3);

        return pagentNo + numCode;

    }


    /**
     * 审核机构
     *
     * @param mapForm
     * @return
     */
    public F.Either<Boolean, Error> examineOrg(HashMap<String, String> mapForm) {
        F.Either<EntityInfo, Error> res = validateById(mapForm);
        if (res.right.isDefined()) {
            return F.Either.Right(res.right.get());
        }
        EntityInfo org = res.left.get();
        Integer status = Libs.toInt(mapForm.get("status"), 0);
        BankOrg bank = getOrganById(org.getId());
        // A submitted organisation cannot be sent back below 1; it gets its own error code before
        // the general status check.
        if (bank.getStatus() > 0 && status < 1) {
            return F.Either.Right(FailCoding.PAYMENTORGAN_ISEXAM);
        }
        if (status < 1) {
            return F.Either.Right(FailCoding.PAYMENTORGAN_STATUSERR);
        }
        // For example, status 0 with a requested status of 2 fails here: the organisation has to
        // be submitted as 1 first.
        if (bank.getStatus() == 0 && status != 1) {
            //没有提交资料，然后在审核
            return F.Either.Right(FailCoding.PAYMENTORGAN_EXAMERR);
        }
        // The whole form map is bound against the BankOrg, and any binding error rejects the
        // request.
        Form<BankOrg> form = Form.form(bank).bind(mapForm, new String[0]);

        if (form.hasErrors()) {
            return F.Either.Right(FailCoding.PAYMENTORGAN_SEARCH_ERROR);
        }
        // An organisation that already has a number just takes the new status, with no new user
        // and no email.
        if (StringUtils.isNotBlank(org.getOrgNo())) {
            bank.setStatus(status);
            bank.update();
            return F.Either.Left(true);
        }

        // The number is drawn before the transaction opens and is set on both the entity and the
        // BankOrg.
        String organNo = BaseOperation.incrMerchantNo();
        Transaction trans = Ebean.beginTransaction();
        try {

            org.setOrgNo(organNo);
            bank.setOrgNo(organNo);

            // The plaintext password lives only long enough to be hashed into the new user and
            // mailed out.
            String password = getPassword();
            F.Either<SystemUserInfo, Error> userE = createSubjectUser(bank, org, password);

            // When user creation returns an error, this returns before commit; the finally block
            // ends the transaction without saving the number.
            if (userE.right.isDefined()) {
                return F.Either.Right(userE.right.get());
            }
            org.update();
            bank.update();
            trans.commit();
            //发送审核通过邮件
            sendEmailService.sendExamineMsg(org, userE.left.get(), password, Integer.parseInt(mapForm.get("domainId")));
        } finally {
            trans.end();
        }

        return F.Either.Left(true);
    }

    /**
     * 审核通过，生成默认渠道商、创建默认服务商和产品。
     */
    public F.Either<Boolean, Error> createDefaultChan(BankOrgForm form) {

        Transaction trans = Ebean.beginTransaction();
        try {
            BankOrg bank = getOrganById(form.getOrgId());
            if (bank.getStatus() == null || bank.getStatus() != 1) {
                return F.Either.Right(FailCoding.PAYMENTORGAN_EXAMERR);
            }
            // Falls back to the literal "20000" when the global config entry is absent.
            String cloudNo = Optional.ofNullable(BaseOperation.findSysGlobalcfg("CLOUD_ULO_BANK_NO", 0))
                    .map(SystemGlobalConfig::getValue)
                    .orElse("20000");
            // The organisation must already have an orgNo from examineOrg; a null one throws here
            // and ends in the generic failure.
            if (bank.getOrgNo().equals(cloudNo)) {
                return F.Either.Right(FailCoding.CLOUD_NOT_CREATE_CHAN);
            }

            BankAct bankAct = Ebean.find(BankAct.class).where().eq("acntId", bank.getTechAccount())
                    .setMaxRows(1).findUnique();
            if (bankAct == null) {
                return F.Either.Right(FailCoding.BANK_ACT_NOT_DEPLOY);
            }
            List<DefrCenter> centers = Ebean.find(DefrCenter.class).where().eq("bankNo", bank.getOrgNo()).findList();
            if (centers.size() == 0) {
                return F.Either.Right(FailCoding.PAY_CENTER_NOT_DEPLOY);
            }
            Set<Integer> centerIds = centers.stream().map(DefrCenter::getId).collect(Collectors.toSet());
            List<TransType> types = Ebean.find(TransType.class).where().eq("bankNo", bank.getOrgNo()).findList();
            // Filtered in memory, so only transaction types whose centerId belongs to one of this
            // bank's centres remain.
            types = Ebean.filter(TransType.class).in("centerId", centerIds).filter(types);
            if (types.size() == 0) {
                return F.Either.Right(FailCoding.PAY_CENTER_NOT_TRANS_TYPE);
            }
            ChanInfo proxyMch = Ebean.find(ChanInfo.class).where()
                    .eq("chanType", 0).eq("isRemove", 0)
                    .eq("bankCode", bank.getOrgNo()).eq("isDefault", 1).setMaxRows(1).findUnique();

            // The default partner is created, with its accounts and products, only when none
            // exists; repeat calls reuse it.
            if (proxyMch == null) {
                F.Either<ChanInfo, Error> basis = createBasis(bank, form.getCreator(), null);
                if (basis.right.isDefined()) {
                    return F.Either.Right(basis.right.get());
                }

                proxyMch = basis.left.get();
                F.Either<Boolean, Error> details = addDetails(proxyMch, bankAct, centers);
                if (details.right.isDefined()) {
                    return F.Either.Right(details.right.get());
                }
            }

            // The service provider is looked up under this partner's chanCode, so a second one for
            // the same partner is refused.
            ChanInfo serviceMch = Ebean.find(ChanInfo.class).where()
                    .eq("chanType", 1).eq("isRemove", 0)
                    .eq("bankCode", bank.getOrgNo())
                    .eq("parentChanCode", proxyMch.getChanCode())
                    .eq("isDefault", 1).setMaxRows(1).findUnique();

            if (serviceMch != null) {
                return F.Either.Right(FailCoding.DEFAULT_CHAN_IS_EXIST);
            }

            F.Either<ChanInfo, Error> basis = createBasis(bank, form.getCreator(), proxyMch);
            if (basis.right.isDefined()) {
                return F.Either.Right(basis.right.get());
            }
            serviceMch = basis.left.get();
            F.Either<Boolean, Error> details = addDetails(serviceMch, bankAct, centers);
            if (details.right.isDefined()) {
                return F.Either.Right(details.right.get());
            }
            trans.commit();
            return F.Either.Left(true);
        } catch (Exception e) {
            trans.rollback();
            log.error("PaymentBankOrganService创建默认代理商和服务商失败", e);
        } finally {
            trans.end();
        }
        return F.Either.Right(FailCoding.CREATE_DEFAULT_CHAN_FAIL);
    }

    /**
     * 创建默认渠道商/服务商的基础信息
     */
    private F.Either<ChanInfo, Error> createBasis(BankOrg bank, String creator, ChanInfo parent) {
        try {

            CounterTool counter = CounterTool.create("mchseq.no", 0);
            int num = ConfigManager.getInt("mchseq.no") == 0 ? 26101000 : ConfigManager.getInt("mchseq.no");
            int incNo = num + counter.incr(1);
            // leftPad only pads strings shorter than 6 characters, so with the 26101000 base and a
            // counter value of 5 the code is simply "26101005".
            String organNo = StringUtils.leftPad(incNo + "", 6, '0');

            EntityInfo entityInfo = new EntityInfo();
            entityInfo.setAppCode("pay_chan");
            entityInfo.setOrgName("示范集团");
            entityInfo.setComAddress("深圳");
            entityInfo.setAddress("深圳");
            entityInfo.setProvince("190000");
            entityInfo.setProvinceName("广东");
            entityInfo.setCity("190300");
            entityInfo.setCityName("深圳");
            entityInfo.setCounty("190302");
            entityInfo.setCountyName("福田区");
            entityInfo.setAddrCode("755");
            entityInfo.setIsRemove(0);
            entityInfo.setOrgType("3");
            entityInfo.setOrgNo(organNo);
            entityInfo.save();


            ChanInfo chanInfo = new ChanInfo();
            chanInfo.setBankCode(bank.getOrgNo());
            chanInfo.setName("示范集团");
            chanInfo.setShortName("示范集团");
            chanInfo.setShareRule(1);//默认分账策略
            chanInfo.setChanCode(organNo);
            chanInfo.setOrgId(entityInfo.getId());
            chanInfo.setName(entityInfo.getOrgName());
            // Without a parent, the channel is a level 1 partner whose agent number extends the
            // bank's. With a parent, it is a level 2 service provider under the parent, with a
            // signing key taken from the MD5 of a random UUID.
            if (parent == null) {
                chanInfo.setAgentno(createAgentno(bank.getAgentNo()));
                chanInfo.setParentChanCode("0");
                chanInfo.setChanType("0");
                chanInfo.setTreelevel(1);
            } else {
                chanInfo.setSettleStyle(0);
                chanInfo.setAgentno(createAgentno(parent.getAgentno()));
                chanInfo.setParentChanCode(parent.getChanCode());
                chanInfo.setChanType("1");
                chanInfo.setTreelevel(2);
                chanInfo.setSignkey(MD5.sign(UUID.randomUUID().toString()));
            }

            chanInfo.setCreator(creator);
            chanInfo.setOperationEmp(creator);
            chanInfo.setRegisterTime(new Date());
            chanInfo.setIsRemove(0);
            chanInfo.setIsDefault(1);
            //已受理机构分给默认审核状态
            chanInfo.setExamState(1);
            chanInfo.setActiveState(1);
            chanInfo.setExamTime(new Date());
            chanInfo.setExamIllu("默认审核");
            chanInfo.setStateIllu("默认激活");
            chanInfo.setSendEmail(0);
            chanInfo.save();

            return F.Either.Left(chanInfo);
        } catch (Exception e) {
            log.error("创建默认代理商失败PaymentBankOrganService:", e);
            return F.Either.Right(FailCoding.CREATE_DEFAULT_CHAN_FAIL);
        }
    }

    /**
     * 获取渠道商/服务商的代理号
     */
    private String createAgentno(String agentno) {
        Integer count = Ebean.find(ChanInfo.class).where()
                .startsWith("agentno", agentno)
                .ne("agentno", agentno).findCount();
        return agentno + GeneralAgentNoUtils.generaAgentNoForStr(++count, 3);
    }

    /**
     * 获取产品编号[机构英文名首字母+补足三位的ID]
     */
    public String creatCombNo(String bankNo, Integer id) {
        BankOrg bank = Ebean.find(BankOrg.class).where()
                .eq("orgNo", bankNo).findUnique();
        if (bank == null || id == null) {
            return null;
        }
        String bno = ChineseCharToEn.getAllFirstLetter(bank.getPreEnName()).toUpperCase();
        String ano = "";
        if (id >= 0 && id < 10) {
            ano = "00";
        } else if (id >= 10 && id < 100) {
            ano = "0";
        } else if (id >= 100) {
            ano = "";
        }
        return bno + ano + id;
    }

    /**
     * 完善渠道商/服务商详细信息
     */
    private F.Either<Boolean, Error> addDetails(ChanInfo chanInfo, BankAct bankAct, List<DefrCenter> centers) {
        try {
            BankAct act = new BankAct();
            // Excluding acntId lets the save generate a fresh key instead of reusing the template
            // account's.
            BeanUtils.copyProperties(bankAct, act, "acntId");
            act.setOrgId(Libs.toInt(chanInfo.getOrgId(), 0));
            act.setSettleType("1");
            act.setTransId("trade.weixin,trade.alipay,trade.qqpay,trade.jdpay,trade.baidu");
            act.save();

            BankActTemp chanAct = new BankActTemp();
            BeanUtils.copyProperties(bankAct, chanAct, "acntId");
            chanAct.setBankActId(act.getAcntId());
            chanAct.setOrgId(Libs.toInt(chanInfo.getOrgId(), 0));
            chanAct.setSettleType("1");
            chanAct.setTransId("trade.weixin,trade.alipay,trade.qqpay,trade.jdpay,trade.baidu");
            chanAct.save();

            //默认产品
            CustomCombindTemp defaultCombind = new CustomCombindTemp();
            defaultCombind.setCombName(chanInfo.getName() + "默认产品");
            defaultCombind.setUserName(chanInfo.getName());
            defaultCombind.setUserNo(chanInfo.getChanCode());
            defaultCombind.setBankNo(chanInfo.getBankCode());
            defaultCombind.setState(1);//可用
            defaultCombind.setUserType(1);//渠道商
            defaultCombind.setProductType(0);//标准产品
            defaultCombind.setCreateTime(new Date());
            // The product is saved before its number is built, because creatCombNo needs the
            // generated id; the number is then written with a second update.
            defaultCombind.save();
            String combNo = creatCombNo(defaultCombind.getBankNo(), defaultCombind.getId());
            // When the bank cannot be found, creatCombNo returns null and the product keeps no
            // combNo.
            if (StringUtils.isNotBlank(combNo)) {
                defaultCombind.setCombNo(combNo + "_DEF");
                defaultCombind.update();
            }

            centers.forEach(center -> {
                // Expects at most one TransType per centre; centres without one are skipped
                // entirely.
                TransType type = Ebean.find(TransType.class).where().eq("centerId", center.getId()).findUnique();
                if (type != null) {
                    CustomTradetypeTemp defaultType = new CustomTradetypeTemp();
                    defaultType.setTransId(type.getTransId());
                    defaultType.setTransType(type.getTransType());
                    defaultType.setUsed(1);//可用
                    defaultType.setAgencyCode(type.getBankNo());
                    defaultType.setSettleCycle(1);//默认值，T1
                    // sellType is 1 for a partner (chanType "0") and 0 for any other channel type.
                    Integer sellType = Libs.toInt(chanInfo.getChanType(), 0) == 0 ? 1 : 0;
                    defaultType.setSellType(sellType);
                    defaultType.setShareRule(1);//默认标准分账策略
                    defaultType.setSettleRate(center.getSettleRate()); //与底层通道接口费率一致
                    defaultType.setCombId(defaultCombind.getId());    //渠道商默认产品ID
                    defaultType.setFeeRuleType(center.getFeeRuleType());
                    defaultType.setMerchantCode(chanInfo.getChanCode());
                    defaultType.setLimitDay(0);
                    defaultType.setLimitSingleMin(0);
                    defaultType.setLimitSingle(0);
                    defaultType.save();
                    if (StringUtils.isNotBlank(chanInfo.getChanType()) && chanInfo.getChanType().equals("1")) { //服务商才启用渠道商费率表
                        ChanRateInfo chanRate = new ChanRateInfo();
                        chanRate.setOrgId(Libs.toInt(chanInfo.getOrgId(), 0));
                        chanRate.setBankNo(chanInfo.getBankCode());
                        chanRate.setTransType(type.getTransType());
                        chanRate.setTransId(type.getTransId());
                        chanRate.setChanRate(center.getSettleRate()); //与底层接口费率一致
                        chanRate.setSettleCycle(1);//默认值T1
                        chanRate.setChanShareRule(1);//默认标准分账策略
                        chanRate.setLimitDay(0);//暂无限制日交易额
                        chanRate.setLimitSingleMin(0);
                        chanRate.setLimitSingleMax(0);
                        chanRate.setCenterId(center.getId());
                        chanRate.setCenterName(center.getName());
                        chanRate.setCombindId(defaultCombind.getId());
                        chanRate.setChanNo(chanInfo.getChanCode());
                        chanRate.setCurrency("CNY");//RMB
                        chanRate.setState(1);//可用
                        chanRate.setPcmAccountId(act.getAcntId());
                        chanRate.save();
                    }

                }

            });
        } catch (Exception e) {
            log.error("完善渠道商/服务商详细信息失败PaymentBankOrganService:", e);
            return F.Either.Right(FailCoding.ADD_DETAILS_FAIL);
        }
        return F.Either.Left(true);
    }

    /**
     * 重置密码
     *
     * @param mapForm
     * @return
     */
    public F.Either<Boolean, Error> resetPwd(HashMap<String, String> mapForm) {
        EntityInfo info = Ebean.find(EntityInfo.class).where().eq("orgNo", mapForm.get("organNo")).findUnique();
        if (info == null) {
            return F.Either.Right(FailCoding.ENTITY_NOT_EXIST);
        }
        SystemUserInfo user = Ebean.find(SystemUserInfo.class).where()
                .eq("orgNo", mapForm.get("organNo"))
                .eq("roleType", 1)
                .findUnique();
        if (user == null) {
            return F.Either.Right(FailCoding.USER_NOT_EXIST);
        }
        String password = getPassword();
        user.setUserPwd(MD5.sign(password));
        user.update();
        //发送审核通过邮件
        sendEmailService.sendExamineMsg(info, user, password, Integer.parseInt(mapForm.get("domainId")));
        return F.Either.Left(true);
    }


    /**
     * 转换返回字段
     *
     * @param map
     * @param org
     * @return
     */
    public Map<String, Object> toMap(Map<String, Object> map, EntityInfo org) {
        map.put("organId", org.getId());
        map.put("appId", org.getAppCode());
        map.put("organNo", org.getOrgNo());
        map.put("organName", org.getOrgName());
        map.put("organType", org.getOrgType());
        map.put("website", org.getOrgWebsite());
        map.put("contName", org.getLinkman());
        map.put("phone", org.getPhone());
        map.put("email", org.getEmail());
        map.put("busName", org.getOperator());
        map.put("busIdno", org.getOperatorIdno());
        map.put("busExpir", org.getBusExpir());
        //营业执照照片
        map.put("linencePhoto", org.getLinenceImg());
        //代表人身份证图片
        map.put("indentityPhoto", org.getIndentityImg());
        map.put("protocolPhoto", org.getProtocolPhoto());
        map.put("otherDoc", org.getOtherDoc());


        map.put("province", org.getProvince());
        map.put("provinceName", org.getProvinceName());
        map.put("city", org.getCity());
        map.put("cityName", org.getCityName());
        map.put("address", org.getAddress());
        map.put("industry", org.getCategoryType());
        map.put("remark", org.getRemark());
        map.put("addrCode", org.getAddrCode());

        //开户银行正面
        map.put("cardPhoto", org.getBankCardImg());
        //代表人身份证图片反面
        map.put("indentityBackPhoto", org.getIndentityBackImg());
        //开户行帐号信息照片
        map.put("bankAccountPhoto", org.getOrgAccountImg());
        //主体人身份证
        map.put("pepoleIndentityPhoto", org.getPepoleIndentityImg());
        //委托书
        map.put("requisition", org.getRequisition());
        //税务登记证
        map.put("taxregCert", org.getTaxregCert());
        //商户承诺书
        map.put("mchPromise", org.getMchPromise());
        //法人手持证件照片
        map.put("doorAccord", org.getDoorAccord());
        //企业授权书
        map.put("authorizeCert", org.getAuthorizeCert());
        //股东商户补充协议
        map.put("stockMerSplemt", org.getStockMerSplemt());

        return map;
    }

    /**
     * 发送审核通过的邮件
     *
     * @param organId
     * @return
     */
    public F.Either<Boolean, Error> sendExamineMsg(Integer organId, Integer entityId, Integer domainId) {
        EntityInfo org = Ebean.find(EntityInfo.class).where().idEq(organId).findUnique();
        if (org == null) {
            return F.Either.Right(FailCoding.BANK_ORGAN_NOTFIND);
        }
        ChanInfo chan = Ebean.find(ChanInfo.class).where().idEq(entityId).findUnique();
        if (chan == null) {
            return F.Either.Right(FailCoding.BANK_ORGAN_NOTFIND);
        }
        if (chan.getExamState() != 1) {
            return F.Either.Right(FailCoding.BANK_ORGAN_NOTFIND);
        }
        String password = getPassword();
        String uname = chan.getChanCode() + '@' + chan.getChanCode();
        // Only users not flagged as removed are considered.
        SystemUserInfo user = Ebean.find(SystemUserInfo.class).where().eq("userName", uname).eq("isRemove", false).findUnique();
        if (user == null) {
            return F.Either.Right(FailCoding.USER_NOT_EXIST);
        }
        user.setUserPwd(MD5.sign(password));
        user.update();
        //发送审核通过邮件
        sendEmailService.sendExamineMsg(org, user, password, domainId);
        return F.Either.Left(true);
    }

    /**
     * Starts from the BankOrg's properties, adds the names of its three sync centres, and overlays
     * contact details from the EntityInfo. That entity is looked up by id equal to orgId and must
     * exist.
     */
    public F.Either<Map<String, String>, Error> findById(BankOrgForm form) {
        BankOrg organ = Ebean.find(BankOrg.class).where().eq("orgId", form.getOrgId()).findUnique();
        if (null == organ) {
            return F.Either.Right(FailCoding.BANK_ORGAN_NOTFIND);
        }
        EntityInfo entityInfo = Ebean.find(EntityInfo.class).where().idEq(form.getOrgId()).findUnique();
        Map<String, String> map = new HashedMap();
        map = (Map<String, String>) Json.fromJson(Json.toJson(organ), Map.class);

        // One query covers all three sync ids; an id with no matching centre yields an empty name
        // instead of being left out.
        List<DefrCenter> defrCenterList = Ebean.find(DefrCenter.class).select("name").where().in("id", organ.getAlipayMchSync(), organ.getQqMchSync(), organ.getWechatMchSync()).findList();
        if (CollectionUtils.isNotEmpty(defrCenterList)) {
            //根据DefrCenter的id获取对应名称
            DefrCenter qqMchSyncDefrCenter = defrCenterList.stream().filter(x -> x.getId().equals(organ.getQqMchSync())).findFirst().orElse(null);
            String qqMchSyncName = null == qqMchSyncDefrCenter ? "" : qqMchSyncDefrCenter.getName();
            map.put("qqMchSyncName", qqMchSyncName);

            DefrCenter alipayMchSyncDefrCenter = defrCenterList.stream().filter(x -> x.getId().equals(organ.getAlipayMchSync())).findFirst().orElse(null);
            String alipayMchSyncName = null == alipayMchSyncDefrCenter ? "" : alipayMchSyncDefrCenter.getName();
            map.put("alipayMchSyncName", alipayMchSyncName);

            DefrCenter wechatMchSyncDefrCenter = defrCenterList.stream().filter(x -> x.getId().equals(organ.getWechatMchSync())).findFirst().orElse(null);
            String wechatMchSyncName = null == wechatMchSyncDefrCenter ? "" : wechatMchSyncDefrCenter.getName();
            map.put("wechatMchSyncName", wechatMchSyncName);
        } else {
            map.put("qqMchSyncName", "");
            map.put("alipayMchSyncName", "");
            map.put("wechatMchSyncName", "");
        }

        map.put("email", entityInfo.getEmail());
        map.put("address", entityInfo.getAddress());
        map.put("contName", entityInfo.getLinkman());
        map.put("phone", entityInfo.getPhone());
        map.put("remark", entityInfo.getRemark());
        map.put("organName", entityInfo.getOrgName());
        return F.Either.Left(map);
    }

    /**
     * @param bank       银行商户信息
     * @param entityInfo 银行信息
     * @return Either
     * @Description : 创建银行后台用户
     */
    public F.Either<SystemUserInfo, Error> createSubjectUser(BankOrg bank, EntityInfo entityInfo, String password) {
        // 检查用户名是否合法
        String organNo = bank.getOrgNo();
        if (organNo.contains("@")) {
            return F.Either.Right(FailCoding.SUBJECT_USER_NAME_INVALID);
        }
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
            // Only the MD5 of the password is stored; the caller keeps the plaintext to mail it.
            user.setUserPwd(MD5.sign(password));
            user.setAppId(entityInfo.getAppCode());
            user.setOrgNo(bank.getOrgNo());
            user.setPhone(entityInfo.getPhone());
            user.setIsEnabled(1);
            user.setIsOrgAdmin(1);
            user.setIsRemove(0);
            user.setRealName(bank.getName());
            user.setRoleType(Enums.RoleType.BANK.val());
            user.setCreatedTime(new Date());
            user.save();

            // 分配角色
            if (user.getId() != null) {
                //分配系统角色
                SystemUserRoleRef systemUserRoleRef = new SystemUserRoleRef();
                //设置该用户绑定保存的角色ID
                systemUserRoleRef.setRoleId(Enums.RoleType.BANK.val());
                //设置该用户绑定保存的APPID
                systemUserRoleRef.setAppId(entityInfo.getAppCode());
                systemUserRoleRef.setSubUserId(user.getId());
                systemUserRoleRef.save();
            }
            trans.commit();

        } catch (Exception e) {
            trans.rollback();
            log.error("PaymentBankOrganService运维平台-受理机构：创建登录用户失败", e);
            throw new RuntimeException(e);
        } finally {
            trans.end();
        }

        return F.Either.Left(user);
    }

    /**
     * Builds a six-character numeric password. Each character comes from SecureRandom.nextInt(9),
     * which gives the digits 0 through 8, so a result looks like "305718".
     */
    public String getPassword() {
        Random rand = new SecureRandom();
        String password = "";
        for (int i = 0; i < 6; i++) {
            int randNum = rand.nextInt(9);
            password += randNum;
        }
        return password;
    }
}
