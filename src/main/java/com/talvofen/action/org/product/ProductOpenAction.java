/*
 * Serves product-opening records: paged searches, a detail lookup, edits to a single temporary
 * trade-type row and examination of an opening, all delegating to ProductOpenService. Each handler
 * checks the listed form fields where needed, calls the service once and unwraps the F.Either. A
 * defined right side is returned as a failure; otherwise the left side is returned as success.
 * findPageByBank reuses the same paged query as findByPage but first replaces bankNo with the
 * logged-in user's bank or organ number.
 */
package com.talvofen.action.org.product;

import com.talvofen.commons.Enums;
import com.talvofen.commons.Libs;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.domain.payment.CustomTradetypeTemp;
import com.talvofen.form.org.product.ProductOpenSearhForm;
import com.talvofen.form.org.product.TradetypeTmepForm;
import com.talvofen.service.org.product.ProductOpenService;
import com.talvofen.supports.lib.F;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ProductOpenAction extends Control {

	/**
	 * Single injected service backing every endpoint in this controller.
	 */
	@Autowired 
	ProductOpenService service;
	
	
	@RequestMapping(value="/productOpen/findByPage")
	public Result findByPage(@RequestBody ProductOpenSearhForm form,HttpServletRequest req) {
		
		// The form is passed unchanged, so any scoping depends only on what the client sends.
		F.Either<Map<String,Object>, com.talvofen.supports.lib.Error> rest = service.findByPage(form);
		if (rest.right.isDefined()) {
			return failure(rest.right.get());
		}
		return success(rest.left.get());
	}
	
	//服务商产品开通查询
	@RequestMapping(value="/productOpen/findPageByBank")
	public Result findPageByBank(@RequestBody ProductOpenSearhForm form,HttpServletRequest req) {
		/**
		 * 服务商产品开通查询 
		 * 根据登录帐号确定服务商
		 */
		Map<String, String> loginUser = BaseOperation.getLoginUser(req);
		Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);
		// Same role rule as the manage endpoints: BRANCH_BANK and CHAN_SALESMAN users are scoped
		// by their bankNo, every other role by organNo, and any bankNo sent in the body is
		// replaced.
		if(roleType.equals(Enums.RoleType.BRANCH_BANK.val()) || roleType.equals(Enums.RoleType.CHAN_SALESMAN.val())){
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
	
	@RequestMapping(value="/productOpen/info")
	public Result productOpenInfo(@RequestBody ProductOpenSearhForm form,HttpServletRequest req) {
		
		Form<ProductOpenSearhForm> dForm = Form.form(form).valid();
		// id is the only field checked before the detail is fetched.
		Form.Valid.valid(dForm, new String[]{"id"});
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		F.Either<Map<String,Object>, com.talvofen.supports.lib.Error> rest = service.productOpenInfo(form);
		if (rest.right.isDefined()) {
			return failure(rest.right.get());
		}
		return success(rest.left.get());
	}
	
	@RequestMapping(value="/productOpen/modifyOne")
	public Result modifyOne(@RequestBody TradetypeTmepForm form,HttpServletRequest req) {
		
		//校验参数
		Form<TradetypeTmepForm> dForm = Form.form(form).valid();
		// A request failing the check on any of these five fields returns the validation errors,
		// and the service is not called.
		Form.Valid.valid(dForm, new String[]{"id","settleCycle","shareRule","settleRate","used"});
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		
		// The CustomTradetypeTemp returned by the service becomes the success payload.
		F.Either<CustomTradetypeTemp, com.talvofen.supports.lib.Error> rest = service.modifyTradetype(form);
		if (rest.right.isDefined()) {
			return failure(rest.right.get());
		}
		return success(rest.left.get());
		
	}
	
	@RequestMapping("/productOpen/examine")
	public Result examine(@RequestBody ProductOpenSearhForm form,HttpServletRequest req) {
		
		Form<ProductOpenSearhForm> dForm = Form.form(form).valid();
		// Needs id and the target state; unlike the manage examine, no examiner name is taken from
		// the login here.
		Form.Valid.valid(dForm, new String[]{"id","state"});
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		F.Either<Boolean, com.talvofen.supports.lib.Error> rest = service.examine(form);
		if (rest.right.isDefined()) {
			return failure(rest.right.get());
		}
		return success(rest.left.get());
		
	}
	
}
