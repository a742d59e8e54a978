/*
 * Serves channel-agent records for an admin layer: paged search, sub-merchant listing, creation,
 * detail, accounts, rates and audit logs. Each public method takes an AgentDetailForm and returns
 * F.Either, with the result on Left and a FailCoding error on Right. Agents form a tree through
 * parent_chan_code and through agentno, where a child's agentno is its parent's agentno plus a
 * generated suffix. The search lists sub-agents with a LIKE prefix match on agentno, and creation
 * builds a new agentno by counting existing rows under a prefix. Creation writes an EntityInfo row
 * and then a ChanInfo row that points to it by orgId, inside one transaction.
 */
package com.talvofen.service.org.agent;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.avaje.ebean.RawSql;
import com.avaje.ebean.RawSqlBuilder;
import com.avaje.ebean.Transaction;
import com.google.common.collect.Maps;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.GeneralAgentNoUtils;
import com.talvofen.commons.ToolUtils;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.db.Pager;
import com.talvofen.domain.chan.AgentSearchResult;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.chan.ChanRateInfo;
import com.talvofen.domain.chan.ChanSalesman;
import com.talvofen.domain.dealer.DealerCategory;
import com.talvofen.domain.dealer.DealerExamLog;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.org.BankActTemp;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.form.org.agent.AgentDetailForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.util.ArrayList;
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

/**
 * Holds no state except the logger, and every read goes through static Ebean calls.
 */
@Service
public class AgentInfoService {

    private Logger logger = LoggerFactory.getLogger(AgentInfoService.class);

