/*
 * Reads and saves trade rule configurations (TradeRuleConf) over HTTP, delegating to
 * TradeRuleConfService and unwrapping its F.Either into failure or success results. The lookup
 * passes its form straight through, while the save path first checks parentNo and ruleState.
 */
package com.talvofen.action.org.product;

import com.talvofen.auth.anatation.Cross;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.domain.payment.TradeRuleConf;
import com.talvofen.form.org.product.TradeRuleConfForm;
import com.talvofen.service.org.product.TradeRuleConfService;
import com.talvofen.supports.lib.F;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Cross
@RestController
public class TradeRuleConfAction extends Control {

	@Autowired 
	TradeRuleConfService service;
	
	
	//查询
	@RequestMapping(value="/traderuleconf/findunique")
	public Result findUnique(@RequestBody TradeRuleConfForm form) {
		// No fields are checked, so the service alone decides which form values identify the rule.
		F.Either<TradeRuleConf, com.talvofen.supports.lib.Error> rest = service.findUnique(form);
		if (rest.right.isDefined()) {
			return failure(rest.right.get());
		}
		return success(rest.left.get());
	}
	
	
	//新增、编辑
	@RequestMapping(value="/traderuleconf/save")
	public Result save(@RequestBody TradeRuleConfForm form) {
		Form<TradeRuleConfForm> dForm = Form.form(form).valid();
		// Only parentNo and ruleState are checked; an id or any other field is passed to the
		// service without checks here.
		Form.Valid.valid(dForm, new String[]{"parentNo","ruleState"});
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
		F.Either<TradeRuleConf, com.talvofen.supports.lib.Error> rest = service.save(form);
		if (rest.right.isDefined()) {
			return failure(rest.right.get());
		}
		return success(rest.left.get());
	}
	

}
