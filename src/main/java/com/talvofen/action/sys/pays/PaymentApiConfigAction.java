/*
 * Provides key lookup, paging, listing, filtering, saving, editing and deleting of InterfaceConfig
 * entries through PaymentApiConfigService. Each body-taking method marks its form @Valid, so
 * Spring's bean validation runs on the body before the method starts. Key lookup, save, edit and
 * delete then add Form validation on code, plus agencyCode for save and edit, and return
 * failure(dForm) on errors. Service results are tested with left.isEmpty(): an empty left sends
 * right.get() to failure, otherwise the whole Either goes to success.
 */
package com.talvofen.action.sys.pays;

import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.payment.InterfaceConfig;
import com.talvofen.form.sys.pays.InterfaceConfigForm;
import com.talvofen.service.sys.pays.PaymentApiConfigService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PaymentApiConfigAction extends Control {

	@Autowired
	PaymentApiConfigService paymentApiConfigService;

	/**
	 * 根据接口编码查询一条信息
	 */
	@RequestMapping("/paymentapiconfig/findbykey")
	public Result searchByKey(@RequestBody @Valid InterfaceConfigForm form) {
		// The form is checked again with the project's Form layer, naming only code, on top of the
		// @Valid bean validation.
		Form<InterfaceConfigForm> dForm = Form.form(form).valid();
		Form.Valid.valid(dForm, "code");
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		F.Either<Map<String, Objects>, Error> res = paymentApiConfigService.findByApiCode(form);
		// Testing left for emptiness means right.get() is called whenever no value came back, so
		// the service must fill the right side in that case.
		if (res.left.isEmpty()) {
			return failure(res.right.get());
		}
		return success(res);
	}

	/**
	 * 分页查询所有
	 */
	@RequestMapping("/paymentapiconfig/searchforpage")
	public Result searchAllForPage(@RequestBody @Valid InterfaceConfigForm form) {
		// Paging and property search get only the @Valid check, with no Form field list.
		F.Either<Pager<InterfaceConfig>, Error> res = paymentApiConfigService.findPageByProperty(form);
		if (res.left.isEmpty()) {
			return failure(res.right.get());
		}
		return success(res);
	}

	/**
	 * 查询所有
	 */
	@RequestMapping("/paymentapiconfig/findall")
	public Result searchAll() {
		// This method takes no request body, so neither @Valid nor Form validation applies, and
		// the service's findAll result is returned as is.
		F.Either<List<InterfaceConfig>, Error> res = paymentApiConfigService.findAll();
		if (res.left.isEmpty()) {
			return failure(res.right.get());
		}
		return success(res);
	}

	/**
	 * 条件查询
	 */
	@RequestMapping("/paymentapiconfig/searchbyproperty")
	public Result searchByProperty(@RequestBody @Valid InterfaceConfigForm form) {
		F.Either<List<InterfaceConfig>, Error> res = paymentApiConfigService.findProperty(form);
		if (res.left.isEmpty()) {
			return failure(res.right.get());
		}
		return success(res);
	}

	/**
	 * 增加.
	 */
	@RequestMapping("/paymentapiconfig/save")
	public Result addApiConfig(@RequestBody @Valid InterfaceConfigForm form) {
		Form<InterfaceConfigForm> dForm = Form.form(form).valid();
		// Save and edit name the same two fields, code and agencyCode, and edit does not add an
		// id.
		Form.Valid.valid(dForm, "code", "agencyCode");
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		F.Either<InterfaceConfig, Error> res = paymentApiConfigService.save(form);
		if (res.left.isEmpty()) {
			return failure(res.right.get());
		}
		return success(res);
	}

	/**
	 * 修改.
	 */
	@RequestMapping("/paymentapiconfig/edit")
	public Result updateApiConfig(@RequestBody @Valid InterfaceConfigForm form) {
		Form<InterfaceConfigForm> dForm = Form.form(form).valid();
		Form.Valid.valid(dForm, "code", "agencyCode");
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		F.Either<InterfaceConfig, Error> res = paymentApiConfigService.edit(form);
		if (res.left.isEmpty()) {
			return failure(res.right.get());
		}
		return success(res);
	}

	/**
	 * 删除.
	 */
	@RequestMapping("/paymentapiconfig/delete")
	public Result removeApiConfig(@RequestBody @Valid InterfaceConfigForm form) {
		Form<InterfaceConfigForm> dForm = Form.form(form).valid();
		// Delete validates only code, the same single field the key lookup names.
		Form.Valid.valid(dForm, "code");
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		F.Either<Boolean, Error> res = paymentApiConfigService.delete(form);
		if (res.left.isEmpty()) {
			return failure(res.right.get());
		}
		return success(res);
	}
}
