/*
 * Authenticates platform users and serves their account, menu and permission data through Ebean
 * queries on the user, role, function-tree and permission tables, returning F.Either with the
 * result on the left and an Error on the right. login normalises the user name, then checks the
 * app id, the MD5 password and the enabled flag, and also requires at least one role (getRoleSet)
 * and at least one visible menu node (getTreeList). changePassword reuses login as its credential
 * check. getMenuTrees resolves an org number, which is replaced by the dealer bank number for
 * merchant role types or the channel bank code for channel ones, and builds a two-level menu plus
 * an authcode-to-action-path map. The password-reset flow sends and verifies SMS codes through
 * SendMsgService, and resetPwd writes the new hash.
 */
package com.talvofen.service.sys.platforms;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.Expr;
import com.avaje.ebean.ExpressionList;
import com.talvofen.commons.Enums;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.Libs;
import com.talvofen.commons.MD5;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.dao.sys.LoginAuthDaoImpl;
import com.talvofen.db.Pager;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.systems.SystemFuncTree;
import com.talvofen.domain.systems.SystemPermission;
import com.talvofen.domain.systems.SystemRole;
import com.talvofen.domain.systems.SystemRoleFuncTree;
import com.talvofen.domain.systems.SystemRolePermission;
import com.talvofen.domain.systems.SystemUserInfo;
import com.talvofen.domain.systems.SystemUserRoleRef;
import com.talvofen.form.decor.SendMsgForm;
import com.talvofen.form.sys.platforms.SystemUserInfoForm;
import com.talvofen.service.decor.SendMsgService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LoginAuthService {

    /**
     * Used only by getMsgCode and checkMsgCode for SMS code delivery and verification.
     */
    @Autowired
    SendMsgService sendMsgService;

    /**
     * Used only by getMenuTrees to look up the dealer or channel record that replaces the org
     * number.
     */
    @Autowired
    private LoginAuthDaoImpl daoImpl;

    /**
     * 登陆
     */
    public F.Either<SystemUserInfo, Error> login(SystemUserInfoForm form) {
        //处理用户名
        String userName = getUserName(form.getUserName());

        // Stored passwords are the MD5.sign output, the same form addOperator and the reset
        // methods write, so the comparison is between hashes.
        String password = MD5.sign(form.getUserPwd());
        // A null isRemove counts as not removed, and findUnique expects at most one live user with
        // this normalised name.
        SystemUserInfo subjectUser = Ebean.find(SystemUserInfo.class).where().eq("userName", userName)
                .or(Expr.eq("isRemove", 0), Expr.isNull("isRemove"))
                .findUnique();
        if (null == subjectUser) {
            return F.Either.Right(FailCoding.USER_NOT_EXIST);
        }
        // A missing or different app id gives USER_NOT_EXIST, the same error as an unknown name,
        // so the caller cannot tell the two cases apart.
        if (StringUtils.isBlank(form.getAppId())
                || !form.getAppId().equals(subjectUser.getAppId())) {
            return F.Either.Right(FailCoding.USER_NOT_EXIST);
        }
        if (!password.equals(subjectUser.getUserPwd())) {
            return F.Either.Right(FailCoding.USER_PASSWORD_NOT_EXIST);
        }
        if (subjectUser.getIsEnabled() == 0) {
            return F.Either.Right(FailCoding.USER_ENABLED_NOT_EXIST);
        }
        // The hash is cleared on the entity before it is returned. changePassword sets a new hash
        // on this same object before updating it.
        subjectUser.setUserPwd(null);
        //角色判断
        F.Either<Set<Integer>, Error> roleResult = getRoleSet(subjectUser);
        // Role errors, such as no role refs or no matching role rows, are passed up unchanged.
        if ((roleResult.right).isDefined()) {
            return F.Either.Right((roleResult.right).get());
        }
        Set<Integer> roleIds = (roleResult.left).get();


        // The menu list is only checked and then discarded. Login fails with FUNC_TREE_NOT_EXIST
        // when the user's roles expose no visible node.
        F.Either<List<SystemFuncTree>, Error> result = getTreeList(subjectUser, roleIds);
        if ((result.right).isDefined()) {
            return F.Either.Right((result.right).get());
        }
        return F.Either.Left(subjectUser);
    }

    /**
     * 修改密码
     */
    public F.Either<SystemUserInfo, Error> changePassword(SystemUserInfoForm form) {

        // The form must carry the current password in userPwd together with a matching appId. Only
        // a successful login lets newPassword be hashed and saved.
        F.Either<SystemUserInfo, Error> login = login(form);
        if ((login.left).isDefined()) {
            SystemUserInfo subjectUser = (login.left).get();
            subjectUser.setUserPwd(MD5.sign(form.getNewPassword()));
            subjectUser.update();
            return F.Either.Left(subjectUser);
        } else {
            return F.Either.Right((login.right).get());
        }
    }

    /**
     * 重置密码
     */
    public F.Either<Boolean, Error> adminChangPwd(SystemUserInfoForm form) {
        // The user name is used as given, without the name@name normalisation, and only rows with
        // isRemove exactly 0 match, so a null isRemove is not found here although login accepts
        // it.
        SystemUserInfo subjectUser = Ebean.find(SystemUserInfo.class).where()
                .eq("userName", form.getUserName())
                .eq("isRemove", 0)
                .findUnique();

        if (null == subjectUser) {
            return F.Either.Right(FailCoding.USER_NOT_EXIST);
        }

        // The appId and orgNo checks apply only when those fields are non-blank. A blank value
        // skips the check.
        if (StringUtils.isNotBlank(form.getAppId())) {
            if (!form.getAppId().equals(subjectUser.getAppId())) {
                return F.Either.Right(FailCoding.USER_APPID_NOT_EXIST);
            }
        }
        //机构号
        if (StringUtils.isNotBlank(form.getOrgNo())) {
            if (!form.getOrgNo().equals(subjectUser.getOrgNo())) {
                return F.Either.Right(FailCoding.USER_ORGANNO_NOT_EXIST);
            }
        }

        // The new password is taken from userPwd, not newPassword.
        subjectUser.setUserPwd(MD5.sign(form.getUserPwd()));
        subjectUser.update();

        return F.Either.Left(true);
    }

    public F.Either<Pager<SystemUserInfo>, Error> searchPage(SystemUserInfoForm form) {

        // Any exception while querying or paging becomes SYSTEM_SUBJECT_USER_SEARCH_ERROR, and the
        // hash is cleared on every returned row.
        try {
            Pager<SystemUserInfo> subjectUserPager = Pager.genePager(excuteExp(form).query(), form);
            for (SystemUserInfo user : subjectUserPager.innerData) {
                user.setUserPwd(null);
            }

            return F.Either.Left(subjectUserPager);
        } catch (Exception e) {
            return F.Either.Right(FailCoding.SYSTEM_SUBJECT_USER_SEARCH_ERROR);
        }
    }

    /**
     * Builds the filter shared by searchPage. userName and realName are substring matches, and the
     * other text fields are exact matches applied only when non-empty.
     */
    public ExpressionList<SystemUserInfo> excuteExp(SystemUserInfoForm form) {
        ExpressionList<SystemUserInfo> expr = Ebean.find(SystemUserInfo.class).where();

        if (StringUtils.isNotEmpty(form.getUserName())) {
            expr.like("userName", "%" + form.getUserName() + "%");
        }

        if (StringUtils.isNotEmpty(form.getSubAppid())) {
            expr.eq("subAppid", form.getSubAppid());
        }
        if (StringUtils.isNotEmpty(form.getOrgNo())) {
            expr.eq("orgNo", form.getOrgNo());
        }

        if (StringUtils.isNotEmpty(form.getRealName())) {
            expr.like("realName", "%" + form.getRealName() + "%");
        }

        // A null roleType or -1 means no role was chosen and defaults to OPER, so the list never
        // spans every role type.
        if (null == form.getRoleType() || form.getRoleType().intValue() == -1) {
            expr.eq("roleType", Enums.RoleType.OPER.val());
        } else {
            expr.eq("roleType", form.getRoleType());
        }
        // Org admins, system admins and removed users are always excluded from the results.
        expr.eq("isOrgAdmin", 0);
        expr.eq("isSysAdmin", 0);
        expr.eq("isRemove", 0);
        return expr;
    }

    /**
     * 添加操作员
     */
    public F.Either<SystemUserInfo, Error> addOperator(SystemUserInfoForm form) {
        EntityInfo entityInfo = null;
        String userName = form.getUserName();
        // When an orgNo is given, the org entity must exist and the name must not already contain
        // '@'. The name becomes name@orgNo, so "alice" with org "A01" becomes "alice@A01".
        if (StringUtils.isNotBlank(form.getOrgNo())) {
            entityInfo = Ebean.find(EntityInfo.class).where().eq("orgNo", form.getOrgNo()).findUnique();
            if (null == entityInfo) {
                return F.Either.Right(FailCoding.ENTITY_NOT_EXIST);
            }
            if (userName.indexOf("@") >= 0) {
                return F.Either.Right(FailCoding.SUBJECT_USER_NAME_INVALID);
            } else {
                userName = userName + "@" + form.getOrgNo();
            }

            // The count has no isRemove filter, so removed users also count. With 100 existing
            // users for the app and org the add passes, and with 101 it is refused.
            Integer userCount = Ebean.find(SystemUserInfo.class).where().eq("appId", form.getAppId()).eq("orgNo", form.getOrgNo()).findCount();
            if (userCount > 100) {
                return F.Either.Right(FailCoding.USER_OPER_LIMIT_SIZE);
            }
        } else {
            // Without an orgNo the name is normalised, so "bob" becomes "bob@bob".
            userName = getUserName(userName);
        }

        // The duplicate check ignores isRemove, so a removed user still holds the name.
        SystemUserInfo user = Ebean.find(SystemUserInfo.class).where().eq("userName", userName).findUnique();
        if (null != user) {
            return F.Either.Right(FailCoding.USER_NAME_EXISTSED);
        }

        SystemUserInfo subjectUser = new SystemUserInfo();
        // Matching form properties are copied first. The name, hash, flags, orgNo and roleType are
        // then overwritten so they cannot come from the form as is.
        BeanUtils.copyProperties(form, subjectUser);
        subjectUser.setUserName(userName);
        subjectUser.setUserPwd(MD5.sign(form.getUserPwd()));
        subjectUser.setIsEnabled(1);
        subjectUser.setIsSysAdmin(0);
        subjectUser.setIsOrgAdmin(0);
        subjectUser.setIsRemove(0);
        subjectUser.setCreatedTime(new Date());
        if (null == entityInfo) {
            subjectUser.setOrgNo(null);
        } else {
            subjectUser.setOrgNo(entityInfo.getOrgNo());
        }
        if (null == form.getRoleType()) {
            subjectUser.setRoleType(Enums.RoleType.OPER.val());
        } else {
            subjectUser.setRoleType(form.getRoleType());
        }
        // The hash is cleared only after saving, so the database keeps it while the returned
        // object does not.
        subjectUser.save();
        subjectUser.setUserPwd(null);

        return F.Either.Left(subjectUser);
    }

    /**
     * 获取option综合的角色编号 角色判断
     */
    private F.Either<Set<Integer>, Error> getRoleSet(SystemUserInfo subjectUser) {
        // The role refs are matched by app id and the sub_user_id column. An empty set fails at
        // once with USER_NOT_ALLOT_ROLE.
        Set<Integer> roleIds = Ebean.find(SystemUserRoleRef.class).where().eq("appId", subjectUser.getAppId()).eq("sub_user_id", subjectUser.getId()).findList().stream()
                .map(SystemUserRoleRef::getRoleId).collect(Collectors.toSet());
        if (roleIds.size() == 0) {
            return F.Either.Right(FailCoding.USER_NOT_ALLOT_ROLE);
        }

        // The ids from the refs are checked against two kinds of role: top-level roles (parentIds
        // 0) matched by rolecode, and others matched by id. If even one matches, the whole set is
        // returned. For example, refs {5, 9} with a top-level role whose rolecode is 5 pass and
        // return {5, 9}.
        int roleCount = Ebean.find(SystemRole.class).where()
                .or(
                        Expr.and(Expr.eq("parentIds", 0), Expr.in("rolecode", roleIds)),
                        Expr.and(Expr.ne("parentIds", 0), Expr.in("id", roleIds)))
                .findCount();
        if (roleCount == 0) {
            return F.Either.Right(FailCoding.USER_NOT_ALLOT_ROLE);
        }
        return F.Either.Left(roleIds);
    }


    /**
     * 获取用户菜单权限list
     *
     * @param subjectUser 用户
     * @param roleIds     用户权限列表
     */
    private F.Either<List<SystemFuncTree>, Error> getTreeList(SystemUserInfo subjectUser, Set<Integer> roleIds) {
        // Uses the user's own orgNo. getMenuTrees calls the three-argument form with a resolved
        // org number instead.
        return getTreeList(subjectUser, roleIds, subjectUser.getOrgNo());
    }

    private F.Either<List<SystemFuncTree>, Error> getTreeList(SystemUserInfo subjectUser, Set<Integer> roleIds, String orgNo) {
        List<SystemFuncTree> funcTrees = Ebean.find(SystemFuncTree.class).where().eq("appId", subjectUser.getAppId()).eq("isShow", 1).findList();
        // A system admin (isSysAdmin 1) keeps every visible node of the app. Everyone else is
        // narrowed to the nodes their roles grant.
        if (null == subjectUser.getIsSysAdmin() || subjectUser.getIsSysAdmin().intValue() != 1) {
            // 筛选角色对应的权限
            List<SystemRoleFuncTree> srfts = Ebean.find(SystemRoleFuncTree.class).where().eq("appId", subjectUser.getAppId()).findList();
            // Ebean.filter works in memory on the list already loaded for the app, keeping only
            // rows for the user's roles.
            srfts = Ebean.filter(SystemRoleFuncTree.class).in("roleId", roleIds).filter(srfts);
            // 优先取同机构下的配置
            List<SystemRoleFuncTree> tempSrfts = srfts.stream().filter(x -> StringUtils.equals(orgNo, x.getOrgNo())).collect(Collectors.toList());
            // 如果没有配置，则取初始项目权限
            if (tempSrfts.size() > 0) {
                // The org-specific rows are chosen across all roles together. If any role has rows
                // for this orgNo, the default blank-org rows of every role are dropped.
                srfts = tempSrfts;
            } else {
                srfts = srfts.stream().filter(x -> StringUtils.isBlank(x.getOrgNo())).collect(Collectors.toList());
            }
            Set<Integer> nodeIds = srfts.stream().map(SystemRoleFuncTree::getNodeId).collect(Collectors.toSet());
            // 筛选对应的菜单
            funcTrees = Ebean.filter(SystemFuncTree.class).in("id", nodeIds).filter(funcTrees);
        }
        // An empty result fails with FUNC_TREE_NOT_EXIST, for admins as well as for other users.
        if (null == funcTrees || funcTrees.size() == 0) {
            return F.Either.Right(FailCoding.FUNC_TREE_NOT_EXIST);
        }
        return F.Either.Left(funcTrees);
    }


    /**
     * 验证用户是否存在
     */
    public F.Either<Boolean, Error> checkUser(SystemUserInfoForm form) {
        String userName = getUserName(form.getUserName());
        // Same lookup as login, but the name and app id are both part of the query instead of
        // checking the app id afterwards.
        SystemUserInfo subjectUser = Ebean.find(SystemUserInfo.class).where().eq("user_name", userName)
                .eq("app_id", form.getAppId())
                .or(Expr.eq("isRemove", 0), Expr.isNull("isRemove"))
                .findUnique();
        if (null == subjectUser) {
            return F.Either.Right(FailCoding.USER_NOT_EXIST);
        }
        return F.Either.Left(true);
    }

    /**
     * 验证用户手机号是否存在
     */
    public F.Either<Boolean, Error> checkUserPhone(SystemUserInfoForm form) {
        String userName = getUserName(form.getUserName());
        SystemUserInfo subjectUser = Ebean.find(SystemUserInfo.class).where().eq("user_name", userName)
                .eq("app_id", form.getAppId())
                .or(Expr.eq("isRemove", 0), Expr.isNull("isRemove"))
                .findUnique();
        if (null == subjectUser) {
            return F.Either.Right(FailCoding.USER_NOT_EXIST);
        }

        // The phone is checked against the user's organisation entity, not the user row. A missing
        // entity or a different phone gives USER_PHONE_NOT_EXIST.
        EntityInfo entityInfo = Ebean.find(EntityInfo.class).where().eq("orgNo", subjectUser.getOrgNo())
                .or(Expr.eq("isRemove", 0), Expr.isNull("isRemove"))
                .findUnique();
        if(null != entityInfo && form.getPhone().equals(entityInfo.getPhone())){
            return F.Either.Left(true);

        }
        return F.Either.Right(FailCoding.USER_PHONE_NOT_EXIST);
    }

    /**
     * 发送验证码
     */
    public F.Either<Boolean, Error> getMsgCode(String phone) {
        // The SMS template id is read from the config key sms.rest.pwd.templateid.
        String templateid = ConfigManager.getStr("sms.rest.pwd.templateid");
        SendMsgForm sendMsgForm = new SendMsgForm();
        sendMsgForm.setTemplateid(templateid);
        sendMsgForm.setMobile(phone);
        return sendMsgService.identifyCodeSend(sendMsgForm);
    }

    /**
     * 验证验证码
     */
    public F.Either<Boolean, Error> checkMsgCode(String phone,String code) {
        SendMsgForm sendMsgForm = new SendMsgForm();
        sendMsgForm.setCode(code);
        sendMsgForm.setMobile(phone);
        return sendMsgService.identifyCodeVerify(sendMsgForm);
    }


    /**
     * 重设密码
     */
    public F.Either<Boolean, Error> resetPwd(SystemUserInfoForm form){
        // Writes the hash of newPassword for the matched live user and does not check an SMS code
        // itself.
        String userName = getUserName(form.getUserName());
        SystemUserInfo subjectUser = Ebean.find(SystemUserInfo.class).where().eq("user_name", userName)
                .eq("app_id", form.getAppId())
                .or(Expr.eq("isRemove", 0), Expr.isNull("isRemove"))
                .findUnique();
        if (subjectUser == null){
            return F.Either.Right(FailCoding.USER_NOT_EXIST);
        }
        subjectUser.setUserPwd(MD5.sign(form.getNewPassword()));
        subjectUser.update();
        return F.Either.Left(true);
    }

    public F.Either<Map<String, Object>, Error> getMenuTrees(String appId, String username) {
        // The username is used as given, without the name@name normalisation that checkUser
        // applies.
        SystemUserInfo subjectUser = Ebean.find(SystemUserInfo.class).where()
                .eq("user_name", username)
                .eq("app_id", appId)
                .or(Expr.eq("isRemove", 0), Expr.isNull("isRemove"))
                .findUnique();
        if (null == subjectUser) {
            return F.Either.Right(FailCoding.USER_NOT_EXIST);
        }
        String orgNo = subjectUser.getOrgNo();
        // For NORMAL_MCH and BIG_MCH users the org number is replaced by the dealer's bank number,
        // and for CHAN users by the channel's bank code. That value then selects the org-specific
        // role configuration for both menus and permissions.
        if(Enums.RoleType.NORMAL_MCH.val() == subjectUser.getRoleType() || Enums.RoleType.BIG_MCH.val() == subjectUser.getRoleType() ){
            DealerInfo dealerInfo = daoImpl.getMchByOrgNo(orgNo);
            if(null == dealerInfo){
                return F.Either.Right(FailCoding.MCHINFO_NOT_EXIST);
            }
            orgNo = dealerInfo.getBankNo();
        }
        if(Enums.RoleType.CHAN.val() == subjectUser.getRoleType()){
            ChanInfo chanInfo = daoImpl.getChanByOrgNo(orgNo);
            if(null == chanInfo){
                return F.Either.Right(FailCoding.AGENT_IS_NOT_FOUNT);
            }
            orgNo = chanInfo.getBankCode();
        }
        F.Either<Set<Integer>, Error> roleResult = getRoleSet(subjectUser);
        if ((roleResult.right).isDefined()) {
            return F.Either.Right((roleResult.right).get());
        }
        Set<Integer> roleIds = (roleResult.left).get();


        F.Either<List<SystemFuncTree>, Error> result = getTreeList(subjectUser, roleIds, orgNo);
        if ((result.right).isDefined()) {
            return F.Either.Right((result.right).get());
        }
        List<SystemFuncTree> funcTrees = (result.left).get();
        // 树分两层，一层是父节点，一层是子节点
        Set<Integer> parentId = funcTrees.stream().filter(x -> x.getParent().equals(0)).map(SystemFuncTree::getId).collect(Collectors.toSet());
        List<SystemFuncTree> parentFuncTrees = Ebean.filter(SystemFuncTree.class).in("id", parentId).filter(funcTrees);
        List<Map<String, Object>> finalTrees = new ArrayList<>();
        // 父节点
        for (SystemFuncTree parent : parentFuncTrees) {
            Map<String, Object> temp = new LinkedHashMap<>();
            temp.put("ordered", parent.getOrdered());
            temp.put("name", parent.getName());
            temp.put("iconClass", parent.getIconClass());
            // 子节点
            List<SystemFuncTree> childtrees = Ebean.filter(SystemFuncTree.class).eq("parent", parent.getId()).filter(funcTrees);
            List<Map<String, Object>> childList = new ArrayList<>();
            for (SystemFuncTree t : childtrees) {
                Map<String, Object> child = new LinkedHashMap<>();
                child.put("ordered", t.getOrdered());
                child.put("name", t.getName());
                child.put("path", t.getModule());
                childList.add(child);
            }
            // A parent with children gets a "childrens" list. A parent without any children gets
            // its own module as "path".
            if (childList.size() > 0) {
                // 给子节点排序
                Collections.sort(childList, (a, b) -> Libs.toInt(b.get("ordered"), 0).compareTo(Libs.toInt(a.get("ordered"), 0)));
                temp.put("childrens", childList);
            } else {
                temp.put("path", parent.getModule());
            }
            finalTrees.add(temp);
        }
        // 给父节点排序
        Collections.sort(finalTrees, (a, b) -> Libs.toInt(b.get("ordered"), 0).compareTo(Libs.toInt(a.get("ordered"), 0)));
        // The result holds "trees", and also "funcs" when at least one permission is found.
        Map<String, Object> finalMap = new HashMap<>();
        finalMap.put("trees", finalTrees);
        // 查询权限
        List<SystemPermission> list = new ArrayList<>();
        if (subjectUser.getIsSysAdmin() != null && subjectUser.getIsSysAdmin() == 1) {
            // 管理员 获取全部权限
            list = Ebean.find(SystemPermission.class).where().eq("appId", appId).findList();
        } else {
            // 其他角色获取授权权限
            List<SystemRolePermission> srp = Ebean.find(SystemRolePermission.class).where().eq("appId", appId).findList();
            // 根据角色过滤，一个用户可能拥有多个角色
            srp = Ebean.filter(SystemRolePermission.class).in("roleId", roleIds).filter(srp);
            // 优先取同机构下的配置
            String bankNo = orgNo;
            // bankNo is a copy of orgNo, which is reassigned above and so cannot be captured by
            // the lambda. As with menus, rows for this org win over blank-org defaults across all
            // roles.
            List<SystemRolePermission> tempSrp = srp.stream().filter(x -> StringUtils.equals(bankNo, x.getOrgNo())).collect(Collectors.toList());
            // 如果没有配置，则取初始项目权限
            srp = tempSrp.size() > 0 ? tempSrp : srp.stream().filter(x -> StringUtils.isBlank(x.getOrgNo())).collect(Collectors.toList());

            Set<Integer> ids = srp.stream().map(SystemRolePermission::getPermId).collect(Collectors.toSet());
            // Permissions are loaded by the collected ids and ordered by authgroup descending.
            list = Ebean.find(SystemPermission.class).where().in("id", ids).orderBy("authgroup desc").findList();
        }
        if (list.size() > 0) {
            // Collectors.toMap throws IllegalStateException if two permissions share an authcode.
            Map<String, String> roleMap = list.stream().collect(Collectors.toMap(SystemPermission::getAuthcode, SystemPermission::getActionPath));
            finalMap.put("funcs", roleMap);

        }
        return F.Either.Left(finalMap);
    }

    /**
     * 处理获取的用户名，不含@时补为 userName@userName
     */
    private String getUserName(String userName) {
        // Trims the name and, when there is no '@', appends "@" plus the name, so " carol "
        // becomes "carol@carol" while "dave@X1" stays unchanged.
        userName = StringUtils.trim(userName);
        if (!userName.contains("@")) {
            userName = userName + "@" + userName;
        }
        return userName;
    }
}
