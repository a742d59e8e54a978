/*
 * Serves payment-order success-ratio data: a paged listing and two map-shaped breakdowns, one over
 * a trade time range and one by hour. Each handler first validates the fields it needs on the
 * request form and returns a validation failure before touching the session. It then narrows the
 * form by the caller's role through initParam and calls PaymentOrderSuccessRatioService. A
 * non-null left side of the returned Either goes to success; otherwise the error on the right side
 * goes to failure.
 */
package com.talvofen.action.finder;

import com.talvofen.commons.Enums;
import com.talvofen.commons.Libs;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.payment.PaymentOrderSuccessRatio;
import com.talvofen.form.finder.OrderSuccessRatioForm;
import com.talvofen.service.finder.PaymentOrderSuccessRatioService;
import com.talvofen.supports.lib.F;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PaymentOrderSuccessRatioAction extends Control {
	@Autowired
	private PaymentOrderSuccessRatioService service;

	@RequestMapping("/paymentOrderSuccessRatio/search/page")
	public Result search(@RequestBody OrderSuccessRatioForm form,HttpServletRequest request){
		// The field names given to Form.Valid.valid differ by endpoint: statisticTime here,
		// tradeTimeStart and tradeTimeEnd for the range map, and tradeTime for the hourly map.
		Form<OrderSuccessRatioForm> dForm = Form.form(form).valid();
		Form.Valid.valid(dForm, "statisticTime");
		if(dForm.hasErrors()){
			return failure(dForm);
		}

		// Runs only after validation passes, so a rejected request never reads the login user or
		// changes the form.
		initParam(form, request);

		F.Either<Pager<PaymentOrderSuccessRatio>, com.talvofen.supports.lib.Error> rest = service.findByPage(form);
		// The branch tests left rather than right, so any result whose left side is null is
		// treated as an error and right.get() is read.
		if(rest.left != null){
			return success(rest);
		}else{
			return failure(rest.right.get());
		}
	}

	@RequestMapping("/paymentOrderSuccessRatio/getSuccessRatioMap")
	public Result getSuccessRatioMap(@RequestBody OrderSuccessRatioForm form,HttpServletRequest request){
		Form<OrderSuccessRatioForm> dForm = Form.form(form).valid();
		Form.Valid.valid(dForm, "tradeTimeStart", "tradeTimeEnd");
		if(dForm.hasErrors()){
			return failure(dForm);
		}

		initParam(form, request);

		// The nested map is passed through unchanged inside the Either; its keys and grouping are
		// decided by the service.
		F.Either<Map<String, Map<String,List<Map<String, Object>>>>, com.talvofen.supports.lib.Error> rest = service.getSuccessRatioMap(form);
		if(rest.left != null){
			return success(rest);
		}else{
			return failure(rest.right.get());
		}
	}

	/**
	 * 根据小时查询渠道成功率
	 * @param form
	 * @param request
	 * @return
	 */
	@RequestMapping("/paymentOrderSuccessRatio/getSuccessRatioMapByHour")
	public Result getSuccessRatioMapByHour(@RequestBody OrderSuccessRatioForm form, HttpServletRequest request){
		Form<OrderSuccessRatioForm> dForm = Form.form(form).valid();
		Form.Valid.valid(dForm, "tradeTime");
		if(dForm.hasErrors()){
			return failure(dForm);
		}

		initParam(form, request);
		//计算
		F.Either<Map<String, Map<String,List<Map<String, Object>>>>, com.talvofen.supports.lib.Error> rest = service.getSuccessRatioMapByHour(form);
		if(rest.left != null){
			return success(rest);
		}else{
			return failure(rest.right.get());
		}
	}

	/**
	 * 根据角色查询相应机构数据，如果页面指定了进行查询
	 * @param form
	 * @param request
	 */
	private void initParam(OrderSuccessRatioForm form,HttpServletRequest request){
		Map<String, String> loginUser = BaseOperation.getLoginUser(request);
		String organNo=loginUser.get("organNo");
		// The session role is a string, so it is converted to an integer before being compared
		// with the enum values.
		Integer roleType = Libs.toInt(loginUser.get("roleType"), 0);
		//页面未指定机构时，这两种角色默认查询自己机构
		if ((Enums.RoleType.CLOUD.val() == roleType || Enums.RoleType.OPER.val() == roleType) && StringUtils.isBlank(form.getBankNo())){
			form.setBankNo(organNo);
		}
		//渠道和网关没有限制
	}
}
