/*
 * Manages salesman records that belong to a channel, each paired with a login account whose user
 * name is the salesman id, an "@", and the channel or organisation number. Creating a salesman
 * generates a unique 5-digit id within its channel, saves the record, creates the login user with
 * its role link, and sends the credentials by SMS through the injected message service. Update,
 * delete and status changes look the salesman up by salesmanId and rebuild the same "id@channel"
 * name to find and change the matching user. Each public operation returns F.Either, with the
 * result on the left and a FailCoding error on the right.
 */
package com.talvofen.service.org.agent;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.avaje.ebean.Transaction;
import com.talvofen.commons.Enums;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.MD5;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.db.Pager;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.chan.ChanSalesman;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.systems.SystemUserInfo;
import com.talvofen.domain.systems.SystemUserRoleRef;
import com.talvofen.form.decor.SendMsgForm;
import com.talvofen.form.org.agent.AgentSalesmanForm;
import com.talvofen.form.sys.platforms.SystemUserInfoForm;
import com.talvofen.service.decor.SendMsgService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 代理商业务员服务
 */

@Service
public class AgentSalesmanService {

    /**
     * Used only by sendExamineMsg to push the templated SMS that carries login credentials.
     */
    @Autowired
    SendMsgService sendMsgService;
    private static final Logger logger = LoggerFactory.getLogger(AgentSalesmanService.class);

    public F.Either<Pager<ChanSalesman>, Error> searchPage(AgentSalesmanForm form) {
        try {
            // An account typed as "12345@C001" is reduced to its id part "12345", so the exact
            // salesmanId filter in excuteExp matches.
            if (StringUtils.isNotBlank(form.getSalesmanId()) && form.getSalesmanId().contains("@")) {
                String[] seleIds = form.getSalesmanId().split("@");
                form.setSalesmanId(seleIds[0]);
            }
            // The query from excuteExp is run through Pager.genePager together with the form to
            // build the page.
            Pager<ChanSalesman> pager = Pager.genePager(excuteExp(form), form);
            return F.Either.Left(pager);
        } catch (Exception e) {
            // Any failure while building the page is logged and reported as a single search error,
            // not rethrown.
            logger.error("PayChannelSalesmanService业务员分页查询异常", e);
            return F.Either.Right(FailCoding.AGENT_SALESMAN_SEARCH_ERROR);
        }
    }

    public Query<ChanSalesman> excuteExp(AgentSalesmanForm form) {

        // The bankNo filter is always applied, even when the form's value is empty; the filters
        // below are added only when their field is filled.
        ExpressionList<ChanSalesman> expr = Ebean.find(ChanSalesman.class).where()
                .eq("bankNo", form.getBankNo());
        if (StringUtils.isNotBlank(form.getSalesmanAccount())) {
            // Matches against the concatenated "salesman_id@channel_id" column expression, so a
            // fragment of either part or of the full login name will hit.
            expr.like("CONCAT(salesman_id,'@',channel_id)", "%" + form.getSalesmanAccount() + "%");
        }
        if (StringUtils.isNotBlank(form.getSalesmanId())) {
            expr.eq("salesmanId", form.getSalesmanId());
        }
        if (StringUtils.isNotBlank(form.getRealName())) {
            expr.like("realName", "%" + form.getRealName() + "%");
        }
        // A status of -1 or null means "any status" and adds no filter.
        if (null != form.getStatus() && -1 != form.getStatus()) {
            expr.eq("status", form.getStatus());
        }
        if (StringUtils.isNotBlank(form.getMobile())) {
            expr.like("mobile", "%" + form.getMobile() + "%");
        }
        if (StringUtils.isNotBlank(form.getChannelId())) {
            expr.eq("channelId", form.getChannelId());
        }
        // Newest records come first.
        expr.orderBy("createTime desc");
        return expr.query();
    }

