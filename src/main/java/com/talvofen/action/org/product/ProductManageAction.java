/*
 * Exposes HTTP endpoints for product combinations (CustomCombind records) and their trade-type
 * configuration, reading each JSON body into a form and delegating to ProductManageService.
 * Handlers follow one path: optional checks through Form, optional filling of form fields from the
 * logged-in user's session map, one service call, then unwrapping the F.Either. A defined right
 * side is the error and becomes a failure result; otherwise the left side is returned as success.
 * The bank-scoped endpoints overwrite the client's bankNo with one taken from the login before
 * querying or saving.
 */
package com.talvofen.action.org.product;

import com.talvofen.commons.Enums;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.Libs;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.domain.dealer.DealerExamLog;
import com.talvofen.domain.payment.CustomCombind;
import com.talvofen.domain.payment.CustomTradetype;
import com.talvofen.form.org.product.CustomCombindForm;
import com.talvofen.form.org.product.CustomTradetypeForm;
import com.talvofen.service.org.product.ProductManageService;
import com.talvofen.supports.lib.F;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ProductManageAction extends Control {

	/**
	 * Shared by all handlers; each request makes at most one call on it.
	 */
	@Autowired 
	ProductManageService service;
	
	@RequestMapping(value="/productManage/findByPage")
	public Result findByPage(@RequestBody CustomCombindForm form) {
		// The form is passed on unchecked, so whatever bankNo and filters the client sends reach
		// the service as-is; findPageByBank below runs the same query with bankNo forced.
		F.Either<Map<String,Object>, com.talvofen.supports.lib.Error> rest = service.findByPage(form);
		// The Either carries the error on the right and the payload on the left; testing right
		// first keeps left.get() on the path where the service reported no error.
		if (rest.right.isDefined()) {
			return failure(rest.right.get());
		}
		return success(rest.left.get());
	}
	
	//查询服务商产品
	@RequestMapping(value="/productManage/findPageByBank")
	public Result findPageByBank(@RequestBody CustomCombindForm form,HttpServletRequest req) {
		Map<String, String> loginUser = BaseOperation.getLoginUser(req);
		// roleType is stored in the login map as a string and is converted with 0 passed as the
		// default argument before being compared with the role enum values.
		Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);
		//服务商自己查询自己
		if(roleType.equals(Enums.RoleType.BRANCH_BANK.val()) || roleType.equals(Enums.RoleType.CHAN_SALESMAN.val())){
			// Example: a login whose roleType equals BRANCH_BANK's value and whose bankNo is B1
			// queries bank B1; any other role queries by its organNo instead. Any bankNo in the
			// request body is discarded either way.
			form.setBankNo(loginUser.get("bankNo"));
		}else{
			form.setBankNo(loginUser.get("organNo"));
		}
		F.Either<Map<String,Object>, com.talvofen.supports.lib.Error> rest = service.findByPage(form);
		if (rest.right.isDefined()) {
			return failure(rest.right.get());
		}
		return success(rest.left.get());
	}

	@RequestMapping(value="/productManage/findById")
	public Result findById(@RequestBody CustomCombindForm form) {

		// Only id is checked; a request that fails the check returns the validation errors and
		// never reaches the service.
		Form<CustomCombindForm> dForm = Form.form(form).valid();
		Form.Valid.valid(dForm, new String[]{"id"});
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		
		F.Either<Map<String,Object>, com.talvofen.supports.lib.Error> rest = service.findById(form);
		if (rest.right.isDefined()) {
			return failure(rest.right.get());
		}
		return success(rest.left.get());
	}
	@RequestMapping("/productManage/save")
	public Result saveCustomCombind(@RequestBody CustomCombindForm form) {
		
		Form<CustomCombindForm> dForm = Form.form(form).valid();
		// bankNo must come from the client here, unlike saveCustomCombindBank, where it is filled
		// from the login.
		Form.Valid.valid(dForm, new String[]{"bankNo","combName","applyType","productType"});
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		// A request without defaultUsed is saved with 1; an explicit value, including 0, is kept.
		if(null == form.getDefaultUsed()){
			form.setDefaultUsed(1);
		}
		F.Either<CustomCombind, com.talvofen.supports.lib.Error> rest = service.saveCustomCombind(form);
		if (rest.right.isDefined()) {
			return failure(rest.right.get());
		}
		return success(rest.left.get());
	}
	//服务商产品新增 自动填充 bankNo
	@RequestMapping("/productManage/saveCustomCombindBank")
	public Result saveCustomCombindBank(@RequestBody CustomCombindForm form,HttpServletRequest req) {
		
		Form<CustomCombindForm> dForm = Form.form(form).valid();
		// bankNo is not among the checked fields because it is set from the login after this
		// check.
		Form.Valid.valid(dForm, new String[]{"combName","applyType","productType"});
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		if(null == form.getDefaultUsed()){
			form.setDefaultUsed(1);
		}
		Map<String, String> loginUser = BaseOperation.getLoginUser(req);
		Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);

		//服务商
		if(roleType.equals(Enums.RoleType.BRANCH_BANK.val()) || roleType.equals(Enums.RoleType.CHAN_SALESMAN.val())){
			// Same role rule as findPageByBank: bank-level roles save under their bankNo, all
			// others under their organNo, replacing any client value.
			form.setBankNo(loginUser.get("bankNo"));
		}else{
			form.setBankNo(loginUser.get("organNo"));
		}
		F.Either<CustomCombind, com.talvofen.supports.lib.Error> rest = service.saveCustomCombind(form);
		if (rest.right.isDefined()) {
			return failure(rest.right.get());
		}
		return success(rest.left.get());
	}


	@RequestMapping("/productManage/invalid")
	public Result invalid(@RequestBody CustomCombindForm form,HttpServletRequest req) {
		
		Form<CustomCombindForm> dForm = Form.form(form).valid();
		Form.Valid.valid(dForm, new String[]{"id"});
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		Map<String, String> loginUser = BaseOperation.getLoginUser(req);
		
		// The examiner name always comes from the session's realname, overriding anything sent in
		// the body, so the service sees the logged-in user's name.
		form.setExamineUser(loginUser.get("realname"));
		
		F.Either<Boolean, com.talvofen.supports.lib.Error> rest = service.invalid(form); 
		if (rest.right.isDefined()) {
			return failure(rest.right.get());
		}
		return success(rest.left.get()); 
	}
	
	@RequestMapping("/productManage/examine")
	public Result examine(@RequestBody CustomCombindForm form,HttpServletRequest req) {
		
		Form<CustomCombindForm> dForm = Form.form(form).valid();
		// Examining needs the record id, the new productState and exmineDes; as with invalid, the
		// examiner is then stamped from the login.
		Form.Valid.valid(dForm, new String[]{"id","productState","exmineDes"});
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		Map<String, String> loginUser = BaseOperation.getLoginUser(req);
		form.setExamineUser(loginUser.get("realname"));
		
		F.Either<Boolean, com.talvofen.supports.lib.Error> rest = service.examine(form);
		if (rest.right.isDefined()) {
			return failure(rest.right.get());
		}
		return success(rest.left.get());
	}
	
	
	@RequestMapping("/productManage/findConfig")
	public Result findConfigureByList(@RequestBody CustomTradetypeForm form) {
		
		// No checks are made: the trade-type form goes straight to the service, and the result
		// groups CustomTradetype lists under string keys.
		F.Either<Map<String, List<CustomTradetype>>, com.talvofen.supports.lib.Error> rest = service.findConfigureByList(form);
		if (rest.right.isDefined()) {
			return failure(rest.right.get());
		}
		return success(rest.left.get());
	}
	@RequestMapping("/productManage/saveConfigure")
	public Result saveConfigure(@RequestBody CustomTradetypeForm[] form) {
		
		// An absent or zero-length array is rejected with PRODUCT_TRADETYPE_EMPTY before the
		// service is called; individual elements are not checked here.
		if(null == form ||form.length <= 0){
			return failure(FailCoding.PRODUCT_TRADETYPE_EMPTY);
		}
		F.Either<Boolean, com.talvofen.supports.lib.Error> rest = service.saveConfigure(form);
		if (rest.right.isDefined()) {
			return failure(rest.right.get());
		}
		return success(rest.left.get());
	}
	
	@RequestMapping("/productManage/getExmineLog")
	public Result getExmineLog(@RequestBody CustomCombindForm form) {
		
		Form<CustomCombindForm> dForm = Form.form(form).valid();
		// The log entries are looked up by the combination id, so it is the field checked.
		Form.Valid.valid(dForm, new String[]{"id"});
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		
		F.Either<List<DealerExamLog>, com.talvofen.supports.lib.Error> rest = service.getExmineLog(form);
		if (rest.right.isDefined()) {
			return failure(rest.right.get());
		}
		return success(rest.left.get());
	}
}