    /**
     * 查询分页
     *
     *
     */
    public F.Either<Pager<AgentSearchResult>, Error> searchForPage(AgentDetailForm form) {
        //利用原生sql查询
        StringBuffer sb = new StringBuffer();
        // Named parameters collected alongside the SQL text. They are bound in a single pass after
        // the statement is parsed, so every ":name" appended below needs a matching map entry.
        Map<String, Object> params = Maps.newHashMap();
        // The column aliases must match AgentSearchResult property names, because RawSql maps
        // result columns by alias. NULLIF turns an empty category_type into NULL so it can map to
        // the Integer categoryType. The base filter chan_type = 0 restricts results to agents, the
        // same value that addAgent writes.
        sb.append("SELECT ci.name as name, ci.org_id as orgId, ci.chan_code as chanCode, ci.treelevel as agentRank, " +
                "ci.bank_code as bankCode, bo.name as bankName, ci.exam_state as examState, " +
                "ci.parent_chan_code as parentChanCode, ci.register_time registerTime, ei.app_code as appCode, " +
                "ci.active_state as activeState, NULLIF(ei.category_type, '') AS categoryType "
                + "FROM chan_info ci LEFT JOIN entity_info ei on ci.org_id = ei.id LEFT JOIN bank_org bo on bo.org_no = ci.bank_code "
                + "where ci.chan_type = 0");

        // In sub-agent mode, parentChanCode holds the logged-in organisation's orgNo, not a
        // chan_code. The code resolves it to an agentno and matches every row under that prefix,
        // which covers all depth levels and not only direct children.
        if (form.isQuerySub()) {  //是否查询下级代理商
            //先根据登录的机构编号查询出来该机构的代理商编号
            EntityInfo entityInfo = Ebean.find(EntityInfo.class).where().eq("orgNo", form.getParentChanCode()).findUnique();
            if (null == entityInfo) {
                return F.Either.Right(FailCoding.ENTITY_NOT_EXIST);
            }
            boolean found = false;
            String agentNo = "";
            // When orgType is "1", the agentno comes from the BankOrg linked to the entity.
            // Otherwise it comes from the ChanInfo linked to the entity.
            if ("1".equals(entityInfo.getOrgType())) { //商行查询
                BankOrg bankOrg = Ebean.find(BankOrg.class).where().eq("orgId", entityInfo.getId()).findUnique();
                if (null != bankOrg) {
                    found = true;
                    agentNo = bankOrg.getAgentNo();
                }
            } else { //代理商查询
                ChanInfo chanInfo = Ebean.find(ChanInfo.class).where().eq("orgId", entityInfo.getId()).findUnique();
                if (null != chanInfo) {
                    found = true;
                    agentNo = chanInfo.getAgentno();
                }
            }
            // If no agentno is found or it is blank, no prefix filter is added, so the query is
            // not narrowed by the organisation. For example, agentno "001002" gives the pattern
            // "001002%", which matches "001002" itself and "001002005".
            if (found && StringUtils.isNotBlank(agentNo)) {
                sb.append(" and ci.agentno like :agentNoPrefix");
                params.put("agentNoPrefix", agentNo + "%");
                // Excludes the organisation's own row from the prefix match unless the form asks
                // to show it.
                if (!form.isShowCurrent()){ //是否在列表中显示当前机构
                    sb.append(" and ci.agentno != :agentNo");
                    params.put("agentNo", agentNo);
                }
            }
        } else {
            // Outside sub-agent mode, parentChanCode is compared to parent_chan_code, which
            // returns direct children only.
            if (StringUtils.isNotBlank(form.getParentChanCode())) {
                sb.append(" and ci.parent_chan_code = :parentChanCode");
                params.put("parentChanCode", form.getParentChanCode());
            }
        }
        if (StringUtils.isNotBlank(form.getName())) {
            sb.append(" and ci.name like :name");
            params.put("name", "%" + form.getName() + "%");
        }
        if (StringUtils.isNotBlank(form.getChanCode())) {
            sb.append(" and ci.chan_code = :chanCode");
            params.put("chanCode", form.getChanCode());
        }
        if (StringUtils.isNotBlank(form.getBankCode())) {
            sb.append(" and ci.bank_code = :bankCode");
            params.put("bankCode", form.getBankCode());
        }
        if (null != form.getExamState()) {
            sb.append(" and ci.exam_state = " + form.getExamState());
        }
        if (null != form.getActiveState()) {
            sb.append(" and ci.active_state = " + form.getActiveState());
        }
        if (StringUtils.isNotBlank(form.getAppCode())) { //应用code
            sb.append(" and ei.app_code = :appCode");
            params.put("appCode", form.getAppCode());
        }
        // Sorts by exam_state first, then newest id first within each state.
        sb.append(" order by ci.exam_state, ci.id DESC");
        RawSql rawSql = RawSqlBuilder.parse(sb.toString()).create();
        Query<AgentSearchResult> query = Ebean.createQuery(AgentSearchResult.class);
        query.setRawSql(rawSql);
        params.forEach(query::setParameter);
        query.where();
        // Pager runs the query with paging from the form, and innerData holds the current page's
        // rows.
        Pager<AgentSearchResult> pager = Pager.genePager(query, form);
        List<AgentSearchResult> chanInfos = pager.innerData;
        List<AgentSearchResult> results = new ArrayList<>();
        //查询机构的业务大类编号
        Set<Integer> DealerCategoryIds = chanInfos.stream().map(AgentSearchResult::getCategoryType).collect(Collectors.toSet());
        List<DealerCategory> categories = Ebean.find(DealerCategory.class).select("categoryNo,parent")
                .where().in("categoryNo", DealerCategoryIds).findList();
        // Maps categoryNo to its parent value. Rows are looked up below with
        // String.valueOf(categoryType), so a null categoryType becomes the key "null".
        Map<String, String> CategoryMap = categories.stream().collect(Maps::newHashMap,
                (m, c) -> m.put(c.getCategoryNo(), c.getParent()), Map::putAll);
        if (null != chanInfos && chanInfos.size() > 0) {
            for (AgentSearchResult result : chanInfos) {
                // For each row, the code counts merchants whose chanNo is this agent's code and
                // direct child agents of type "0". That is two count queries per row on the page.
                Integer mchCount = Ebean.find(DealerInfo.class).where().eq("chanNo", result.getChanCode()).findCount();
                result.setMchCount(mchCount);
                Integer childAgentCount = Ebean.find(ChanInfo.class).where().eq("parentChanCode", result.getChanCode()).eq("chanType", "0").findCount();
                result.setChildAgentCount(childAgentCount);
                //设置上级代理商名称
                if (null != result.getParentChanCode() && !result.getParentChanCode().equals("0")) {
                    // setMaxRows(1) keeps findUnique to a single row even if several agents share
                    // the parent code.
                    ChanInfo temp = Ebean.find(ChanInfo.class).select("name").where().eq("chanCode", result.getParentChanCode()).setMaxRows(1).findUnique();
                    if (null != temp) {
                        result.setParentAgentName(temp.getName());
                    }
                }
                //设置业务大类
                if (CategoryMap.containsKey(String.valueOf(result.getCategoryType()))) {

                    // The group is the first character of the category's parent value: a parent of
                    // "X12" gives "X". A null parent gives an empty string.
                    String categoryTypeGroup = Optional.ofNullable(CategoryMap.get(String.valueOf(result.getCategoryType())))
                            .map(x -> x.substring(0, 1)).orElse("");
                    result.setCategoryTypeGroup(categoryTypeGroup);
                }
                results.add(result);
            }
        }
        //重新设置返回记录
        pager.innerData.clear();
        pager.innerData.addAll(results);
        return F.Either.Left(pager);
    }