    public F.Either<List<ChanSalesman>, Error> getList(AgentSalesmanForm form) {
        ExpressionList<ChanSalesman> expr = Ebean.find(ChanSalesman.class).where();
        if (StringUtils.isNotBlank(form.getChannelId())) {
            expr.eq("channelId", form.getChannelId());
        }
        if (StringUtils.isNotBlank(form.getSalesmanId())) {
            expr.eq("salesmanId", form.getSalesmanId());
        }
        if (StringUtils.isNotBlank(form.getRealName())) {
            expr.like("realName", "%" + form.getRealName() + "%");
        }
        if (StringUtils.isNotBlank(form.getMobile())) {
            expr.like("mobile", "%" + form.getMobile() + "%");
        }
        // This query has no bank filter and no status filter, so inactive salesmen are included.
        List<ChanSalesman> list = expr.findList();
        List<ChanSalesman> results = new ArrayList<>();
        // A pseudo entry with salesmanId "0" and the name "渠道本身" is always put first, so callers
        // can choose the channel itself; the list is never empty.
        ChanSalesman salesman = new ChanSalesman();
        salesman.setSalesmanId("0");
        salesman.setRealName("渠道本身");
        results.add(salesman);
        results.addAll(list);
        return F.Either.Left(results);
    }

    public F.Either<ChanSalesman, Error> getSalesmanById(AgentSalesmanForm form) {
        // findUnique expects at most one row for this salesmanId across all channels.
        ChanSalesman salesman = Ebean.find(ChanSalesman.class)
                .where().eq("salesmanId", form.getSalesmanId()).findUnique();
        if (null == salesman) return F.Either.Right(FailCoding.AGENT_SALESMAN_NOT_FOUND);
        return F.Either.Left(salesman);
    }

    /**
     * 添加可登录业务员的新增方法
     */
    public F.Either<ChanSalesman, Error> addOfAccount(AgentSalesmanForm form) {
        ChanSalesman salesman = new ChanSalesman();
        Transaction tran = Ebean.beginTransaction();
        try {
            // The form's channelId must be an existing channel code; the salesman takes its bank
            // and channel from that record.
            ChanInfo chan = Ebean.find(ChanInfo.class).where().eq("chanCode", form.getChannelId()).findUnique();
            if (chan == null)
                return F.Either.Right(FailCoding.PARENT_AGENT_NOT_EXIST);
            // Form properties are copied first and the fields below then overwrite them, so the
            // form cannot set the id, status, bank or create time.
            BeanUtils.copyProperties(form, salesman);
            salesman.setBankNo(chan.getBankCode());
            salesman.setChannelId(chan.getChanCode());
            salesman.setExamineStatus(1);
            // createNo draws a fresh 5-digit id that no salesman in the same channel uses yet.
            salesman.setSalesmanId(createNo(form.getChannelId()));
            salesman.setCreateTime(new Date());
            salesman.setStatus(1);

            // The organisation entity keyed by the channel id supplies the org number and app code
            // for the login user; if it is missing, the transaction is ended in finally without a
            // commit.
            EntityInfo info = Ebean.find(EntityInfo.class).where()
                    .eq("orgNo", form.getChannelId()).findUnique();
            if (info == null) return F.Either.Right(FailCoding.ENTITY_NOT_EXIST);
            salesman.save();
            // Produces "salesmanId@orgNo", for example "04172@C001"; generated ids are digits
            // only, so the "@" check in assignUsername does not reject them.
            F.Either<String, Error> userName = assignUsername(salesman.getSalesmanId(), info.getOrgNo());
            if (userName.right.isDefined())
                return F.Either.Right(userName.right.get());
            String username = userName.left.get();
            SystemUserInfo user = Ebean.find(SystemUserInfo.class).where().eq("userName", username).findUnique();
            // A login user and SMS are created only when no user with this name exists yet;
            // otherwise just the salesman record is committed.
            if (user == null) {
                String pwd = form.getPassword();
                F.Either<SystemUserInfo, Error> newUser = createUser(info.getOrgNo(), username, pwd, salesman.getMobile(), info.getAppCode(), salesman.getRealName());
                if (newUser.right.isDefined())
                    return F.Either.Right(newUser.right.get());
                SystemUserInfo subjectUser = newUser.left.get();
                // Only the bank name is loaded; it is the first parameter of the credentials SMS.
                BankOrg bankOrg = Ebean.find(BankOrg.class).select("name")
                        .where().eq("orgNo", chan.getBankCode()).setMaxRows(1).findUnique();
                logger.info("PayChannelSalesmanService开始发送验证短信");
                // The password sent is the plain one from the form; only its MD5 is stored by
                // createUser.
                sendExamineMsg(salesman.getMobile(), subjectUser, pwd, bankOrg.getName());
            }
            tran.commit();
            return F.Either.Left(salesman);
        } catch (Exception e) {
            // Any exception, including from the SMS step, rolls back the salesman insert.
            tran.rollback();
            logger.error("PayChannelSalesmanService添加业务员异常", e);
            return F.Either.Right(FailCoding.AGENT_SALESMAN_SAVE_ERROR);
        } finally {
            tran.end();
        }
    }

