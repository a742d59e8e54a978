/*
 * Exposes merchant-management operations as JSON endpoints. Each handler binds the request body to
 * a form, often checks required fields, and delegates to one of four injected services. Field
 * checks follow one pattern: Form.form(form).valid() builds a Form wrapper, Form.Valid.valid lists
 * the fields this request requires, and a wrapper with errors is returned through failure before
 * any service call. Service results come back as F.Either, with data on the left and an Error on
 * the right. Handlers that record who acted read the login user from the request and stamp the
 * form before delegating.
 */
package com.talvofen.action.org.mch;

import com.talvofen.commons.Enums;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.domain.dealer.DealerExamLog;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.org.BankActTemp;
import com.talvofen.domain.payment.CustomCombindTemp;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.form.incoming.config.PayConfigForm;
import com.talvofen.form.org.bankact.BankActForm;
import com.talvofen.form.org.mch.AccountConfigForm;
import com.talvofen.form.org.mch.BankAccountForm;
import com.talvofen.form.org.mch.DealerInfoForm;
import com.talvofen.form.org.mch.DefrCenterMchForm;
import com.talvofen.form.org.product.ProductOpenSearhForm;
import com.talvofen.service.org.bankact.BankActService;
import com.talvofen.service.org.mch.ApplyManageService;
import com.talvofen.service.org.mch.MchManagerService;
import com.talvofen.service.org.product.ProductOpenService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/** 商户管理 Action **/
@RestController
public class MchManagerAction extends Control
{

	/**
	 * Serves most merchant reads and writes: paging, pay types, examine logs, saves, limits,
	 * account config and overviews.
	 */
	@Autowired
	private MchManagerService mchManagerService;
	
	/**
	 * Used only by updateBankAct and saveBankAccountBatch, which write bank account records.
	 */
	@Autowired
	private BankActService bankActService;
	
	/**
	 * Used only by mchApply.
	 */
	@Autowired
	private ApplyManageService applyService;
	
	/**
	 * Backs the product endpoints: search, trade types, add, open, reopen, examine, modify and
	 * close.
	 */
	@Autowired
	private ProductOpenService productOpenService;


	/**
	 * Checks no fields, so the whole DealerInfoForm, including any paging values, goes to the
	 * service as sent.
	 */
	@RequestMapping(value = "/mchmanager/searchmchpager")
	public Result searchMchPager(@RequestBody final DealerInfoForm form,HttpServletRequest request) 
	{
		F.Either<Map<String, Object>, Error> rest = mchManagerService.searchMchPager(form);
		// A defined right side means the service reported an Error, which goes out through
		// failure. Otherwise the whole Either, not just its left value, is passed to success. Most
		// handlers below repeat this branch.
		if (rest.right.isDefined()) {
			return failure(rest.right.get());
		}
		return Control.success(rest);
	}
	
	@RequestMapping(value = "/mchmanager/search/bankaccount")
	public Result searchBankAccount(@RequestBody final BankAccountForm form,HttpServletRequest request)
	{
		Form<BankAccountForm> dForm = Form.form(form).valid();
		// orgId is the only required field here; the other form fields go to the service
		// unchecked.
		Form.Valid.valid(dForm, "orgId");
		if (dForm.hasErrors())
			return failure(dForm);
		F.Either<List<BankActTemp>, Error> rest = mchManagerService.searchBankAccount(form);
		if (rest.right.isDefined())
			return failure(rest.right.get());
		return Control.success(rest);
	}
	
	@RequestMapping(value = "/mchmanager/search/paytypelist")
	public Result searchPayTypeInfo(@RequestBody final DefrCenterMchForm form,HttpServletRequest request)
	{
		Form<DefrCenterMchForm> dForm = Form.form(form).valid();
		// Shares its required merchantId with searchPayTypeInfoPage below. The two differ only in
		// the service call: a plain list here, a paged map there.
		Form.Valid.valid(dForm, "merchantId");
		if (dForm.hasErrors())
			return failure(dForm);
		F.Either<List<Map<String,Object>>, Error> rest = mchManagerService.searchPayTypeList(form);
		if (rest.right.isDefined())
			return failure(rest.right.get());
		return Control.success(rest);
	}
	