    /**
     * 查询子商户
     *
     *
     */
    public F.Either<Pager<DealerInfo>, Error> searchChildMch(AgentDetailForm form) {
        //利用原生sql查询
        StringBuffer sb = new StringBuffer();
        // Returns only four columns mapped onto DealerInfo, so other properties of the returned
        // beans are left unset.
        sb.append("SELECT name, merchant_no as merchantNo, short_name as shortName, exam_state as examState FROM dealer_info");
        // Both parameters receive the same chanCode, so a merchant matches if the agent is either
        // its chan_no or its chan_pro_no.
        sb.append(" where chan_no = :chanNo or chan_pro_no = :chanProNo");
        RawSql rawSql = RawSqlBuilder.parse(sb.toString()).create();
        Query<DealerInfo> query = Ebean.createQuery(DealerInfo.class);
        query.setRawSql(rawSql);
        query.setParameter("chanNo", form.getChanCode());
        query.setParameter("chanProNo", form.getChanCode());
        query.where();
        Pager<DealerInfo> pager = Pager.genePager(query, form);
        return F.Either.Left(pager);
    }

    /**
     * 新增代理商
     *
     *
     */
    public F.Either<Map<String, Object>, Error> addAgent(AgentDetailForm form) {
        //验证用户名是否有特殊字符
        if (StringUtils.isNotBlank(form.getName())) {
            // Processing continues only for a non-blank name. A blank name skips everything and
            // falls to the AGENT_NAME_ISNULL result at the end.
            boolean hasSpecialChar = ToolUtils.isExsitSpecialChar(form.getName());
            if (hasSpecialChar) {
            return F.Either.Right(FailCoding.AGENT_NAME_ERROR);
        }
        //验证渠道商名称是否存在
        Integer count = Ebean.find(ChanInfo.class).where().eq("name", form.getName()).eq("chanType", 0).eq("isRemove", 0).eq("bankCode", form.getBankCode()).findCount();
        if (count > 0) {
            return F.Either.Right(FailCoding.AGENT_NAME_EXIST);
        }
        // Replaced by the saved ChanInfo converted to JSON once the commit succeeds.
        Map<String, Object> resultMap = new HashedMap();
        String parentCode = form.getParentChanCode();
        String agentNo = null;
        String bankCode = null;
        //如果上级代理商存在则，添加的是子代理商
        if (StringUtils.isNotBlank(parentCode)) {
            EntityInfo info = Ebean.find(EntityInfo.class).select("id").where().eq("orgNo", parentCode).findUnique();
            if (null == info) {
                return F.Either.Right(FailCoding.PARENT_AGENT_NOT_EXIST);
            }
            ChanInfo chanInfo = Ebean.find(ChanInfo.class).where().eq("orgId", info.getId()).findUnique();
            if (null == chanInfo) {
                return F.Either.Right(FailCoding.PARENT_AGENT_NOT_EXIST);
            }
            bankCode = chanInfo.getBankCode();
            agentNo = chanInfo.getAgentno();
            //获取代理商的子级数量
            Integer count1 = Ebean.find(ChanInfo.class).where().startsWith("agentno", agentNo).ne("agentno", agentNo).findCount();
            agentNo = getChannelAgentNo(chanInfo.getAgentno(), count1 + 1);

        } else {
            //添加的是一级代理商
            bankCode = form.getBankCode();//当前代理商所属银行
            // For a top-level agent, the bank's own agentNo is the prefix, and the sequence is the
            // number of agents already under that bank code plus one.
            BankOrg bankOrgan = Ebean.find(BankOrg.class).where().eq("orgNo", bankCode).findUnique();
            if (null == bankOrgan) {
                return F.Either.Right(FailCoding.BANK_ORG_NOT_FOUND);
            }
            //查询商行下的代理商数量
            Integer count1 = Ebean.find(ChanInfo.class).where().eq("bankCode", bankCode).findCount();
            agentNo = getChannelAgentNo(bankOrgan.getAgentNo(), count1 + 1);
            // Top-level agents store "0" as their parent code. searchForPage and getAgentDetail
            // both treat "0" as having no parent.
            parentCode = "0";
        }
        int treeLevel = 0;
        if (agentNo.length() > 0) {
            // The level follows from the agentno length in groups of three. A 9-character agentno
            // gives 9 / 3 - 1 = 2, and a 6-character one gives 1.
            treeLevel = agentNo.length() / 3 - 1;
        } else {
            treeLevel = 1;
        }


        ChanInfo chanInfo = new ChanInfo();
        //生成机构编号
        String organNo = BaseOperation.incrMerchantNo();

        // The entity and channel inserts share this transaction. Every exit path rolls back or
        // commits, and the finally block always ends it.
        Transaction tran = Ebean.beginTransaction();
        try {
            //业务类型为空时取空字符串
            String categoryType = null;
            if (StringUtils.isNotBlank(form.getCategoryType()))
                categoryType = form.getCategoryType();
            else
                categoryType = "";

            EntityInfo entityInfo = new EntityInfo();
            // isRemove is excluded from the copy and then set explicitly to 0 below.
            BeanUtils.copyProperties(form, entityInfo, new String[]{"isRemove"});
            entityInfo.setAddrCode("755");//深圳直接写死
            entityInfo.setIsRemove(0);
            entityInfo.setCategoryType(categoryType);
            entityInfo.setOrgType("3");
            entityInfo.setAppCode(form.getAppCode());
            entityInfo.setOrgName(form.getName());
            entityInfo.setAddress(form.getComAddress());
            entityInfo.setOrgNo(organNo);

            //防止重复记录
            if (Ebean.find(EntityInfo.class).where().eq("orgNo", organNo).findCount() > 0) {
                tran.rollback();
                logger.error("代理商保存异常AgentInfoService已存在相同的机构编号|orgNo:{}", organNo);
                return F.Either.Right(FailCoding.AGENT_ORGNO_EXIT);
            }
            // The entity is saved first because its generated id is needed as chanInfo.orgId.
            entityInfo.save();

            // After the form fields are copied, each ChanInfo setter below overrides the form
            // value for that field. The new agent starts with active and exam states of 0.
            BeanUtils.copyProperties(form, chanInfo);
            chanInfo.setChanCode(organNo);
            chanInfo.setOrgId(entityInfo.getId());
            chanInfo.setName(entityInfo.getOrgName());
            chanInfo.setBankCode(bankCode);
            chanInfo.setAgentno(agentNo);
            chanInfo.setTreelevel(treeLevel);
            chanInfo.setParentChanCode(parentCode);
            chanInfo.setActiveState(0);
            chanInfo.setExamState(0);
            chanInfo.setCreator(form.getCreator());
            chanInfo.setRegisterTime(new Date());//注册时间
            chanInfo.setChanType("0");//渠道类型

            chanInfo.setIsRemove(0); //逻辑删除字段
            chanInfo.setSendEmail(0); //发送邮件状态
            chanInfo.save();
            tran.commit();
            // Built only after the commit, so any failure in conversion is caught, logged and
            // reported as AGENT_SAVE_ERROR.
            resultMap = Json.fromJson(Json.toJson(chanInfo), Map.class);
            resultMap.put("categoryTypeGroup", BaseOperation.getCategoryTypeGroup(categoryType));

        } catch (Exception e) {
            tran.rollback();
            logger.error("AgentInfoService代理商保存异常：", e);
            return F.Either.Right(FailCoding.AGENT_SAVE_ERROR);
        } finally {
            tran.end();
        }
        return F.Either.Left(resultMap);
    }else{
            return F.Either.Right(FailCoding.AGENT_NAME_ISNULL);
    }
    }

