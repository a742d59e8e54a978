/*
 * Serves paging, by-id lookup, saving and deleting of OtoOrganAuthorizerRef links through
 * OtoOrganAuthorizerRefService. When Form validation reports errors, the methods answer with the
 * fixed FailCoding.PARAM_VAILD_FAIL code instead of passing the form to failure. After each
 * service call, a defined right side is sent to failure. Otherwise the whole Either, not the
 * unwrapped left value, goes to success.
 */
package com.talvofen.action.sys.pays;

import com.talvofen.commons.FailCoding;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.payment.OtoOrganAuthorizerRef;
import com.talvofen.form.sys.pays.OtoOrganAuthorizerRefForm;
import com.talvofen.service.sys.pays.OtoOrganAuthorizerRefService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class OtoOrganAuthorizerRefAction extends Control {

	@Autowired
	OtoOrganAuthorizerRefService service;

	/**
	 * Only this mapping restricts the request to POST; the other mappings set no method and so
	 * match any HTTP method.
	 */
	@RequestMapping(value = "/authorizerref/pagingquery", method = RequestMethod.POST)
	public Result searchAllForPage(@RequestBody OtoOrganAuthorizerRefForm form) {
		F.Either<Pager<OtoOrganAuthorizerRef>, Error> res = service.searchPage(form);
		if (res.right.isDefined())
			return failure(res.right.get());
		return success(res);
	}

	@RequestMapping("/authorizerref/findbyid")
	public Result findOne(@RequestBody OtoOrganAuthorizerRefForm form) {
		Form<OtoOrganAuthorizerRefForm> dform = Form.form(form).valid();
		Form.Valid.valid(dform, "id");
		if (dform.hasErrors()) {
			return failure(FailCoding.PARAM_VAILD_FAIL);
		}

		// Only the id is passed to the service here, not the whole form.
		F.Either<OtoOrganAuthorizerRef, Error> res = service.findById(form.getId());
		if (res.right.isDefined())
			return failure(res.right.get());
		return success(res);
	}

	@RequestMapping("/authorizerref/save")
	public Result edit(@RequestBody OtoOrganAuthorizerRefForm form) {
		Form<OtoOrganAuthorizerRefForm> xForm = Form.form(form).valid();

		// Save names seven descriptive fields for validation, and id is not among them.
		Form.Valid.valid(xForm, "authId", "authName", "organNo", "organName", "platId", "platName", "organOrMch");
		if (xForm.hasErrors()) {
			return failure(FailCoding.PARAM_VAILD_FAIL);
		}

		F.Either<OtoOrganAuthorizerRef, Error> res = service.edit(form);
		if (res.right.isDefined())
			return failure(res.right.get());
		return success(res);
	}

	@RequestMapping("/authorizerref/del")
	public Result delete(@RequestBody OtoOrganAuthorizerRefForm form) {
		Form<OtoOrganAuthorizerRefForm> xForm = Form.form(form).valid();

		Form.Valid.valid(xForm, "id");
		if (xForm.hasErrors()) {
			return failure(FailCoding.PARAM_VAILD_FAIL);
		}

		// Delete passes the whole form to the service, unlike findOne, which passes only the id.
		F.Either<Boolean, Error> res = service.delete(form);
		if (res.right.isDefined())
			return failure(res.right.get());
		return success(res);
	}
}