    public F.Either<ChanSalesman, Error> updateSalesman(AgentSalesmanForm form) {
        ChanSalesman salesman = Ebean.find(ChanSalesman.class).where()
                .eq("salesmanId", form.getSalesmanId()).findUnique();
        if (null == salesman) return F.Either.Right(FailCoding.AGENT_SALESMAN_NOT_FOUND);
        // The old login name is built before the copy below, because the form may change
        // salesmanId or channelId.
        String username = salesman.getSalesmanId() + "@" + salesman.getChannelId();
        // Status, review state, creation data and the version field are kept from the stored
        // record and not taken from the form.
        BeanUtils.copyProperties(form, salesman, "status", "examineStatus",
                "createTime", "createBy","updateVersion");
        SystemUserInfo subjectUser = Ebean.find(SystemUserInfo.class).where()
                .eq("userName",username).setMaxRows(1).findUnique();
        if(null != subjectUser ){
            // The login user is renamed to the form's id and channel, and its name and phone are
            // synced from the copied salesman.
            subjectUser.setUserName(form.getSalesmanId() + "@" + form.getChannelId());
            subjectUser.setRealName(salesman.getRealName());
            subjectUser.setPhone(salesman.getMobile());
            subjectUser.update();
        }
        salesman.update();
        return F.Either.Left(salesman);
    }

    public F.Either<Boolean, Error> delSalasman(AgentSalesmanForm form) {
        ChanSalesman salesman = Ebean.find(ChanSalesman.class).where()
                .eq("salesmanId", form.getSalesmanId()).findUnique();
        if (null == salesman) return F.Either.Right(FailCoding.AGENT_SALESMAN_NOT_FOUND);
        // Both the salesman and its login user must exist; if the user is missing, nothing is
        // deleted.
        SystemUserInfo user = Ebean.find(SystemUserInfo.class).where()
                .eq("userName", salesman.getSalesmanId() + "@" + salesman.getChannelId()).findUnique();
        if (null == user) return F.Either.Right(FailCoding.USER_NOT_EXIST);
        Transaction tran = Ebean.beginTransaction();
        // Both rows are deleted in one transaction, so a failure on the user delete also keeps the
        // salesman.
        try {
            salesman.delete();
            user.delete();
            tran.commit();
        } catch (Exception e) {
            tran.rollback();
            logger.error("PayChannelSalesmanService'删除业务员失败:", e);
            return F.Either.Right(FailCoding.AGENT_SALESMAN_DELETE_ERROR);
        } finally {
            tran.end();
        }
        return F.Either.Left(true);
    }

