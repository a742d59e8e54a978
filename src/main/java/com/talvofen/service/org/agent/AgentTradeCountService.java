/*
 * Builds per-agency trade statistics for a paged view and for a spreadsheet export. Both public
 * methods run the same raw SQL from ExprSql and then call queryExpression. queryExpression binds
 * the named parameters that ExprSql emitted only for filled-in form fields, so it must run after
 * ExprSql. Rows come back with merchant counts set to zero. fillExamMchCount then runs twice,
 * first adding registered merchants and then activated merchants, each time widening the agency
 * ids with their direct children through appendChildChans.
 */
package com.talvofen.service.org.agent;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.avaje.ebean.RawSql;
import com.avaje.ebean.RawSqlBuilder;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.chan.ChanTradeCount;
import com.talvofen.export.statistics.AgentTradeCountExport;
import com.talvofen.form.org.agent.AgentTradeCountForm;
import com.talvofen.supports.lib.F;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AgentTradeCountService {
    /**
     * Writes the filled rows to an .xls file in export.
     */
    @Autowired
    AgentTradeCountExport agentTradeCountExport;

    Logger logger = Logger.getLogger(AgentTradeCountService.class);

    /**
     * 获取机网日统计
     */
    public F.Either<Pager<ChanTradeCount>, com.talvofen.supports.lib.Error> channelTradeCount(AgentTradeCountForm form) {
        String sql = ExprSql(form);
        RawSql raw = RawSqlBuilder.parse(sql).create();
        Query<ChanTradeCount> query = Ebean.createQuery(ChanTradeCount.class);
        query.setRawSql(raw);
        // Binds the placeholders ExprSql put in the subquery and adds the outer filters, so paging
        // below sees the combined query.
        queryExpression(query, form);
        Pager<ChanTradeCount> page = Pager.genePager(query, form);

        List<ChanTradeCount> list = page.innerData;
        List<String> pfIds = new ArrayList<String>();
        List<String> pfAgentNos = new ArrayList<String>();


        // Only the current page's ids are collected, so merchant counts are fetched for this
        // page's agencies alone.
        for (ChanTradeCount pftc : list) {
            pfIds.add(pftc.getId());
            pfAgentNos.add(pftc.getAgentno());
        }

        //取得商户数量
        fillExamMchCount(list, pfIds, form, 0);
        //添加入网商户数量
        fillExamMchCount(list, pfIds, form, 1);


        // Repackages the filled rows with the paging figures of the original query.
        Pager<ChanTradeCount> pager = new Pager<>(list, page.totalRows, page.pageCount, page.curPage, page.pageSize);

        return F.Either.Left(pager);
    }

    /**
     * 机网日统计导出
     */
    public F.Either<File, com.talvofen.supports.lib.Error> export(AgentTradeCountForm form) {
        try{
            String sql = ExprSql(form);
            RawSql raw = RawSqlBuilder.parse(sql).create();
            Query<ChanTradeCount> query = Ebean.createQuery(ChanTradeCount.class);
            query.setRawSql(raw);
            queryExpression(query, form);
            // Unlike the paged view, every matching row is loaded.
            List<ChanTradeCount> list = query.findList();

            List<String> pfIds = new ArrayList<String>();
            List<String> pfAgentNos = new ArrayList<String>();

            for (ChanTradeCount pftc : list) {
                pfIds.add(pftc.getId());
                pfAgentNos.add(pftc.getAgentno());
            }


            //取得商户数量
            fillExamMchCount(list, pfIds, form, 0);
            //添加入网商户数量
            fillExamMchCount(list, pfIds, form, 1);

            Iterator<ChanTradeCount> iter = list.iterator();
            // The exporter receives an iterator over the rows, plus the first row, the full list
            // and the report type as extra arguments.
            File file 	= agentTradeCountExport.export("机构统计.xls",  iter, new Object[]{list.get(0), list, form.getType()});

            return F.Either.Left(file);

        }catch(Exception e){
            // Any failure in querying, counting or writing the file ends here and is returned as
            // the export error code rather than thrown.
            logger.error("机构业务数据统计导出异常", e);
            return F.Either.Right(FailCoding.AGENT_TRADE_COUNT_EXPORT_ERROR);
        }
    }


    private String ExprSql(AgentTradeCountForm form) {
        // exMchCnt and actMchCnt are selected as constant 0 so the entity has those columns, and
        // fillExamMchCount adds the real counts afterwards. Sums come from left-joined settlement
        // rows, so an agency with no matching rows still appears, with null sums.
        StringBuffer sql = new StringBuffer("select a.chan_code as id , a.agentno, a.name ,  0 as exMchCnt , 0 as actMchCnt, " +
                "sum(b.total_qua) as totalCount, sum(b.total_fee)  as totalFee from chan_info a ");

        //机构
        sql.append(" left join ");
        // The 1 = 1 lets every optional filter start with and.
        sql.append(" (select * from  trade_settle_spec where 1 = 1 ");
        if (StringUtils.isNotBlank(form.getBankNo())) {
            sql.append(" and agency_code=:bankNo");
        }
        if (StringUtils.isNotBlank(form.getStartDate())) {
            sql.append(" and recon_day >=:start_time");
        }
        if (StringUtils.isNotBlank(form.getEndDate())) {
            sql.append(" and recon_day <=:end_time");
        }
        sql.append(" ) b ");

        // Type picks how settlement agent numbers are matched. Null or 0 compares the first six
        // characters, 1 compares the first nine, and any other value compares the whole number.
        // For example, settlement agentno 123456789012 joins agency 123456 under type 0 and agency
        // 123456789 under type 1.
        if (null != form.getType() && 0 != form.getType()) {
            if (null != form.getType() && 1 != form.getType()) {
                sql.append(" on a.agentno = b.agentno ");
            } else {
                sql.append(" on a.agentno = substr(b.agentno,1,9) ");
            }
        } else {
            sql.append(" on a.agentno = substr(b.agentno,1,6) ");
        }

        // Null or 0 keeps only six-character agencies and 1 keeps only nine-character ones; other
        // types add no length limit.
        if (null != form.getType() && 0 != form.getType()) {
            if (form.getType() == 1) {
                sql.append(" where LENGTH(a.agentno) = 9");
            }
        } else {
            sql.append(" where LENGTH(a.agentno) = 6");
        }
        sql.append(" group by a.agentno");
        // Ties on fee are ordered by channel code, so rows with equal fees keep a fixed order
        // across pages.
        sql.append(" order by totalFee desc, a.chan_code ");
        return sql.toString();
    }

    private void queryExpression(Query<ChanTradeCount> query, AgentTradeCountForm form) {

        // Conditions added here are merged into the raw SQL's outer query on chan_info.
        ExpressionList<?> expr = query.where();

        if (StringUtils.isNotBlank(form.getBankNo())) {
            query.setParameter("bankNo", form.getBankNo());
            expr.eq("a.bank_code", form.getBankNo());
        }
        if (StringUtils.isNotBlank(form.getStartDate())) {
            // Dates are padded to cover whole days, so the same start and end date spans 00:00:00
            // to 23:59:59.
            query.setParameter("start_time", form.getStartDate() + " 00:00:00");
        }
        if (StringUtils.isNotBlank(form.getEndDate())) {
            query.setParameter("end_time", form.getEndDate() + " 23:59:59");
        }

        //机构
        if (null != form.getType() && 0 != form.getType()) {
            if (form.getType() == 1) {
                expr.ge("length(a.agentno)", 6);
            }
        }

        if (StringUtils.isNotBlank(form.getAgentno())) {
            // Prefix match, so agentno 123456 also returns 123456789 and any longer number
            // beginning with it.
            expr.like("a.agentno", form.getAgentno() + "%");
        }

        //仅获取有效机构数据
        expr.isNotNull("a.chan_code");
        //审核通过
        expr.eq("a.exam_state", 1);
        expr.eq("is_remove", 0);
        expr.eq("chan_type", 0);

    }

    /**
     * 取得商户
     */
    private void fillExamMchCount(List<ChanTradeCount> list, List<String> pfIds, AgentTradeCountForm form,
                                  int type) {
        //取得商户数量
        RawSql mchRaw = RawSqlBuilder.parse("select chan_no as id,agentno, count(*) as exMchCnt from dealer_info group by chan_no ").
                create();
        Query<ChanTradeCount> q2 = Ebean.createQuery(ChanTradeCount.class);
        q2.setRawSql(mchRaw);
        ExpressionList<?> expr = q2.where();
        // A copy is passed because appendChildChans appends to the list it gets, which leaves
        // pfIds unchanged for the second call.
        expr.in("chan_no", appendChildChans(new ArrayList<String>(pfIds)));
        expr.in("mch_role", new Object[] {0, 1});
        expr.eq("is_remove", 0);
        //商户入网日期
        if (1 == type) {
            // Type 1 counts activated merchants with a merchant number by activation time; type 0
            // counts all merchants by creation time.
            expr.isNotNull("merchant_no");
            expr.eq("active_state", 1);
            if (StringUtils.isNotBlank(form.getStartDate())) {
                expr.ge("active_time", form.getStartDate() + " 00:00:00");
            }
            if (StringUtils.isNotBlank(form.getEndDate())) {
                expr.le("active_time", form.getEndDate() + " 23:59:59");
            }
        } else {
            if (StringUtils.isNotBlank(form.getStartDate())) {
                expr.ge("created_time", form.getStartDate() + " 00:00:00");
            }
            if (StringUtils.isNotBlank(form.getEndDate())) {
                expr.le("created_time", form.getEndDate() + " 23:59:59");
            }
        }
        List<ChanTradeCount> exMchList = q2.findList();
        for (ChanTradeCount mpf : exMchList) {
            for (ChanTradeCount pftc : list) {
                // Each grouped count goes to the first row whose id equals the merchant's channel
                // or whose agentno is a prefix of its agentno, and break stops it being added
                // again. A child channel's count thus lands on its parent whenever the parent's
                // agentno prefixes the child's.
                if (pftc.getId().equals(mpf.getId()) || StringUtils.startsWith(mpf.getAgentno(), pftc.getAgentno())) {
                    if (type == 1) {
                        pftc.setActMchCnt(pftc.getActMchCnt() + mpf.getExMchCnt());
                    } else {
                        pftc.setExMchCnt(pftc.getExMchCnt() + mpf.getExMchCnt());
                    }
                    break;
                }
            }
        }
    }
    /**
     * 获取传入机构的子机构
     */
    private List<String> appendChildChans(List<String> pfIds) {
        // Finds only direct children, meaning approved channels whose parent is in pfIds;
        // grandchildren are not added.
        RawSql mchRaw = RawSqlBuilder.parse("select chan_code  from chan_info").create();
        Query<ChanTradeCount> query = Ebean.createQuery(ChanTradeCount.class);
        query.setRawSql(mchRaw);
        ExpressionList<?> expr = query.where();
        expr.in("parent_chan_code", pfIds);
        expr.isNotNull("chan_code");
        expr.eq("exam_state", 1);

        List<ChanTradeCount> pfList = query.findList();
        if (null != pfList) {
            for (ChanTradeCount pf : pfList) {
                // Appends into the caller's list, which is also the list returned.
                pfIds.add(pf.getChanCode());
            }
        }
        return pfIds;
    }

}
