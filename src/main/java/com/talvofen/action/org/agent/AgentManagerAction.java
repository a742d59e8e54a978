/*
 * Provides the editing, auditing and product-opening endpoints for agents. Changes to agent
 * details, rates and accounts go to AgentManagerService. Product application, opening, closing,
 * review and trade-type changes go to ProductOpenService. Each handler validates the fields it
 * needs and returns the form errors if there are any. Some handlers stamp the operator name from
 * the session or force the product user type to the channel-trader value before wrapping the
 * service's Either in success. Route prefixes mix /agentmanager and /agentManager, and Spring
 * matches paths case-sensitively by default, so each route must be called with its exact casing.
 */
package com.talvofen.action.org.agent;

import com.talvofen.commons.Enums.ProductUserType;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.data.Form;
import com.talvofen.core.data.Form.Valid;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.chan.ChanRateInfo;
import com.talvofen.domain.org.BankActTemp;
import com.talvofen.domain.payment.CustomCombindTemp;
import com.talvofen.form.org.agent.AgentActForm;
import com.talvofen.form.org.agent.AgentDetailForm;
import com.talvofen.form.org.agent.AgentRateForm;
import com.talvofen.form.org.product.ProductOpenSearhForm;
import com.talvofen.service.org.agent.AgentManagerService;
import com.talvofen.service.org.product.ProductOpenService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 代理商 渠道 API
 * **/
@RestController
public class AgentManagerAction  extends Control{
    /**
     * Handles agent detail updates, adding, updating and deleting rates, account updates, audits,
     * notifications and parent-rate lookups.
     */
    @Autowired
    private AgentManagerService agentManagerService;
    /**
     * Handles product application, opening, reapplying, closing, review, lookup and trade types.
     */
    @Autowired
    private ProductOpenService productOpenService;
    
    /**
     * 编辑更新代理商详情
     * **/
    @RequestMapping(value = "/agentmanager/updateagentdetail")
    public Result updateAgentDetail(@RequestBody AgentDetailForm form,HttpServletRequest request) {
        Form<AgentDetailForm> dForm = Form.form(form).valid();
        // An update needs orgId, chanCode and the record id as well as name and shareRule; the
        // creation endpoints check none of these identifiers.
        Valid.valid(dForm,"orgId","chanCode","name","id","shareRule");
        if (dForm.hasErrors()) return failure(dForm);

        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String realName = loginUser.get("realname");
        // modifyBy uses the realname when it holds non-whitespace text, otherwise the username;
        // the audit handler below follows the same rule.
        if (StringUtils.isNotBlank(realName)){
            form.setModifyBy(realName);
        }else {
            form.setModifyBy(loginUser.get("username"));
        }
        F.Either<Map<String, Object>, Error> chanInfo = agentManagerService.updateAgentDetail(form);
        return success(chanInfo);
    }
    /**
     * 手动编辑渠道商费率
     * **/
    @RequestMapping(value = "/agentManager/updateAgentRate")
    public Result updateAgentRate(@RequestBody AgentRateForm form, HttpServletRequest request){
        Form<AgentRateForm> dForm = Form.form(form).valid();
        Valid.valid(dForm,"orgId","chanNo","transId","categoryType","id");
        if (dForm.hasErrors()) return failure(dForm);

        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String realName = loginUser.get("realname");
        // Rate and account edits take the realname alone, so modifyBy is null when the session map
        // has no realname entry.
        form.setModifyBy(realName);
        F.Either<ChanRateInfo, Error> chanRateInfo = agentManagerService.updateAgentRate(form);
        return success(chanRateInfo);
    }

    /**
     * 编辑渠道商资金账户信息
     * **/
    @RequestMapping(value = "/agentManager/updateAgentAct")
    public Result updateAgentAct(@RequestBody AgentActForm form, HttpServletRequest request){
        Form<AgentActForm> dForm = Form.form(form).valid();
        Valid.valid(dForm,"orgId","acntId","subbranchName");
        if (dForm.hasErrors()) return failure(dForm);

        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String realName = loginUser.get("realname");
        form.setModifyBy(realName);
        F.Either<BankActTemp, Error> bankAct = agentManagerService.updateAgentAct(form);
        return success(bankAct);
    }
    /**
     * 批量新增代理商费率信息
     * **/
    @RequestMapping(value = "/agentManager/addBatchAgentRate")
    public Result addBatchAgentRate(@RequestBody AgentRateForm[] agentRates, HttpServletRequest request){
        // An empty array is rejected, then the forms are passed on as sent. Unlike the bank-staff
        // batch endpoint, no bankNo is stamped from the session, so each form keeps the bankNo the
        // client sent.
        if(0==agentRates.length){
            return failure(FailCoding.AGENT_RATE_ARRAY_UNDEFINE);
        }

        F.Either<Boolean, Error> chanRate = agentManagerService.addBatchAgentRate(agentRates);
        // A defined Right side becomes a failure response carrying that Error.
        if (chanRate.right.isDefined()) return failure(chanRate.right.get());
        return success(chanRate);
    }