    public F.Either<ChanSalesman, Error> activeSalasman(AgentSalesmanForm form) {
        ChanSalesman salesman = Ebean.find(ChanSalesman.class).where()
                .eq("salesmanId", form.getSalesmanId()).findUnique();
        if (null == salesman) return F.Either.Right(FailCoding.AGENT_SALESMAN_NOT_FOUND);
        // A salesman at status 0 may only be moved to status 1; for example stored 0 with
        // requested 2 is rejected, while stored 0 with requested 1 passes.
        if( 0 == salesman.getStatus() && 1 != form.getStatus()){
            return F.Either.Right(FailCoding.AGENT_SALESMAN_ACTIVE_NOT_EXIST);
        }
        Transaction tran = Ebean.beginTransaction();
        try {
            salesman.setStatus(form.getStatus());
            salesman.setStatusRemark(form.getStatusRemark());
            salesman.update();
            // The entity lookup and the checks below run after the status update but before
            // commit, so their error returns leave the update uncommitted.
            EntityInfo entityInfo = Ebean.find(EntityInfo.class).where().eq("orgNo", salesman.getChannelId()).findUnique();
            if (null == entityInfo) return F.Either.Right(FailCoding.ENTITY_NOT_EXIST);
            String username = salesman.getSalesmanId();
            if (username.indexOf("@") >= 0) {
                return F.Either.Right(FailCoding.SUBJECT_USER_NAME_INVALID);
            }
            username = salesman.getSalesmanId() + "@" + entityInfo.getOrgNo();

            /**
             * 用户名已存在校验
             */
            SystemUserInfo subjectUser = Ebean.find(SystemUserInfo.class).where().eq("userName", username)
                    .eq("isRemove", 0).findUnique();
            if (null != subjectUser) {
                // The login stays enabled only while the salesman status is 1; any other status
                // disables it.
                if (salesman.getStatus() == 1) {
                    subjectUser.setIsEnabled(1);
                } else {
                    subjectUser.setIsEnabled(0);
                }
                subjectUser.update();
            }
            tran.commit();
        } catch (Exception e) {
            tran.rollback();
            logger.error("PayChannelSalesmanService激活业务员异常", e);
            return F.Either.Right(FailCoding.AGENT_SALESMAN_SAVE_ERROR);
        } finally {
            tran.end();
        }
        return F.Either.Left(salesman);
    }

    /**
     * The SMS template id is read from the "sms.templateid" configuration key on each call.
     */
    public void sendExamineMsg(String phone, SystemUserInfo subjectUser, String password, String bankName) {
        String templateid = ConfigManager.getStr("sms.templateid");
        SendMsgForm sendMsgForm = new SendMsgForm();
        sendMsgForm.setTemplateid(templateid);
        // Mobiles and params are built by hand as JSON string arrays; the params are ordered bank
        // name, login name, password.
        sendMsgForm.setMobiles("[\"" + phone + "\"]");
        sendMsgForm.setParams("[\"" + bankName + "\",\"" + subjectUser.getUserName() + "\",\"" + password + "\"]");
        sendMsgService.msgTemplatePush(sendMsgForm);
    }

    public F.Either<SystemUserInfo, Error> resetPassword(SystemUserInfoForm form) {
        try {
            // The user is found by exact login name, and the new password is stored as its MD5
            // sign.
            SystemUserInfo subjectUser = Ebean.find(SystemUserInfo.class).where().eq("userName", form.getUserName()).findUnique();
            if (null == subjectUser)
                return F.Either.Right(FailCoding.USER_NOT_EXIST);
            subjectUser.setUserPwd(MD5.sign(form.getNewPassword()));
            subjectUser.update();
            // The user's org number is treated as a channel code first; when it matches a channel,
            // that channel's bank code is used to find the bank name for the SMS.
            String orgNo = subjectUser.getOrgNo();//获取的是渠道id

            ChanInfo chanInfo = Ebean.find(ChanInfo.class).where().eq("chanCode", orgNo).findUnique();
            if (chanInfo != null) {
                orgNo = chanInfo.getBankCode();
            }

            BankOrg bankOrg = Ebean.find(BankOrg.class).where().eq("orgNo", orgNo).findUnique();
            sendExamineMsg(subjectUser.getPhone(), subjectUser, form.getNewPassword(), bankOrg.getName());
            return F.Either.Left(subjectUser);
        } catch (Exception e) {
            // The exception is appended to the message text, not logged as a throwable, so no
            // stack trace is written.
            logger.error("AgentSalesmanService:resetPassword:" + FailCoding.USER_MODIFY_PWD_ERROR.message + e);
            return F.Either.Right(FailCoding.USER_MODIFY_PWD_ERROR);
        }
    }

