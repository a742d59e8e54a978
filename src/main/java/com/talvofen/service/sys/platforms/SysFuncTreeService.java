/*
 * Builds and maintains a per-application module tree stored as SystemFuncTree rows linked by a
 * parent id, where null or 0 marks a root. findTree and searchTree each load the active modules
 * once, take the roots, and attach direct children by filtering that same in-memory list, so the
 * output has two levels and deeper descendants do not appear. getTree pages modules, and when
 * searching by appId it lists only modules that are no module's parent. addTree and updateTree
 * keep a module name unique within its application and parent.
 */
package com.talvofen.service.sys.platforms;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.avaje.ebean.RawSql;
import com.avaje.ebean.RawSqlBuilder;
import com.google.common.collect.Maps;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.systems.SystemFuncTree;
import com.talvofen.form.sys.platforms.SysFuncTreeForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysFuncTreeService {
    private static final Logger logger = LoggerFactory.getLogger(SysFuncTreeService.class);

    @Autowired
    RoleService service;

    /**
     * 查询模块树
     */
    public F.Either<List<Map<String, Object>>, Error> findTree(SysFuncTreeForm form) {
        // appId is always filtered; subAppid and isShow narrow the set only when supplied.
        ExpressionList<SystemFuncTree> expr = Ebean.find(SystemFuncTree.class).where().eq("appId", form.getAppId());
        if (StringUtils.isNotBlank(form.getSubAppid())) {
            expr.eq("subAppid", form.getSubAppid());
        }
        if (null != form.getIsShow()) {
            expr.eq("isShow", form.getIsShow());
        }
        //查询所有可用模块
        expr.eq("isActive", 1).setMaxRows(1000).order("ordered desc");
        List<SystemFuncTree> activeList = expr.findList();
        //过滤一级模块
        List<SystemFuncTree> parentList = activeList.stream().filter(x -> (null == x.getParent() || 0 == x.getParent())).collect(Collectors.toList());
        // The shape returned is a one-element list: {path: "pages", children: [{path: module,
        // data: {menu: ...}, children: [...]}, ...]}, where a root's children key is present only
        // when it has active children.
        Map<String, Object> result = Maps.newHashMap();
        result.put("path", "pages");
        List<Map<String, Object>> list = new ArrayList<>();
        List<Map<String, Object>> resultList = new ArrayList<>();
        for (SystemFuncTree parent : parentList) {
            Map<String, Object> parentMap = Maps.newHashMap();
            Map<String, Object> menuMap = Maps.newHashMap();
            menuMap.put("menu", menu(parent));
            parentMap.put("path", parent.getModule());
            parentMap.put("data", menuMap);
            list.add(parentMap);
            // Ebean.filter runs against activeList in memory, not the database, so children meet
            // the same app, subAppid, isShow and active conditions. For example, with rows 3
            // (parent 0), 4 (parent 3) and 5 (parent 4), root 3 gets child 4 and row 5 appears
            // nowhere.
            List<SystemFuncTree> childList = Ebean.filter(SystemFuncTree.class).eq("parent", parent.getId()).filter(activeList);
            if (childList.size() > 0) {
                List<Map<String, Object>> childrenList = new ArrayList<>();
                for (SystemFuncTree tree : childList) {
                    Map<String, Object> childrenMap = Maps.newHashMap();
                    Map<String, Object> childrenMenuMap = Maps.newHashMap();
                    childrenMenuMap.put("menu", menu(tree));
                    childrenMap.put("path", tree.getModule());
                    childrenMap.put("data", childrenMenuMap);
                    childrenList.add(childrenMap);
                }
                parentMap.put("children", childrenList);
            }
        }
        result.put("children", list);
        resultList.add(result);
        return F.Either.Left(resultList);
    }

    /**
     * 查询所有模块
     *
     */
    public F.Either<Pager<SystemFuncTree>, Error> getTree(SysFuncTreeForm form) {
        ExpressionList<SystemFuncTree> expr = Ebean.find(SystemFuncTree.class).where();
        // An id takes precedence and selects that one module. Otherwise an appId switches to raw
        // SQL, and with neither, every module is paged.
        if (form.getId() != null) {
            expr.eq("id", form.getId());
        } else if (StringUtils.isNotBlank(form.getAppId())) {
            Query<SystemFuncTree> query = Ebean.find(SystemFuncTree.class);
            // The raw query loads only the id and name of the app's modules that no other module
            // in the app names as a non-zero parent. With rows 1 (parent 0), 2 (parent 1) and 3
            // (parent 0), the subquery yields 1 and the result is 2 and 3. The :appId parameter
            // appears twice and is bound once.
            StringBuffer sql = new StringBuffer("SELECT");
            sql.append(" id,name");
            sql.append(" FROM system_func_tree");
            sql.append(" WHERE id NOT IN (");
            sql.append(" SELECT parent FROM system_func_tree");
            sql.append(" WHERE app_id = :appId AND parent != 0 GROUP BY parent");
            sql.append(" )AND app_id = :appId");
            RawSql rawSqlsum = RawSqlBuilder.parse(sql.toString()).create();
            query.setRawSql(rawSqlsum);
            query.setParameter("appId", form.getAppId());
            expr = query.where();
            // The name filter, a match anywhere in the name, applies only on this appId path.
            if (StringUtils.isNotBlank(form.getName())) {
                expr.like("name", "%" + form.getName() + "%");
            }
        }
        expr.orderBy("ordered desc");
        Pager<SystemFuncTree> funcTrees = Pager.genePager(expr.query(), form);
        return F.Either.Left(funcTrees);
    }

    /**
     * Builds the menu entry used by findTree: title, icon and order come from the module, selected
     * and expanded start false, and menuData carries the whole entity.
     */
    private Map<String, Object> menu(SystemFuncTree tree) {
        Map<String, Object> menu = Maps.newHashMap();
        menu.put("title", tree.getName());
        menu.put("iconClass", tree.getIconClass());
        menu.put("selected", false);
        menu.put("expanded", false);
        menu.put("order", tree.getOrdered());
        menu.put("menuData", tree);
        return menu;
    }

    /**
     * 查询系统模块关系
     */
    public F.Either<List<Map<String, Object>>, Error> searchTree(SysFuncTreeForm form) {
        // Same root-and-children grouping as findTree, but with no row cap and no path wrapper.
        // Each child also carries its root's name as parentName, and children is set only when
        // non-empty.
        ExpressionList<SystemFuncTree> exp = Ebean.find(SystemFuncTree.class).where();
        exp.eq("appId", form.getAppId()).eq("isActive", 1)
                .order("ordered desc");
        if (null != form.getIsShow()) {
            exp.eq("isShow", form.getIsShow());
        }
        if (StringUtils.isNotBlank(form.getSubAppid())) {
            exp.eq("subAppid", form.getSubAppid());
        }
        List<Map<String, Object>> list = new ArrayList<>();
        List<SystemFuncTree> activeList = exp.findList();
        activeList.stream().filter(x -> (x.getParent() == null) || (x.getParent() == 0)).forEach(funcTree -> {
            Map<String, Object> menuMap = Maps.newHashMap();
            menuMap.put("data", funcTree);
            menuMap.put("name", funcTree.getName());

            List<SystemFuncTree> childrens = Ebean.filter(SystemFuncTree.class).eq("parent", funcTree.getId()).filter(activeList);
            if (null != childrens && childrens.size() > 0) {
                List<Map<String, Object>> childrenList = new ArrayList<>();
                for (SystemFuncTree tree : childrens) {
                    Map<String, Object> childrenMap = Maps.newHashMap();
                    childrenMap.put("name", tree.getName());
                    childrenMap.put("parentName", funcTree.getName());
                    childrenMap.put("data", tree);
                    childrenList.add(childrenMap);
                }
                menuMap.put("children", childrenList);
            }
            list.add(menuMap);
        });
        return F.Either.Left(list);
    }

    /**
     * 添加模块
     */
    public F.Either<SystemFuncTree, Error> addTree(SysFuncTreeForm form) {
        SystemFuncTree sysFuncTree = new SystemFuncTree();
        BeanUtils.copyProperties(form, sysFuncTree);
        // Names must be unique per appId and parent, and this is checked before the parent is
        // validated.
        SystemFuncTree oldSysFuncTree = Ebean.find(SystemFuncTree.class).where().eq("name", form.getName()).eq("appId", form.getAppId()).eq("parent", form.getParent()).findUnique();

        if (null != oldSysFuncTree) {
            logger.debug("模块名称已存在");
            return F.Either.Right(FailCoding.SYS_FUNC_TREE_NAME_EXIST);
        }
        // A non-zero parent must exist as a module; its application is not compared with the
        // form's appId.
        if (null != form.getParent() && 0 != form.getParent()) {
            SystemFuncTree funcTree = Ebean.find(SystemFuncTree.class, form.getParent());
            if (null == funcTree) {
                logger.debug("应用模块已存在");
                return F.Either.Right(FailCoding.SYS_FUNC_TREE_NOT_EXIST);
            }
        }
        // A null parent is stored as 0, the root marker the tree builders also accept, and every
        // new module starts active.
        if (null == form.getParent()) {
            sysFuncTree.setParent(0);
        }
        sysFuncTree.setIsActive(1);
        sysFuncTree.save();
        return F.Either.Left(sysFuncTree);
    }

    /**
     * 修改模块
     */
    public F.Either<SystemFuncTree, Error> updateTree(SysFuncTreeForm form) {
        if (null == form.getId()) {
            return F.Either.Right(FailCoding.SYS_FUNC_TREE_NOT_EXIST);
        }
        SystemFuncTree sysFuncTree = Ebean.find(SystemFuncTree.class, form.getId());
        // A name clash counts only when the matching row is another module, compared by intValue
        // rather than by boxed identity.
        SystemFuncTree oldSysFuncTree = Ebean.find(SystemFuncTree.class).where().eq("name", form.getName()).eq("appId", form.getAppId()).eq("parent", form.getParent()).findUnique();
        if (null != oldSysFuncTree && oldSysFuncTree.getId().intValue() != sysFuncTree.getId().intValue()) {
            logger.debug("模块名称已存在！");
            return F.Either.Right(FailCoding.SYS_FUNC_TREE_NAME_EXIST);
        }
        List<SystemFuncTree> subFuncFeeList = Ebean.find(SystemFuncTree.class).where().eq("parent", form.getId()).findList();
        // A root (parent 0) that has children takes every form property except iframe and code.
        // Any other module takes everything except parent, so its place in the tree stays the
        // same. Either way the module is set active again.
        if (null != subFuncFeeList && 0 != subFuncFeeList.size() && 0 == sysFuncTree.getParent()) {
            BeanUtils.copyProperties(form, sysFuncTree, new String[]{"iframe", "code"});
        } else {
            BeanUtils.copyProperties(form, sysFuncTree, new String[]{"parent"});
        }
        sysFuncTree.setIsActive(1);
        sysFuncTree.update();
        return F.Either.Left(sysFuncTree);
    }

    /**
     * 删除模块
     */
    public F.Either<Boolean, Error> deleteTree(Integer id) {
        try {
            // Null and 0 are rejected as SYS_FUNC_TREE_NOT_EXIST, since 0 also marks roots. Any
            // exception while finding or deleting becomes SYS_FUNC_TREE_DELETE_FAIL.
            if (null == id || 0 == id) {
                return F.Either.Right(FailCoding.SYS_FUNC_TREE_NOT_EXIST);
            }
            SystemFuncTree funcTree = Ebean.find(SystemFuncTree.class, id);

            funcTree.delete();
        } catch (Exception e) {
            logger.error("应用模块删除失败", e);
            return F.Either.Right(FailCoding.SYS_FUNC_TREE_DELETE_FAIL);
        }
        return F.Either.Left(true);
    }
}
