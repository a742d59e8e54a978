/*
 * Serves the order-query endpoints of the management back end (list, order-number lookup, summary,
 * detail and export), each bound to a route constant from RouteInterfaceFinder. A handler takes an
 * OrderInfoForm from the JSON body, may check its trade time range, then overwrites scope fields
 * (merchant, bank, agent, channel or creator) from the HTTP session according to the caller's role
 * before handing the form to TradeoffQueryService. The service answers with an Either: a defined
 * right side holds an Error and becomes a failure result, otherwise the left side's data becomes a
 * success result.
 */
package com.talvofen.action.finder;

import com.avaje.ebean.Ebean;
import com.google.common.collect.Maps;
import com.talvofen.commons.Enums;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.Libs;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.order.OrderInfo;
import com.talvofen.domain.order.OrderSum;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.form.finder.OrderInfoForm;
import com.talvofen.service.finder.TradeoffQueryService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.io.File;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Handlers build their responses with the success and failure methods inherited through Control.
 */
@RestController
public class TradeoffQueryAction extends Control {

    /**
     * Field-injected by Spring; every handler delegates its query to this one service instance.
     */
    @Autowired
    private TradeoffQueryService service;

    /**
     *  云平台查询页面
     * @param form
     * @return
     */
    @RequestMapping(RouteInterfaceFinder.orderQueryByCloudManagerRoute)
    public Result orderQueryByCloud(@RequestBody OrderInfoForm form){
        // Wraps the body in a Form so checks can record errors on it; the next line checks
        // tradeTimeStart and tradeTimeEnd, and hasErrors reads the outcome, so a bad range returns
        // before any query runs.
        Form<OrderInfoForm> dForm = Form.form(form).valid();

        Form.Valid.valid(dForm, "tradeTimeStart", "tradeTimeEnd");
        if (dForm.hasErrors()) {
            return failure(dForm);
        } else {
            // Right holds an Error and left a page of OrderInfo; the right side is tested first.
            F.Either<Pager<OrderInfo>, Error> rest = service.tradeoffOrderQuery(form);
            if (rest.right.isDefined()){
                return failure(rest.right.get());
            }
            return success(rest);
        }

    }
    /**
     *  银行查询页面
     * @param form
     * @return
     */
    @RequestMapping(RouteInterfaceFinder.orderQueryByBankManagerRoute)
    public Result orderQueryByBank(@RequestBody OrderInfoForm form, HttpServletRequest request){
        Form<OrderInfoForm> dForm = Form.form(form).valid();

        Form.Valid.valid(dForm, "tradeTimeStart", "tradeTimeEnd");
        if (dForm.hasErrors()) {
            return failure(dForm);
        } else {
            // Scope comes from the session, not the body. The role checks below are independent
            // ifs, and absent session attributes arrive as the text "null" (see getLoginUser).
            Map<String, String> loginUser = getLoginUser(request);
            Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);
            if(Enums.RoleType.BRANCH_BANK.val() == roleType){
                // A branch-bank user may name an agent in the body; only a blank one is filled
                // from the session.
                if(StringUtils.isBlank(form.getAgentno())){
                    form.setAgentno(loginUser.get("agentno"));
                }
            }
            if(Enums.RoleType.BANK.val() == roleType){
                // Bank users are pinned to the bank number parsed from the session organNo,
                // replacing any bankNo in the body.
                form.setBankNo(getBankNo(request));
            }
            if(Enums.RoleType.CHAN_SALESMAN.val() == roleType){
                // A channel salesman's query is set to their own creator name, and bankNo is
                // cleared.
                form.setCreator(loginUser.get("username"));
                form.setBankNo(null);
            }
            if (Enums.RoleType.OPER.val() == roleType) {
                // Operators are resolved through their organisation; Ebean's findUnique returns
                // null when no row matches orgNo and throws when more than one does.
                EntityInfo entityInfo = Ebean.find(EntityInfo.class)
                        .where()
                        .eq("orgNo", loginUser.get("organNo"))
                        .findUnique();
                // The inline comments mark orgType "1" as a bank operator, whose organNo doubles
                // as the bank number; any other type is looked up as a channel by the entity's id.
                if ("1".equals(entityInfo.getOrgType())) {
                    //银行运营专员
                    form.setBankNo(Libs.toInt(loginUser.get("organNo"), 0));
                } else {
                    //渠道商运营专员
                    ChanInfo chanInfo = Ebean.find(ChanInfo.class)
                            .where()
                            .eq("orgId", entityInfo.getId())
                            .findUnique();
                    // With no ChanInfo for that organisation, the form keeps whatever scope the
                    // body sent.
                    if(null != chanInfo) {
                        form.setChanNo(loginUser.get("organNo"));
                        form.setAgentno(chanInfo.getAgentno());

                    }
                }
            }
            F.Either<Pager<OrderInfo>, Error> rest = service.tradeoffOrderQuery(form);
            if (rest.right.isDefined()){
                return failure(rest.right.get());
            }
            return success(rest.left.get());
        }
    }
    /**
     *  渠道商查询页面
     * @param form
     * @return
     */
    @RequestMapping(RouteInterfaceFinder.orderQueryByChanManagerRoute)
    public Result orderQueryByChan(@RequestBody OrderInfoForm form, HttpServletRequest request){
        Form<OrderInfoForm> dForm = Form.form(form).valid();

        Form.Valid.valid(dForm, "tradeTimeStart", "tradeTimeEnd");
        if (dForm.hasErrors()) {
            return failure(dForm);
        } else {
            Map<String, String> loginUser = getLoginUser(request);
            Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);
            // chanNo is overwritten from the session before the role checks, so the body cannot
            // choose another channel.
            form.setChanNo(loginUser.get("organNo"));
            if(Enums.RoleType.CHAN.val() == roleType){
                form.setAgentno(loginUser.get("agentno"));
            }
            if(Enums.RoleType.CHAN_SALESMAN.val() == roleType){
                // Salesmen are further limited to the orders recorded under their own username.
                form.setCreator(loginUser.get("username"));
            }
            F.Either<Pager<OrderInfo>, Error> rest = service.tradeoffOrderQuery(form);
            if (rest.right.isDefined()){
                return failure(rest.right.get());
            }
            return success(rest.left.get());
        }
    }

    /**
     *  商户查询页面
     * @param form
     * @return
     */
    @RequestMapping(RouteInterfaceFinder.orderQueryByMchManagerRoute)
    public Result orderQueryByMch(@RequestBody OrderInfoForm form, HttpServletRequest request){
        // The merchant number comes from the session and replaces any in the body; this route runs
        // no time-range check.
        form.setMerchantNo(getOrganNo(request));
        F.Either<Pager<OrderInfo>, Error> rest = service.tradeoffOrderQuery(form);
        if (rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return success(rest.left.get());
    }

    /**
     *  云平台订单号查询页面
     * @param form
     * @return
     */
    @RequestMapping(RouteInterfaceFinder.orderNoQueryByCloudManagerRoute)
    public Result orderNoQueryByCloud(@RequestBody OrderInfoForm form){
        // At least one of four identifiers must be non-blank. A body with only bankTypeNo passes;
        // an empty body fails with TRADEOFF_QUERY_CLOUD_NOT_PARAM.
        if (StringUtils.isBlank(form.getOrderNo()) && StringUtils.isBlank(form.getOutTradeNo())
                && StringUtils.isBlank(form.getTransactionId()) && StringUtils.isBlank(form.getBankTypeNo())) {
            return failure(FailCoding.TRADEOFF_QUERY_CLOUD_NOT_PARAM);
        }
        F.Either<Pager<OrderInfo>, Error> rest = service.orderNoQuery(form);
        if (rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return success(rest.left.get());
    }

    /**
     *  银行订单号查询页面
     * @param form
     * @return
     */
    @RequestMapping(RouteInterfaceFinder.orderNoQueryByBankManagerRoute)
    public Result orderNoQueryByBank(@RequestBody OrderInfoForm form, HttpServletRequest req){
        // Here bankTypeNo alone does not satisfy the check; one of orderNo, outTradeNo or
        // transactionId is required.
        if (StringUtils.isBlank(form.getOrderNo()) && StringUtils.isBlank(form.getOutTradeNo())
                && StringUtils.isBlank(form.getTransactionId())) {
            return failure(FailCoding.TRADEOFF_QUERY_NOT_NO);
        }
        // Reads the login map through BaseOperation rather than the local getLoginUser, whose map
        // has no bankNo key, which is read below.
        Map<String, String> loginUser = BaseOperation.getLoginUser(req);
        Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);
        String bankNo = loginUser.get("bankNo");
        String organNo = loginUser.get("organNo");

        // Bank users and operators both use organNo as the bank number; every other role uses the
        // session bankNo. Libs.toInt is given 0 as its default.
        if(Enums.RoleType.BANK.val() == roleType || Enums.RoleType.OPER.val() == roleType ){
            form.setBankNo(Libs.toInt(organNo, 0));
        }else{
            form.setBankNo(Libs.toInt(bankNo, 0));
            // Channel and branch-bank users are also limited to their agent number.
            if(Enums.RoleType.CHAN.val() == roleType || Enums.RoleType.BRANCH_BANK.val() == roleType){
                form.setAgentno(loginUser.get("agentno"));
            }else if(Enums.RoleType.CHAN_SALESMAN.val() == roleType){
                // A channel salesman is limited by channel number, taken from organNo.
                form.setChanNo(organNo);
            }
        }


        F.Either<Pager<OrderInfo>, Error> rest = service.orderNoQuery(form);
        if (rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return success(rest.left.get());
    }
    /**
     *  商户订单号查询页面
     * @param form
     * @return
     */
    @RequestMapping(RouteInterfaceFinder.orderNoQueryByMchManagerRoute)
    public Result orderNoQueryByMch(@RequestBody OrderInfoForm form, HttpServletRequest req){
        // merchantNo is set before the check, so the check looks only at the four identifier
        // fields.
        form.setMerchantNo(getOrganNo(req));
        if (StringUtils.isBlank(form.getOrderNo()) && StringUtils.isBlank(form.getOutTradeNo())
                && StringUtils.isBlank(form.getTransactionId()) && StringUtils.isBlank(form.getBankTypeNo())) {
            return failure(FailCoding.TRADEOFF_ORDERINFO_NOT_PARAM);
        }
        F.Either<Pager<OrderInfo>, Error> rest = service.orderNoQuery(form);
        if (rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return success(rest.left.get());
    }


    /**
     *  云平台统计查询
     * @param form
     * @return
     */
    @RequestMapping(RouteInterfaceFinder.summaryQueryByCloudManagerRoute)
    public Result summaryQueryByCloud(@RequestBody OrderInfoForm form){
        Form<OrderInfoForm> dForm = Form.form(form).valid();

        Form.Valid.valid(dForm, "tradeTimeStart", "tradeTimeEnd");
        if (dForm.hasErrors()) {
            return failure(dForm);
        } else {
            // Summary routes scope the form like the list routes but return a single OrderSum.
            F.Either<OrderSum, Error> rest = service.tradeoffOrderSummaryQuery(form);
            if(rest.right.isDefined()){
                return failure(rest.right.get());
            }
            return success(rest.left.get());
        }
    }
    /**
     *  银行统计查询
     * @param form
     * @return
     */
    @RequestMapping(RouteInterfaceFinder.summaryQueryByBankManagerRoute)
    public Result summaryQueryByBank(@RequestBody OrderInfoForm form, HttpServletRequest request){
        Form<OrderInfoForm> dForm = Form.form(form).valid();

        Form.Valid.valid(dForm, "tradeTimeStart", "tradeTimeEnd");
        if (dForm.hasErrors()) {
            return failure(dForm);
        } else {
            Map<String, String> loginUser = getLoginUser(request);
            Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);
            if(Enums.RoleType.BRANCH_BANK.val() == roleType){
                if(StringUtils.isBlank(form.getAgentno())){
                    form.setAgentno(loginUser.get("agentno"));
                }
            }
            if(Enums.RoleType.BANK.val() == roleType){
                form.setBankNo(getBankNo(request));
            }
            if(Enums.RoleType.CHAN_SALESMAN.val() == roleType){
                form.setCreator(loginUser.get("username"));
                form.setBankNo(null);
            }
            if (Enums.RoleType.OPER.val() == roleType) {
                EntityInfo entityInfo = Ebean.find(EntityInfo.class)
                        .where()
                        .eq("orgNo", loginUser.get("organNo"))
                        .findUnique();
                if ("1".equals(entityInfo.getOrgType())) {
                    //银行运营专员
                    form.setBankNo(Libs.toInt(loginUser.get("organNo"), 0));
                } else {
                    //渠道商运营专员
                    ChanInfo chanInfo = Ebean.find(ChanInfo.class)
                            .where()
                            .eq("orgId", entityInfo.getId())
                            .findUnique();
                    // In this branch only agentno is taken from the channel, and chanNo keeps the
                    // value from the body.
                    if(null != chanInfo) {
                        form.setAgentno(chanInfo.getAgentno());
                    }
                }
            }
            F.Either<OrderSum, Error> rest = service.tradeoffOrderSummaryQuery(form);
            if(rest.right.isDefined()){
                return failure(rest.right.get());
            }
            return success(rest.left.get());
        }
    }
    /**
     *  渠道商统计查询
     * @param form
     * @return
     */
    @RequestMapping(RouteInterfaceFinder.summaryQueryByChanManagerRoute)
    public Result summaryQueryByChan(@RequestBody OrderInfoForm form, HttpServletRequest request){
        Form<OrderInfoForm> dForm = Form.form(form).valid();

        Form.Valid.valid(dForm, "tradeTimeStart", "tradeTimeEnd");
        if (dForm.hasErrors()) {
            return failure(dForm);
        } else {
            Map<String, String> loginUser = getLoginUser(request);
            Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);
            // Same session scoping as orderQueryByChan: chanNo is forced from the session, then
            // the role adds agentno or creator.
            form.setChanNo(loginUser.get("organNo"));
            if(Enums.RoleType.CHAN.val() == roleType){
                form.setAgentno(loginUser.get("agentno"));
            }
            if(Enums.RoleType.CHAN_SALESMAN.val() == roleType){
                form.setCreator(loginUser.get("username"));
            }
            F.Either<OrderSum, Error> rest = service.tradeoffOrderSummaryQuery(form);
            if(rest.right.isDefined()){
                return failure(rest.right.get());
            }
            return success(rest.left.get());
        }
    }
    /**
     *  商户统计查询
     * @param form
     * @return
     */
    @RequestMapping(RouteInterfaceFinder.summaryQueryByMchManagerRoute)
    public Result summaryQueryByMch(@RequestBody OrderInfoForm form, HttpServletRequest request){
        // No validation; the scope is the session merchant alone.
        form.setMerchantNo(getOrganNo(request));
        F.Either<OrderSum, Error> rest = service.tradeoffOrderSummaryQuery(form);
        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return success(rest.left.get());
    }

    /**
     *  订单详情
     * @param form
     * @return
     */
    @RequestMapping(RouteInterfaceFinder.orderInfoManagerRoute)
    public Result orderInfo(@RequestBody OrderInfoForm form){
        // merchantNo counts as an identifier here, so a body with only merchantNo passes; this
        // route does not take it from the session.
        if (StringUtils.isBlank(form.getOrderNo()) && StringUtils.isBlank(form.getOutTradeNo())
                && StringUtils.isBlank(form.getTransactionId()) && null == form.getMerchantNo()) {
            return failure(FailCoding.TRADEOFF_ORDERINFO_NOT_PARAM);
        }
        // The left side is a field map rather than an OrderInfo entity.
        F.Either<Map<String, Object>, Error> rest = service.tradeoffOrderInfoQuery(form);
        if ( rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return success(rest.left.get());
    }
    
    /**
     *  导出
     * @param form
     * @return
     */
    @RequestMapping(RouteInterfaceFinder.orderExportByMchManagerRoute)
    @ResponseBody
    public Result orderExportByMch(HttpServletResponse response, @RequestBody OrderInfoForm form,HttpServletRequest req){
    	// Scoped to the session merchant; the service also receives the servlet response, and the
    	// File it returns goes into the success body.
    	form.setMerchantNo(getOrganNo(req));
    	F.Either<File, Error> rest = service.export(response, form);
    	if ( rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return success(rest.left.get());
    }

    /**
     * String.valueOf turns a missing attribute into "null", so parseLong throws
     * NumberFormatException when organNo is absent or not numeric; for example, "8801" yields
     * 8801L.
     */
    private Long getOrganNo(HttpServletRequest req) {
        HttpSession session = req.getSession();
        return Long.parseLong(String.valueOf(session.getAttribute("organNo")));
    }

    /**
     * Parses the same organNo attribute as getOrganNo, but to Integer, so values above 2147483647
     * throw as well.
     */
    private Integer getBankNo(HttpServletRequest req) {
        HttpSession session = req.getSession();
        return Integer.parseInt(String.valueOf(session.getAttribute("organNo")));
    }

    /**
     * Copies six session attributes into a new map as strings. A missing attribute becomes the
     * non-blank text "null", not null, because String.valueOf(Object) renders null that way, so
     * blank checks on these values do not catch it.
     */
    private Map<String, String> getLoginUser(HttpServletRequest request){
        HttpSession session = request.getSession();
        Map<String,String> map = Maps.newHashMap();
        map.put("appId", String.valueOf(session.getAttribute("appId")));
        map.put("agentno", String.valueOf(session.getAttribute("agentno")));
        map.put("username", String.valueOf(session.getAttribute("username")));
        map.put("organNo", String.valueOf(session.getAttribute("organNo")));
        map.put("realname", String.valueOf(session.getAttribute("realname")));
        map.put("roleType", String.valueOf(session.getAttribute("roleType")));

        return map;
    }
}