    /**
     * 手动录入代理商费率
     * **/
    @RequestMapping(value = "/agentManager/addAgentRate")
    public Result addAgentRate(@RequestBody AgentRateForm form){
        Form<AgentRateForm> dForm = Form.form(form).valid();
        // bankNo is checked here because this route, unlike the bank-staff one, does not fill it
        // from the session.
        Valid.valid(dForm,"orgId","chanNo","transId","bankNo","chanShareRule","categoryType","settleCycle","combindId");
        if (dForm.hasErrors()) return failure(dForm);
        F.Either<Boolean,Error> rest = agentManagerService.addAgentRate(form);
        if(rest.right.isDefined()) return failure(rest.right.get());
        return success(rest);
    }
    /**
     * 渠道商审核
     * **/
    @RequestMapping(value="/agentmanager/auditagent")
    public Result auditAgent(@RequestBody AgentDetailForm form,HttpServletRequest request){
        Form<AgentDetailForm> dForm = Form.form(form).valid();
        // An audit needs the record id, chanCode, the new examState and an explanation in
        // examIllu.
        Valid.valid(dForm,"id","chanCode","examState","examIllu");
        if (dForm.hasErrors()) return failure(dForm);
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String realName = loginUser.get("realname");
        if (StringUtils.isNotBlank(realName)){
            form.setModifyBy(realName);
        }else {
            form.setModifyBy(loginUser.get("username"));
        }
        F.Either<ChanInfo, Error> chanInfo = agentManagerService.auditAgent(form);
        return success(chanInfo);
    }
    /**
     * 渠道商发送短信和邮件
     * **/
    @RequestMapping(value="/agentmanager/sendmsgandemail")
    public Result sendMsgAndEmail(@RequestBody AgentDetailForm form){
        Form<AgentDetailForm> dForm = Form.form(form).valid();
        Valid.valid(dForm,"chanCode");
        if (dForm.hasErrors()) return failure(dForm);
        // Only chanCode is checked before the service is called.
        F.Either<Boolean, Error> flag = agentManagerService.sendMsgAndEmail(form);
        return success(flag);
    }
    /**
     * 新增产品，申请时使用
     * **/
    @RequestMapping(value="/agentManager/addProduct")
    public Result addProduct(@RequestBody ProductOpenSearhForm form){
        Form<ProductOpenSearhForm> dForm = Form.form(form).valid();
        // Uses Form.BValid rather than Form.Valid for userNo and combName; the open and trade-type
        // update handlers make the same choice.
        Form.BValid.valid(dForm,"userNo","combName");
        if (dForm.hasErrors()) return failure(dForm);
        // userType is overwritten with the channel-trader value whatever the body sent.
        form.setUserType(ProductUserType.CHANNELTRADER.val());
        F.Either<Boolean, Error> flag = productOpenService.add(form);
        return success(flag);
    }
    /**
     * 产品开通
     * **/
    @RequestMapping(value="/agentManager/agentOpenPro")
    public Result agentOpenPro(@RequestBody ProductOpenSearhForm form){
        Form<ProductOpenSearhForm> dForm = Form.form(form).valid();
        // Opening is keyed by userNo and combId, and userType is again forced to the
        // channel-trader value.
        Form.BValid.valid(dForm,"userNo","combId");
        if (dForm.hasErrors()) return failure(dForm);
        form.setUserType(ProductUserType.CHANNELTRADER.val());
        F.Either<Boolean, Error> flag = productOpenService.open(form);
        return success(flag);
    }

