/*
 * Works out which provider number a channel uses for a center merchant's transaction type, from
 * either a center-merchant record or the channel's provider-number pool depending on the channel's
 * settle style, and supplies a helper for bounded random integers.
 */
package com.talvofen.service.org.mch;

import com.avaje.ebean.Ebean;
import com.talvofen.commons.FailCoding;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.chan.ChanProNoPool;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.List;
import java.util.Random;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import static com.talvofen.supports.lib.F.Either.Left;
import static com.talvofen.supports.lib.F.Either.Right;

@Service
public class MchApplyCopyCenterMchService {

    Logger logger = LoggerFactory.getLogger(MchApplyCopyCenterMchService.class);

    /**
     * 查询特约商户号
     * @param chanInfo
     * @param centerMch
     * @return
     */
    public F.Either<String, Error> getProNoPool(ChanInfo chanInfo,DefrCenterMch centerMch) {
        // For settle style 1 the provider number comes from the center-merchant record whose
        // merchantId is the channel code, with the same transId and ptCenterId as the given
        // merchant.
        if (1 == chanInfo.getSettleStyle()){
            DefrCenterMch chanCenterMch = Ebean.find(DefrCenterMch.class).where().eq("merchantId",chanInfo.getChanCode()).eq("transId",centerMch.getTransId()).eq("ptCenterId",centerMch.getPtCenterId()).setMaxRows(1).findUnique();

            if (null == chanCenterMch) {
                return Right(FailCoding.MCH_APPLY_SETLY_CHAN_NOT_FOUND);
            }
            return Left(chanCenterMch.getProviderNo());
        }else {
            List<ChanProNoPool> proNoPools = Ebean.find(ChanProNoPool.class).where().eq("chanNo", chanInfo.getChanCode()).eq("transId", centerMch.getTransId()).eq("centerId", centerMch.getPtCenterId()).findList();

            if (CollectionUtils.isEmpty(proNoPools)) {
                logger.info("MchApplyCopyCenterMchService.getProNoPool:" + FailCoding.MCH_APPLY_PRONO_NOT_FOUND.message);
                return Right(FailCoding.MCH_APPLY_PRONO_NOT_FOUND);
            }

            // Several pool rows may match; the first in query order is used, and with no order
            // clause that order is left to the database.
            ChanProNoPool proNoPool = proNoPools.get(0);

            return Left(proNoPool.getProviderNo());
        }
    }


    /**
     * 获取随机数
     * @return
     */
    public int getRandom(int min,int max) {
        Random random = new Random();
        // Both bounds are inclusive: min 3, max 5 calls nextInt(3), giving 0..2, shifted to 3..5.
        // A max below min makes the bound zero or negative, and nextInt throws
        // IllegalArgumentException.
        int num = random.nextInt(max - min + 1) + min;
        return num;
    }

}
