/*
 * Switches the pay state of the dealer_sub_mch_pool rows that match the form's filters, in one
 * bulk SQL update that runs in the background. changePayState first builds the UPDATE text from
 * whichever filters are set. It then binds a value for each of those same filters plus the new
 * state, and executes the update inside a single transaction. The two helpers must stay in step:
 * each named placeholder put into the SQL needs a bound value, and the conditions mirror the
 * filter query the service uses to count matches before calling here.
 */
package com.talvofen.service.org.mch;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.Transaction;
import com.avaje.ebean.Update;
import com.talvofen.commons.DateTools;
import com.talvofen.commons.Enums;
import com.talvofen.commons.FailCoding;
import com.talvofen.domain.dealer.DealerSubMchPool;
import com.talvofen.form.org.mch.DealerSubMchPoolForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class DealerSubMchPoolAsyncService {

    private static Logger logger = LoggerFactory.getLogger(DealerSubMchPoolAsyncService.class);

    @Async
    public F.Either<Boolean, Error> changePayState(DealerSubMchPoolForm form){
        //批量更新子商户资源池状态
        Transaction tran = Ebean.beginTransaction();
        try {
            String sql = getBatchUpdatePayStateSql(form);
            Update<DealerSubMchPool> update = excuteBatctPayState(form, sql);
            update.execute();
            tran.commit();
        } catch (Exception e) {
            tran.rollback();
            logger.error(DealerSubMchPoolService.class.getSimpleName() + FailCoding.BATCH_DEALER_SUB_MCH_POOL_CHANGE_PAY_STATE_ERROR, e);
            return F.Either.Right(FailCoding.BATCH_DEALER_SUB_MCH_POOL_CHANGE_PAY_STATE_ERROR);
        } finally {
            // end() runs after both commit and rollback, releasing the transaction on every path.
            tran.end();
        }
        return F.Either.Left(true);
    }

    private String getBatchUpdatePayStateSql(DealerSubMchPoolForm form) {
        // WHERE 1=1 is always true, so each optional filter can be appended as ' AND ...' whatever
        // came before. With only mchNo and payState set, the result is '... WHERE 1=1  AND mch_no
        // = :mchNo AND pay_state = :payState'. With no filters set, every row in the table is
        // updated.
        StringBuilder batchUpdatePayStateSql = new StringBuilder("UPDATE dealer_sub_mch_pool SET pay_state = :changePayState WHERE 1=1 ");

        String mchNo = form.getMchNo();
        // Blank strings count as unset, the same as null, matching the test used when binding, so
        // an empty filter field adds no condition.
        if (StringUtils.isNotBlank(mchNo)) {
            batchUpdatePayStateSql.append(" AND mch_no = :mchNo");
        }

        String chanNo = form.getChanNo();
        if (StringUtils.isNotBlank(chanNo)) {
            batchUpdatePayStateSql.append(" AND chan_no = :chanNo");
        }

        String bankMchno = form.getBankMchno();
        if (StringUtils.isNotBlank(bankMchno)) {
            batchUpdatePayStateSql.append(" AND bank_mchno = :bankMchno");
        }

        String partner = form.getPartner();
        if (StringUtils.isNotBlank(partner)) {
            batchUpdatePayStateSql.append(" AND partner = :partner");
        }

        String subPartner = form.getSubPartner();
        if (StringUtils.isNotBlank(subPartner)) {
            batchUpdatePayStateSql.append(" AND sub_partner = :subPartner");
        }

        String chanPartner = form.getChanPartner();
        if (StringUtils.isNotBlank(chanPartner)) {
            batchUpdatePayStateSql.append(" AND chan_partner = :chanPartner");
        }

        String tradeType = form.getTradeType();
        if (StringUtils.isNotBlank(tradeType)) {
            batchUpdatePayStateSql.append(" AND trade_type = :tradeType");
        }

        Integer payState = form.getPayState();
        if (payState != null) {
            batchUpdatePayStateSql.append(" AND pay_state = :payState");
        }

        Integer useState = form.getUseState();
        if (useState != null) {
            batchUpdatePayStateSql.append(" AND use_state = :useState");
        }

        Integer startSuRate = form.getStartSuRate();
        if (startSuRate != null) {
            // The two suRate bounds are inclusive and independent, so either end of the range may
            // be left open.
            batchUpdatePayStateSql.append(" AND su_rate >= :startSuRate");
        }

        Integer endSuRate = form.getEndSuRate();
        if (endSuRate != null) {
            batchUpdatePayStateSql.append(" AND su_rate <= :endSuRate");
        }

        Date startDate = form.getStartDate();
        if (startDate != null) {
            batchUpdatePayStateSql.append(" AND update_at >= :startDate");
        }

        Date endDate = form.getEndDate();
        if (endDate != null) {
            batchUpdatePayStateSql.append(" AND update_at <= :endDate");
        }

        return batchUpdatePayStateSql.toString();
    }

    /**
     * Binds parameters for the SQL built by getBatchUpdatePayStateSql, using the identical
     * null/blank test per field so a parameter is set exactly when its placeholder exists.
     */
    private Update<DealerSubMchPool> excuteBatctPayState(DealerSubMchPoolForm form, String sql) {
        Update<DealerSubMchPool> update = Ebean.createUpdate(DealerSubMchPool.class, sql);

        String mchNo = form.getMchNo();
        if (StringUtils.isNotBlank(mchNo)) {
            update.setParameter("mchNo", mchNo);
        }
        String chanNo = form.getChanNo();
        if (StringUtils.isNotBlank(chanNo)) {
            update.setParameter("chanNo", chanNo);
        }
        String bankMchno = form.getBankMchno();
        if (StringUtils.isNotBlank(bankMchno)) {
            update.setParameter("bankMchno", bankMchno);
        }
        String partner = form.getPartner();
        if (StringUtils.isNotBlank(partner)) {
            update.setParameter("partner", partner);
        }
        String subPartner = form.getSubPartner();
        if (StringUtils.isNotBlank(subPartner)) {
            update.setParameter("subPartner", subPartner);
        }
        String chanPartner = form.getChanPartner();
        if (StringUtils.isNotBlank(chanPartner)) {
            update.setParameter("chanPartner", chanPartner);
        }
        String tradeType = form.getTradeType();
        if (StringUtils.isNotBlank(tradeType)) {
            update.setParameter("tradeType", tradeType);
        }
        Integer payState = form.getPayState();
        if (payState != null) {
            update.setParameter("payState", payState);
        }
        Integer useState = form.getUseState();
        if (useState != null) {
            update.setParameter("useState", useState);
        }
        Integer startSuRate = form.getStartSuRate();
        if (startSuRate != null) {
            update.setParameter("startSuRate", startSuRate);
        }
        Integer endSuRate = form.getEndSuRate();
        if (endSuRate != null) {
            update.setParameter("endSuRate", endSuRate);
        }
        Date startDate = form.getStartDate();
        if (startDate != null) {
            // Both date bounds pass through DateTools.dayStartTime and dayEndTime before binding,
            // the same conversion the service applies in its filter queries, so the updated set
            // lines up with the counted set.
            update.setParameter("startDate", DateTools.dayStartTime(startDate));
        }
        Date endDate = form.getEndDate();
        if (endDate != null) {
            update.setParameter("endDate", DateTools.dayEndTime(endDate));
        }
        // The new state is the opposite of the payState filter: filtering on ENABLED sets
        // DISABLED, and any other filter value sets ENABLED. For example, filtering on ENABLED
        // with chanNo set disables every enabled row of that channel.
        if (Enums.State.ENABLED.val() == form.getPayState()) {
            update.setParameter("changePayState", Enums.State.DISABLED.val());
        } else {
            update.setParameter("changePayState", Enums.State.ENABLED.val());
        }

        return update;
    }
}
