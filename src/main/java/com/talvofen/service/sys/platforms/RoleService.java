/*
 * Manages roles per application and organisation, and the links from roles to function-tree nodes
 * and to permissions, using Ebean's static query API. Every public result is an F.Either with the
 * value on the left and a FailCoding error on the right. Link rows are keyed by app id, by a role
 * id that is the role's rolecode read as an integer when that yields nonzero and otherwise the
 * role's database id, and by an organisation number where a blank number matches rows whose orgNo
 * is null or empty. When a parent role is given, the nodes and permissions a role can be offered
 * are narrowed to the parent's, and the parent is found by rolecode, preferring a row of the same
 * organisation over one with no organisation. Methods that replace links delete the old scoped
 * rows and insert the new ones inside one transaction.
 */
package com.talvofen.service.sys.platforms;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.Expr;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.avaje.ebean.Transaction;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.Libs;
import com.talvofen.db.Pager;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.systems.SystemDomain;
import com.talvofen.domain.systems.SystemFuncTree;
import com.talvofen.domain.systems.SystemPermission;
import com.talvofen.domain.systems.SystemRole;
import com.talvofen.domain.systems.SystemRoleFuncTree;
import com.talvofen.domain.systems.SystemRolePermission;
import com.talvofen.domain.systems.SystemUserInfo;
import com.talvofen.domain.systems.SystemUserRoleRef;
import com.talvofen.form.sys.platforms.EntityInfoForm;
import com.talvofen.form.sys.platforms.SystemRoleForm;
import com.talvofen.form.sys.platforms.TreeSearchForm;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class RoleService {
    private static Logger logger = LoggerFactory.getLogger(RoleService.class);

    /**
     * Loads only the user id by user name, collects the role ids from that user's role links
     * within the app, then loads those roles in full; an unknown user name gives USER_NOT_EXIST.
     */
    public F.Either<List<SystemRole>, com.talvofen.supports.lib.Error> getUserRole(String appid, String username) {
        SystemUserInfo subjectUser = (SystemUserInfo) Ebean.find(SystemUserInfo.class).select("id").where().eq("userName", username).findUnique();
        if (subjectUser == null) {
            return F.Either.Right(FailCoding.USER_NOT_EXIST);
        } else {
            List<SystemUserRoleRef> refList = (List)Ebean.find(SystemUserRoleRef.class).select("roleId").where().eq("sub_user_id", subjectUser.getId()).eq("app_id", appid).findList();
            Set<Integer> ids = (Set)refList.stream().map(SystemUserRoleRef::getRoleId).collect(Collectors.toSet());
            List<SystemRole> list = Ebean.find(SystemRole.class).where().in("id", ids).findList();
            return F.Either.Left(list);
        }
    }

    /**
     * Returns the role in the app whose rolecode equals the text of parentIds, preferring one
     * whose orgNo equals orgNo, then the first with a blank orgNo, else null; fields limits the
     * loaded properties. Example: with rows (rolecode "5", org "A01") and (rolecode "5", org ""),
     * orgNo "A01" picks the first and orgNo "B02" picks the second.
     */
    public SystemRole getParentRole(String appid, String orgNo, Object parentIds, String fields) {
        List<SystemRole> roleList = Ebean.find(SystemRole.class).select(fields).where().eq("appId", appid).eq("rolecode", String.valueOf(parentIds)).findList();
        SystemRole parent = (SystemRole)roleList.stream().filter((x) -> {
            return orgNo != null && orgNo.equals(x.getOrgNo());
        }).findFirst().orElse((SystemRole)roleList.stream().filter((y) -> {
            return StringUtils.isBlank(y.getOrgNo());
        }).findFirst().orElse(null));
        return parent;
    }

    /**
     * Loads the function-tree nodes linked to role id in the app; the result is always on the
     * left, possibly empty.
     */
    public F.Either<List<SystemFuncTree>, com.talvofen.supports.lib.Error> getRoleNode(String appid, Integer id, String organNo) {
        ExpressionList<SystemRoleFuncTree> exp = Ebean.find(SystemRoleFuncTree.class).select("nodeId").where().eq("app_id", appid).eq("role_id", id);
        if (StringUtils.isNotBlank(organNo)) {
            exp.eq("orgNo", organNo);
        } else {
            // Organisation-less links can hold either null or an empty string, so a blank organNo
            // must match both forms.
            exp.or(Expr.eq("orgNo", ""), Expr.isNull("orgNo"));
        }

        List<SystemRoleFuncTree> srft = exp.findList();
        Set<Integer> ids = (Set)srft.stream().map(SystemRoleFuncTree::getNodeId).collect(Collectors.toSet());
        List<SystemFuncTree> checkedList = Ebean.find(SystemFuncTree.class).where().in("id", ids).findList();
        return F.Either.Left(checkedList);
    }

    /**
     * Builds a two-level tree of the app's active function nodes for a role editor, marking nodes
     * already linked to form.getRoleId() as checked; when a parent role is given, only nodes the
     * parent is linked to are offered.
     */
    public F.Either<List<Map<String, Object>>, com.talvofen.supports.lib.Error> getAllRoleNode(TreeSearchForm form) {
        List<SystemFuncTree> funcTreeList = new ArrayList();
        ExpressionList<SystemFuncTree> exp = Ebean.find(SystemFuncTree.class).where();
        // Sorting by ordered descending here also orders the children, since they are later
        // filtered out of this same list.
        exp.eq("appId", form.getAppId()).eq("isActive", 1).order("ordered desc");
        if (null != form.getIsShow()) {
            exp.eq("isShow", form.getIsShow());
        }

        if (StringUtils.isNotBlank(form.getSubAppid())) {
            exp.eq("subAppid", form.getSubAppid());
        }

        // A parent role id of null or 0 means no parent, so every matching node is offered.
        if (null != form.getParentRoleId() && 0 != form.getParentRoleId()) {
            List<SystemRole> parentRoles = Ebean.find(SystemRole.class).where().eq("appId", form.getAppId()).eq("rolecode", form.getParentRoleId()).findList();
            // Same parent choice as getParentRole: a role bound to the form's organisation wins,
            // and the organisation-less one is searched lazily only as a fallback.
            Optional<SystemRole> optional = parentRoles.stream().filter((x) -> {
                return StringUtils.isNotBlank(x.getOrgNo()) && x.getOrgNo().equals(form.getOrganNo());
            }).findFirst();
            SystemRole parent = (SystemRole)optional.orElseGet(() -> {
                return (SystemRole)parentRoles.stream().filter((x) -> {
                    return StringUtils.isBlank(x.getOrgNo());
                }).findFirst().orElse(null);
            });
            // If no parent role is found, funcTreeList stays the empty list and the tree comes
            // back empty.
            if (parent != null) {
                // Parent links are stored under the parent's rolecode read as an integer, with the
                // parent's own orgNo scope.
                ExpressionList<SystemRoleFuncTree> exprFunc = Ebean.find(SystemRoleFuncTree.class).select("nodeId").where().eq("app_id", parent.getAppId()).eq("role_id", Libs.toInt(parent.getRolecode(), Integer.valueOf(0)));
                if (StringUtils.isNotEmpty(parent.getOrgNo())) {
                    exprFunc.eq("orgNo", parent.getOrgNo());
                } else {
                    exprFunc.or(Expr.eq("orgNo", ""), Expr.isNull("orgNo"));
                }

                Set<Integer> nodeIds = (Set)exprFunc.findList().stream().map(SystemRoleFuncTree::getNodeId).collect(Collectors.toSet());
                // Ebean.filter runs in memory, keeping only those already queried nodes whose id
                // is among the parent's linked node ids.
                funcTreeList = (List)Ebean.filter(SystemFuncTree.class).in("id", nodeIds).filter(exp.findList());
            }
        } else {
            funcTreeList = exp.findList();
        }

        ExpressionList<SystemRoleFuncTree> expr = Ebean.find(SystemRoleFuncTree.class).select("nodeId").where().eq("app_id", form.getAppId()).eq("role_id", form.getRoleId());
        if (StringUtils.isNotBlank(form.getOrganNo())) {
            expr.eq("orgNo", form.getOrganNo());
        } else {
            expr.or(Expr.eq("orgNo", ""), Expr.isNull("orgNo"));
        }

        Set<Integer> ids = (Set)expr.findList().stream().map(SystemRoleFuncTree::getNodeId).collect(Collectors.toSet());
        // Every SystemFuncTree row is loaded and reduced in memory to the nodes linked to the role
        // being edited.
        List<SystemFuncTree> checkedList = (List)Ebean.filter(SystemFuncTree.class).in("id", ids).filter(Ebean.find(SystemFuncTree.class).findList());
        // Ids are compared as int values, so two distinct Integer objects holding the same number
        // still match.
        funcTreeList.forEach((x) -> {
            if (checkedList.stream().anyMatch((y) -> {
                return y.getId().intValue() == x.getId().intValue();
            })) {
                x.setChecked(true);
            }

        });
        List<Map<String, Object>> list = new ArrayList();
        // Roots are nodes whose parent is null or 0; only roots and their direct children are
        // placed in the result.
        List<SystemFuncTree> parentList = (List)funcTreeList.stream().filter((x) -> {
            return x.getParent() == null || x.getParent() == 0;
        }).collect(Collectors.toList());

        for (SystemFuncTree funcTree : parentList) {
            Map<String, Object> menuMap = Maps.newHashMap();
            menuMap.put("data", funcTree);
            menuMap.put("label", funcTree.getName());
            // partialSelected carries the checked flag set above, which is otherwise left at its
            // default.
            menuMap.put("partialSelected", funcTree.getChecked());
            // Children come from funcTreeList rather than a new query, so they obey the same app,
            // isShow, subAppid and parent-role limits as the roots.
            List<SystemFuncTree> childrens = (List)Ebean.filter(SystemFuncTree.class).eq("parent", funcTree.getId()).filter(funcTreeList);
            List<Map<String, Object>> childrenList = new ArrayList();
            childrens.forEach((tree) -> {
                Map<String, Object> childrenMap = Maps.newHashMap();
                childrenMap.put("label", tree.getName());
                childrenMap.put("data", tree);
                childrenMap.put("partialSelected", tree.getChecked());
                childrenList.add(childrenMap);
            });
            menuMap.put("children", childrenList);
            list.add(menuMap);
        }

        return F.Either.Left(list);
    }

    /**
     * Replaces a role's node links in the role's app and organisation scope; a null node list
     * clears them.
     */
    public F.Either<Boolean, com.talvofen.supports.lib.Error> allotNode(SystemRoleForm form) {
        Integer id = form.getId();
        // Links are keyed by rolecode when it converts to nonzero, otherwise by the role id.
        // Example: rolecode "12" with id 40 links under 12; a rolecode that yields 0 links under
        // 40.
        Integer roleCode = Libs.toInt(form.getRolecode(), 0);

        try {
            // The id check returns before any transaction starts; the finally block still runs.
            if (id == null) {
                return F.Either.Right(FailCoding.PARAM_VAILD_FAIL);
            }

            Ebean.beginTransaction();
            ExpressionList exp = Ebean.find(SystemRoleFuncTree.class).where().eq("role_id", roleCode == 0 ? id : roleCode).eq("appId", form.getAppId());
            if (StringUtils.isBlank(form.getOrgNo())) {
                exp.or(Expr.eq("orgNo", ""), Expr.isNull("orgNo"));
            } else {
                exp.eq("orgNo", form.getOrgNo());
            }

            // Old links are deleted before the inserts so a resubmitted selection replaces the set
            // instead of adding duplicates.
            exp.delete();
            if (form.getNodeIds() != null) {
                List<SystemRoleFuncTree> srfts = Lists.newArrayList();

                for (Integer nodeId : form.getNodeIds()) {
                    SystemRoleFuncTree temp = new SystemRoleFuncTree();
                    temp.setNodeId(nodeId);
                    temp.setAppId(form.getAppId());
                    temp.setRoleId(roleCode == 0 ? id : roleCode);
                    // New links are always written with node type 0.
                    temp.setNodeType(0);
                    // orgNo is stored as the form gives it, which is why reads match a blank
                    // organisation as either null or empty.
                    temp.setOrgNo(form.getOrgNo());
                    srfts.add(temp);
                }

                Ebean.saveAll(srfts);
            }

            Ebean.commitTransaction();
        } catch (Exception e) {
            Ebean.rollbackTransaction();
            logger.error("RoleService角色关联权限", e);
            return F.Either.Right(FailCoding.ROLE_ALLOT_NODE_ERROR);
        } finally {
            Ebean.endTransaction();
        }

        return F.Either.Left(true);
    }

    /**
     * Loads a role by id; a missing role gives USER_NOT_EXIST, which del and Modify pass on
     * unchanged.
     */
    public F.Either<SystemRole, com.talvofen.supports.lib.Error> findById(SystemRoleForm form) {
        SystemRole role = (SystemRole)Ebean.find(SystemRole.class).where().idEq(form.getId()).findUnique();
        if (role == null) {
            return F.Either.Right(FailCoding.USER_NOT_EXIST);
        } else {
            return F.Either.Left(role);
        }
    }

    /**
     * Pages organisation records that have an orgNo, filtered by exact orgNo, by orgName
     * substring, and by the form's appId compared against appCode.
     */
    public F.Either<Pager<EntityInfo>, com.talvofen.supports.lib.Error> getEntityInfo(EntityInfoForm form) {
        ExpressionList<EntityInfo> exp = Ebean.find(EntityInfo.class).where();
        exp.isNotNull("orgNo");
        if (StringUtils.isNotBlank(form.getOrgNo())) {
            exp.eq("orgNo", form.getOrgNo());
        }

        if (StringUtils.isNotBlank(form.getOrgName())) {
            exp.like("orgName", "%" + form.getOrgName() + "%");
        }

        if (StringUtils.isNotBlank(form.getAppId())) {
            exp.eq("appCode", form.getAppId());
        }

        Query<EntityInfo> query = exp.query();
        Pager<EntityInfo> pager = Pager.genePager(query, form);
        return F.Either.Left(pager);
    }

    /**
     * Pages roles and turns each into a property map, adding parentName and orgName where they can
     * be found, plus page counts.
     */
    public F.Either<Map<String, Object>, com.talvofen.supports.lib.Error> findByPage(SystemRoleForm form) {
        ExpressionList<SystemRole> exp = Ebean.find(SystemRole.class).where();
        if (StringUtils.isNotEmpty(form.getSubAppid())) {
            exp.eq("subAppid", form.getSubAppid());
        }

        if (StringUtils.isNotBlank(form.getAppId())) {
            exp.eq("appId", form.getAppId());
        }

        if (StringUtils.isNotBlank(form.getOrgNo())) {
            exp.eq("orgNo", form.getOrgNo());
        }

        if (StringUtils.isNotEmpty(form.getRoleName())) {
            exp.eq("roleName", form.getRoleName());
        }

        // A parentIds of "0" marks top-level role groups; without a parentIds filter those groups
        // are left out.
        if (StringUtils.isNotBlank(form.getParentIds())) {
            exp.eq("parentIds", form.getParentIds());
        } else {
            exp.ne("parentIds", "0");
        }

        exp.orderBy("id desc");
        Query<SystemRole> query1 = exp.query();
        Pager<SystemRole> pager = Pager.genePager(query1, form);
        List<Map<String, Object>> results = new ArrayList();
        List<SystemRole> roles = pager.innerData;
        Set<String> orgNos = (Set)roles.stream().map(SystemRole::getOrgNo).filter(StringUtils::isNotBlank).collect(Collectors.toSet());
        // Organisation names are looked up for the page's roles in one query; rows without a name
        // are dropped because Collectors.toMap rejects null values, and a repeated orgNo keeps the
        // first name.
        Map<String, String> ents = (Map)Ebean.find(EntityInfo.class).select("orgName,orgNo").where().in("orgNo", orgNos).findList().stream().filter((e) -> e.getOrgName() != null).collect(Collectors.toMap(EntityInfo::getOrgNo, EntityInfo::getOrgName, (a, b) -> a));
        List<SystemRole> parents = new ArrayList();
        // Parent names are resolved only when listing without a parentIds filter and with an app
        // id given.
        if (StringUtils.isBlank(form.getParentIds()) && StringUtils.isNotBlank(form.getAppId())) {
            // Candidate parents are the app's roles whose rolecode is one of the page's parentIds
            // and whose orgNo is blank or equals the form's; fifterRoles then puts
            // organisation-bound roles ahead of organisation-less ones with the same rolecode.
            parents = Ebean.find(SystemRole.class).select("orgNo,rolecode,roleName").where().eq("appId", form.getAppId()).in("rolecode", roles.stream().map(SystemRole::getParentIds).distinct().collect(Collectors.toList())).or(Expr.or(Expr.isNull("orgNo"), Expr.eq("orgNo", "")), Expr.eq("orgNo", form.getOrgNo())).findList();
            parents = fifterRoles(parents);
        }

        for (SystemRole role : roles) {
            // Round-tripping through JSON yields a mutable map of the role's serialised
            // properties, to which display names are added.
            Map<String, Object> map = (Map)Json.fromJson(Json.toJson(role), Map.class);
            if (StringUtils.isNotBlank(role.getParentIds())) {
                Optional<SystemRole> parentRole = parents.stream().filter((x) -> {
                    // A role names its parent by the parent's rolecode, and the first matching
                    // candidate wins.
                    return x.getRolecode().equals(role.getParentIds());
                }).findFirst();
                parentRole.ifPresent((r) -> {
                    map.put("parentName", r.getRoleName());
                });
            }

            if (ents.get(role.getOrgNo()) != null) {
                map.put("orgName", ents.get(role.getOrgNo()));
            }
            results.add(map);
        }

        // totalRows and pageCount are sent as strings, while currentPage and pageSize keep the
        // form's values.
        Map<String, Object> map = new HashedMap();
        map.put("innerData", results);
        map.put("currentPage", form.getPage());
        map.put("pageSize", form.getSize());
        map.put("totalRows", pager.totalRows + "");
        map.put("pageCount", pager.pageCount + "");
        return F.Either.Left(map);
    }

    /**
     * Keeps roles bound to an organisation and adds roles without one only
     * when no organisation-bound role has the same rolecode.
     */
    public List<SystemRole> fifterRoles(List<SystemRole> list) {
        // groupingBy on the blank test creates a key only for groups that have members, so a
        // missing key means all roles fall on one side. Example: organisation-bound rolecodes
        // {"5"} and organisation-less {"5","7"} give the bound "5" plus the unbound "7". Null or
        // empty input is returned as is.
        if (list != null && list.size() != 0) {
            Map<Boolean, List<SystemRole>> map = (Map)list.stream().collect(Collectors.groupingBy((x) -> {
                return StringUtils.isNotBlank(x.getOrgNo());
            }));
            List<SystemRole> hasOrgNo = (List)map.get(true);
            List<SystemRole> notOrgNo = (List)map.get(false);
            if (hasOrgNo == null) {
                return notOrgNo;
            } else if (notOrgNo == null) {
                return hasOrgNo;
            } else {
                notOrgNo.stream().filter((y) -> {
                    // The returned list is the grouped list itself with additions; a null rolecode
                    // on an organisation-less role makes the bound method reference throw
                    // NullPointerException.
                    return hasOrgNo.stream().map(SystemRole::getRolecode).noneMatch(y.getRolecode()::equals);
                }).forEach(hasOrgNo::add);
                return hasOrgNo;
            }
        } else {
            return list;
        }
    }

    /**
     * Lists roles unpaged, merges organisation-bound and shared roles through fifterRoles, and,
     * when a user name is given, marks the roles that user holds in the app as checked; an empty
     * result gives DATA_NOT_EXIST.
     */
    public F.Either<List<SystemRole>, com.talvofen.supports.lib.Error> findByList(SystemRoleForm form) {
        ExpressionList<SystemRole> exp = Ebean.find(SystemRole.class).where();
        if (StringUtils.isNotEmpty(form.getSubAppid())) {
            exp.eq("subAppid", form.getSubAppid());
        }

        if (StringUtils.isNotEmpty(form.getRoleName())) {
            exp.eq("roleName", form.getRoleName());
        }

        if (StringUtils.isNotBlank(form.getAppId())) {
            exp.eq("appId", form.getAppId());
        }

        if (StringUtils.isNotBlank(form.getOrgNo())) {
            // With an organisation given, both that organisation's roles and the shared
            // organisation-less roles match.
            exp.or(Expr.eq("orgNo", form.getOrgNo()), Expr.or(Expr.isNull("orgNo"), Expr.eq("orgNo", "")));
        }

        if (StringUtils.isNotBlank(form.getParentIds())) {
            exp.eq("parentIds", form.getParentIds());
        } else {
            exp.ne("parentIds", "0");
        }

        List<SystemRole> list = exp.query().findList();
        if (list != null && list.size() != 0) {
            list = fifterRoles(list);
            SystemUserInfo user;
            if (StringUtils.isNotEmpty(form.getUsername())) {
                user = (SystemUserInfo)Ebean.find(SystemUserInfo.class).select("id").where().eq("userName", form.getUsername()).findUnique();
                if (user != null) {
                    List<SystemUserRoleRef> refs = (List)Ebean.find(SystemUserRoleRef.class).select("roleId").where().eq("sub_user_id", user.getId()).eq("app_id", form.getAppId()).findList();
                    Set<Integer> ids = (Set)refs.stream().map(SystemUserRoleRef::getRoleId).collect(Collectors.toSet());
                    // User links point at role database ids, so checked roles are matched by id,
                    // not by rolecode.
                    List<SystemRole> checkedList = Ebean.find(SystemRole.class).select("id").where().in("id", ids).findList();
                    list.stream().filter((x) -> {
                        return checkedList.stream().anyMatch((y) -> {
                            return x.getId().equals(y.getId());
                        });
                    }).forEach((role) -> {
                        role.setChecked(true);
                    });
                }
            }

            return F.Either.Left(list);
        } else {
            return F.Either.Right(FailCoding.DATA_NOT_EXIST);
        }
    }

    /**
     * Creates a role after checking that the app exists, that its organisation holds fewer than
     * 100 roles, that a group's rolecode is free in that app and organisation, and that the name
     * is free.
     */
    public F.Either<SystemRole, com.talvofen.supports.lib.Error> create(SystemRoleForm form) {
        SystemDomain app = (SystemDomain)Ebean.find(SystemDomain.class).where().eq("appCode", form.getAppId()).findUnique();
        if (app == null) {
            return F.Either.Right(FailCoding.USER_APPID_NOT_EXIST);
        } else {
            // Example: with 100 roles already stored for this app and orgNo the request is
            // refused; with 99 it goes on.
            int count = Ebean.find(SystemRole.class).where().eq("appId", form.getAppId()).eq("orgNo", form.getOrgNo()).findCount();
            if (count >= 100) {
                return F.Either.Right(FailCoding.USER_OPER_LIMIT_SIZE);
            } else {
                int size;
                if ("0".equals(form.getParentIds())) {
                    // coalesce with defaultString treats null and empty orgNo as the same
                    // organisation, so a group rolecode clashes across both forms.
                    size = Ebean.find(SystemRole.class).where().eq("appId", form.getAppId()).raw("coalesce(org_no,'') = ?", StringUtils.defaultString(form.getOrgNo())).eq("roleCode", form.getRolecode()).findCount();
                    if (size > 0) {
                        return F.Either.Right(FailCoding.ROLE_GROUP_EXIST);
                    }
                }

                if (havRoleName(form)) {
                    return F.Either.Right(FailCoding.ROLE_NAME_EXISTSED);
                } else {
                    SystemRole role = new SystemRole();
                    // copyProperties fills the new role from same-named form properties; the fixed
                    // fields below then override the copied values.
                    BeanUtils.copyProperties(form, role);
                    // A blank orgNo is normalised to the empty string before saving.
                    if (StringUtils.isBlank(form.getOrgNo())) {
                        role.setOrgNo("");
                    }

                    // The stored appId is taken from the app record found by its appCode.
                    role.setAppId(app.getAppCode());
                    role.setCreatedTime(new Date());
                    role.save();
                    return F.Either.Left(role);
                }
            }
        }
    }

    /**
     * True when another role in the same app and organisation has this name; a non-null id
     * excludes that role, so a role being edited does not clash with itself. Null and empty orgNo
     * count as one organisation.
     */
    private Boolean havRoleName(SystemRoleForm role) {
        ExpressionList<SystemRole> exp = Ebean.find(SystemRole.class).where();
        exp.eq("roleName", role.getRoleName());
        if (role.getId() != null) {
            exp.ne("id", role.getId());
        }

        exp.eq("appId", role.getAppId());
        exp.raw("coalesce(org_no,'') = ?", StringUtils.defaultString(role.getOrgNo()));
        return exp.findCount() > 0;
    }

    /**
     * Deletes a role and its node links in one transaction; a role still held by any user is
     * refused with ROLE_IS_DISTRIBUTION.
     */
    public F.Either<Boolean, com.talvofen.supports.lib.Error> del(SystemRoleForm form) {
        F.Either<SystemRole, com.talvofen.supports.lib.Error> either = findById(form);
        if (either.right.isDefined()) {
            return F.Either.Right(either.right.get());
        } else {
            SystemRole role = (SystemRole)either.left.get();
            // User links hold the role's database id, so they are counted by id rather than by
            // rolecode.
            Integer count = Ebean.find(SystemUserRoleRef.class).where().eq("role_id", role.getId()).findCount();
            if (count > 0) {
                return F.Either.Right(FailCoding.ROLE_IS_DISTRIBUTION);
            } else {
                Transaction tran = Ebean.beginTransaction();

                try {
                    role.delete();
                    Integer roleCode = Libs.toInt(role.getRolecode(), 0);
                    // Node links are found with the same rolecode-or-id key and organisation scope
                    // that allotNode writes them with.
                    ExpressionList<SystemRoleFuncTree> linkExp = Ebean.find(SystemRoleFuncTree.class).where().eq("appId", role.getAppId()).eq("roleId", roleCode == 0 ? role.getId() : roleCode);
                    if (StringUtils.isBlank(role.getOrgNo())) {
                        linkExp.or(Expr.eq("orgNo", ""), Expr.isNull("orgNo"));
                    } else {
                        linkExp.eq("orgNo", role.getOrgNo());
                    }

                    linkExp.delete();
                    tran.commit();
                } catch (Exception e) {
                    // A failure rolls back both the role delete and the link delete and gives
                    // ROLE_DELETE_FAIL.
                    tran.rollback();
                    logger.error("RoleService角色删除异常", e);
                    return F.Either.Right(FailCoding.ROLE_DELETE_FAIL);
                } finally {
                    tran.end();
                }

                return F.Either.Left(true);
            }
        }
    }

    /**
     * Updates a role after checking that the app exists, that the role exists, that the new name
     * is free and, for a group, that no other role in the same organisation scope uses the new
     * rolecode.
     */
    public F.Either<SystemRole, com.talvofen.supports.lib.Error> Modify(SystemRoleForm form) {
        SystemDomain app = (SystemDomain)Ebean.find(SystemDomain.class).where().eq("appCode", form.getAppId()).findUnique();
        if (app == null) {
            return F.Either.Right(FailCoding.USER_APPID_NOT_EXIST);
        } else {
            F.Either<SystemRole, com.talvofen.supports.lib.Error> either = findById(form);
            if (either.right.isDefined()) {
                return F.Either.Right(either.right.get());
            } else {
                try {
                    SystemRole role = (SystemRole)either.left.get();
                    if (havRoleName(form)) {
                        return F.Either.Right(FailCoding.ROLE_NAME_EXISTSED);
                    }

                    if ("0".equals(form.getParentIds())) {
                        ExpressionList<SystemRole> exp = Ebean.find(SystemRole.class).where().eq("appId", form.getAppId());
                        exp.eq("roleCode", form.getRolecode());
                        // The role's own id is excluded so keeping its current rolecode is not
                        // reported as a clash.
                        exp.ne("id", role.getId());
                        if (StringUtils.isBlank(form.getOrgNo())) {
                            exp.or(Expr.isNull("orgNo"), Expr.eq("orgNo", ""));
                        } else {
                            exp.eq("orgNo", form.getOrgNo());
                        }

                        if (exp.findCount() > 0) {
                            return F.Either.Right(FailCoding.ROLE_GROUP_EXIST);
                        }
                    }

                    // Unlike create, orgNo is stored as the form gives it, with no blank
                    // normalisation.
                    role.setOrgNo(form.getOrgNo());
                    role.setRoleName(form.getRoleName());
                    role.setDescription(form.getDescription());
                    role.setModifyTime(new Date());
                    role.setParentIds(form.getParentIds());
                    role.setModifyBy(form.getModifyBy());
                    role.setAppId(form.getAppId());
                    role.setRolecode(form.getRolecode());
                    role.update();
                    return F.Either.Left(role);
                } catch (Exception e) {
                    logger.error("RoleService角色修改异常", e);
                    return F.Either.Right(FailCoding.ROLE_SAVE_ERROR);
                }
            }
        }
    }

    /**
     * Lists permissions for a role editor, grouped by authgroup with a checked flag per
     * permission; the candidates are permissions on nodes linked to the role, narrowed to the
     * parent role's permissions when a parent is given.
     */
    public F.Either<List<Map<String, Object>>, com.talvofen.supports.lib.Error> getFunc(TreeSearchForm form) {
        List<SystemPermission> allList = Lists.newArrayList();
        ExpressionList<SystemRoleFuncTree> rftExp = Ebean.find(SystemRoleFuncTree.class).where().eq("app_id", form.getAppId()).eq("role_id", form.getRoleId());
        if (StringUtils.isBlank(form.getOrganNo())) {
            rftExp.or(Expr.isNull("orgNo"), Expr.eq("orgNo", ""));
        } else {
            rftExp.eq("orgNo", form.getOrganNo());
        }

        List<SystemRoleFuncTree> roleFuncTree = rftExp.findList();
        ExpressionList<SystemPermission> exp = Ebean.find(SystemPermission.class).select("nodeId").where().eq("appId", form.getAppId());
        Set<Integer> treeIds = (Set)roleFuncTree.stream().map(SystemRoleFuncTree::getNodeId).collect(Collectors.toSet());
        // The app's permissions are filtered in memory to those whose treeId is one of the role's
        // linked node ids.
        List<SystemPermission> permissionList = (List)Ebean.filter(SystemPermission.class).in("treeId", treeIds).filter(exp.findList());
        if (form.getParentRoleId() == null || form.getParentRoleId() == 0) {
            allList = permissionList;
        }

        // With a parent id but no parent found, or a parent without permission links, allList
        // stays empty and the result has no groups.
        if (form.getParentRoleId() != null && form.getParentRoleId() != 0) {
            SystemRole role = this.getParentRole(form.getAppId(), form.getOrganNo(), form.getParentRoleId(), "appId,rolecode,orgNo");
            if (role != null) {
                // Parent permission links are keyed by the parent's rolecode read as an integer,
                // scoped by the parent's own orgNo.
                ExpressionList<SystemRolePermission> srpExp = Ebean.find(SystemRolePermission.class).select("permId").where().eq("app_id", role.getAppId()).eq("role_id", Libs.toInt(role.getRolecode(), Integer.valueOf(0)));
                if (StringUtils.isBlank(role.getOrgNo())) {
                    srpExp.or(Expr.isNull("orgNo"), Expr.eq("orgNo", ""));
                } else {
                    srpExp.eq("orgNo", role.getOrgNo());
                }

                List<SystemRolePermission> srp = srpExp.findList();
                if (null != srp && srp.size() > 0) {
                    Set<Integer> ids = (Set)srp.stream().map(SystemRolePermission::getPermId).collect(Collectors.toSet());
                    List<SystemPermission> parentList = Ebean.find(SystemPermission.class).select("id").where().in("id", ids).findList();
                    allList = (List)permissionList.stream().filter((x) -> {
                        return parentList.stream().anyMatch((y) -> {
                            return y.getId().intValue() == x.getId().intValue();
                        });
                    }).collect(Collectors.toList());
                }
            }
        }

        ExpressionList<SystemRolePermission> expr = Ebean.find(SystemRolePermission.class).select("permId").where();
        expr.eq("app_id", form.getAppId()).eq("role_id", form.getRoleId());
        if (StringUtils.isNotBlank(form.getOrganNo())) {
            expr.eq("orgNo", form.getOrganNo());
        } else {
            expr.or(Expr.eq("orgNo", ""), Expr.isNull("orgNo"));
        }

        List<SystemRolePermission> srp = expr.findList();
        Set<Integer> ids = (Set)srp.stream().map(SystemRolePermission::getPermId).collect(Collectors.toSet());
        // Only ids are loaded because the rows serve just to mark matching candidates as checked.
        List<SystemPermission> checkList = Ebean.find(SystemPermission.class).select("id ").where().in("id", ids).orderBy("authgroup desc").findList();
        if (checkList.size() > 0) {
            allList.stream().forEach((x) -> {
                if (checkList.stream().anyMatch((y) -> {
                    return y.getId().intValue() == x.getId().intValue();
                })) {
                    x.setChecked(true);
                }

            });
        }

        // Permissions without orderBy are dropped, and the rest are sorted ascending by orderBy.
        allList = (List)allList.stream().filter((x) -> {
            return null != x.getOrderBy();
        }).sorted(Comparator.comparing(SystemPermission::getOrderBy)).collect(Collectors.toList());
        // distinct keeps first occurrences, so groups appear in the order of their lowest orderBy.
        // Example: orderBy 1 in "B", 2 in "A", 3 in "B" lists group B then group A.
        List<String> authgroups = (List)allList.stream().map(SystemPermission::getAuthgroup).distinct().collect(Collectors.toList());
        List<Map<String, Object>> reqList = Lists.newArrayList();

        for (String parent : authgroups) {
            Map<String, Object> reqMap = Maps.newHashMap();
            reqMap.put("name", parent);
            List<Map<String, Object>> childList = new ArrayList();
            allList.stream().filter((per) -> {
                return per.getAuthgroup().equals(parent);
            }).forEach((per) -> {
                Map<String, Object> childMap = new HashedMap();
                childMap.put("id", per.getId());
                childMap.put("name", per.getActionName());
                childMap.put("checked", per.isChecked());
                childList.add(childMap);
            });
            reqMap.put("children", childList);
            reqList.add(reqMap);
        }

        return F.Either.Left(reqList);
    }

    /**
     * Replaces a role's permission links in its app and organisation scope, using the same
     * rolecode-or-id key as the node links.
     */
    public F.Either<Boolean, com.talvofen.supports.lib.Error> addRolePermission(SystemRoleForm form) {
        Integer roleId = Libs.toInt(form.getRolecode(), Integer.valueOf(0)) == 0 ? form.getId() : Libs.toInt(form.getRolecode(), Integer.valueOf(0));
        Integer[] nodes = form.getNodeIds();
        // An empty node list or a blank app id is refused before anything is deleted, so this
        // method never just clears a role's permissions.
        if (null != nodes && nodes.length != 0 && !StringUtils.isBlank(form.getAppId())) {
            try {
                Ebean.beginTransaction();
                ExpressionList exp = Ebean.find(SystemRolePermission.class).where().eq("appId", form.getAppId()).eq("roleId", roleId);
                if (StringUtils.isNotBlank(form.getOrgNo())) {
                    exp.eq("orgNo", form.getOrgNo());
                } else {
                    exp.or(Expr.eq("orgNo", ""), Expr.isNull("orgNo"));
                }

                exp.delete();
                List<SystemRolePermission> srps = Lists.newArrayList();

                for (Integer node : nodes) {
                    SystemRolePermission srp = new SystemRolePermission();
                    srp.setAppId(form.getAppId());
                    srp.setOrgNo(form.getOrgNo());
                    srp.setPermId(node);
                    srp.setRoleId(roleId);
                    srps.add(srp);
                }

                Ebean.saveAll(srps);
                Ebean.commitTransaction();
                // The return happens after commit, and the finally block ends the transaction
                // afterwards.
                return F.Either.Left(true);
            } catch (Exception e) {
                // A failure rolls back both the delete and the inserts and gives SAVE_FUNCS_ERROR.
                Ebean.rollbackTransaction();
                logger.error("RoleService保存角色功能权限异常", e);
                return F.Either.Right(FailCoding.SAVE_FUNCS_ERROR);
            } finally {
                Ebean.endTransaction();
            }
        } else {
            return F.Either.Right(FailCoding.SAVE_FUNCS_NOT_CONTENT);
        }
    }
}
