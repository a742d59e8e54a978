/*
 * Reads and changes the review settings stored on a ChanInfo row, which is looked up by the
 * chanCode in a ServiceProviderForm. The read returns Left even when no row matches, carrying
 * null. The update changes only examStyle and reports a missing row or a failed save as an Error.
 */
package com.talvofen.service.org.provider;

import com.avaje.ebean.Ebean;
import com.talvofen.commons.FailCoding;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.form.org.provider.ServiceProviderForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ChanProExamConfigService {

    private static Logger logger= LoggerFactory.getLogger(ChanProExamConfigService.class);

    /**
     * 查询审核配置
     * @param form
     * @return
     */
    public F.Either<ChanInfo, Error> getChanProExamConfig(ServiceProviderForm form) {
        // Returns Left with null when no row has this chanCode.
        ChanInfo chanInfo = Ebean.find(ChanInfo.class).where().eq("chanCode", form.getChanCode()).setMaxRows(1)
                .findUnique();
        return F.Either.Left(chanInfo);
    }

    /**
     * 更新审核方式
     * @param form
     * @return
     */
    public F.Either<ChanInfo, Error> updateChanProExamConfig(ServiceProviderForm form) {
        // Unlike the read, no row limit is set, and the lookup sits outside the try, so a query
        // exception reaches the caller.
        ChanInfo chanInfo = Ebean.find(ChanInfo.class).where().eq("chanCode", form.getChanCode()).findUnique();
        if (null == chanInfo) {
            logger.error("ChanProExamConfigService"+ FailCoding.SERVICE_PROVIDER_NOT_EXIST+" chanCode:"+ form.getChanCode());
            // The error carries the chanCode that was not found.
            return F.Either.Right(FailCoding.SERVICE_PROVIDER_NOT_EXIST.after(" chanCode:"+ form.getChanCode()));

        }
        try {
            chanInfo.setExamStyle(form.getExamStyle());
            chanInfo.update();
        } catch (Exception e) { //  保存异常
            logger.error("ChanProExamConfigService"+ FailCoding.CHAN_PRO_EXAM_STYLE_SAVE_ERROR.message, e);
            return F.Either.Right(FailCoding.CHAN_PRO_EXAM_STYLE_SAVE_ERROR);
        }
        // Returns the same ChanInfo instance with the new examStyle.
        return F.Either.Left(chanInfo);
    }

}