	/**
	 * Spring matches mapping paths case-sensitively by default. This class mixes "/mchManager/..."
	 * and "/mchmanager/..." prefixes, so clients must use each path exactly as written.
	 */
	@RequestMapping(value = "/mchManager/search/payTypePage")
	public Result searchPayTypeInfoPage(@RequestBody final DefrCenterMchForm form,HttpServletRequest request)
	{
		Form<DefrCenterMchForm> dForm = Form.form(form).valid();
		Form.Valid.valid(dForm, "merchantId");
		if (dForm.hasErrors())
			return failure(dForm);
		
		F.Either<Map<String, Object>, Error> rest = mchManagerService.searchPayTypeInfoPager(form);
		if (rest.right.isDefined())
			return failure(rest.right.get());
		return Control.success(rest);
	}
	
	@RequestMapping(value = "/mchmanager/search/examinelog")
	public Result searchExamineLog(@RequestBody final DealerInfoForm form,HttpServletRequest request)
	{
		Form<DealerInfoForm> dForm = Form.form(form).valid();
		// Unlike the merchant-info lookups keyed by id, the examine log is looked up by orgId.
		Form.Valid.valid(dForm, "orgId");
		if (dForm.hasErrors())
			return failure(dForm);
		F.Either<List<DealerExamLog>, Error> rest = mchManagerService.searchExamineLog(form);
		if (rest.right.isDefined())
			return failure(rest.right.get());
		return Control.success(rest);
	}
	
	@RequestMapping(value = "/mchmanager/savemchinfo")
	public Result saveMchInfo(@RequestBody final DealerInfoForm form,HttpServletRequest request)
	{
		Form<DealerInfoForm> dForm = Form.form(form).valid();
		// Covers every field a full merchant save requires, including the image fields and
		// certificate type. All must pass before the login user is read or the form is stamped.
		Form.Valid.valid(dForm,
					"bankNo",
					"name", 
					"shortName", 
					"orgEmail",
					"orgWebsite",
					"province",
					"city",
					"county",
					"provinceName",
					"cityName",
					"countyName",
					"comAddress",
					"customerPhone",
					"linkman",
					"phone",
					"email",
					"operator",
					"operatorIdno",
					"contactsType",
					"linenceImg",
					"indentityImg",
					"indentityBackImg",
					"bankCardImg",
					"orgAccountImg",
					"linenceNo",
					"certificateType");
		if (dForm.hasErrors())
			return failure(dForm);
		// The login user map supplies "realname" and "username". BaseOperation decides what the
		// map holds for a request.
		Map<String, String> loginUser = BaseOperation.getLoginUser(request);
		// Falls back to username when realname is blank. For example, realname "" or null with
		// username "ops1" gives "ops1".
		String uname=StringUtils.isBlank(loginUser.get("realname"))?loginUser.get("username"):loginUser.get("realname");
		// A null id is treated as a new merchant, so the name goes into createdAt. An existing id
		// records the name in modifyBy instead, and createdAt is left as the client sent it.
		if(form.getId()==null){
			form.setCreatedAt(uname);
		}else{
			form.setModifyBy(uname);
		}
		
		F.Either<DealerInfo, Error> rest = mchManagerService.saveMchInfo(form);
		if (rest.right.isDefined())
			return failure(rest.right.get());
		return Control.success(rest);
	}
	
	@RequestMapping(value = "/mchManager/updateBankAct")
	public Result updateBankAct(@RequestBody final BankActForm form,HttpServletRequest req)
	{
		Form<BankActForm> dForm = Form.form(form).valid();
		// Both the account id and its owning orgId must be present before the update.
		Form.Valid.valid(dForm, "acntId","orgId");
		if (dForm.hasErrors())
			return failure(dForm);
		Map<String, String> loginUser = BaseOperation.getLoginUser(req);
		// Only realname is passed here, with no username fallback. A blank realname reaches the
		// service as it is.
		F.Either<BankActTemp, Error> rest = bankActService.updateBankAct(form,loginUser.get("realname"));
		if (rest.right.isDefined())
			return failure(rest.right.get());
		return Control.success(rest);
	}
	
