/*
 * Provides lookup, search, create, edit and delete for payment interface records (TransApi)
 * through Ebean's static API, each returning F.Either with Left as the result and Right as a
 * FailCoding error. The searches build one query from whichever form fields are filled in, and the
 * paged search also attaches each row's BankOrg name and packs the paging figures into a map. Save
 * and edit first reject forms that lack apiType, transType or transId. They then refuse a
 * duplicate trans_type or trans_id within the same bank_no before writing. Delete looks the record
 * up by id before removing it.
 */
package com.talvofen.service.sys.order;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.RawSql;
import com.avaje.ebean.RawSqlBuilder;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.order.TransApi;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.form.sys.order.TransApiForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeansException;
import org.springframework.stereotype.Service;

/**
 * 支付接口
 */
@Service
public class PaymentTradeApiService {

    Logger log = LoggerFactory.getLogger(PaymentTradeApiService.class);

    /**
     * 查询所有支付接口
     *
     * @return 所有支付接口
     */
    public F.Either<List<TransApi>, Error> findAll() {
        // Returns every TransApi row with no filter or paging.
        return F.Either.Left(Ebean.find(TransApi.class).findList()
        );
    }
    
    /**
     * 根据商户编号查询其绑定的所有支付类型
     *
     * @return 某一商户可用的支付类型
     */
    public F.Either<List<DefrCenterMch>, Error> searchTransTyepBy(String organNo) {
    	// The organNo argument is matched against the dealer's merchantNo, and findUnique yields
    	// null when no dealer matches, which is handled just below.
    	DealerInfo dealerInfo = Ebean.find(DealerInfo.class).where()
				.eq("merchantNo", organNo).findUnique();
    	if (dealerInfo == null) {
    		return F.Either.Right(FailCoding.MCH_ENTITY_NOT_EXIST);
    	}
    	// The raw SQL groups defr_center_mch rows by trans_id, giving one row per trans_id; the eq
    	// on merchantId below adds the dealer's id as a condition on this statement.
    	String sql = "select merchant_id,trans_id,trans_type from defr_center_mch group by trans_id";
		RawSql rawSql = RawSqlBuilder.parse(sql).create();
		List<DefrCenterMch> list = Ebean.find(DefrCenterMch.class).setRawSql(rawSql).where().eq("merchantId", dealerInfo.getId()).findList();
    	return F.Either.Left(list);
    }

    /**
     * 根据ID查询支付接口
     *
     * @return 根据ID查询支付接口
     */
    public F.Either<TransApi, Error> findById(TransApiForm form) {
        // findUnique gives null when no row has this id, and that null is still returned as a Left
        // rather than an error.
        return F.Either.Left(Ebean.find(TransApi.class).where().eq("id", form.getId()).findUnique());
    }
    
    /*有查询条件的 列表查询*/
    public F.Either<List<TransApi>, Error> findByProperty(TransApiForm paymentTradeApiForm) {

        // Each filled-in form field adds one AND condition, so a form with every field empty
        // returns all TransApi rows. transType and transId match as substrings, so transId "WX"
        // also matches "WX_PAY".
        ExpressionList<TransApi> exp = Ebean.find(TransApi.class).where();

        if (null != paymentTradeApiForm.getId()) {
            exp.eq("id", paymentTradeApiForm.getId());
        }
        if(StringUtils.isNotBlank(paymentTradeApiForm.getTransType())) {
        	exp.like("trans_type", "%"+paymentTradeApiForm.getTransType()+"%");
        }

        if (StringUtils.isNotBlank(paymentTradeApiForm.getTransId())) {
            exp.like("trans_id", "%"+ paymentTradeApiForm.getTransId()+"%");
        }

        if (null != paymentTradeApiForm.getApiType()) {
            exp.eq("api_type", paymentTradeApiForm.getApiType());
        }

        if (null != paymentTradeApiForm.getBankNo()) {
            exp.eq("bank_no", paymentTradeApiForm.getBankNo());
        }

        return F.Either.Left(exp.findList());
    }

