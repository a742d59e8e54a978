/*
 * Exposes HTTP endpoints for the trade summary ledger, the daily merchant accounts and the error
 * ledger. Each endpoint reads a JSON request body into a form and hands the query to one injected
 * PayCheckTradeManagerService. Most endpoints first run field checks on the form and return
 * failure with that form when any check reports an error. The one exception is the
 * organization-scoped count, which runs no checks. Every endpoint then tests the right side of the
 * service's F.Either: it returns failure with that Error, or otherwise success with the whole
 * Either. The "forbank" variants differ from their plain counterparts only in one step: before
 * calling the same service method, they overwrite an organization field of the form with the
 * "organNo" entry of the logged-in user.
 */
package com.talvofen.action.finder.check;

import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.recon.PayCheckTradeSum;
import com.talvofen.domain.recon.TradeSettleError;
import com.talvofen.domain.recon.TradeSettleMch;
import com.talvofen.domain.recon.TradeSettleSums;
import com.talvofen.form.finder.check.PaymentCheckTradeErrorForm;
import com.talvofen.form.finder.check.PaymentCheckTradeMchForm;
import com.talvofen.form.finder.check.PaymentCheckTradeSummaryForm;
import com.talvofen.service.finder.check.PayCheckTradeManagerService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 
 * <pre>
 * 交易汇总账管理
 * </pre>
 *
 */

@RestController
public class PayCheckTradeManagerAction extends Control {
	
	/**
	 * All endpoints share this one service instance. The scoped and unscoped variants therefore
	 * reach identical service methods and differ only in the form contents they pass.
	 */
	@Autowired
	private PayCheckTradeManagerService pctsManagerService;
	
	
	/**
	 *交易汇总统计
	 * @param form
	 * @param request
	 * @return
	 */
	@RequestMapping("/pctsmanager/count")
	public Result seachCount(@RequestBody PaymentCheckTradeSummaryForm form, HttpServletRequest request) {
		
	  // No field checks run here, so the form reaches the service exactly as it was deserialized
	  // from the request body.
	  F.Either<PayCheckTradeSum, Error> rest = pctsManagerService.seachCount(form);
      // The right side of the Either carries the service's Error. When it is present, the left
      // value is ignored and failure reports the Error instead.
      if(rest.right.isDefined()){
          return failure(rest.right.get());
      }
		
      // The Either itself is passed to success, not its unwrapped left value.
      return success(rest);
	}
	
	/**
	 * 
	 * 汇总帐列表
	 * @param form
	 * @param request
	 * @return
	 */
	@RequestMapping("/pctsmanager/seachpage")
  public Result seachByPage(@RequestBody PaymentCheckTradeSummaryForm form, HttpServletRequest request) {
	  
	    // If the checks on either bound of the bill time range report errors, the request returns
	    // failure here with the form and the service is never called.
	    Form<PaymentCheckTradeSummaryForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "billTimeStart","billTimeEnd");
        if(dForm.hasErrors()) {
            return failure(dForm);
        }
        