	@RequestMapping(value = "/mchmanager/savebankaccountbatch")
	public Result saveBankAccountBatch(@RequestBody final BankActForm[] forms,HttpServletRequest request)
	{
		// An empty array stops before the service. The FailCoding value is wrapped as the right
		// side of an Either and returned through success, not failure. saveBankAccountBatch and
		// savePayTypeBatch share this shape.
		if(forms.length<=0){
			return Control.success(F.Either.Right(FailCoding.MCH_BATCH_SAVE_BANKACCOUNT_ERROR));
		}
		// The whole array goes to the service in one call, and the operator is again realname
		// only. The array elements are not field-checked here.
		F.Either<Boolean, Error> rest=bankActService.addBankActList(forms,BaseOperation.getLoginUser(request).get("realname"));
		if (rest.right.isDefined())
			return failure(rest.right.get());
		return Control.success(rest);
	}

	@RequestMapping(value = "/mchmanager/savepaytype")
	public Result savePayType(@RequestBody final DefrCenterMchForm form,HttpServletRequest request)
	{
		Form<DefrCenterMchForm> dForm = Form.form(form).valid();
		// Requires the merchant, account, transaction, center and apply-state ids together before
		// a single pay type is saved.
		Form.Valid.valid(dForm, "merchantId","pcmAccountId","transId","ptCenterId","applyState");
		if (dForm.hasErrors())
			return failure(dForm);
		F.Either<Boolean, Error> rest = mchManagerService.savePayType(form);
		if (rest.right.isDefined())
			return failure(rest.right.get());
		return Control.success(rest);
	}
	
	@RequestMapping(value = "/mchManager/savePayTypeBatch")
	public Result savePayTypeBatch(@RequestBody final DefrCenterMchForm[] forms,HttpServletRequest request)
	{
		if(forms.length<=0){
			return Control.success(F.Either.Right(FailCoding.MCH_BATCH_SAVE_PAYTYPE_ERROR));
		}
		// The batch form of savePayType. Here the per-form required fields are not checked before
		// the array reaches the service.
		F.Either<Boolean, Error> rest=mchManagerService.savePayTypeList(forms);
		if (rest.right.isDefined())
			return failure(rest.right.get());
		return Control.success(rest);
	}
	
	@RequestMapping(value = "/mchmanager/sendemailandsms")
	public Result sendEmailAndSms(@RequestBody final DealerInfoForm form,HttpServletRequest request)
	{
		Form<DealerInfoForm> dForm = Form.form(form).valid();
		// Only the merchant id is needed; the service works out the recipients and message
		// content.
		Form.Valid.valid(dForm, "id");
		if (dForm.hasErrors())
			return failure(dForm);
		F.Either<Boolean, Error> rest = mchManagerService.mchSendEmailAndSms(form);
		if (rest.right.isDefined())
			return failure(rest.right.get());
		return Control.success(rest);
	}
	
	@RequestMapping(value = "/mchmanager/examinemch")
	public Result examineMch(@RequestBody final DealerInfoForm form,HttpServletRequest request)
	{
		// No field check runs here. The operator name, chosen realname-first as in saveMchInfo, is
		// the only thing added to the form before examineMch.
		Map<String, String> loginUser = BaseOperation.getLoginUser(request);
		form.setOperationEmp(StringUtils.isBlank(loginUser.get("realname"))?loginUser.get("username"):loginUser.get("realname"));
		F.Either<Boolean, Error> rest = mchManagerService.examineMch(form);
		if (rest.right.isDefined())
			return failure(rest.right.get());
		return Control.success(rest);
	}
	
	@RequestMapping(value = "/mchmanager/search/mchinfo")
	public Result getMch(@RequestBody final DealerInfoForm form)
	{
		Form<DealerInfoForm> dForm = Form.form(form).valid();
		Form.Valid.valid(dForm, "id");
		if (dForm.hasErrors())
			return failure(dForm);
		F.Either<Map<String,Object>, Error> rest = mchManagerService.getMchInfo(form);
		if (rest.right.isDefined())
			return failure(rest.right.get());
		return Control.success(rest);
	}
	