    /**
     *  再次申请（根据id）
     * **/
    @RequestMapping(value="/agentManager/agentOpenProAgain")
    public Result agentOpenProAgain(@RequestBody ProductOpenSearhForm form){
        Form<ProductOpenSearhForm> dForm = Form.form(form).valid();
        // Reapplying, and closing below, work from the record id alone and leave userType
        // untouched.
        Form.Valid.valid(dForm,"id");
        if (dForm.hasErrors()) return failure(dForm);

        F.Either<Boolean, Error> flag = productOpenService.openAgain(form);
        return success(flag);
    }
    /**
     * 产品关闭
     * **/
    @RequestMapping(value="/agentManager/agentClosePro")
    public Result agentClosePro(@RequestBody ProductOpenSearhForm form){
        Form<ProductOpenSearhForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm,"id");
        if (dForm.hasErrors()) return failure(dForm);
        F.Either<Boolean, Error> flag = productOpenService.close(form);
        return success(flag);
    }
    /**
     * 获取代理商产品详情,根据userNo,userType获取
     * **/
    @RequestMapping(value="/agentManager/searchProduct")
    public Result searchProduct(@RequestBody ProductOpenSearhForm form){
        Form<ProductOpenSearhForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm,"userNo");
        if (dForm.hasErrors()) return failure(dForm);
        // Only userNo is validated, and userType is set to the channel-trader value before the
        // lookup.
        form.setUserType(ProductUserType.CHANNELTRADER.val());
        F.Either<List<CustomCombindTemp>, Error> custom = productOpenService.info(form);
        return success(custom);
    }
    /**
     * 产品审核
     * **/
    @RequestMapping(value="/agentManager/agentAuditPro")
    public Result agentAuditPro(@RequestBody ProductOpenSearhForm form){
        Form<ProductOpenSearhForm> dForm = Form.form(form).valid();
        // A review requires the record id and the new state.
        Form.Valid.valid(dForm,"id","state");
        if (dForm.hasErrors()) return failure(dForm);
        F.Either<Boolean, Error> flag = productOpenService.examine(form);
        return success(flag);
    }
    /**
     * 修改产品交易类型
     * **/
    @RequestMapping(value="/agentManager/updateProductDetail")
    public Result updateProduct(@RequestBody ProductOpenSearhForm form){
        Form<ProductOpenSearhForm> dForm = Form.form(form).valid();
        Form.BValid.valid(dForm,"id");
        if (dForm.hasErrors()) return failure(dForm);
        F.Either<Map<String, Object>, Error> map = productOpenService.modifyTradetypes(form);
        return success(map);
    }
    /**
     * 系统交易类型,根据id获取里面的交易类型
     * **/
    @RequestMapping(value="/agentManager/listTradeType")
    public Result listTradeType(@RequestBody ProductOpenSearhForm form){
        Form<ProductOpenSearhForm> dForm = Form.form(form).valid();
        // Both id and state are checked and userType is forced before trade types are listed. A
        // defined Right side is returned as a failure instead of being wrapped in success.
        Form.Valid.valid(dForm,"id","state");
        if (dForm.hasErrors()) return failure(dForm);
        form.setUserType(ProductUserType.CHANNELTRADER.val());
        F.Either<List<Map<String,Object>>, Error> rest = productOpenService.getTradeTypes(form);
        if (rest.right.isDefined()) return failure(rest.right.get());
        return success(rest);
    }
    /**
     * 获取代理商对应通道，交易渠道父级费率
     * **/
    @RequestMapping(value="/agentmanager/getparentrate")
    public Result getParentRate(@RequestBody ProductOpenSearhForm form){
        Form<ProductOpenSearhForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm,"id");
        if (dForm.hasErrors()) return failure(dForm);
        // Parent rates come from AgentManagerService even though the body is the product form, and
        // only its id is validated.
        F.Either<List<Map<String, Object>>, Error> list  = agentManagerService.getParentRate(form);
        return success(list);
    }
    /**
     * 删除代理商费率
     * **/
    @RequestMapping(value = "/agentManager/deleteAgentRate")
    public Result deleteAgentRate(@RequestBody AgentRateForm form, HttpServletRequest request){
        Form<AgentRateForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm,"id");
        if (dForm.hasErrors()) return failure(dForm);

        Map map=BaseOperation.getLoginUser(request);
        // operationEmp is the realname when it is non-blank, otherwise the username, and it is
        // passed to the service along with the rate form.
        String operationEmp=StringUtils.isNotBlank((String) map.get("realname"))? map.get("realname").toString() : map.get("username").toString();

        F.Either<Boolean, Error> rest = agentManagerService.deleteAgentRate(form,operationEmp);
        return success(rest);
    }
}
