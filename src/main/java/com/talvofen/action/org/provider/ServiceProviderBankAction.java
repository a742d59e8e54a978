/*
 * Exposes HTTP endpoints for a bank-side console to manage service providers: paged search,
 * creating and editing provider records, saving payment channel rates singly or as a list, and
 * reading or setting a channel's exam style. Each handler takes a JSON body, checks named fields
 * through Form.Valid where it validates, adds context from the logged-in user's map where needed,
 * then calls one of three injected services. The services answer with an Either whose right side
 * carries an Error. Most handlers return failure with that Error when it is present, and otherwise
 * return success with the whole Either.
 */
package com.talvofen.action.org.provider;

import com.talvofen.commons.Enums.ChanProExamStyle;
import com.talvofen.commons.Enums.RoleType;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.Libs;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.form.org.provider.ChanRateInfoForm;
import com.talvofen.form.org.provider.ServiceProviderForm;
import com.talvofen.service.org.provider.ChanProExamConfigService;
import com.talvofen.service.org.provider.ChanRateInfoService;
import com.talvofen.service.org.provider.ServiceProviderService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ServiceProviderBankAction extends Control {

	@Autowired
	private ServiceProviderService serviceProviderService;// 服务商信息
	@Autowired
	private ChanRateInfoService chanRateInfoService;// 支付通道费率信息
	@Autowired
	private ChanProExamConfigService chanProExamConfigService;// 服务商运营配置信息

	/**
	 * 查询服务商列表
	 * 
	 * @param form
	 * @param req
	 * @return
	 */
	@RequestMapping("/servicepro/bank/search/page")
	public Result search(@RequestBody ServiceProviderForm form, HttpServletRequest req) {
		// Search does no field validation, so the service always receives the caller's bank code
		// and acting user, plus the parent channel code for branch-bank and channel-salesman
		// roles.
		initParam(form, req);
		F.Either<Map<String, Object>, Error> rest = serviceProviderService.searchListPage(form);
		return success(rest);
	}

	/**
	 * 添加服务商资料信息
	 * 
	 * @param form
	 * @param req
	 * @return
	 */
	@RequestMapping("/servicepro/bank/addserviceprovider")
	public Result addServiceProvider(@RequestBody ServiceProviderForm form, HttpServletRequest req) {

		// Validation runs before initParam, so only fields sent by the client are checked; the
		// bank code and acting user are filled in afterwards.
		Form<ServiceProviderForm> dForm = Form.form(form).valid();

		Form.Valid.valid(dForm, "name", "shortName", "orgEmail", "orgWebsite", "province", "provinceName", "city",
				"cityName", "county", "countyName", "address", "certificateType", "linenceNo", "categoryType",
				"customerPhone", "operator", "operatorIdno", "contactsType", "linkman", "phone", "email", "linenceImg",
				"orgAccountImg", "indentityImg", "indentityBackImg", "bankCardImg", "shareRule");
		if (dForm.hasErrors()) {
			return failure(dForm);
		}

		initParam(form, req);
		// Set after initParam, so any examStyle sent by the client is replaced and every new
		// provider starts with ChanProExamStyle.MANEXAM.
		form.setExamStyle(ChanProExamStyle.MANEXAM.val());

		F.Either<Map<String, Object>, Error> rest = serviceProviderService.createServiceProvider(form);
		if (rest.right.isDefined()) {
			return failure(rest.right.get());
		}

		return success(rest);

	}

	/**
	 * 编辑服务商资料信息
	 * 
	 * @param form
	 * @param req
	 * @return
	 */
	@RequestMapping("/servicepro/bank/updateserviceprovider")
	public Result updateServiceProvider(@RequestBody ServiceProviderForm form, HttpServletRequest req) {

		Form<ServiceProviderForm> dForm = Form.form(form).valid();

		// Same field list as creation plus id, which picks the record to edit; unlike creation,
		// examStyle is not reset here.
		Form.Valid.valid(dForm, "id", "name", "shortName", "orgEmail", "orgWebsite", "province", "provinceName", "city",
				"cityName", "county", "countyName", "address", "certificateType", "linenceNo", "categoryType",
				"customerPhone", "operator", "operatorIdno", "contactsType", "linkman", "phone", "email", "linenceImg",
				"orgAccountImg", "indentityImg", "indentityBackImg", "bankCardImg", "shareRule");
		if (dForm.hasErrors()) {
			return failure(dForm);
		}

		initParam(form, req);

		F.Either<Map<String, Object>, Error> rest = serviceProviderService.updateServiceProvider(form);
		if (rest.right.isDefined()) {
			return failure(rest.right.get());
		}

		return success(rest);

	}

	/**
	 * 保存费率列表
	 * 
	 * @param form
	 * @param request
	 * @return
	 */
	@RequestMapping("/servicepro/bank/addchanrateinfolist")
	public Result addChanRateInfoList(@RequestBody ChanRateInfoForm[] form, HttpServletRequest request) {

		// An empty array stops here without calling the service, and the response goes through
		// success with FailCoding.CHAN_RATE_NOT_EXIST on the Either's right side; unlike
		// saveChanRateInfo, the elements are never field-validated.
		if (form.length <= 0) {
			return success(F.Either.Right(FailCoding.CHAN_RATE_NOT_EXIST));
		}

		Map<String, String> loginUser = BaseOperation.getLoginUser(request);
		String organNo = loginUser.get("organNo");
		String bankNo = loginUser.get("bankNo");
		Integer roleType = Libs.toInt(loginUser.get("roleType"),0);

		for (ChanRateInfoForm chanRateInfoForm : form) {
			// Branch-bank and channel-salesman users file rates under their bankNo, and every
			// other role uses organNo; for example, a branch-bank user with bankNo B01 and organNo
			// O77 stamps B01 on each element, while any other role would stamp O77.
			if (RoleType.BRANCH_BANK.val() == roleType || RoleType.CHAN_SALESMAN.val() == roleType) {
				chanRateInfoForm.setBankNo(bankNo);
			}else{
				chanRateInfoForm.setBankNo(organNo);
			}
		}

		// The whole array goes to the service in one call, after each element has its bank number.
		F.Either<Boolean, Error> rest = chanRateInfoService.createChanRateInfoList(form);
		if (rest.right.isDefined()) {
			return failure(rest.right.get());
		}

		return success(rest);

	}

	/**
	 * 保存费率
	 * 
	 * @param form
	 * @param request
	 * @return
	 */
	@RequestMapping("/servicepro/bank/addchanrateinfo")
	public Result saveChanRateInfo(@RequestBody ChanRateInfoForm form, HttpServletRequest request) {

		Form<ChanRateInfoForm> dForm = Form.form(form).valid();

		Form.Valid.valid(dForm, "orgId", "chanNo", "transId", "centerId", "chanShareRule", "categoryType", "settleCycle",
				"combindId");
		if (dForm.hasErrors()) {
			return failure(dForm);
		}

		Map<String, String> loginUser = BaseOperation.getLoginUser(request);
		String organNo = loginUser.get("organNo");
		String bankNo = loginUser.get("bankNo");
		Integer roleType = Libs.toInt(loginUser.get("roleType"),0);

		// Same role rule as the list endpoint, applied to the single form after its fields pass
		// validation.
		if (RoleType.BRANCH_BANK.val() == roleType || RoleType.CHAN_SALESMAN.val() == roleType) {
			form.setBankNo(bankNo);
		}else{
			form.setBankNo(organNo);
		}

		F.Either<Boolean, Error> rest = chanRateInfoService.saveChanRateInfo(form);

		if (rest.right.isDefined()) {
			return failure(rest.right.get());
		}

		return success(rest);

	}

	/**
	 * Looks up a channel's exam configuration by chanCode alone; no login context is added to the
	 * form.
	 */
	@RequestMapping("/servicepro/bank/getchanproexamstyle")
	public Result getChanProExamStyle(@RequestBody ServiceProviderForm form) {

		Form<ServiceProviderForm> dForm = Form.form(form).valid();

		Form.Valid.valid(dForm, "chanCode");
		if (dForm.hasErrors()) {
			return failure(dForm);
		}

		F.Either<ChanInfo, Error> rest = chanProExamConfigService.getChanProExamConfig(form);
		if (rest.right.isDefined()) {
			return failure(rest.right.get());
		}

		return success(rest);

	}

	/**
	 * 保存一条服务商运营配置
	 * 
	 * @param form
	 * @return
	 */
	@RequestMapping(value = "/servicepro/bank/addchanproexamstyle")
	public Result addChanProExamStyle(@RequestBody ServiceProviderForm form) {
		// Adding has no logic of its own: both routes validate chanCode and examStyle and call
		// updateChanProExamConfig.
		return updateChanProExamStyle(form);
	}

	/**
	 * 修改一条服务商运营配置
	 * 
	 * @param form
	 * @return
	 */
	@RequestMapping(value = "/servicepro/bank/updatechanproexamstyle")
	public Result updateChanProExamStyle(@RequestBody ServiceProviderForm form) {
		Form<ServiceProviderForm> dForm = Form.form(form).valid();

		Form.Valid.valid(dForm, "chanCode", "examStyle");
		if (dForm.hasErrors()) {
			return failure(dForm);
		}

		F.Either<ChanInfo, Error> rest = chanProExamConfigService.updateChanProExamConfig(form);
		if (rest.right.isDefined()) {
			return failure(rest.right.get());
		}

		return success(rest);
	}

	/**
	 * 初始参数
	 * 
	 * @param form
	 * @param request
	 */
	private void initParam(ServiceProviderForm form, HttpServletRequest request) {
		// Only search, addServiceProvider and updateServiceProvider call this; the rate and
		// exam-style handlers read the login map themselves or not at all.
		Map<String, String> loginUser = BaseOperation.getLoginUser(request);
		String username = loginUser.get("username");
		String realname = loginUser.get("realname");
		String organNo = loginUser.get("organNo");
		String bankNo = loginUser.get("bankNo");
		Integer roleType = Libs.toInt(loginUser.get("roleType"),0);

		// The logged-in username and realname are recorded on the form as the acting user.
		form.setCurrentUsername(username);
		form.setCurrentRealname(realname);

		// For branch-bank and channel-salesman roles, bankNo becomes the bank code and organNo the
		// parent channel code; for other roles organNo becomes the bank code and parentChanCode
		// keeps whatever the client sent.
		if (RoleType.BRANCH_BANK.val() == roleType || RoleType.CHAN_SALESMAN.val() == roleType) {
			form.setBankCode(bankNo);
			form.setParentChanCode(organNo);
		}else{
			form.setBankCode(organNo);
		}
	}
}
