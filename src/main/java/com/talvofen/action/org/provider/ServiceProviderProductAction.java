/*
 * Exposes HTTP endpoints through which a service provider's products are listed, added, opened,
 * reopened, closed and examined, and their trade types are read and changed. Each handler
 * validates a few named fields of the request body, returns failure on validation errors, then
 * forwards the form to one method of the injected ProductOpenService. Every handler taking
 * ProductOpenSearhForm stamps the user type as ProductUserType.SERVICEPROVIDER before that call,
 * so the client's own userType is always replaced. The controller keeps no state beyond the
 * service reference.
 */
package com.talvofen.action.org.provider;

import com.talvofen.commons.Enums.ProductUserType;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.domain.payment.CustomCombindTemp;
import com.talvofen.domain.payment.CustomTradetypeTemp;
import com.talvofen.form.org.product.ProductOpenSearhForm;
import com.talvofen.form.org.product.TradetypeTmepForm;
import com.talvofen.service.org.product.ProductOpenService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ServiceProviderProductAction extends Control {
	@Autowired
	private ProductOpenService productOpenService;

	/**
	 * 查询开通产品信息
	 * 
	 * @param form
	 * @return
	 */
	@RequestMapping("/serviceproProduct/list")
	public Result list(@RequestBody ProductOpenSearhForm form) {
		Form<ProductOpenSearhForm> dForm = Form.form(form).valid();
		// Listing is keyed by userNo, the owner of the products, rather than by a product id.
		Form.Valid.valid(dForm, "userNo");
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		// Set after validation, so userType need not appear in the request, and any value the
		// client sent is overwritten.
		form.setUserType(ProductUserType.SERVICEPROVIDER.val());
		F.Either<List<CustomCombindTemp>, Error> rest = this.productOpenService.info(form);
		if (rest.right.isDefined()) {
			return failure(rest.right.get());
		}
		return success(rest);

	}

	/**
	 * 查询产品支付方式
	 * 
	 * @param form
	 * @return
	 */
	@RequestMapping("/serviceproProduct/listTradeType")
	public Result listTradeType(@RequestBody ProductOpenSearhForm form) {
		Form<ProductOpenSearhForm> dForm = Form.form(form).valid();
		// The trade types are looked up by product id, and state is validated alongside it, as in
		// examine.
		Form.Valid.valid(dForm, "id", "state");
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		form.setUserType(ProductUserType.SERVICEPROVIDER.val());
		F.Either<List<Map<String, Object>>, Error> rest = this.productOpenService.getTradeTypes(form);
		if (rest.right.isDefined()) {
			return failure(rest.right.get());
		}
		return success(rest);

	}

	/**
	 * 添加产品
	 * 
	 * @param form
	 * @return
	 */
	@RequestMapping("/serviceproProduct/add")
	public Result add(@RequestBody ProductOpenSearhForm form) {
		Form<ProductOpenSearhForm> dForm = Form.form(form).valid();
		// Adding needs combName as well as userNo; the operations on an existing product (reopen,
		// close, examine, trade-type edits) key on id instead.
		Form.Valid.valid(dForm, "userNo", "combName");
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		form.setUserType(ProductUserType.SERVICEPROVIDER.val());
		F.Either<Boolean, Error> rest = this.productOpenService.add(form);
		if (rest.right.isDefined()) {
			return failure(rest.right.get());
		}
		return success(rest);

	}

	/**
	 * 开通产品
	 * 
	 * @param form
	 * @return
	 */
	@RequestMapping("/serviceproProduct/open")
	public Result open(@RequestBody ProductOpenSearhForm form) {
		Form<ProductOpenSearhForm> dForm = Form.form(form).valid();
		// Opening is keyed by userNo, not by a product id, unlike openAgain and close.
		Form.Valid.valid(dForm, "userNo");
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		form.setUserType(ProductUserType.SERVICEPROVIDER.val());
		F.Either<Boolean, Error> rest = this.productOpenService.open(form);
		if (rest.right.isDefined()) {
			return failure(rest.right.get());
		}
		return success(rest);

	}

	/**
	 * 重新开通产品
	 * 
	 * @param form
	 * @return
	 */
	@RequestMapping("/serviceproProduct/openAgain")
	public Result openAgain(@RequestBody ProductOpenSearhForm form) {

		Form<ProductOpenSearhForm> dForm = Form.form(form).valid();

		Form.Valid.valid(dForm, "id");
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		form.setUserType(ProductUserType.SERVICEPROVIDER.val());
		// Unlike the other handlers here, this one does not branch on the Either's right side; the
		// whole Either, error or not, is handed to success.
		F.Either<Boolean, Error> flag = this.productOpenService.openAgain(form);
		return success(flag);
	}

	/**
	 * 关闭产品
	 * 
	 * @param form
	 * @return
	 */
	@RequestMapping("/serviceproProduct/close")
	public Result close(@RequestBody ProductOpenSearhForm form) {
		Form<ProductOpenSearhForm> dForm = Form.form(form).valid();
		Form.Valid.valid(dForm, "id");
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		form.setUserType(ProductUserType.SERVICEPROVIDER.val());
		F.Either<Boolean, Error> rest = this.productOpenService.close(form);
		if (rest.right.isDefined()) {
			return failure(rest.right.get());
		}
		return success(rest);

	}

	/**
	 * 审核产品
	 * 
	 * @param form
	 * @return
	 */
	@RequestMapping("/serviceproProduct/examine")
	public Result examine(@RequestBody ProductOpenSearhForm form) {
		Form<ProductOpenSearhForm> dForm = Form.form(form).valid();
		// Examining needs both the product id and the state to record for it.
		Form.Valid.valid(dForm, "id", "state");
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		form.setUserType(ProductUserType.SERVICEPROVIDER.val());
		F.Either<Boolean, Error> rest = this.productOpenService.examine(form);
		if (rest.right.isDefined()) {
			return failure(rest.right.get());
		}
		return success(rest);

	}

	/**
	 * 修改产品支付方式
	 * 
	 * @param form
	 * @return
	 */
	@RequestMapping("/serviceproProduct/updateTradetypeList")
	public Result updateTradetypeList(@RequestBody ProductOpenSearhForm form) {

		Form<ProductOpenSearhForm> dForm = Form.form(form).valid();
		Form.Valid.valid(dForm, "id");
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		form.setUserType(ProductUserType.SERVICEPROVIDER.val());
		// The result is a map from modifyTradetypes, unlike the Boolean results of add, open and
		// close.
		F.Either<Map<String, Object>, Error> rest = this.productOpenService.modifyTradetypes(form);
		if (rest.right.isDefined()) {
			return failure(rest.right.get());
		}
		return success(rest);

	}

	/**
	 * 修改支付方式
	 * 
	 * @param form
	 * @return
	 */
	@RequestMapping("/serviceproProduct/updateTradetype")
	public Result updateTradetype(@RequestBody TradetypeTmepForm form) {
		// This handler edits one trade-type record through TradetypeTmepForm and is the only one
		// here that sets no user type.
		Form<TradetypeTmepForm> dForm = Form.form(form).valid();
		Form.Valid.valid(dForm, "id");
		if (dForm.hasErrors()) {
			return failure(dForm);
		}

		// Only id is validated, so any other field of the form reaches modifyTradetype unchecked
		// by this controller.
		F.Either<CustomTradetypeTemp, Error> rest = this.productOpenService.modifyTradetype(form);

		if (rest.right.isDefined()) {
			return failure(rest.right.get());
		}

		return success(rest);

	}

}