    /**
     * 获取代理商详情
     *
     *
     */
    public F.Either<Map<String, Object>, Error> getAgentDetail(AgentDetailForm form) {

        Map<String, Object> map = Maps.newHashMap();
        // Looks up the agent by chanCode and returns AGENT_NOT_EXIST when no row matches.
        ChanInfo chanInfo = Ebean.find(ChanInfo.class).where().eq("chanCode", form.getChanCode()).findUnique();
        if (null == chanInfo) {
            return F.Either.Right(FailCoding.AGENT_NOT_EXIST);
        }
        // The map starts from the channel record. Display names are then added, with each one
        // defaulting to an empty string when it is not set or not found.
        map.putAll(Json.fromJson(Json.toJson(chanInfo), Map.class));
        String parentChanName = "";
        String bankName = "";
        String agentGroupName = ""; //所属代理商组名称
        String salesmanName = "";  //所属销售员名称
        //查询上级代理商名称
        if (StringUtils.isNotBlank(chanInfo.getParentChanCode()) && !chanInfo.getParentChanCode().equals("0")) {
            ChanInfo parentChan = Ebean.find(ChanInfo.class).select("name").where().eq("chanCode", chanInfo.getParentChanCode()).findUnique();
            parentChanName = null != parentChan ? parentChan.getName() : "";
        }
        //查询所属商行名称
        if (StringUtils.isNotBlank(chanInfo.getBankCode())) {
            BankOrg bankOrg = Ebean.find(BankOrg.class).select("name").where().eq("orgNo", chanInfo.getBankCode()).findUnique();
            bankName = null != bankOrg ? bankOrg.getName() : "";
        }
        //查询代理商组名称
        if (StringUtils.isNotBlank(chanInfo.getAgentGroup())) {
            ChanInfo agentGroup = Ebean.find(ChanInfo.class).select("name").where().eq("chanCode", chanInfo.getAgentGroup()).findUnique();
            agentGroupName = null != agentGroup ? agentGroup.getName() : "";
        }
        //修改上级渠道的顶层返回
        if (StringUtils.isNotBlank(chanInfo.getParentChanCode()) && "0".equals(chanInfo.getParentChanCode())) {
            map.put("parentChanCode", "");
        }
        if (StringUtils.isNotBlank(chanInfo.getSalesmanNo())) { //查询销售人员名称
            ChanSalesman salesman = Ebean.find(ChanSalesman.class).select("realName").where().eq("salesmanId", chanInfo.getSalesmanNo()).findUnique();
            salesmanName = null == salesman ? "" : salesman.getRealName();
        }
        map.put("parentChanName", parentChanName);
        map.put("bankName", bankName);
        map.put("agentGroupName", agentGroupName);
        map.put("salesmanName", salesmanName);

        // Loaded by primary key through the channel's orgId. If the entity is missing, the method
        // fails even though the channel record exists.
        EntityInfo entityInfo = Ebean.find(EntityInfo.class, chanInfo.getOrgId());
        if (null == entityInfo) {
            return F.Either.Right(FailCoding.ENTITY_NOT_EXIST);
        }

        if (StringUtils.isNotBlank(entityInfo.getCategoryType())) {
            // Only the first matching category's name is used.
            List<DealerCategory> dealer = Ebean.find(DealerCategory.class).where().eq("categoryNo", entityInfo.getCategoryType()).findList();
            if (dealer.size() > 0) {
                map.put("categoryName", dealer.get(0).getName());
            }
        }
        //去掉signkey
        if (map.containsKey("signkey")) {
            map.remove("signkey");
        }

        // Entity fields are merged last and override same-named channel keys, so id is set back to
        // the channel record's id afterwards.
        map.putAll(Json.fromJson(Json.toJson(entityInfo), Map.class));
        map.put("id", chanInfo.getId());
        return F.Either.Left(map);
    }

