/*
 * Builds per-salesman trade statistics, either as a page of rows or as an Excel export. ExprSql
 * sums settlement rows per salesman by linking each settled merchant_no to the salesman recorded
 * as that merchant's creator. queryExpression binds the SQL's named parameters and adds filters,
 * and fillExamMchCount then sets the created and activated merchant counts. A salesman is keyed by
 * salesman_id and channel_id joined with '@', the form in which dealer_info.creator stores it.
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
public class AgentTradeSalameService {
    @Autowired
    AgentTradeCountExport agentTradeCountExport;

    Logger logger = Logger.getLogger(AgentTradeSalameService.class);

    /**
     * 获取业务员日统计
     */
    public F.Either<Pager<ChanTradeCount>, com.talvofen.supports.lib.Error> salesmanTradeCount(AgentTradeCountForm form) {
        String sql = ExprSql(form);

        RawSql raw = RawSqlBuilder.parse(sql).create();
        Query<ChanTradeCount> query = Ebean.createQuery(ChanTradeCount.class);
        query.setRawSql(raw);
        queryExpression(query, form);
        // Only the requested page is loaded, and only its rows are then filled with counts.
        Pager<ChanTradeCount> page = Pager.genePager(query, form);

        List<ChanTradeCount> list = page.innerData;
        List<String> pfIds = new ArrayList<String>();//业务员id,channelId
        List<String> pfAgentNos = new ArrayList<String>();//所属机构号


        for (ChanTradeCount pftc : list) {
            // Builds the creator key; e.g. salesman S1 in channel C9 gives S1@C9, which is matched
            // against dealer_info.creator.
            pfIds.add(pftc.getId() + "@" + pftc.getChanCode());
            pfAgentNos.add(pftc.getAgentno());
        }

        //取得商户数量
        fillExamMchCount(list, pfIds, form, 0);
        //添加入网商户数量
        fillExamMchCount(list, pfIds, form, 1);


        // Wraps the same list, now filled in place, keeping the paging figures from the query.
        Pager<ChanTradeCount> pager = new Pager<ChanTradeCount>(list, page.totalRows, page.pageCount, page.curPage,
                page.pageSize);

        return F.Either.Left(pager);
    }

    /**
     * 机网日统计导出
     */
    public F.Either<File, com.talvofen.supports.lib.Error> export(AgentTradeCountForm form) {
        try {
            String sql = ExprSql(form);
            RawSql raw = RawSqlBuilder.parse(sql).create();
            Query<ChanTradeCount> query = Ebean.createQuery(ChanTradeCount.class);
            query.setRawSql(raw);
            queryExpression(query, form);
            // The export reads every matching row rather than one page.
            List<ChanTradeCount> list = query.findList();
            // This is the same object as the first list entry, so the counts filled below also
            // show in it when it reaches the exporter.
            ChanTradeCount count = list.get(0);

            List<String> pfIds = new ArrayList<String>();//业务员id,channelId
            List<String> pfAgentNos = new ArrayList<String>();//所属机构号

            for (ChanTradeCount pftc : list) {
                pfIds.add(pftc.getId() + "@" + pftc.getChanCode());
                pfAgentNos.add(pftc.getAgentno());
            }
            //取得商户数量
            fillExamMchCount(list, pfIds, form, 0);
            //添加入网商户数量
            fillExamMchCount(list, pfIds, form, 1);

            Iterator<ChanTradeCount> iter = list.iterator();
            File file = agentTradeCountExport.export("机构统计.xls", iter, new Object[]{count, list, form.getType()});

            return F.Either.Left(file);

        } catch (Exception e) {
            // Any failure while querying, filling or writing is logged and returned as the export
            // error code.
            logger.error("机构业务数据统计导出异常", e);
            return F.Either.Right(FailCoding.AGENT_TRADE_COUNT_EXPORT_ERROR);
        }
    }

    /**
     * 填充商户数量
     */
    private void fillExamMchCount(List<ChanTradeCount> list, List<String> pfIds, AgentTradeCountForm form,
                                  int type) {
        //取得商户数量
        RawSql mchRaw = RawSqlBuilder
                .parse("select creator as id, count(*) as exMchCnt from dealer_info group by creator ").
                        create();
        // Counts dealer_info rows per creator among the listed salesman keys. Type 1 also requires
        // a merchant_no and active_state 1, and both types bound created_time by the form dates.
        Query<ChanTradeCount> q2 = Ebean.createQuery(ChanTradeCount.class);
        q2.setRawSql(mchRaw);
        ExpressionList<?> expr = q2.where();
        // pfIds must hold keys in salesman@channel form, or no counts match.
        expr.in("creator", pfIds);
        expr.in("mch_role", new Object[]{0, 1});
        expr.eq("is_remove", 0);
        //判断是否入网商户
        if (type == 1) {
            expr.isNotNull("merchant_no");
        }

        // A bank number narrows the merchants to that bank_no.
        if (StringUtils.isNotBlank(form.getBankNo())) {
            expr.eq("bank_no", form.getBankNo());
        }
        if (StringUtils.isNotBlank(form.getStartDate())) {
            expr.ge("created_time", form.getStartDate() + " 00:00:00");
        }
        if (StringUtils.isNotBlank(form.getEndDate())) {
            expr.le("created_time", form.getEndDate() + " 23:59:59");
        }

        if (1 == type) {
            expr.eq("active_state", 1);
        }

        List<ChanTradeCount> exMchList = q2.findList();
        // Every row is compared with every count; a row takes the count whose id equals its
        // salesman@channel key, and rows without merchants keep 0.
        for (ChanTradeCount pftc : list) {
            for (ChanTradeCount mpf : exMchList) {
                if ((pftc.getId() + "@" + pftc.getChanCode()).equals(mpf.getId())) {
                    if (1 == type) {
                        pftc.setActMchCnt(mpf.getExMchCnt());
                    } else {
                        pftc.setExMchCnt(mpf.getExMchCnt());
                    }
                }
            }
        }
    }


    /**
     * Salesmen come from chan_salesman and are left-joined to their settlement totals, so salesmen
     * without trades still appear with null sums.
     */
    private String ExprSql(AgentTradeCountForm form) {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT a.salesman_id AS id, a.real_name AS name, 0 AS exMchCnt, 0 AS actMchCnt, sum(b.total_qua) AS totalCount, " +
                "sum(b.total_fee) AS totalFee, a.channel_id AS chanCode FROM chan_salesman a");
        sql.append(" LEFT JOIN ");
        // The inner query links settlement rows to salesmen through merchant_no, finding each
        // merchant's creator by concatenating salesman_id, '@' and channel_id; settlement rows
        // with no such merchant get a null salesman_id and join no salesman.
        sql.append(" (  SELECT   c.salesman_id,   c.real_name,   c.merchant_no,   c.name,   d.total_qua,   d.total_fee  FROM   " +
                "trade_settle_spec d  LEFT JOIN (   SELECT    e.salesman_id,    e.real_name,    f.merchant_no,    " +
                "f.name   FROM    chan_salesman e   INNER JOIN dealer_info f ON CONCAT(    e.salesman_id,    '@',    " +
                "e.channel_id   ) = f.creator   WHERE    1 = 1");
        // The bank number appears as two parameters, sa_bankNo for salesmen and ck_bankNo for
        // settlements, and queryExpression binds both under the same test.
        if (StringUtils.isNotBlank(form.getBankNo())) {
            sql.append(" and e.bank_no=:sa_bankNo ");
        }
        if (StringUtils.isNotBlank(form.getChanCode())) {
            sql.append(" and e.channel_id =:sa_channelId");
        }
        sql.append(") c ON c.merchant_no = d.merchant_no  WHERE   1 = 1");
        if (StringUtils.isNotBlank(form.getBankNo())) {
            sql.append(" and d.agency_code=:ck_bankNo ");
        }
        if (StringUtils.isNotBlank(form.getStartDate())) {
            sql.append(" and d.recon_day >=:start_time ");
        }
        if (StringUtils.isNotBlank(form.getEndDate())) {
            sql.append(" and d.recon_day <=:end_time ");
        }
        // Rows with equal totalFee are ordered by salesman_id so paging stays consistent.
        sql.append(" ) b ON a.salesman_id = b.salesman_id  GROUP BY  a.salesman_id  ORDER BY  totalFee DESC, a.salesman_id");
        return sql.toString();
    }

    private void queryExpression(Query<ChanTradeCount> query, AgentTradeCountForm form) {

        ExpressionList<?> expr = query.where();


        // Each parameter is set only when ExprSql placed it in the SQL, using the same blank
        // checks.
        if (StringUtils.isNotBlank(form.getBankNo())) {
            query.setParameter("sa_bankNo", form.getBankNo());
            query.setParameter("ck_bankNo", form.getBankNo());
            expr.eq("a.bank_no", form.getBankNo());
        }
        if (StringUtils.isNotBlank(form.getChanCode())) {
            query.setParameter("sa_channelId", form.getChanCode());
            expr.eq("a.channel_id", form.getChanCode());
        }
        // Dates are widened to whole days, with the start date at 00:00:00 and the end date at
        // 23:59:59, so both ends are inclusive.
        if (StringUtils.isNotBlank(form.getStartDate())) {
            query.setParameter("start_time", form.getStartDate() + " 00:00:00");
        }
        if (StringUtils.isNotBlank(form.getEndDate())) {
            query.setParameter("end_time", form.getEndDate() + " 23:59:59");
        }
    }
}