	/**
	 * Takes no request argument and performs no field check. The form goes to applyService
	 * unchanged.
	 */
	@RequestMapping(value = "/mchmanager/mchapply")
	public Result mchApply(@RequestBody final DefrCenterMchForm form)
	{
		F.Either<Boolean, Error> rest=applyService.mchApply(form);
		if (rest.right.isDefined())
			return failure(rest.right.get());
		return Control.success(rest);
	}
	
	@RequestMapping(value = "/mchManager/searchProductList")
	public Result searchProductList(@RequestBody final ProductOpenSearhForm form,HttpServletRequest request)
	{
		// Overrides any userType the client sent, so product searches always run as a merchant.
		// getTradeTypes, addProductCfg and openProduct do the same.
		form.setUserType(Enums.ProductUserType.MERCHANT.val());
		F.Either<List<CustomCombindTemp>, Error> rest = productOpenService.info(form);
		if (rest.right.isDefined())
			return failure(rest.right.get());
		return Control.success(rest);
	}
	
	@RequestMapping(value = "/mchManager/getTradeTypes")
	public Result getTradeTypes(@RequestBody final ProductOpenSearhForm form,HttpServletRequest request)
	{
		form.setUserType(Enums.ProductUserType.MERCHANT.val());
		F.Either<List<Map<String,Object>>, Error> rest =productOpenService.getTradeTypes(form);
		if (rest.right.isDefined())
			return failure(rest.right.get());
		return Control.success(rest);
		
	}
	
	@RequestMapping(value = "/mchManager/addProductCfg")
	public Result addProductCfg(@RequestBody final ProductOpenSearhForm form,HttpServletRequest request)
	{
		Form<ProductOpenSearhForm> dForm = Form.form(form).valid();
		Form.Valid.valid(dForm, "userNo", "combName");
		if (dForm.hasErrors())
			return failure(dForm);
		// Runs after the required-field check and before userType is forced. An empty trade-type
		// array is rejected with a FailCoding value through failure.
		if(form.getTradetypes().length<=0){return failure(FailCoding.MCH_BATCH_SAVE_PRO_PAYTYPE_ERROR);}
		form.setUserType(Enums.ProductUserType.MERCHANT.val());
		F.Either<Boolean, Error> rest = productOpenService.add(form);
		if (rest.right.isDefined())
			return failure(rest.right.get());
		return Control.success(rest);
	}
	
	@RequestMapping(value = "/mchManager/openProductAgain")
	public Result openProductAgain(@RequestBody final ProductOpenSearhForm form,HttpServletRequest req)
	{
		// Unlike open, this leaves userType as the client sent it, as do examine,
		// modifyBacthPayType and close.
		F.Either<Boolean, Error> rest= productOpenService.openAgain(form);
		if(rest.right.isDefined()){
			return failure(rest.right.get());
		}
		return Control.success(rest);
		
	}
	
	
	@RequestMapping(value = "/mchManager/openProduct")
	public Result openProduct(@RequestBody final ProductOpenSearhForm form,HttpServletRequest request)
	{
		form.setUserType(Enums.ProductUserType.MERCHANT.val());
		F.Either<Boolean, Error> rest=productOpenService.open(form);
		if(rest.right.isDefined()){
			return failure(rest.right.get());
		}
		return Control.success(rest);
		
	}
	
	@RequestMapping(value = "/mchManager/examine")
	public Result examine(@RequestBody final ProductOpenSearhForm form,HttpServletRequest req)
	{
		F.Either<Boolean, Error> rest= productOpenService.examine(form);
		if(rest.right.isDefined()){
			return failure(rest.right.get());
		}
		// Sends only the Boolean from the left side to success, not the whole Either as most
		// handlers do. close below does the same.
		return Control.success(rest.left.get());
		
	}
	