        F.Either<Pager<TradeSettleSums>, Error> rest = pctsManagerService.seachByPage(form);
        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }
        
      return success(rest);
	}
	
	/**
	 * 
	 * 汇总帐明细
	 * @param form
	 * @param request
	 * @return
	 */
	@RequestMapping("/pctsmanager/detail")
	public Result seachPctsById(@RequestBody PaymentCheckTradeSummaryForm form, HttpServletRequest request) {
		
	    Form<PaymentCheckTradeSummaryForm> dForm = Form.form(form).valid();
        // The id is the only field checked, because the service lookup below receives nothing but
        // form.getId().
        Form.Valid.valid(dForm, "id");
        if(dForm.hasErrors()) {
            return failure(dForm);
        }
        
        F.Either<TradeSettleSums, Error> rest = pctsManagerService.seachPctsById(form.getId());
        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }
        
      return success(rest);
	}
	/**
	 * 交易汇总统计（所属机构）
	 * @param form
	 * @param request
	 * @return
	 */
	@RequestMapping("/pctsmanager/countforbank")
    public Result seachCountForBank(@RequestBody PaymentCheckTradeSummaryForm form, HttpServletRequest request) {

	    // The client's agencyCode is replaced by the session user's "organNo", so the service sees
	    // the caller's organization rather than a value from the request. If the map has no
	    // organNo entry, Map.get yields null and null is set as the code.
	    Map<String, String> loginInfo = BaseOperation.getLoginUser(request);
        form.setAgencyCode(loginInfo.get("organNo"));

        // This is the same service method as seachCount; the only difference is the agency code
        // written just above.
        F.Either<PayCheckTradeSum, Error> rest = pctsManagerService.seachCount(form);
      if(rest.right.isDefined()){
          return failure(rest.right.get());
      }
        
      return success(rest);
    }

    /**
     * 汇总帐列表（所属机构）
     * @param form
     * @param request
     * @return
     */
    @RequestMapping("/pctsmanager/pageforbank")
  public Result seachPctsForBank(@RequestBody PaymentCheckTradeSummaryForm form, HttpServletRequest request) {
      
        Form<PaymentCheckTradeSummaryForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "billTimeStart","billTimeEnd");
        if(dForm.hasErrors()) {
            return failure(dForm);
        }
        // The login lookup runs after validation, so a request that fails the time-range checks
        // returns before the session user is read.
        Map<String, String> loginInfo = BaseOperation.getLoginUser(request);
        form.setAgencyCode(loginInfo.get("organNo"));
        F.Either<Pager<TradeSettleSums>, Error> rest = pctsManagerService.seachByPage(form);
        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }
        
      return success(rest);
    }

    /**
     * 日账户列表
     * @param form
     * @param request
     * @return
     */
    @RequestMapping("/pctsmanager/mchaccountpage")
  public Result seachMchAccountPage(@RequestBody PaymentCheckTradeMchForm form, HttpServletRequest request) {
      
        // Merchant account pages are bounded by startAt and finishAt, not by the bill time fields
        // that the summary list uses.
        Form<PaymentCheckTradeMchForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "startAt","finishAt");
        if(dForm.hasErrors()) {
            return failure(dForm);
        }
        
        F.Either<Pager<TradeSettleMch>, Error> rest = pctsManagerService.seachMchAccountPage(form);
        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }
        
      return success(rest);
    }
    
    
    /**
     * 日账户明细
     * @param form
     * @param request
     * @return
     */
    @RequestMapping("/pctsmanager/mchaccountbyid")
  public Result seachMchAccountById(@RequestBody PaymentCheckTradeMchForm form, HttpServletRequest request) {
      
        Form<PaymentCheckTradeMchForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "id");
        if(dForm.hasErrors()) {
            return failure(dForm);
        }
        
        // The lookup uses only the id that passed the check above; any other form fields are not
        // sent to the service.
        F.Either<TradeSettleMch, Error> rest = pctsManagerService.seachMchAccountById(form.getId());
        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }
        
      return success(rest);
    }
    
    /**
     * 日账户列表（所属机构）
     * @param form
     * @param request
     * @return
     */
    @RequestMapping("/pctsmanager/mchaccountforbank")
  public Result seachMchAccountForBank(@RequestBody PaymentCheckTradeMchForm form, HttpServletRequest request) {
      
        Form<PaymentCheckTradeMchForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "startAt","finishAt");
        if(dForm.hasErrors()) {
            return failure(dForm);
        }
        // This applies the same overwrite as the summary page for the organization: the
        // client-supplied agencyCode on the merchant form gives way to the login user's organNo.
        Map<String, String> loginInfo = BaseOperation.getLoginUser(request);
        form.setAgencyCode(loginInfo.get("organNo"));
        F.Either<Pager<TradeSettleMch>, Error> rest = pctsManagerService.seachMchAccountPage(form);
        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }
        
      return success(rest);
    }

    /**
     * 差错账分页列表
     * @param form
     * @param request
     * @return
     */
    @RequestMapping("/pctsmanager/seachpcterrorpage")
    public Result seachPctErrorPage(@RequestBody PaymentCheckTradeErrorForm form, HttpServletRequest request) {

        Form<PaymentCheckTradeErrorForm> dForm = Form.form(form).valid();
        // Error-ledger pages are bounded by the check time range, checkTimeStart and checkTimeEnd.
        Form.Valid.valid(dForm, "checkTimeStart","checkTimeEnd");
        if(dForm.hasErrors()) {
            return failure(dForm);
        }

        F.Either<Pager<TradeSettleError>, Error> rest = pctsManagerService.seachPctErrorPage(form);
        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }

        return success(rest);
    }
    
    /**
     * 差错账明细
     * @param form
     * @param request
     * @return
     */
    @RequestMapping("/pctsmanager/seachpcterrorbyid")
  public Result seachPctErrorById(@RequestBody PaymentCheckTradeErrorForm form, HttpServletRequest request) {
      
        Form<PaymentCheckTradeErrorForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "id");
        if(dForm.hasErrors()) {
            return failure(dForm);
        }
        
        F.Either<TradeSettleError, Error> rest = pctsManagerService.seachPctErrorById(form.getId());
        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }
        
      return success(rest);
    }
    
    /**
     * 差错账列表（所属机构）
     * @param form
     * @param request
     * @return
     */
    @RequestMapping("/pctsmanager/seachpcterrorforbank")
    public Result findPageForBank(@RequestBody PaymentCheckTradeErrorForm form, HttpServletRequest request) {

        Form<PaymentCheckTradeErrorForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "checkTimeStart","checkTimeEnd");
        if(dForm.hasErrors()) {
            return failure(dForm);
        }
        Map<String, String> loginInfo = BaseOperation.getLoginUser(request);
        // Unlike the other organization-scoped endpoints, this one writes the login organization
        // number to bankNo rather than agencyCode, so seachPctErrorPage receives it in that field.
        form.setBankNo(loginInfo.get("organNo"));
        F.Either<Pager<TradeSettleError>, Error> res = pctsManagerService.seachPctErrorPage(form);
        if(res.right.isDefined()){
            return failure(res.right.get());
        }

        return success(res);
    }
	
}
