/*
 * Looks up merchant onboarding records (DefrCenterMch) through Ebean: by id, as a full list, as a
 * filtered list or as a filtered page. Each method returns F.Either, with the data on the Left and
 * a FailCoding error on the Right, so callers check which side is set instead of catching
 * exceptions. The list and page queries both use conditionFilter, which turns each filled form
 * field into a where-clause, so a filter added there applies to both. The service holds no state
 * of its own.
 */
package com.talvofen.service.sys.pays;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.form.sys.pays.DefrCenterMchForm;
import com.talvofen.supports.lib.F;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 进件信息管理
 */
@Service
public class PaymentCenterMchService {
    /**
     * 根据id查询进件信息信息
     *
     * @param searchForm
     * @return
     */
    public F.Either<DefrCenterMch, com.talvofen.supports.lib.Error> findById(DefrCenterMchForm searchForm) {
        // idEq matches the entity's id property whatever its column is called; findUnique yields
        // null when nothing matches, and the next check turns that into PAYMENT_MCH_NOT_EXIST.
        DefrCenterMch paymentCenterMch = Ebean.find(DefrCenterMch.class)
            .where()
            .idEq(searchForm.getId())
            .findUnique();
        if (null == paymentCenterMch) {
            return F.Either.Right(FailCoding.PAYMENT_MCH_NOT_EXIST);
        }
        return F.Either.Left(paymentCenterMch);
    }

    /**
     * 查询所有商户
     *
     * @return
     */
    public F.Either<List<DefrCenterMch>, com.talvofen.supports.lib.Error> findAll() {
        // No conditions are added, so every row is loaded; an empty table gives DATA_NOT_EXIST
        // rather than an empty list.
        List<DefrCenterMch> list = Ebean.createQuery(DefrCenterMch.class).where().findList();
        if (list != null && list.size() != 0) {
            return F.Either.Left(list);
        }
        return F.Either.Right(FailCoding.DATA_NOT_EXIST);
    }

    /**
     * 根据条件查询
     *
     * @param searchForm
     * @return
     */
    public F.Either<List<DefrCenterMch>, com.talvofen.supports.lib.Error> findByList(DefrCenterMchForm searchForm) {
        ExpressionList<DefrCenterMch> exp = conditionFilter(searchForm);
        List<DefrCenterMch> list = exp.findList();
        if (list == null || list.size() == 0) {
            return F.Either.Right(FailCoding.DATA_NOT_EXIST);
        }
        return F.Either.Left(list);
    }

    /**
     * 分页查询
     *
     * @param searchForm
     * @return
     */
    public F.Either<Pager<DefrCenterMch>, com.talvofen.supports.lib.Error> findByPage(DefrCenterMchForm searchForm) {
        ExpressionList<DefrCenterMch> exp = conditionFilter(searchForm);
        // Turning the conditions into a Query lets Pager.genePager apply the paging values carried
        // by the form; a page with no rows is reported as DATA_NOT_EXIST.
        Query<DefrCenterMch> query = exp.query();
        Pager<DefrCenterMch> pager = Pager.genePager(query, searchForm);
        if (pager.innerData == null || pager.innerData.size() == 0) {
            return F.Either.Right(FailCoding.DATA_NOT_EXIST);
        }
        return F.Either.Left(pager);
    }

    /**
     * 组装查询的条件
     *
     * @param searchForm
     * @return
     */
    public ExpressionList<DefrCenterMch> conditionFilter(DefrCenterMchForm searchForm) {
        // Starts an unexecuted query with no conditions. Each block below adds one AND condition
        // only when its form field is filled, so an empty form matches all rows, and no order is
        // set.
        ExpressionList<DefrCenterMch> exp = Ebean.createQuery(DefrCenterMch.class).where();
        if (!StringUtils.isEmpty(searchForm.getMerchantId())) {
            exp.eq("merchantId", searchForm.getMerchantId());
        }
        // isNotBlank also skips whitespace-only codes, whereas the Spring StringUtils.isEmpty
        // checks treat " " as a value and filter on it.
        if (org.apache.commons.lang.StringUtils.isNotBlank(searchForm.getMerchantCode())) {
            exp.eq("merchantCode", searchForm.getMerchantCode());
        }
        // "-1" acts as the "any" choice, so a transId of "-1" adds no condition.
        if(!StringUtils.isEmpty(searchForm.getTransId()) && !"-1".equals(searchForm.getTransId())){
            exp.eq("transId", searchForm.getTransId());
        }
        if(!StringUtils.isEmpty(searchForm.getTransType())){
            // Transaction type is a substring match: "pay" becomes "%pay%".
            exp.like("transType","%"+searchForm.getTransType()+"%");
        }
        // A ptCenterId of -1 likewise means no filter on the channel id.
        if(searchForm.getPtCenterId() != null && searchForm.getPtCenterId().intValue() != -1){
            exp.eq("ptCenterId", searchForm.getPtCenterId());
        }
        if(!StringUtils.isEmpty(searchForm.getBankName())){
            exp.eq("bankName", searchForm.getBankName());
        }
        if(!StringUtils.isEmpty(searchForm.getBankBranchName())){
            exp.eq("bankBranchName", searchForm.getBankBranchName());
        }
        if(!StringUtils.isEmpty(searchForm.getBankCardNo())){
            exp.eq("bankCardNo", searchForm.getBankCardNo());
        }
        if(!StringUtils.isEmpty(searchForm.getBankCardHolder())){
            exp.eq("bankCardHolder", searchForm.getBankCardHolder());
        }
        if(!StringUtils.isEmpty(searchForm.getThirdMchId())){
            exp.eq("thirdMchId", searchForm.getThirdMchId());
        }
        if(!StringUtils.isEmpty(searchForm.getThirdAppid())){
            exp.eq("thirdAppid", searchForm.getThirdAppid());
        }
        return exp;
    }

}