	@RequestMapping(value = "/mchManager/modifyBacthPayType")
	public Result modifyBacthPayType(@RequestBody final ProductOpenSearhForm form,HttpServletRequest request){
		// Has no right-side check. The Either from modifyTradetypes goes to success whether or not
		// it carries an Error.
		F.Either<Map<String,Object>, Error> rest=productOpenService.modifyTradetypes(form);
		return Control.success(rest);
	}
	
	@RequestMapping(value = "/mchManager/closeProduct")
	public Result close(@RequestBody final ProductOpenSearhForm form,HttpServletRequest req)
	{
		F.Either<Boolean, Error> rest= productOpenService.close(form);
		if(rest.right.isDefined()){
			return failure(rest.right.get());
		}
		return Control.success(rest.left.get());
		
	}
	
	@RequestMapping(value = "/mchManager/mchGetSuperRate")
	public Result getSuperRate(@RequestBody final DealerInfoForm form)
	{
		Form<DealerInfoForm> dForm = Form.form(form).valid();
		Form.Valid.valid(dForm, "id");
		if (dForm.hasErrors())
			return failure(dForm);
		// The service result is handed to success directly, with no Either inspection in this
		// handler. getAlipayMchLive does the same.
		return Control.success(mchManagerService.getSuperRateByMchId(form));
		
	}
	
	@RequestMapping(value = "/mchmanager/search/centermirjsp")
	public Result getCenterMirJsp(@RequestBody final DefrCenterMchForm form)
	{
		Form<DefrCenterMchForm> dForm = Form.form(form).valid();
		Form.Valid.valid(dForm, "merchantId");
		if (dForm.hasErrors())
			return failure(dForm);
		// Looks up pay-center records by merchantId and returns them as a list of DefrCenterMch.
		F.Either<List<DefrCenterMch>, Error> rest=mchManagerService.getCenterMirJsp(form);
		if(rest.right.isDefined()){
			return failure(rest.right.get());
		}
		return Control.success(rest);
	}
	
	@RequestMapping(value = "/mchmanager/accountconfig")
	public Result accountConfig(@RequestBody final PayConfigForm form)
	{
		Form<PayConfigForm> dForm = Form.form(form).valid();
		// PayConfigForm and AccountConfigForm both key on mchId; one writes the configuration and
		// the other reads it back.
		Form.Valid.valid(dForm,"mchId");
		if (dForm.hasErrors())
			return failure(dForm);
		F.Either<Boolean, Error> rest=mchManagerService.accountConfig(form);
		if(rest.right.isDefined()){
			return failure(rest.right.get());
		}
		return Control.success(rest);
	}
	
	@RequestMapping(value = "/mchmanager/searchaccountconfig")
	public Result searchAccountConfig(@RequestBody final AccountConfigForm form)
	{
		Form<AccountConfigForm> dForm = Form.form(form).valid();
		Form.Valid.valid(dForm,"mchId");
		if (dForm.hasErrors())
			return failure(dForm);
		F.Either<List<Map<String,Object>>, Error> rest=mchManagerService.searchAccountConfig(form);
		if(rest.right.isDefined()){
			return failure(rest.right.get());
		}
		return Control.success(rest);
	}
	
	@RequestMapping(value = "/mchmanager/getalipaymchlive")
	public Result getAlipayMchLive(@RequestBody final DealerInfoForm form)
	{
		Form<DealerInfoForm> dForm = Form.form(form).valid();
		Form.Valid.valid(dForm, "id");
		if (dForm.hasErrors())
			return failure(dForm);
		
		return Control.success(mchManagerService.getAlipayMchLive(form));
	}
	
	@RequestMapping(value = "/mchmanager/changetradeauth")
	public Result changeTradeAuth(@RequestBody final DealerInfoForm form)
	{
		Form<DealerInfoForm> dForm = Form.form(form).valid();
		Form.Valid.valid(dForm, "id");
		if (dForm.hasErrors())
			return failure(dForm);
		
		// Like the limit, overview and batch-approve handlers below, this one has no right-side
		// check. The Either goes to success as is.
		F.Either<DealerInfo, Error> rest = mchManagerService.changeTradeAuth(form);
		return Control.success(rest);
	}
	
