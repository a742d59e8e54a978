/*
 * Provides admin endpoints for TransType records: add, modify, delete, lookup by centerId, a full
 * listing, and paged and listed searches. One more paged search is scoped to the logged-in user's
 * organisation. Each handler binds TransTypeForm, checks the required fields where it has any, and
 * calls PaymentTradeTypeService. It then unpacks the F.Either, returning the Error on the right
 * through failure or the left value through success. findforbank is the only handler that reads
 * the servlet request, using the login data to overwrite filter fields before it queries.
 */
package com.talvofen.action.sys.pays;

import com.talvofen.commons.Enums;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.Libs;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.payment.TransType;
import com.talvofen.form.sys.pays.TransTypeForm;
import com.talvofen.service.sys.pays.PaymentTradeTypeService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PaymentTradeTypeAction extends Control {
	@Autowired
	PaymentTradeTypeService service;

	/**
	 * 新增网管渠道号信息
	 */
	@RequestMapping("/paymenttradetype/add")
	public Result add(@RequestBody  @Validated TransTypeForm form){
		Form<TransTypeForm> dForm = Form.form(form).valid();
		// Add and modify require the same eight fields; modify requires no separate id.
		Form.Valid.valid(dForm, "bankNo","centerId","transId","transType","centerPattern","companion","tradeChan","connectType");
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		F.Either<TransType,Error> rest=service.createModel(form);
		if(rest.right.isDefined()){
			return failure(rest.right.get());
		}
		return   success(rest.left.get());
	}

	/**
	 * 修改网管渠道号信息
	 */
	@RequestMapping("/paymenttradetype/modify")
	public Result modify(@RequestBody  @Validated TransTypeForm form){
		Form<TransTypeForm> dForm = Form.form(form).valid();
		Form.Valid.valid(dForm, "bankNo","centerId","transId","transType","centerPattern","companion","tradeChan","connectType");
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		F.Either<TransType,Error> rest=service.modifyModel(form);
		if(rest.right.isDefined()){
			return failure(rest.right.get());
		}
		return   success(rest.left.get());
	}

	/**
	 * 删除网管渠道号信息
	 */
	@RequestMapping("/paymenttradetype/del")
	public Result del(@RequestBody  @Validated TransTypeForm form){
		Form<TransTypeForm> dForm = Form.form(form).valid();
		// Delete is keyed by centerId alone, as is findbyid below.
		Form.Valid.valid(dForm, "centerId");

		if (dForm.hasErrors()) {
			// A failed check returns the fixed PARAM_VAILD_FAIL code rather than the form's field
			// errors.
			return failure(FailCoding.PARAM_VAILD_FAIL);
		}
		F.Either<Boolean,Error> rest=service.delModel(form);
		if(rest.right.isDefined()){
			return failure(rest.right.get());
		}
		return   success(rest.left.get());
	}

	/**
	 * 根据平台商户号查询网管渠道号信息
	 */
	@RequestMapping("/paymenttradetype/findbyid")
	public Result findById(@RequestBody  @Validated TransTypeForm form){
		Form<TransTypeForm> dForm = Form.form(form).valid();
		Form.Valid.valid(dForm, "centerId");

		if (dForm.hasErrors()) {
			return failure(FailCoding.PARAM_VAILD_FAIL);
		}
		F.Either<TransType,Error> rest=service.findById(form);
		if(rest.right.isDefined()){
			return failure(rest.right.get());
		}
		return   success(rest.left.get());
	}

	/**
	 * 查询所有网关渠道号信息
	 */
	@RequestMapping("/paymenttradetype/findall")
	public Result findAll(){
		// No body is taken; every record from findAll is returned in one list.
		F.Either<List<TransType>,Error> rest=service.findAll();
		if(rest.right.isDefined()){
			return failure(rest.right.get());
		}
		return   success(rest.left.get());
	}

	/**
	 * 根据条件查询网管渠道号
	 */
	@RequestMapping("/paymenttradetype/findbypage")
	public Result findByPage(@RequestBody  @Validated TransTypeForm form){
		// Filter and paging fields go to the service without a field check.
		F.Either<Pager<TransType>,Error> rest=service.findByPage(form);
		if(rest.right.isDefined()){
			return failure(rest.right.get());
		}
		return   success(rest.left.get());
	}

	/**
	 * 根据条件查询网管渠道号
	 */
	@RequestMapping("/paymenttradetype/findforbank")
	public Result findForBank(@RequestBody  @Validated TransTypeForm form, HttpServletRequest request){
		// The login user map is read from the request, and its roleType and organNo entries decide
		// which filter field is set.
		Map<String, String> loginUser = BaseOperation.getLoginUser(request);
		// 0 is passed to Libs.toInt as its default value, and the result is compared with the
		// numeric value of BRANCH_BANK.
		Integer roleType = Libs.toInt(loginUser.get("roleType"),0);
		// Branch-bank users are scoped by chanNo and all others by bankNo; either way, the login's
		// organNo replaces whatever the request body sent in that field, and the other field keeps
		// its request value.
		if (Enums.RoleType.BRANCH_BANK.val() ==roleType){
			form.setChanNo(loginUser.get("organNo"));
		}else{
			form.setBankNo(loginUser.get("organNo"));
		}
		// The scoped form then runs through the same paged query that findbypage uses.
		F.Either<Pager<TransType>,Error> rest=service.findByPage(form);
		if(rest.right.isDefined()){
			return failure(rest.right.get());
		}
		return   success(rest.left.get());
	}

	/**
	 * 根据条件查询网管渠道号
	 */
	@RequestMapping("/paymenttradetype/findbylist")
	public Result findByList(@RequestBody  @Validated TransTypeForm form){
		// This takes the same form as findbypage, but the service returns an unpaged List instead
		// of a Pager.
		F.Either<List<TransType>,Error> rest=service.findByList(form);
		if(rest.right.isDefined()){
			return failure(rest.right.get());
		}
		return   success(rest.left.get());
	}

}
