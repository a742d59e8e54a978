/*
 * Handles paging, lookup, adding, updating and deleting of SystemProvCity area entries via
 * PaymentAreaService. Apart from paging, each endpoint validates named fields with the Form layer
 * and returns failure(dForm) on errors before the service call. Service results come back as
 * F.Either and are passed whole to success, with no branch on the Error side.
 */
package com.talvofen.action.sys.pays;

import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.systems.SystemProvCity;
import com.talvofen.form.sys.pays.PaymentAreaForm;
import com.talvofen.service.sys.pays.PaymentAreaService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Title PaymentAreaAction
 */
@RestController
public class PaymentAreaAction extends Control {

	@Autowired
	private PaymentAreaService service;

	@RequestMapping("/paymentarea/searchforpage")
	public Result searchForPage(@RequestBody PaymentAreaForm form) {
		// Paging passes the body to the service without validating any field.
		F.Either<Pager<SystemProvCity>, Error> page = service.searchForPage(form);
		return success(page);
	}

	@RequestMapping("/paymentarea/searchbyid")
	public Result searchById(@RequestBody PaymentAreaForm form) {
		Form<PaymentAreaForm> dForm = Form.form(form).valid();
		Form.Valid.valid(dForm, "id");
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		F.Either<SystemProvCity, Error> provCity = service.searchById(form);
		return success(provCity);
	}

	@RequestMapping("/paymentarea/save")
	public Result addArea(@RequestBody PaymentAreaForm form) {
		Form<PaymentAreaForm> dForm = Form.form(form).valid();
		// Adding names areaCode and name. Updating also names id, which is the only field that
		// lookup and delete validate.
		Form.Valid.valid(dForm, "areaCode", "name");
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		F.Either<SystemProvCity, Error> provCity = service.add(form);
		return success(provCity);
	}

	@RequestMapping("/paymentarea/update")
	public Result updateArea(@RequestBody PaymentAreaForm form) {
		Form<PaymentAreaForm> dForm = Form.form(form).valid();
		Form.Valid.valid(dForm, "id", "areaCode", "name");
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		F.Either<SystemProvCity, Error> provCity = service.updateArea(form);
		return success(provCity);
	}

	@RequestMapping("/paymentarea/delete")
	public Result deleteArea(@RequestBody PaymentAreaForm form) {
		Form<PaymentAreaForm> dForm = Form.form(form).valid();
		Form.Valid.valid(dForm, "id");
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		// The delete result is a Boolean inside the Either, passed to success as is.
		F.Either<Boolean, Error> provCity = service.deleteArea(form);
		return success(provCity);
	}
}