	@RequestMapping(value = "/mchmanager/batchapprovemchbycloud")
	public Result batchApproveMchByCloud(@RequestBody final DealerInfoForm form,HttpServletRequest request)
	{
		Form<DealerInfoForm> dForm = Form.form(form).valid();
		// Both batch approvals require the target examState and the channel number chanNo.
		Form.Valid.valid(dForm, "examState","chanNo");
		if (dForm.hasErrors())
			return failure(dForm);
		// The login user is read through a raw Map here, so each value is cast to String. The same
		// realname-first rule as saveMchInfo sets operationEmp.
		Map map = BaseOperation.getLoginUser(request);
		form.setOperationEmp(StringUtils.isBlank((String) map.get("realname")) ? (String) map.get("username") : map.get("realname").toString());
		F.Either<Boolean, Error> rest = mchManagerService.batchApproveMchByCloud(form);
		return Control.success(rest);
	}
	
	@RequestMapping(value = "/mchmanager/batchapprovemchbybank")
	public Result batchApproveMchByBank(@RequestBody final DealerInfoForm form,HttpServletRequest request)
	{
		Form<DealerInfoForm> dForm = Form.form(form).valid();
		Form.Valid.valid(dForm, "examState","chanNo");
		if (dForm.hasErrors())
			return failure(dForm);
		Map map = BaseOperation.getLoginUser(request);
		// Identical stamping to batchApproveMchByCloud. Only the service method differs, and that
		// method alone decides what the bank path does.
		form.setOperationEmp(StringUtils.isBlank((String) map.get("realname")) ? (String) map.get("username") : map.get("realname").toString());
		F.Either<Boolean, Error> rest = mchManagerService.batchApproveMchByBank(form);
		return Control.success(rest);
	}
	
	@RequestMapping(value = "/mchmanager/setmchlimit")
	public Result setMchLimit(@RequestBody final DealerInfoForm form)
	{
		Form<DealerInfoForm> dForm = Form.form(form).valid();
		// The merchant number and the totalFeeLimit value must both be present to set a limit.
		// Only merchantNo is needed to read it back.
		Form.Valid.valid(dForm, "merchantNo","totalFeeLimit");
		if (dForm.hasErrors())
			return failure(dForm);
		F.Either<Boolean, Error> rest = mchManagerService.setMchLimit(form);
		return Control.success(rest);
	}
	
	@RequestMapping(value = "/mchmanager/querymchlimit")
	public Result queryMchLimit(@RequestBody final DealerInfoForm form)
	{
		Form<DealerInfoForm> dForm = Form.form(form).valid();
		Form.Valid.valid(dForm, "merchantNo");
		if (dForm.hasErrors())
			return failure(dForm);
		F.Either<Map<String,Object>, Error> rest = mchManagerService.queryMchLimit(form);
		return Control.success(rest);
	}
	
	/**
	 * This path starts with "/mch/" rather than the "/mchmanager/" prefix the other handlers use.
	 */
	@RequestMapping(value = "/mch/mchmanager/getmchoverview")
	public Result getMchOverView(@RequestBody final DealerInfoForm form)
	{
		Form<DealerInfoForm> dForm = Form.form(form).valid();
		Form.Valid.valid(dForm, "merchantNo");
		if (dForm.hasErrors())
			return failure(dForm);
		F.Either<Map<String,Object>, Error> rest = mchManagerService.getMchOverView(form);
		return Control.success(rest);
	}

	@RequestMapping(value = "/mchmanager/getcentermchbyid")
	public Result getCenterMchById(@RequestBody final DefrCenterMchForm form)
	{
		Form<DefrCenterMchForm> dForm = Form.form(form).valid();
		// Keyed by the center record's id rather than merchantId. The result is a single map, not
		// the list that getCenterMirJsp returns.
		Form.Valid.valid(dForm, "id");
		if (dForm.hasErrors())
			return failure(dForm);
		F.Either<Map<String,Object>, Error> rest = mchManagerService.getCenterMchById(form);
		if(rest.right.isDefined()){
			return failure(rest.right.get());
		}
		return Control.success(rest);
	}
}