    public F.Either<Map<String, Object>, Error> findById(AgentSalesmanForm form) {
        ChanSalesman chanSalesman = Ebean.find(ChanSalesman.class)
                .where()
                .eq("salesmanId", form.getSalesmanId()).setMaxRows(1).findUnique();
        if (null == chanSalesman) {
            return F.Either.Right(FailCoding.AGENT_SALESMAN_NOT_FOUND);
        }

        // The entity is converted to a generic map through JSON so that the extra "chanName" key
        // can be added next to its own fields.
        Map<String, Object> map = Json.fromJson(Json.toJson(chanSalesman), Map.class);

        if (StringUtils.isNotBlank(chanSalesman.getChannelId())) {
            ChanInfo chanInfo = Ebean.find(ChanInfo.class).select("name")
                    .where().eq("chanCode", chanSalesman.getChannelId())
                    .setMaxRows(1).findUnique();
            // If the channel cannot be found, the map is returned without "chanName".
            if (chanInfo != null) {
                map.put("chanName", chanInfo.getName());
            }
        }
        return F.Either.Left(map);

    }

    /**
     * Builds the login name "username@organNo" and rejects a username that already contains "@",
     * since the "@" separates id from organisation.
     */
    private F.Either<String, Error> assignUsername(String username, String organNo) {
        if (username.indexOf("@") >= 0) {
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_USER_NAME_INVALID);
        }
        String fullUsername = username + "@" + organNo;
        return F.Either.Left(fullUsername);
    }

    private F.Either<SystemUserInfo, Error> createUser(String organNo, String userName, String pwd, String phone, String appId, String realName) {

        // Opens its own transaction for the user and its role link, so both are committed or
        // rolled back together.
        Transaction trans = Ebean.beginTransaction();
        try {
            SystemUserInfo nUser = new SystemUserInfo();
            nUser.setUserName(userName);
            nUser.setUserPwd(MD5.sign(pwd));
            nUser.setAppId(appId);
            nUser.setOrgNo(organNo);
            nUser.setPhone(phone);
            nUser.setIsEnabled(1);
            nUser.setIsRemove(0);
            // The role type and the role id of the link both use the CHAN_SALESMAN enum value.
            nUser.setRoleType(Enums.RoleType.CHAN_SALESMAN.val());
            nUser.setCreatedTime(new Date());
            nUser.setRealName(realName);
            nUser.save();
            // The role link is written only once the save has given the user an id.
            if (nUser.getId() != null) {
                SystemUserRoleRef systemUserRoleRef = new SystemUserRoleRef();
                systemUserRoleRef.setRoleId(Enums.RoleType.CHAN_SALESMAN.val());
                systemUserRoleRef.setAppId(appId);
                systemUserRoleRef.setSubUserId(nUser.getId());
                systemUserRoleRef.save();
            }
            trans.commit();
            return F.Either.Left(nUser);
        } catch (Exception e) {
            trans.rollback();
            logger.error("PayChannelSalesmanService创建登录用户异常", e);
            return F.Either.Right(FailCoding.AGENT_SALESMAN_ADD_USER_ERROR);
        } finally {
            trans.end();
        }
    }

    // 获取6位随机数字为密码
    public String getPassword() {
        Random rand = new SecureRandom();
        String password = "";
        for (int i = 0; i < 6; i++) {
            int randNum = rand.nextInt(9);
            password += randNum;
        }
        return password;
    }

    /**
     * Draws 5 random digits and, if that id already exists in the channel, recurses to draw again
     * until the id is free.
     */
    private String createNo(String channelId) {
        String no = getRandom(5);
        ChanSalesman man = Ebean.find(ChanSalesman.class).where().eq("salesmanId", no)
                .eq("channelId", channelId).findUnique();
        if (man != null) {
            no = createNo(channelId);
        }
        return no;
    }

    /**
     * Builds a string of size digits, each 0 to 8 from java.util.Random; for example size 5 can
     * yield "04172", and leading zeros are kept because it is a string.
     */
    public String getRandom(int size) {
        Random rand = new Random();
        String random = "";
        for (int i = 0; i < size; i++) {
            int randNum = rand.nextInt(9);
            random += randNum;
        }
        return random;
    }
}