	/*有查询条件的 分页查询*/
    public F.Either<Map<String, Object>, Error> findPageByProperty(TransApiForm paymentTradeApiForm) {

        // Uses the same filters as findByProperty, except that transId must match exactly here and
        // bankNo must be non-blank rather than just non-null.
        ExpressionList<TransApi> exp = Ebean.find(TransApi.class).where();

        if (null != paymentTradeApiForm.getId()) {
            exp.eq("id", paymentTradeApiForm.getId());
        }

        if(StringUtils.isNotBlank(paymentTradeApiForm.getTransType())) {
        	exp.like("trans_type", "%"+paymentTradeApiForm.getTransType()+"%");
        }

        if (StringUtils.isNotBlank(paymentTradeApiForm.getTransId())) {
            exp.eq("trans_id", paymentTradeApiForm.getTransId());
        }

        if (null != paymentTradeApiForm.getApiType()) {
            exp.eq("api_type", paymentTradeApiForm.getApiType());
        }

        if (StringUtils.isNotBlank(paymentTradeApiForm.getBankNo())) {
            exp.eq("bank_no", paymentTradeApiForm.getBankNo());
        }

        // The descending id order is set before paging, so each page is a slice of that order.
        exp.orderBy("id desc");

        // The form supplies the paging parameters; innerData holds the rows of the requested page,
        // and totalRows and pageCount are read from the pager below.
        Pager<TransApi> pager = Pager.genePager(exp.query(), paymentTradeApiForm);
        List<TransApi> tradeApis = pager.innerData;
        
        Map<String,String> data = Maps.newHashMap();
        List<Map<String,String>> innerData = Lists.newArrayList();
        for(TransApi tradeApi : tradeApis) {
        	// Each entity goes through a JSON round trip into a plain map so that a bankName key
        	// can be added next to its fields.
        	data = Json.fromJson(Json.toJson(tradeApi), Map.class);
        	if(StringUtils.isNotBlank(tradeApi.getBankNo())) {
        		// One BankOrg lookup runs per row, matched by org_no; if none matches, that row
        		// simply has no bankName key.
        		BankOrg bankOrgan = Ebean.find(BankOrg.class).where()
        				.eq("org_no", tradeApi.getBankNo()).findUnique();
        		if(bankOrgan != null) {
        			data.put("bankName", bankOrgan.getName());
        		}
        	}
        	innerData.add(data);
        }
        
        Map<String, Object> map = Maps.newHashMap();
		map.put("innerData", innerData);
		map.put("currentPage", paymentTradeApiForm.getPage());
		map.put("pageSize", paymentTradeApiForm.getSize());
		// totalRows and pageCount are sent as strings, while currentPage and pageSize keep
		// whatever type the form getters return.
		map.put("totalRows", pager.totalRows + "");
		map.put("pageCount", pager.pageCount + "");

        return F.Either.Left(map);
    }

    /**
     * 编辑支付接口
     *
     * @return 返回编辑支付接口
     */
    public F.Either<TransApi, Error> edit(TransApiForm paymentTradeApiForm) {

        TransApi paymentTradeApi  = new TransApi();

        try {
        	// Required fields are apiType non-null and transType and transId non-empty; if any one
        	// is missing, the generic edit error is returned before any query runs.
        	if(null == paymentTradeApiForm.getApiType() || StringUtils.isEmpty(paymentTradeApiForm.getTransType())
        			|| StringUtils.isEmpty(paymentTradeApiForm.getTransId())) {
        		return F.Either.Right(FailCoding.PAY_TRADEAPI_EDIT_FAIL); 
        	}
        	
        	//判断支付接口名称是否存在
        	List<TransApi> list = Ebean.find(TransApi.class).where().ne("id", paymentTradeApiForm.getId()).eq("bank_no",paymentTradeApiForm.getBankNo()).eq("trans_type", paymentTradeApiForm.getTransType()).findList();
        	// The query above excludes the record being edited by its id, so keeping its own
        	// transType is not a conflict, but any other record with the same bank_no and
        	// trans_type is.
        	if(list.size() > 0) {
        		return F.Either.Right(FailCoding.PAY_TRADEAPI_NAME_EXIST); 
        	}
        	
        	//判断支付接口交易类型是否存在
        	list = Ebean.find(TransApi.class).where().ne("id", paymentTradeApiForm.getId()).eq("bank_no",paymentTradeApiForm.getBankNo()).eq("trans_id", paymentTradeApiForm.getTransId()).findList();
        	// Applies the same duplicate check to trans_id within the same bank_no, again leaving
        	// out the record itself.
        	if(list.size() > 0) {
        		return F.Either.Right(FailCoding.PAY_TRADEAPI_TRADETYPE_EXIST); 
        	}
        	
            paymentTradeApiForm.setUpdatedTime(new Date());

            // Copies every form property except createdTime onto a new TransApi, and update() then
            // writes it to the existing row whose id was copied from the form.
            BeanUtils.copyProperties(paymentTradeApiForm, paymentTradeApi, new String[]{"createdTime"});
            paymentTradeApi.update();
        } catch (BeansException e) {
            log.error("PaymentTradeApiService编辑支付接口失败", e);
            return F.Either.Right(FailCoding.PAY_TRADEAPI_EDIT_FAIL);
        }

        return F.Either.Left(paymentTradeApi);
    }

