/*
 * Checks batch merchant-application requests before handing them to BatchApplySynService. Both
 * entry points accept only apply states 0 and 3. The cloud variant also requires the form's bank
 * number to equal the cloud organization number, which it passes on. Rejections are logged and
 * returned as Right error codes.
 */
package com.talvofen.service.org.mch;

import com.talvofen.commons.FailCoding;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.form.org.mch.DealerInfoForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BatchApplyManagerService {
    private static final Logger logger = LoggerFactory.getLogger(BatchApplyManagerService.class);
    @Autowired
    private BatchApplySynService batchApplySynService;
    /**
     * 批量申请商户 同步 云机构的商户
     * @param form
     * @return
     */
    public F.Either<Boolean, Error> batchApplyMchByCloud(DealerInfoForm form) {
        //1：判断机构号是否为ulo 2：判断是否为 是开通0和拒绝3
        String uloBankNo = BaseOperation.getCloudOrganNo();
        // The cloud number is the receiver of equals, so a null bank number on the form is
        // rejected here instead of throwing.
        if (!uloBankNo.equals(form.getBankNo())) {
            logger.error("BatchApplyManagerService" + FailCoding.MCH_APPLY_BATCH_ISNOT_ULO.message);
            return F.Either.Right(FailCoding.MCH_APPLY_BATCH_ISNOT_ULO);
        }
        if (0 == form.getApplyState() || 3 == form.getApplyState()) {
            // Left(true) only means the sync call returned without throwing; the sync service's
            // own outcome is not checked.
            batchApplySynService.synBatchApplyMchByCloud(form, uloBankNo);
            return F.Either.Left(true);
        } else {
            logger.error("BatchApplyManagerService" + FailCoding.MCH_APPLY_BATCH_STATE_ERROR.message);
            return F.Either.Right(FailCoding.MCH_APPLY_BATCH_STATE_ERROR);
        }
    }

    /**
     * 批量申请商户 同步 自己的商户
     * @param form
     * @return
     */
    public F.Either<Boolean, Error> batchApplyMchByBank(DealerInfoForm form) {
        // Unlike the cloud variant, no bank number is checked here; only the apply state is
        // validated.
        if (0 == form.getApplyState() || 3 == form.getApplyState()) {
            batchApplySynService.synBatchApplyMchByBank(form);
            return F.Either.Left(true);
        } else {
            logger.error("BatchApplyManagerService" + FailCoding.MCH_APPLY_BATCH_STATE_ERROR.message);
            return F.Either.Right(FailCoding.MCH_APPLY_BATCH_STATE_ERROR);
        }
    }


}
