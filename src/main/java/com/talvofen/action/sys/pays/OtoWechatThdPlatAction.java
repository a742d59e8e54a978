/*
 * Routes /wechatthdplat requests for paging, saving, deleting, listing and by-id lookup of
 * OtoWechatThirdPlat records to OtoWechatThdPlatService. Save, delete and by-id lookup validate
 * named fields first and answer FailCoding.PARAM_VAILD_FAIL on any form error, so the service
 * never runs in that case. Each method then sends a defined Error from the right side to failure,
 * and otherwise hands the whole Either to success.
 */
package com.talvofen.action.sys.pays;

import com.talvofen.commons.FailCoding;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.payment.OtoWechatThirdPlat;
import com.talvofen.form.sys.pays.OtoWechatThirdPlatForm;
import com.talvofen.service.sys.pays.OtoWechatThdPlatService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class OtoWechatThdPlatAction extends Control {

	@Autowired
	OtoWechatThdPlatService service;

	/**
	 * Paging is the only mapping here limited to POST, and it runs without field validation.
	 */
	@RequestMapping(value = "/wechatthdplat/pagingquery", method = RequestMethod.POST)
	public Result searchAllForPage(@RequestBody OtoWechatThirdPlatForm form) {

		F.Either<Pager<OtoWechatThirdPlat>, Error> res = service.searchAllForPage(form);
		if (res.right.isDefined())
			return failure(res.right.get());
		return success(res);
	}

	@RequestMapping("/wechatthdplat/save")
	public Result editWechatThirdPlat(@RequestBody OtoWechatThirdPlatForm form) {
		Form<OtoWechatThirdPlatForm> xForm = Form.form(form).valid();

		// Eight fields are named for validation: organNo, name, type, token, appid, appsecret and
		// both hosts. The id field is not among them.
		Form.Valid.valid(xForm, "organNo", "name", "type", "token", "appid", "appsecret", "host", "authHost");
		if (xForm.hasErrors()) {
			return failure(FailCoding.PARAM_VAILD_FAIL);
		}
		F.Either<OtoWechatThirdPlat, Error> res = service.editWechatThirdPlat(form);
		if (res.right.isDefined())
			return failure(res.right.get());
		return success(res);
	}

	@RequestMapping("/wechatthdplat/del")
	public Result delete(@RequestBody OtoWechatThirdPlatForm form) {
		Form<OtoWechatThirdPlatForm> xForm = Form.form(form).valid();

		Form.Valid.valid(xForm, "id");
		if (xForm.hasErrors()) {
			return failure(FailCoding.PARAM_VAILD_FAIL);
		}

		// Delete and findById pass only form.getId() to the service, not the form itself.
		F.Either<Boolean, Error> res = service.delete(form.getId());
		if (res.right.isDefined())
			return failure(res.right.get());
		return success(res);
	}

	/**
	 * The service's findOne returns a List, served under the findlist path, and no fields are
	 * validated before the call.
	 */
	@RequestMapping("/wechatthdplat/findlist")
	public Result findOne(@RequestBody OtoWechatThirdPlatForm form) {
		F.Either<List<OtoWechatThirdPlat>, Error> res = service.findOne(form);
		if (res.right.isDefined())
			return failure(res.right.get());
		return success(res);
	}
	
	@RequestMapping("/wechatthdplat/findbyid")
	public Result findById(@RequestBody OtoWechatThirdPlatForm form) {
		Form<OtoWechatThirdPlatForm> xForm = Form.form(form).valid();
		Form.Valid.valid(xForm, "id");
		if (xForm.hasErrors()) {
			return failure(FailCoding.PARAM_VAILD_FAIL);
		}
		F.Either<OtoWechatThirdPlat, Error> res = service.findById(form.getId());
		if (res.right.isDefined())
			return failure(res.right.get());
		return success(res);
	}
}