    /**
     * 保存支付接口
     *
     * @return 返回保存支付接口
     */
    public F.Either<TransApi, Error> save(TransApiForm paymentTradeApiForm) {

        TransApi paymentTradeApi = new TransApi();

        try {
        	if(null == paymentTradeApiForm.getApiType() || StringUtils.isEmpty(paymentTradeApiForm.getTransType())
        			|| StringUtils.isEmpty(paymentTradeApiForm.getTransId())) {
        		return F.Either.Right(FailCoding.PAY_TRADEAPI_SAVE_FAIL); 
        	}
        	
        	//判断支付接口名称是否存在
        	List<TransApi> list = Ebean.find(TransApi.class).where().eq("bank_no",paymentTradeApiForm.getBankNo()).eq("trans_type", paymentTradeApiForm.getTransType()).findList();
        	// Unlike edit, no id is excluded here, so any existing row with this bank_no and
        	// trans_type blocks the insert.
        	if(list.size() > 0) {
        		return F.Either.Right(FailCoding.PAY_TRADEAPI_NAME_EXIST); 
        	}
        	
        	//判断支付接口交易类型是否存在
        	list = Ebean.find(TransApi.class).where().eq("bank_no",paymentTradeApiForm.getBankNo()).eq("trans_id", paymentTradeApiForm.getTransId()).findList();
        	if(list.size() > 0) {
        		return F.Either.Right(FailCoding.PAY_TRADEAPI_TRADETYPE_EXIST); 
        	}
        	
            // createdTime is set on the form before the copy so that it reaches the new entity.
            paymentTradeApiForm.setCreatedTime(new Date());
            BeanUtils.copyProperties(paymentTradeApiForm, paymentTradeApi);
            paymentTradeApi.save();
        } catch (BeansException e) {
        	log.error("PaymentTradeApiService新增支付接口失败", e);
            return F.Either.Right(FailCoding.PAY_TRADEAPI_SAVE_FAIL);
        }
        return F.Either.Left(paymentTradeApi);
    }


    /*删除支付接口*/
    public F.Either<Boolean, Error> delete(Long id) {

        TransApi paymentTradeApi = null;
        try {

            // A null id and an id with no matching row both return PAY_TRADEAPI_NO_EXIST; only an
            // exception thrown during the lookup or the delete maps to PAY_TRADEAPI_DELETE_FAIL.
            if (null == id) {
                return F.Either.Right(FailCoding.PAY_TRADEAPI_NO_EXIST);
            }

            // 判断支付接口是否存在
            paymentTradeApi = Ebean.find(TransApi.class).where().eq("id", id).findUnique();
            if (paymentTradeApi == null) {
                return F.Either.Right(FailCoding.PAY_TRADEAPI_NO_EXIST);
            }
            paymentTradeApi.delete();
        } catch (Exception e) {
            log.error("PaymentTradeApiService删除支付接口失败", e);
            return F.Either.Right(FailCoding.PAY_TRADEAPI_DELETE_FAIL);
        }
        return F.Either.Left(true);
    }

}
