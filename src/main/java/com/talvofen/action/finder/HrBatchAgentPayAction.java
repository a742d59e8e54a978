/*
 * Exposes six HTTP endpoints for HR agent-pay submission and order lookup, and every one follows
 * the same steps. It reads the logged-in user's map from the request through BaseOperation. When
 * the role is BANK or OPER it overwrites the form's agency code with the user's organNo. It then
 * passes the form and the user's appId to one HrBatchAgentPayService method and turns the returned
 * F.Either into a Result. The form object is changed in place before the service sees it, and the
 * injected service is the only state the endpoints share.
 */
package com.talvofen.action.finder;

import com.talvofen.commons.Enums;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.form.finder.TradeSettleCashForm;
import com.talvofen.service.finder.HrBatchAgentPayService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Description: HR代付提交Action
 */
@RestController
public class HrBatchAgentPayAction extends Control {
    /**
     * One service instance, injected by Spring, is shared by all six endpoints; each endpoint
     * calls one of its methods with the same (form, appId) arguments.
     */
    @Autowired
    private HrBatchAgentPayService agentPayService;


    /**
     * 批量代付请求
     * @param form
     * @return
     */
    @RequestMapping("/hr/batch/agentpay")
    public Result batchAgentPay(@RequestBody TradeSettleCashForm form, HttpServletRequest request){
        // Login data arrives as a string map; this method reads the keys organNo, roleType and
        // appId, and a key that is absent gives null.
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String organNo = loginUser.get("organNo");
        String roleType = loginUser.get("roleType");
        // The check compares the enum's numeric value, rendered as text, without regard to case; a
        // null roleType fails both checks, so the client's own agencyCode is kept.
        if(String.valueOf(Enums.RoleType.BANK.val()).equalsIgnoreCase(roleType) ||
                String.valueOf(Enums.RoleType.OPER.val()).equalsIgnoreCase(roleType))
        {
            // For BANK or OPER users, the session organNo replaces any agencyCode sent in the
            // request body, so the service only sees that user's organization.
            form.setAgencyCode(organNo);
        }

        // appId is not set on the form; it travels as the service's second argument.
        String appId = loginUser.get("appId");
        F.Either<Map, Error> rest = agentPayService.hrBatchAgentPayTask(form, appId);

        // The right side of the Either holds the Error, so success is reached only when no error
        // is present.
        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }

        // The whole Either, not an unwrapped left value, is handed to success.
        return success(rest);
    }


    /**
     * 批量MD代付
     * @param form
     * @param request
     * @return
     */
    @RequestMapping("/hr/batch/agentmdpay")
    public Result hrBatchAgentMdPay(@RequestBody TradeSettleCashForm form, HttpServletRequest request){
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String organNo = loginUser.get("organNo");
        String roleType = loginUser.get("roleType");
        if(String.valueOf(Enums.RoleType.BANK.val()).equalsIgnoreCase(roleType) ||
                String.valueOf(Enums.RoleType.OPER.val()).equalsIgnoreCase(roleType))
        {
            form.setAgencyCode(organNo);
        }

        String appId = loginUser.get("appId");
        // Role scoping and error handling are the same as in batchAgentPay; only the service call
        // differs (hrBatchAgentMdPay).
        F.Either<Map, Error> rest = agentPayService.hrBatchAgentMdPay(form, appId);

        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }

        return success(rest);
    }


    /**
     * 单笔代付
     * @param form
     * @return
     */
    @RequestMapping("/hr/agentpay")
    public Result agentPay(@RequestBody TradeSettleCashForm form, HttpServletRequest request){
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String organNo = loginUser.get("organNo");
        String roleType = loginUser.get("roleType");
        if(String.valueOf(Enums.RoleType.BANK.val()).equalsIgnoreCase(roleType) ||
                String.valueOf(Enums.RoleType.OPER.val()).equalsIgnoreCase(roleType))
        {
            form.setAgencyCode(organNo);
        }
        String appId = loginUser.get("appId");
        // This is the single-payment variant, with the same scoping and the same right-side error
        // check as the batch endpoints.
        F.Either<Map, Error> rest = agentPayService.hrAgentPay(form, appId);

        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }

        return success(rest);
    }


    /**
     * MD单笔代付
     * @param form
     * @return
     */
    @RequestMapping("/hr/agentmdpay")
    public Result agentMdPay(@RequestBody TradeSettleCashForm form, HttpServletRequest request){
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String organNo = loginUser.get("organNo");
        String roleType = loginUser.get("roleType");
        if(String.valueOf(Enums.RoleType.BANK.val()).equalsIgnoreCase(roleType) ||
                String.valueOf(Enums.RoleType.OPER.val()).equalsIgnoreCase(roleType))
        {
            form.setAgencyCode(organNo);
        }
        String appId = loginUser.get("appId");
        // The MD single payment follows the same steps and delegates to hrAgentMdPay.
        F.Either<Map, Error> rest = agentPayService.hrAgentMdPay(form, appId);

        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }

        return success(rest);
    }


    /**
     * 查询代付订单
     * @param form
     * @return
     */
    @RequestMapping("/hr/batchagentpay/searchorder")
    public Result searchAgentPayOrder(@RequestBody TradeSettleCashForm form, HttpServletRequest request){
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String organNo = loginUser.get("organNo");
        String roleType = loginUser.get("roleType");
        if(String.valueOf(Enums.RoleType.BANK.val()).equalsIgnoreCase(roleType) ||
                String.valueOf(Enums.RoleType.OPER.val()).equalsIgnoreCase(roleType))
        {
            form.setAgencyCode(organNo);
        }
        String appId = loginUser.get("appId");
        // The order search scopes the form the same way, so BANK or OPER users can only query
        // under their own organNo.
        F.Either<Map, Error> rest = agentPayService.searchOrder(form, appId);

        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }

        return success(rest);
    }


    /**
     * 查询MD代付订单
     * @param form
     * @return
     */
    @RequestMapping("/hr/batchagentmdpay/searchorder")
    public Result searchAgentMdPayOrder(@RequestBody TradeSettleCashForm form, HttpServletRequest request){
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String organNo = loginUser.get("organNo");
        String roleType = loginUser.get("roleType");
        if(String.valueOf(Enums.RoleType.BANK.val()).equalsIgnoreCase(roleType) ||
                String.valueOf(Enums.RoleType.OPER.val()).equalsIgnoreCase(roleType))
        {
            form.setAgencyCode(organNo);
        }
        String appId = loginUser.get("appId");
        // The MD order search has the same scoping and delegates to searchMdOrder.
        F.Either<Map, Error> rest = agentPayService.searchMdOrder(form, appId);

        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }

        return success(rest);
    }

}
