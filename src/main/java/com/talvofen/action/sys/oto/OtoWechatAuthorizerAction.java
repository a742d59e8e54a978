/*
 * Exposes four request-body endpoints over OtoWechatAuthorizer records, and each one hands its
 * form to OtoWechatAuthorizerService and turns the returned F.Either into a Result. The paging and
 * list queries go straight to the service. The by-id lookup and the upload first build a Form,
 * name the fields to validate, and return failure(dForm) before any service call when errors
 * result. After the service call, a defined right side is an Error sent to failure; otherwise the
 * left value is unwrapped and sent to success.
 */
package com.talvofen.action.sys.oto;

import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.oto.OtoWechatAuthorizer;
import com.talvofen.form.sys.oto.OtoWechatAuthorizerForm;
import com.talvofen.service.sys.oto.OtoWechatAuthorizerService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class OtoWechatAuthorizerAction extends Control {

	@Autowired
	OtoWechatAuthorizerService service;

	@RequestMapping("/authorizer/pagingquery")
	public Result findByPage(@RequestBody OtoWechatAuthorizerForm form) {
		// The right side is tested first, so left.get() on the last line runs only when no Error
		// came back.
		F.Either<Pager<OtoWechatAuthorizer>, Error> rest = service.findByPage(form);
		if (rest.right.isDefined())
			return failure(rest.right.get());
		return success(rest.left.get());
	}

	@RequestMapping("/authorizer/findlist")
	public Result findByList(@RequestBody OtoWechatAuthorizerForm form) {
		F.Either<List<OtoWechatAuthorizer>, Error> rest = service.findByList(form);
		if (rest.right.isDefined())
			return failure(rest.right.get());
		return success(rest.left.get());
	}

	@RequestMapping("/authorizer/findbyid")
	public Result findById(@RequestBody OtoWechatAuthorizerForm form) {
		// Validation runs before the service is reached, and only id is named for the lookup.
		Form<OtoWechatAuthorizerForm> dForm = Form.form(form).valid();
		Form.Valid.valid(dForm, "id");
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		F.Either<OtoWechatAuthorizer, Error> rest = service.findById(form);
		if (rest.right.isDefined())
			return failure(rest.right.get());
		return success(rest.left.get());
	}

	@RequestMapping("/authorizer/upload")
	public Result upload(@RequestBody OtoWechatAuthorizerForm form) {
		Form<OtoWechatAuthorizerForm> dForm = Form.form(form).valid();
		// Both id and followCode are given to the validator, and upload is the only endpoint here
		// that also names followCode.
		Form.Valid.valid(dForm, "id", "followCode");
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		F.Either<OtoWechatAuthorizer, Error> rest = service.upload(form);
		if (rest.right.isDefined())
			return failure(rest.right.get());
		return success(rest.left.get());
	}
}
