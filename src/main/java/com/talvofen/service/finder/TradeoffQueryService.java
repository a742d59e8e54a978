/*
 * Builds and runs database filters over orders and refunds from one search form, for paged
 * listing, lookup by identifiers, a count-and-sum summary, a single-order detail map and a
 * spreadsheet export. Each public method returns F.Either with the result on the left and an Error
 * on the right instead of throwing for the expected failures. The paged list and the summary first
 * check the date range through verifyTradeDate. The list and the export share queryExpression over
 * entity properties, while the summary uses raw aggregate SQL with the two t0-prefixed column
 * builders. Several filters resolve the merchant or channel through extra lookups before the main
 * query runs.
 */
package com.talvofen.service.finder;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.Expr;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.avaje.ebean.RawSql;
import com.avaje.ebean.RawSqlBuilder;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talvofen.commons.DateTools;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.db.Pager;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.order.OrderInfo;
import com.talvofen.domain.order.OrderSum;
import com.talvofen.domain.systems.SystemGlobalConfig;
import com.talvofen.form.finder.OrderInfoForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TradeoffQueryService {

    private static Logger logger = LoggerFactory.getLogger(TradeoffQueryService.class);
    /**
     * Currency code treated as the default: choosing it also matches orders whose currency is
     * null.
     */
    private static final String DEF_FEE_TYPE = "CNY";

    /**
     * Writes the export file from an iterator over orders; in this class only export calls it.
     */
    @Autowired
    private OrderExport orderExport;

    /**
     * 交易查询分页
     */
    public F.Either<Pager<OrderInfo>, Error> tradeoffOrderQuery(OrderInfoForm form) {
        /*校验交易时间*/
        F.Either<Boolean, Error> tradeDateRest = this.verifyTradeDate(form.getTradeTimeStart(), form.getTradeTimeEnd());
        // An error from the date check returns before the database is queried for orders, so a
        // rejected range never runs the order query.
        if (tradeDateRest.right.isDefined()) {
            return F.Either.Right(tradeDateRest.right.get());
        }
        // Starts with no conditions; queryExpression adds to this list in place and returns its
        // query, already ordered by trade time newest first.
        ExpressionList<OrderInfo> exp = Ebean.find(OrderInfo.class).where();
        Query<OrderInfo> query = this.queryExpression(exp, form);
        Pager<OrderInfo> pager = Pager.<OrderInfo>genePager(query, form);
        // An empty page is reported as TRADEOFF_QUERY_DATA_NOT_EXIST rather than returned as an
        // empty pager.
        if (pager.innerData == null || pager.innerData.size() == 0) {
            return F.Either.Right(FailCoding.TRADEOFF_QUERY_DATA_NOT_EXIST);
        }
        return F.Either.Left(pager);
    }

    /**
     * 平台、机构号、商户号
     */
    public F.Either<Pager<OrderInfo>, Error> orderNoQuery(OrderInfoForm form) {
        // Unlike tradeoffOrderQuery there is no date check and no ordering here, and only the
        // fields below narrow the result; with none of them set, every order is paged.
        ExpressionList<OrderInfo> exp = Ebean.find(OrderInfo.class).where();
        if (StringUtils.isNotBlank(form.getOrderNo())) { //平台订单号
            exp.eq("orderNo", form.getOrderNo().trim());
        }
        if (StringUtils.isNotBlank(form.getOutTradeNo())) {//商户订单号
            // Both the trimmed text and its String.hashCode are matched, so the stored hash column
            // must hold the hash of exactly the same trimmed value or the row is not found.
            exp.eq("outTradeNo", form.getOutTradeNo().trim());
            exp.eq("outnsNoHash", form.getOutTradeNo().trim().hashCode());
        }
        if (StringUtils.isNotBlank(form.getTransactionId())) {//第三方订单号
            // Same text-plus-hash pairing as for the merchant order number.
            exp.eq("transactionId", form.getTransactionId().trim());
            exp.eq("transIdHash", form.getTransactionId().trim().hashCode());
        }
        if (StringUtils.isNotBlank(form.getBankTypeNo())) {//机构号
            exp.eq("bankTypeNo", form.getBankTypeNo());
        }
        if (form.getMerchantNo() != null) {//商户号
            // The merchant is loaded first to decide how to match: role 1 matches every order
            // whose groupno is this merchant, while any other role matches only orders booked
            // under the merchant number itself.
            DealerInfo mch = (DealerInfo) Ebean.find(DealerInfo.class).where().eq("merchantNo", form.getMerchantNo()).findUnique();
            if (null == mch) {
                exp.eq("merchantNo", "00"); //商户不存在时不匹配任何订单
            } else {
                if (mch.getMchRole() == 1) { //一级商户
                    exp.eq("groupno", form.getMerchantNo());
                } else {
                    exp.eq("merchantNo", form.getMerchantNo());
                }
            }
        }
        if (null != form.getBankNo()) {//机构号
            exp.eq("bankNo", form.getBankNo());
        }
        if (StringUtils.isNotBlank(form.getChanNo())) {//渠道号
            exp.eq("chanNo", form.getChanNo());
        }
        if (StringUtils.isNotBlank(form.getAgentno())) {//经销商编号
            // Prefix match, so an agentno of A01 also matches A0105 and A01X.
            exp.like("agentno", form.getAgentno() + "%");
        }
        Query<OrderInfo> query = exp.query();
        Pager<OrderInfo> pager = Pager.genePager(query, form);
        if (pager.innerData == null || pager.innerData.size() == 0) {
            return F.Either.Right(FailCoding.TRADEOFF_QUERY_DATA_NOT_EXIST);
        }
        return F.Either.Left(pager);
    }

    /**
     * 交易统计
     */
    public F.Either<OrderSum, Error> tradeoffOrderSummaryQuery(OrderInfoForm form) {
        /*校验交易时间*/
        F.Either<Boolean, Error> tradeDateRest = this.verifyTradeDate(form.getTradeTimeStart(), form.getTradeTimeEnd());
        if (tradeDateRest.right.isDefined()) {
            return F.Either.Right(tradeDateRest.right.get());
        }
        // Both helpers fill separate fields of the same OrderSum and return it, so their order
        // does not change the result; the pay figures follow queryOrderSumExpression and the
        // refund figures queryRefundExpression.
        OrderSum sum = new OrderSum();
        sum = this.payOrderCount(sum, form);//支付订单
        sum = this.payRefundCount(sum, form);  //支付退款
        return F.Either.Left(sum);
    }

    /**
     * 交易详情
     */
    public F.Either<Map<String, Object>, Error> tradeoffOrderInfoQuery(OrderInfoForm form) {
        Map<String, Object> map = Maps.newHashMap();
        // Any combination of the three identifiers may be given; each one present adds an exact
        // match on the untrimmed value, unlike orderNoQuery which trims.
        ExpressionList<OrderInfo> expr = Ebean.find(OrderInfo.class).where();
        if (StringUtils.isNotBlank(form.getOrderNo())) { //平台流水
            expr.eq("orderNo", form.getOrderNo());
        }
        if (StringUtils.isNotBlank(form.getTransactionId())) { //三方流水
            expr.eq("transactionId", form.getTransactionId());
        }
        if (StringUtils.isNotBlank(form.getOutTradeNo())) { //商户流水
            expr.eq("outTradeNo", form.getOutTradeNo());
        }
        // findUnique yields null when nothing matches, which becomes ORDER_NO_NOTFIND.
        OrderInfo order = expr.findUnique();
        if (order == null) {
            return F.Either.Right(FailCoding.ORDER_NO_NOTFIND);
        }
        // The entity is turned into a plain map through a JSON round trip so that the extra
        // chanName key can be added beside its fields.
        map = Json.fromJson(Json.toJson(order), Map.class);
        // chanName stays an empty string when the order has no channel code or no channel with
        // that code exists.
        map.put("chanName", "");
        if (StringUtils.isNotBlank(order.getChanNo())) {
            // Only the name column is selected and at most one row is read, so a code shared by
            // several channels yields the name of one of them.
            ChanInfo info = Ebean.find(ChanInfo.class).select("name").where().eq("chanCode", order.getChanNo()).setMaxRows(1).findUnique();
            if (null != info) {
                map.put("chanName", info.getName());
            }
        }
        return F.Either.Left(map);
    }

    /**
     * 支付统计
     */
    private OrderSum payOrderCount(OrderSum sum, OrderInfoForm form) {
        // Counts orders in states 2 and 4 and sums their trade_money; the aliases tradeNum and
        // money are mapped by RawSqlBuilder onto the OrderSum properties of the same names.
        String sql = "select count(1) tradeNum,sum(trade_money) money from order_info t0 where trade_state in(2,4)";
        if ("2".equals(form.getTradeState())) {
            sql = "select count(1) tradeNum,sum(trade_money) money from order_info t0 where trade_state = '2' ";
        }
        RawSql payOrderRawSql = RawSqlBuilder.parse(sql).create();
        Query<OrderSum> payOrderQuery = Ebean.find(OrderSum.class);
        payOrderQuery.setRawSql(payOrderRawSql);
        // Conditions are appended to the raw SQL's where clause, which is why
        // queryOrderSumExpression names columns under the t0 alias rather than entity properties.
        queryOrderSumExpression(payOrderQuery.where(), form);
        // An aggregate without group by returns exactly one row, so get(0) is present; over zero
        // matching rows count is 0 but sum is null, and the blank check below reports that money
        // as "0".
        OrderSum temp = payOrderQuery.findList().get(0);
        if (StringUtils.isNotBlank(temp.getTradeNum())) {
            sum.setTradeNum(temp.getTradeNum());
        } else {
            sum.setTradeNum("0");
        }
        if (StringUtils.isNotBlank(temp.getMoney())) {
            sum.setMoney(temp.getMoney());
        } else {
            sum.setMoney("0");
        }
        return sum;
    }

    /**
     * 支付退款
     */
    private OrderSum payRefundCount(OrderSum sum, OrderInfoForm form) {
        // Counts refunds in states 1 and 3 and sums refund_fee into refundNum and refundFee; as in
        // payOrderCount, a null sum over no rows becomes "0".
        RawSql payOrderRawSql = RawSqlBuilder.parse("select count(1) refundNum,sum(refund_fee) refundFee from refund_info t0 where refund_state in(1,3)").create();
        Query<OrderSum> payOrderQuery = Ebean.find(OrderSum.class);
        payOrderQuery.setRawSql(payOrderRawSql);
        queryRefundExpression(payOrderQuery.where(), form);
        OrderSum temp = payOrderQuery.findList().get(0);
        if (StringUtils.isNotBlank(temp.getRefundFee())) {
            sum.setRefundFee(temp.getRefundFee());
        } else {
            sum.setRefundFee("0");
        }
        if (StringUtils.isNotBlank(temp.getRefundNum())) {
            sum.setRefundNum(temp.getRefundNum());
        } else {
            sum.setRefundNum("0");
        }
        return sum;
    }

    /**
     * 公共查询条件
     */
    @SuppressWarnings("unchecked")
    private void queryOrderSumExpression(ExpressionList exp, OrderInfoForm form) {
        // Mirrors queryExpression over raw columns under the t0 alias for use with raw SQL; form
        // fields left null, blank or -1 add no condition.
        if (null != form.getTradeTimeStart()) {//交易时间起
            exp.ge("t0.trade_time", form.getTradeTimeStart());
        }
        if (null != form.getTradeTimeEnd()) {//交易时间止
            exp.le("t0.trade_time", form.getTradeTimeEnd());
        }
        if (form.getMinMoney() != null && form.getMinMoney() >= 0) {//交易金额起
            // Form amounts are multiplied by 100 before comparing with stored amounts, so a form
            // value of 12 compares against 1200; a negative bound is ignored.
            exp.ge("t0.trade_money", form.getMinMoney() * 100);
        }
        if (form.getMaxMoney() != null && form.getMaxMoney() >= 0) {//交易金额止
            exp.le("t0.trade_money", form.getMaxMoney() * 100);
        }
        // -1 stands for any state.
        if (form.getTradeState() != null && form.getTradeState() != -1) {//交易状态
            exp.eq("t0.trade_state", form.getTradeState());
        }
        if (form.getMerchantNo() != null) {//商户号
            DealerInfo mch = (DealerInfo) Ebean.find(DealerInfo.class).where().eq("merchantNo", form.getMerchantNo()).findUnique();
            if (null == mch) {
                exp.eq("t0.merchant_no", "00"); //商户不存在时不匹配任何订单
            } else {
                // With a second-level merchant number given, the condition is an OR: the parent's
                // scope (groupno for role 1, its own merchant_no otherwise) or the named
                // second-level merchant's own orders.
                if (StringUtils.isNotBlank(form.getSecondMchNo())) {//二级商户号
                    if (mch.getMchRole() == 1) { //一级商户
                        exp.or(Expr.eq("t0.groupno", form.getMerchantNo())
                                , Expr.eq("t0.merchant_no", form.getSecondMchNo()));
                    } else {
                        exp.or(Expr.eq("t0.merchant_no", form.getMerchantNo())
                                , Expr.eq("t0.merchant_no", form.getSecondMchNo()));
                    }
                } else { //未指定二级商户号
                    // The CLOUD_ULO_BANK_NO global config value, or 20000 when that config is
                    // absent, is compared with the merchant's bank number below to choose how
                    // widely to match.
                    String cloudNo = Optional.ofNullable(BaseOperation.findSysGlobalcfg("CLOUD_ULO_BANK_NO", 0))
                            .map(SystemGlobalConfig::getValue).orElse("20000"); //默认机构号
                    if (mch.getMchRole() == 1) {//一级商户
                        // A role-1 merchant that has an applyMchid and a bank number other than
                        // cloudNo is matched on its own orders only; otherwise every order grouped
                        // under it matches.
                        if (StringUtils.isNotBlank(mch.getApplyMchid()) && !cloudNo.equals(mch.getBankNo())) { //存在上级商户且非自主的一级
                            exp.eq("t0.merchant_no", form.getMerchantNo());
                        } else {
                            exp.eq("t0.groupno", form.getMerchantNo());
                        }
                    } else {//二级商户
                        Integer count = 0;
                        // For other roles the dealers whose applyMchid is this merchant are
                        // counted only when its bank number equals cloudNo; any such dealer widens
                        // the match to orders grouped under it or booked by it, else only its own
                        // orders match.
                        if (StringUtils.isNotBlank(mch.getBankNo()) && cloudNo.equals(mch.getBankNo())) {
                            count = Ebean.find(DealerInfo.class).where()
                                    .eq("applyMchid", form.getMerchantNo()).findCount();
                        }
                        if (count > 0) { //自主的一级
                            exp.or(Expr.eq("t0.groupno", form.getMerchantNo())
                                    , Expr.eq("t0.merchant_no", form.getMerchantNo()));
                        } else { //非自主的一级
                            exp.eq("t0.merchant_no", form.getMerchantNo());
                        }
                    }
                }
            }
        }
        if (StringUtils.isNotBlank(form.getCreator())) {//上级商户号
            // Collects the merchant numbers of active, not-removed dealers made by this creator
            // and keeps orders whose groupno is one of them.
            List<DealerInfo> info = Ebean.find(DealerInfo.class).where()
                    .eq("creator", form.getCreator()).eq("activeState", 1).eq("isRemove", 0).findList();
            List<String> list = Lists.newArrayList();
            for (DealerInfo s : info) {
                list.add(s.getMerchantNo());
            }
            exp.in("groupno", list);
        }
        if (form.getBankNo() != null) {//机构号
            exp.eq("t0.bank_no", form.getBankNo());
        }
        if (form.getCenterId() != null) {//中心id
            exp.eq("t0.center_id", form.getCenterId());
        }
        // -1 means any transaction type; the same sentinel is used for terminal type and currency.
        if (StringUtils.isNotBlank(form.getTransId()) && !"-1".equalsIgnoreCase(form.getTransId())) {
            exp.eq("t0.trans_id", form.getTransId());//交易方式
        }
        if (StringUtils.isNotBlank(form.getTermno())) {//交易终端号
            exp.eq("t0.termno", form.getTermno());
        }
        if (StringUtils.isNotBlank(form.getTermtype()) && !"-1".equalsIgnoreCase(form.getTermtype())) {
            exp.eq("t0.termtype", form.getTermtype()); //交易终端类型
        }
        if (StringUtils.isNotBlank(form.getOperno())) { //交易操作员
            exp.eq("t0.operno", form.getOperno());
        }
        if (StringUtils.isNotBlank(form.getChanNo())) {
            // getChannels expands the code to every channel under the same agent prefix; when it
            // yields null or an empty list, the code itself is matched exactly.
            List<String> channels = this.getChannels(form.getChanNo());
            if (channels != null && channels.size() != 0) {
                exp.in("t0.chan_no", channels);
            } else {
                exp.eq("t0.chan_no", form.getChanNo());
            }
        }
        if (StringUtils.isNotBlank(form.getDeparno())) {
            exp.startsWith("t0.deparno", form.getDeparno());  //交易部门
        }
        if (StringUtils.isNotBlank(form.getStoreNo())) {
            exp.eq("t0.store_no", form.getStoreNo());  //交易店号
        }
        if (StringUtils.isNotBlank(form.getCurrency()) && !"-1".equalsIgnoreCase(form.getCurrency())) {
            if (DEF_FEE_TYPE.equals(form.getCurrency())) {
                // The default currency also matches rows whose currency is null, so choosing CNY
                // returns orders with currency CNY or with none.
                exp.or(Expr.eq("t0.currency", form.getCurrency()), Expr.isNull("t0.currency"));
            } else {
                exp.eq("t0.currency", form.getCurrency());
            }
        }
        if (StringUtils.isNotBlank(form.getOrderNo())) {
            exp.eq("t0.order_no", form.getOrderNo()); //平台流水号
        }
        String tmp = null;
        if (StringUtils.isNotBlank(form.getOutTradeNo())) {
            tmp = form.getOutTradeNo().trim();
            // The trimmed value and its String.hashCode must both match the stored pair.
            exp.eq("t0.outns_no_hash", tmp.hashCode());
            exp.eq("t0.out_trade_no", tmp);
        }
        if (StringUtils.isNotBlank(form.getTransactionId())) {
            tmp = form.getTransactionId().trim();
            exp.eq("t0.trans_id_hash", tmp.hashCode());
            exp.eq("t0.transaction_id", tmp);
        }
        if (StringUtils.isNotBlank(form.getCompanion())) {//中介方标识
            exp.eq("t0.companion", form.getCompanion());
        }
        if (StringUtils.isNotBlank(form.getAgentno())) {//经销商编号
            exp.startsWith("t0.agentno", form.getAgentno());
        }
        exp.orderBy("t0.trade_time desc");
    }

    /**
     * 公共查询条件
     */
    @SuppressWarnings("unchecked")
    private void queryRefundExpression(ExpressionList exp, OrderInfoForm form) {
        // The refund time range applies only when both ends are given, and between bounds
        // refund_time inclusively; fewer form fields apply here than in the pay filter, with no
        // channel, store, department, currency or identifier conditions.
        if (null != form.getTradeTimeStart() && null != form.getTradeTimeEnd()) {//退款时间
            exp.between("t0.refund_time", form.getTradeTimeStart(), form.getTradeTimeEnd());
        }
        if (form.getMinMoney() != null && form.getMinMoney() >= 0) {//交易金额起
            exp.ge("t0.refund_fee", form.getMinMoney() * 100);
        }
        if (form.getMaxMoney() != null && form.getMaxMoney() >= 0) {//交易金额止
            exp.le("t0.refund_fee", form.getMaxMoney() * 100);
        }
        if (form.getTradeState() != null && form.getTradeState() != -1) {//交易状态
            // The form's trade state is matched against the refund's order_state column.
            exp.eq("t0.order_state", form.getTradeState());
        }
        // Same merchant resolution as queryOrderSumExpression, applied to the refund columns.
        if (form.getMerchantNo() != null) {//商户号
            DealerInfo mch = (DealerInfo) Ebean.find(DealerInfo.class).where().eq("merchantNo", form.getMerchantNo()).findUnique();
            if (null == mch) {
                exp.eq("t0.merchant_no", "00"); //商户不存在时不匹配任何订单
            } else {
                if (StringUtils.isNotBlank(form.getSecondMchNo())) {//二级商户号
                    if (mch.getMchRole() == 1) { //一级商户
                        exp.or(Expr.eq("t0.groupno", form.getMerchantNo())
                                , Expr.eq("t0.merchant_no", form.getSecondMchNo()));
                    } else {
                        exp.or(Expr.eq("t0.merchant_no", form.getMerchantNo())
                                , Expr.eq("t0.merchant_no", form.getSecondMchNo()));
                    }
                } else { //未指定二级商户号
                    String cloudNo = Optional.ofNullable(BaseOperation.findSysGlobalcfg("CLOUD_ULO_BANK_NO", 0))
                            .map(SystemGlobalConfig::getValue).orElse("20000"); //默认机构号
                    if (mch.getMchRole() == 1) {//一级商户
                        if (StringUtils.isNotBlank(mch.getApplyMchid()) && !cloudNo.equals(mch.getBankNo())) { //存在上级商户且非自主的一级
                            exp.eq("t0.merchant_no", form.getMerchantNo());
                        } else {
                            exp.eq("t0.groupno", form.getMerchantNo());
                        }
                    } else {//二级商户
                        Integer count = 0;
                        if (StringUtils.isNotBlank(mch.getBankNo()) && cloudNo.equals(mch.getBankNo())) {
                            count = Ebean.find(DealerInfo.class).where()
                                    .eq("applyMchid", form.getMerchantNo()).findCount();
                        }
                        if (count > 0) { //自主的一级
                            exp.or(Expr.eq("t0.groupno", form.getMerchantNo())
                                    , Expr.eq("t0.merchant_no", form.getMerchantNo()));
                        } else { //非自主的一级
                            exp.eq("t0.merchant_no", form.getMerchantNo());
                        }
                    }
                }
            }
        }
        if (StringUtils.isNotBlank(form.getCreator())) {//上级商户号
            List<DealerInfo> info = Ebean.find(DealerInfo.class).where()
                    .eq("creator", form.getCreator()).eq("activeState", 1).eq("isRemove", 0).findList();
            List<String> list = Lists.newArrayList();
            for (DealerInfo s : info) {
                list.add(s.getMerchantNo());
            }
            exp.in("groupno", list);
        }
        if (form.getBankNo() != null) {//机构号
            exp.eq("t0.bank_no", form.getBankNo());
        }
        // A second-level merchant number also adds a plain match on merchant_no, joined with AND
        // to any merchant condition above.
        if (StringUtils.isNotBlank(form.getSecondMchNo())) {
            exp.eq("t0.merchant_no", form.getSecondMchNo());//二级商户号
        }
        if (form.getCenterId() != null) {//中心id
            exp.eq("t0.center_id", form.getCenterId());
        }
        if (StringUtils.isNotBlank(form.getTransId()) && !"-1".equalsIgnoreCase(form.getTransId())) {
            exp.eq("t0.trans_id", form.getTransId());//交易方式 表示消费交易类型
        }
        if (StringUtils.isNotBlank(form.getTermno())) {//交易终端号
            exp.eq("t0.termno", form.getTermno());
        }
        if (StringUtils.isNotBlank(form.getTermtype()) && !"-1".equalsIgnoreCase(form.getTermtype())) {//交易终端类型
            exp.eq("t0.termtype", form.getTermtype());
        }
        if (StringUtils.isNotBlank(form.getOperno())) {//交易操作员
            exp.eq("t0.operno", form.getOperno());
        }
        if (StringUtils.isNotBlank(form.getAgentno())) {//经销商编号
            exp.startsWith("t0.agentno", form.getAgentno());
        }
    }

    /**
     * 公共查询条件
     */
    @SuppressWarnings("unchecked")
    private Query<OrderInfo> queryExpression(ExpressionList<OrderInfo> exp, OrderInfoForm form) {
        // Builds the entity-property filter shared by the paged list and the export; it adds
        // conditions to the given list in place and sets newest-first ordering, so callers may use
        // either the list or the returned query.
        if (null != form.getTradeTimeStart()) {//交易时间起
            exp.ge("tradeTime", form.getTradeTimeStart());
        }
        if (null != form.getTradeTimeEnd()) {//交易时间止
            exp.le("tradeTime", form.getTradeTimeEnd());
        }
        if (form.getMinMoney() != null && form.getMinMoney() >= 0) {//交易金额起
            exp.ge("tradeMoney", form.getMinMoney() * 100);
        }
        if (form.getMaxMoney() != null && form.getMaxMoney() >= 0) {//交易金额止
            exp.le("tradeMoney", form.getMaxMoney() * 100);
        }
        // Merchant matching follows the same role and cloudNo rules as the summary filter, here on
        // entity properties.
        if (form.getMerchantNo() != null) {//商户号
            DealerInfo mch = (DealerInfo) Ebean.find(DealerInfo.class).where().eq("merchantNo", form.getMerchantNo()).findUnique();
            if (null == mch) {
                exp.eq("merchantNo", "00"); //商户不存在时不匹配任何订单
            } else {
                if (StringUtils.isNotBlank(form.getSecondMchNo())) {//二级商户号
                    if (mch.getMchRole() == 1) { //一级商户
                        exp.or(Expr.eq("groupno", form.getMerchantNo())
                                , Expr.eq("merchantNo", form.getSecondMchNo()));
                    } else {
                        exp.or(Expr.eq("merchantNo", form.getMerchantNo())
                                , Expr.eq("merchantNo", form.getSecondMchNo()));
                    }
                } else { //未指定二级商户号
                    String cloudNo = Optional.ofNullable(BaseOperation.findSysGlobalcfg("CLOUD_ULO_BANK_NO", 0))
                            .map(SystemGlobalConfig::getValue).orElse("20000"); //默认机构号
                    if (mch.getMchRole() == 1) {//一级商户
                        if (StringUtils.isNotBlank(mch.getApplyMchid()) && !cloudNo.equals(mch.getBankNo())) { //存在上级商户且非自主的一级
                            exp.eq("merchantNo", form.getMerchantNo());
                        } else {
                            exp.eq("groupno", form.getMerchantNo());
                        }
                    } else {//二级商户
                        Integer count = 0;
                        if (StringUtils.isNotBlank(mch.getBankNo()) && cloudNo.equals(mch.getBankNo())) {
                            count = Ebean.find(DealerInfo.class).where()
                                    .eq("applyMchid", form.getMerchantNo()).findCount();
                        }
                        if (count > 0) { //自主的一级
                            exp.or(Expr.eq("groupno", form.getMerchantNo())
                                    , Expr.eq("merchantNo", form.getMerchantNo()));
                        } else { //非自主的一级
                            exp.eq("merchantNo", form.getMerchantNo());
                        }
                    }
                }
            }
        }
        if (StringUtils.isNotBlank(form.getCreator())) {//上级商户号
            List<DealerInfo> info = Ebean.find(DealerInfo.class).where()
                    .eq("creator", form.getCreator()).eq("activeState", 1).eq("isRemove", 0).findList();
            List<String> list = Lists.newArrayList();
            for (DealerInfo s : info) {
                list.add(s.getMerchantNo());
            }
            exp.in("groupno", list);
        }
        if (form.getBankNo() != null) {//机构号
            exp.eq("bankNo", form.getBankNo());
        }
        if (form.getTradeState() != null && form.getTradeState() != -1) {//交易状态
            exp.eq("tradeState", form.getTradeState());
        }
        if (StringUtils.isNotBlank(form.getDeparno())) {
            exp.startsWith("deparno", form.getDeparno());  //交易部门
        }
        if (form.getCenterId() != null) {//中心id
            exp.eq("centerId", form.getCenterId());
        }
        if (StringUtils.isNotBlank(form.getTransId()) && !"-1".equalsIgnoreCase(form.getTransId())) {
            exp.eq("transId", form.getTransId());//交易类型
        }
        if (StringUtils.isNotBlank(form.getTermno())) {//终端号
            exp.eq("termno", form.getTermno());
        }
        if (StringUtils.isNotBlank(form.getTermtype()) && !"-1".equalsIgnoreCase(form.getTermtype())) {
            exp.eq("termtype", form.getTermtype());//终端类型
        }
        if (StringUtils.isNotBlank(form.getOperno())) {//操作员编号
            exp.eq("operno", form.getOperno());
        }
        if (StringUtils.isNotBlank(form.getChanNo())) {
            // Channel expansion works as in the summary filter: the expanded list when non-empty,
            // otherwise an exact match on the given code.
            List<String> channels = this.getChannels(form.getChanNo());
            if (channels != null && channels.size() != 0) {
                exp.in("chanNo", channels);
            } else {
                exp.eq("chanNo", form.getChanNo());
            }
        }
        if (StringUtils.isNotBlank(form.getStoreNo())) {
            exp.eq("storeNo", form.getStoreNo());  //交易店号
        }
        if (StringUtils.isNotBlank(form.getCurrency()) && !"-1".equalsIgnoreCase(form.getCurrency())) {
            if (DEF_FEE_TYPE.equals(form.getCurrency())) {
                exp.or(Expr.eq("currency", form.getCurrency()), Expr.isNull("t0.currency"));
            } else {
                exp.eq("currency", form.getCurrency());
            }
        }
        if (StringUtils.isNotBlank(form.getOrderNo())) {
            exp.eq("orderNo", form.getOrderNo()); //平台流水号
        }
        String tmp = null;
        if (StringUtils.isNotBlank(form.getOutTradeNo())) {
            tmp = form.getOutTradeNo().trim();
            // The trimmed value and its String.hashCode must both match, as in orderNoQuery.
            exp.eq("outnsNoHash", tmp.hashCode());
            exp.eq("outTradeNo", tmp);
        }
        if (StringUtils.isNotBlank(form.getTransactionId())) {
            tmp = form.getTransactionId().trim();
            exp.eq("transIdHash", tmp.hashCode());
            exp.eq("transactionId", tmp);
        }
        if (StringUtils.isNotBlank(form.getBankTypeNo())) {
            exp.eq("bankTypeNo", form.getBankTypeNo()); //机构号异或商户号
        }
        if (StringUtils.isNotBlank(form.getCompanion())) {
            exp.eq("companion", form.getCompanion()); // 中介方标识
        }
        if (StringUtils.isNotBlank(form.getAgentno())) {//经销商编号
            exp.startsWith("t0.agentno", form.getAgentno());
        }
        exp.orderBy("tradeTime desc");
        return exp.query();
    }

    public F.Either<File, Error> export(HttpServletResponse response, OrderInfoForm form) {
        try {
            // queryExpression changes exp in place, so its returned query can be dropped and
            // findList still applies the filters and ordering.
            ExpressionList<OrderInfo> exp = Ebean.find(OrderInfo.class).where();
            this.queryExpression(exp, form);
            // The full matching list is loaded rather than a page, and an empty result is reported
            // as TRADEOFF_QUERY_DATA_NOT_EXIST before any file is written.
            List<OrderInfo> list = exp.findList();
            if (CollectionUtils.isEmpty(list)) {
                return F.Either.Right(FailCoding.TRADEOFF_QUERY_DATA_NOT_EXIST);
            }
            Iterator<OrderInfo> iter = list.iterator();
            File file = orderExport.orderExport(getFileName(), iter);
            return F.Either.Left(file);
        } catch (Exception e) {
            logger.error("TradeoffQueryService交易订单导出异常：", e);
            return F.Either.Right(FailCoding.TRADEOFF_EXPORT_ERROR);
        }
    }

    private String getFileName() {
        // The name is the current date as yyyyMMdd, with the dashes of yyyy-MM-dd removed,
        // followed by -订单信息表.xls.
        String date = FastDateFormat.getInstance("yyyy-MM-dd").format(new Date());
        StringBuilder buf = new StringBuilder(date.replace("-", ""));
        buf.append("-订单信息表.xls");
        return buf.toString();
    }

    private List<String> getChannels(String agentId) {
        List<String> channelIds = new ArrayList<String>();
        // Finds one channel whose code or agent number equals the given id; without a match the
        // method returns null, which callers treat like an empty list.
        ChanInfo channel = Ebean.find(ChanInfo.class).where()
                .or(Expr.eq("chanCode", agentId), Expr.eq("agentno", agentId)).setMaxRows(1).findUnique();
        if (channel == null) {
            return null;
        }
        List<ChanInfo> list = Ebean.find(ChanInfo.class).select("chanCode, agentno")
                .where().like("agentno", channel.getAgentno() + "%").findList();
        for (ChanInfo s : list) {
            if (s.getChanCode() != null) {
                channelIds.add(s.getChanCode());
            }
        }
        return channelIds;
    }


    /**
     * 校验交易日期
     * 验证通过返回true，否则返回错误
     */
    private F.Either<Boolean, Error> verifyTradeDate(Date tradeTimeStart, Date tradeTimeEnd) {
        // Both dates must be non-null, since start is compared before any other check; a start
        // after the end is rejected first.
        if (tradeTimeStart.compareTo(tradeTimeEnd) > 0) {
            logger.error("TradeoffQueryService" + FailCoding.TRADEOFF_QUERY_START_GT_END_TIME.message);
            return F.Either.Right(FailCoding.TRADEOFF_QUERY_START_GT_END_TIME);
        }
        // The span from DateTools.getIntervalDays is compared against the ORDER_SEARCH_MAX_DAY
        // global config.
        int dayNum = DateTools.getIntervalDays(tradeTimeStart, tradeTimeEnd);
        int orderSearchMaxDay = 0;
        try {
            SystemGlobalConfig orderSearchMaxDayConfig = Ebean.find(SystemGlobalConfig.class).where()
                    .eq("keyCode", "ORDER_SEARCH_MAX_DAY").findUnique();
            // A missing config row is its own error, distinct from a value that fails to parse,
            // which lands in the catch below.
            if (null == orderSearchMaxDayConfig) {
                logger.error("TradeoffQueryService" + FailCoding.TRADEOFF_QUERY_SEARCH_MAX_DAY_NOT_EXIST.message);
                return F.Either.Right(FailCoding.TRADEOFF_QUERY_SEARCH_MAX_DAY_NOT_EXIST);
            }
            orderSearchMaxDay = Integer.parseInt(orderSearchMaxDayConfig.getValue());
        } catch (Exception e) {
            logger.error("TradeoffQueryService" + FailCoding.TRADEOFF_QUERY_SEARCH_MAX_DAY_ERROR.message, e);
            return F.Either.Right(FailCoding.TRADEOFF_QUERY_SEARCH_MAX_DAY_ERROR);
        }
        // The limit is inclusive: with a maximum of 31, a span of 31 passes and 32 is rejected
        // with code 555 and the limit in the message.
        if (dayNum > orderSearchMaxDay) {
            String errMsg = "交易时间不能超过" + orderSearchMaxDay + "天";
            logger.error("TradeoffQueryService" + errMsg);
            return F.Either.Right(new Error(555, errMsg));
        }
        return F.Either.Left(true);
    }

}
