/*
 * Manages bank accounts (BankAct rows) that belong to an organisation entity, with lookup, paging,
 * create, edit, delete and status changes done through Ebean. Most methods first resolve the
 * owning EntityInfo and return an F.Either whose Right side carries a FailCoding or Error code
 * instead of throwing. add and update run inside an explicit transaction that is committed only at
 * the end, so their side writes to BankOrg, DealerInfo and DefrCenterMch roll back with the
 * account. update also pushes the new bank details out to DefrCenterMch rows and sends an approved
 * dealer back for review when the account changed.
 */
package com.talvofen.service.sys.platforms;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.PagedList;
import com.avaje.ebean.Transaction;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.Libs;
import com.talvofen.commons.ToolUtils;
import com.talvofen.db.Pager;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.org.BankAct;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.payment.BankInfo;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.form.sys.platforms.BankAccountForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class BankAccountService {

    private static Logger logger = LoggerFactory.getLogger(BankAccountService.class);

    /**
     * Pages accounts of one organisation, failing early when form.getOrgId() has no EntityInfo;
     * acntId and an exact name match are optional extra filters, and Pager.genePager applies the
     * paging fields of the form.
     */
    public F.Either<Pager<BankAct>, Error> findPage(BankAccountForm form) {
        EntityInfo ent = Ebean.find(EntityInfo.class).where().eq("id", form.getOrgId()).findUnique();
        if (ent == null) {
            return F.Either.Right(FailCoding.BANK_ORGAN_NOTFIND);
        }

        ExpressionList<BankAct> exp = Ebean.find(BankAct.class).where();
        if (form.getAcntId() != null) {
            exp.eq("acntId", form.getAcntId());
        }
        if (form.getOrgId() != null) {
            exp.eq("orgId", form.getOrgId());
        }
        if (StringUtils.isNotBlank(form.getName())) {
            exp.eq("name", form.getName());
        }
        Pager<BankAct> page = Pager.genePager(exp.query(), form);
        return F.Either.Left(page);
    }

    public List<BankAct> findAll() {
        return Ebean.find(BankAct.class).where().findList();
    }

    /**
     * Creates an account for an existing organisation; a card number already used by that
     * organisation is rejected with BANKACCOUNT_EXSIT.
     */
    public F.Either<BankAct, Error> add(BankAccountForm form) {


        Integer orgId = form.getOrgId();
        EntityInfo entity = Ebean.find(EntityInfo.class).where().eq("id", orgId).findUnique();
        if (entity == null) {
            return F.Either.Right(FailCoding.BANK_ORGAN_NOTFIND);
        }
        BankAct account = new BankAct();
        account.setOrgId(entity.getId());
        // acntId is excluded so a value on the form cannot overwrite the key assigned when the row
        // is saved.
        BeanUtils.copyProperties(form, account, new String[]{"acntId"});
        Transaction tran = Ebean.beginTransaction();
        try {
            //not allow repeat cardno of ths same organ
            Boolean existAccount = isExistAccount(account.getOrgId(), account.getBankCardno(), null);
            // Returning here skips commit, but the finally block still ends the transaction, so
            // nothing is written.
            if (existAccount) {
                return F.Either.Right(FailCoding.BANKACCOUNT_EXSIT);
            }
            account.save();
            // optionType "1" links the new account as the organisation's accountId and "2" as its
            // techAccount; any other value saves the BankOrg unchanged, and no BankOrg means no
            // link.
            if (StringUtils.isNotBlank(form.getOptionType())) {
                BankOrg bankOrgan = Ebean.find(BankOrg.class).where().eq("orgId", account.getOrgId()).findUnique();
                if (null != bankOrgan && form.getOptionType().equals("1")) {
                    bankOrgan.setAccountId(account.getAcntId());
                }
                if(null != bankOrgan && form.getOptionType().equals("2")) {
                    bankOrgan.setTechAccount(account.getAcntId());
                }
                if (null != bankOrgan) Ebean.save(bankOrgan);
            }
            tran.commit();
            return F.Either.Left(account);
        } catch (Exception e) {
            tran.rollback();
            logger.error("BankAccountService添加银行账号失败", e);
            return F.Either.Right(Error.INTERNAL_SERVER_ERROR);
        } finally {
            tran.end();
        }
    }

    /**
     * Edits an account and propagates the change; the result map carries status "0" and the
     * updated account.
     */
    public F.Either<Map<String, Object>, Error> update(BankAccountForm form) {
        BankAct account = Ebean.find(BankAct.class).where().eq("acntId", form.getAcntId()).findUnique();
        Transaction tran = Ebean.beginTransaction();
        try {
            if (account == null) {
                return F.Either.Right(FailCoding.BANKACCOUNT_NOTFIND);
            }
            // The duplicate check excludes the row being edited, so keeping its own card number is
            // allowed.
            List<BankAct> bankActs = Ebean.find(BankAct.class).where()
                    .eq("orgId", form.getOrgId())
                    .eq("bankCardno", form.getBankCardno())
                    .ne("acntId", form.getAcntId()).findList();
            if (bankActs.size() > 0) {
                return F.Either.Right(FailCoding.BANKACCOUNT_EXSIT);
            }

            // Loaded before the form is copied in, this serves as the before-image for the change
            // check below.
            BankAct accountTemp = getBankAccout(account.getAcntId());

            // Unlike add, every property is copied, including acntId and orgId from the form.
            BeanUtils.copyProperties(form, account);

            account.update();
            // 比较修改前后的账户信息是否有变化
            Boolean ischange = !ToolUtils.classOfSrc(account, accountTemp, new HashSet<>(Arrays.asList("updateVersion")));
            if (ischange) {
                DealerInfo mch = Ebean.find(DealerInfo.class).where().eq("orgId", account.getOrgId())
                        .in("mchRole", new String[]{"0", "1"})
                        .findUnique();

                if (null != mch) {
                    // Only a dealer with examState 1 is reset: exam and active states go to 0 with
                    // fresh timestamps and notes asking for re-review and re-activation; other
                    // exam states are left alone.
                    if (Integer.valueOf(mch.getExamState()).intValue() == 1){
                        mch.setActiveTime(new Date());
                        mch.setExamTime(new Date());
                        mch.setActiveState(0);
                        mch.setExamState(0);
                        mch.setActiveIllu("结算账户信息被修改，请重新审核！");
                        mch.setExamIllu("结算账户信息被修改，请重新激活！");
                        mch.update();
                    }
                }
            }

            // Every DefrCenterMch that points at this account gets the new branch name, bank name
            // and card number, whether or not ischange was true.
            List<DefrCenterMch> centerMch = Ebean.find(DefrCenterMch.class).where().eq("pcmAccountId", account.getAcntId()).findList();
            if (centerMch.size() > 0 && null != centerMch) {
                for (DefrCenterMch mch : centerMch) {
                    mch.setBankBranchName(account.getSubbranchName());
                    mch.setBankName(account.getBankName());
                    mch.setBankCardNo(account.getBankCardno());
                    mch.update();
                }
            }
            tran.commit();

            Map<String, Object> map = new HashedMap();
            map.put("status", "0");
            map.put("data", account);

            return F.Either.Left(map);

        } catch (Exception e) {
            tran.rollback();
            logger.error("BankAccountService编辑结算账户异常", e);
            return F.Either.Right(Error.INTERNAL_SERVER_ERROR);
        } finally {
            tran.end();
        }
    }

    /**
     * Deletes one account; any exception during the delete is reported as
     * FailCoding.BANKACCOUNT_BIND rather than a generic error.
     */
    public F.Either<Boolean, Error> delete(Integer acntId) {
        BankAct account = Ebean.find(BankAct.class).where().eq("acntId", acntId).findUnique();
        try {
            if (account == null) {
                return F.Either.Right(Error.NOT_FOUND);
            }
            account.delete();
        } catch (Exception e) {
            logger.error("BankAccountService删除银行账号失败", e);
            return F.Either.Right(FailCoding.BANKACCOUNT_BIND);
        }
        return F.Either.Left(true);
    }

    public BankAct getBankAccout(Integer acntId) {
        return Ebean.find(BankAct.class).where().eq("acntId", acntId).findUnique();
    }

    /**
     * Counts accounts with this orgId and card number; a count above zero means the number is
     * taken.
     */
    private Boolean isExistAccount(Integer orgId, String bankNumber, Integer acntId) {
        if (Ebean.find(BankAct.class)
                .where().eq("orgId", orgId)
                .eq("bankCardno", bankNumber).findCount() > 0) {
            return true;
        }
        return false;
    }


    /**
     * Pages one organisation's accounts by page number; for currentPage 3 and pageSize 20 the
     * first row is 40, so rows 41 to 60 are returned.
     */
    public F.Either<Map<String, Object>, Error> get(Integer orgId, Integer currentPage, Integer pageSize) {
        EntityInfo entity = Ebean.find(EntityInfo.class).where().eq("id", orgId).findUnique();
        if (entity == null) {
            return F.Either.Right(FailCoding.ENTITY_NOT_EXIST);
        }
        PagedList<BankAct> page = Ebean.find(BankAct.class).where().eq("orgId", entity.getId())
                .setFirstRow((currentPage - 1) * pageSize).setMaxRows(pageSize).findPagedList();

        Map<String, Object> map = new HashedMap();

        map.put("currentPage", currentPage);
        map.put("perPage", pageSize);
        // totalRows and pageCount are put in as strings, while currentPage and perPage stay
        // numbers.
        map.put("totalRows", page.getTotalCount() + "");
        map.put("pageCount", page.getTotalPageCount() + "");
        map.put("data", page.getList());

        return F.Either.Left(map);
    }

    public List<BankAct> getAccountByOrgan(Integer orgId) {
        return Ebean.find(BankAct.class).where().eq("orgId", orgId).findList();
    }

    /***
     * 按机构号获取银行账户信息，并附带银行名称
     * @param organNo
     * @return
     */
    public Map<String, String> getChanBankAccount(Integer organNo) {
        // Resolves the entity by orgNo rather than by id, then expects a single account for it.
        EntityInfo org = Ebean.find(EntityInfo.class).where().eq("orgNo", organNo).findUnique();
        BankAct bankAct = Ebean.find(BankAct.class).where().eq("orgId", org.getId()).findUnique();
        BankInfo bank = Ebean.find(BankInfo.class).where().eq("bankDigitalCode", bankAct.getBankCode()).findUnique();
        // The account is turned into a map through a JSON round trip so the bank's display name
        // can be added under the key "bank", matched on bankDigitalCode.
        Map<String, String> map = Json.fromJson(Json.toJson(bankAct), Map.class);
        if (bank != null) {
            map.put("bank", bank.getName());
        }
        return map;
    }


    /**
     * Pages accounts for an organisation chosen either by orgId or, when mchNo names a known
     * dealer, by that dealer's orgId, which takes precedence.
     */
    public F.Either<Map<String, Object>, Error> getBy(BankAccountForm form) {
        // A missing or unparsable orgId falls back to 0.
        Integer orgId = Libs.toInt(form.getOrgId(),0);
        if (StringUtils.isNotBlank(form.getMchNo())){
            DealerInfo mch = Ebean.find(DealerInfo.class).where().eq("merchantNo",form.getMchNo()).findUnique();
            if (null != mch) {
                orgId = mch.getOrgId();
            }
        }

        EntityInfo entity = Ebean.find(EntityInfo.class).where().eq("id", orgId).findUnique();
        if (entity == null) {
            return F.Either.Right(FailCoding.ENTITY_NOT_EXIST);
        }
        ExpressionList<BankAct> exp = Ebean.find(BankAct.class).where().eq("orgId", entity.getId());
        // isAll of "0" leaves out accounts of type "3"; any other value keeps them.
        if (StringUtils.isNotBlank(form.getIsAll()) && "0".equals(form.getIsAll())){
            exp.ne("type","3");
        }
        //账户类型
        if (StringUtils.isNotBlank(form.getType())){
            // A comma list such as "1,2" becomes type IN ("1", "2").
            String[] accountTypes = form.getType().split(",");
            List<String> typeList = new ArrayList<>();
            for (String s : accountTypes) {
                typeList.add(s);
            }
            exp.in("type",typeList);
        }
        Pager<BankAct> bank = Pager.genePager(exp.query(), form);

        Map<String, Object> map = new HashMap<>();
        map.put("data", bank.innerData);
        map.put("currentPage", form.getPage());
        map.put("pageSize", form.getSize());
        map.put("totalRows", bank.totalRows + "");
        map.put("pageCount", bank.pageCount + "");

        return F.Either.Left(map);
    }

    /**
     * Sets a new status on an account, timestamping the change.
     */
    public F.Either<Boolean, Error> activate(Integer acntId, Integer status) {

        BankAct account = searchAccount(acntId);

        if (account == null) {
            return F.Either.Right(FailCoding.BANKACCOUNT_NOTFIND);
        }

        // A null stored status is read with a default of 0 here.
        Integer oldStatus = Libs.toInt(account.getStatus(), 0);

        // From status 0 the only allowed move is to 1; any other current status may be set to any
        // value.
        if (oldStatus == 0 && status != 1) {
            return F.Either.Right(FailCoding.ORGAN_ACTIVATEERR);

        }

        account.setStatus(status);
        account.setStatusChangeTime(new Date());

        Ebean.update(account);

        return F.Either.Left(true);
    }


    /**
     * Finds the account by orgId, not acntId, so the organisation is expected to have exactly one
     * account.
     */
    public F.Either<Boolean,Error> examine(BankAccountForm form){
        BankAct account = Ebean.find(BankAct.class).where().eq("orgId",form.getOrgId()).findUnique();

        if (account == null){
            return F.Either.Right(FailCoding.BANKACCOUNT_NOTFIND);
        }

        Integer status = form.getStatus();
        // Setting status 0 is only allowed when the account currently has status -1.
        if (status == 0 && account.getStatus() != -1){
            return F.Either.Right(FailCoding.ORGAN_ACTIVATEERR);
        }
        account.setStatus(status);
        account.setStatusChangeTime(new Date());

        account.update();
        return F.Either.Left(true);
    }


    /**
     * Same lookup as getBankAccout; returns null when no account has this acntId.
     */
    public BankAct searchAccount(Integer acntId) {

        BankAct bankAct = Ebean.find(BankAct.class).where().eq("acntId", acntId).findUnique();

        return bankAct;
    }

}
