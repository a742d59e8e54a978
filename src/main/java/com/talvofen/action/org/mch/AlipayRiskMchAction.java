/*
 * Exposes one JSON endpoint that checks a risk-merchant query form and passes it to
 * AlipayRiskMchService. The request body is wrapped in a Form and validated, and its two
 * creation-time fields are checked. Any error returns failure before the service is called;
 * otherwise the service's Either result is returned through success.
 */
package com.talvofen.action.org.mch;

import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.form.org.mch.AlipaySecurityRiskForm;
import com.talvofen.service.org.mch.AlipayRiskMchService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description:支付宝风险商户相关接口
 */
@RestController
public class AlipayRiskMchAction extends Control {
	@Autowired
	private AlipayRiskMchService service;

	/**
	 * @Description 查询支付宝风险商户列表
	 *
	 * @param form
	 * @param request
	 * @return
	 */
	@RequestMapping("/cloud/incoming/merchant/riskquery")
	public Result queryAlipayRisk(@RequestBody AlipaySecurityRiskForm form, HttpServletRequest request) {
		Form<AlipaySecurityRiskForm> dForm = Form.form(form).valid();
		// createStartTime and createEndTime are checked through Form.BValid, while the other
		// actions in this package use Form.Valid. This check runs before hasErrors, so its
		// findings can stop the request before the service call.
		Form.BValid.valid(dForm, "createStartTime", "createEndTime");

		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		F.Either<Map<String, Object>, Error> result = service.queryAlipayRisk(form);
		return success(result);
	}
}