    /**
     * 获取代理商账户列表
     *
     *
     */
    public F.Either<List<BankActTemp>, Error> getAgentAct(AgentDetailForm form) {
        // Accounts are linked by orgId, so the agent's chanCode is first resolved to its ChanInfo.
        // The result may be an empty list.
        ChanInfo chanInfo = Ebean.find(ChanInfo.class).where().eq("chanCode", form.getChanCode()).findUnique();
        if (null == chanInfo) {
            return F.Either.Right(FailCoding.AGENT_NOT_EXIST);
        }
        ExpressionList<BankActTemp> exp = Ebean.find(BankActTemp.class).where().eq("orgId", chanInfo.getOrgId());
        List<BankActTemp> list = exp.findList();
        return F.Either.Left(list);
    }


    /**
     * 查询代理商与各个商行的费率
     *
     *
     */
    public F.Either<List<Map<String, Object>>, Error> getAgentRate(AgentDetailForm form) {
        // Only orgId is selected, since that is all the rate query needs.
        ChanInfo chanInfo = Ebean.find(ChanInfo.class).select("orgId").where().eq("chanCode", form.getChanCode()).findUnique();
        if (null == chanInfo) {
            return F.Either.Right(FailCoding.AGENT_NOT_EXIST);
        }
        ExpressionList<ChanRateInfo> exp = Ebean.find(ChanRateInfo.class).where().eq("orgId", chanInfo.getOrgId());
        List<ChanRateInfo> list = exp.findList();
        List<Map<String, Object>> maps = new ArrayList<>();
        if (null != list && list.size() > 0) {
            for (ChanRateInfo chanRateInfo : list) {
                Map<String, Object> map = Json.fromJson(Json.toJson(chanRateInfo), Map.class);
                // Each rate row gets the name of the bank given by its bankNo. Rows whose bank is
                // not found are returned without a bankName key.
                BankOrg bankOrg = Ebean.find(BankOrg.class).select("name").where().eq("orgNo", chanRateInfo.getBankNo()).findUnique();
                if (null != bankOrg) {
                    map.put("bankName", bankOrg.getName());
                }
                maps.add(map);
            }
        }
        return F.Either.Left(maps);
    }

    /**
     * 查询审核日志
     *
     *
     */
    public F.Either<List<DealerExamLog>, Error> listExamLog(AgentDetailForm form) {
        // Logs are matched by merchantId against the form's orgId, with no check that the
        // organisation exists, so an unknown id yields an empty list.
        List<DealerExamLog> list = Ebean.find(DealerExamLog.class).where().eq("merchantId", form.getOrgId()).findList();
        return F.Either.Left(list);
    }

    /**
     * 返回渠道商agentNo编号
     *
     */
    private String getChannelAgentNo(String pagentNo, int treeLeve) {
        // The suffix comes from GeneralAgentNoUtils for the given sequence number with argument 3,
        // and is appended to the parent prefix. The treeLevel calculation in addAgent relies on
        // agentno lengths growing in steps of three.
        String numCode = GeneralAgentNoUtils.generaAgentNoForStr(treeLeve, 3);
        return pagentNo + numCode;
    }
}
