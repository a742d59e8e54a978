/*
 * Looks up merchants, channels, sub-merchants, payment centers, bank accounts and bank
 * organizations through Ebean. It also resolves the per-merchant trade-type record that carries a
 * settlement rate. Most finders run one equality query and return null when nothing matches.
 * Trade-type resolution chains lookups from most to least precise, may retry with a second
 * merchant number, and otherwise builds a zero-rate placeholder. Every returned rate is scaled
 * down by 1000.
 */
package com.talvofen.service.recon;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.talvofen.commons.settle.FeeUtil;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.dealer.DealerBankSubMch;
import com.talvofen.domain.dealer.DealerCodeSubMch;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.org.BankAct;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.payment.DefrCenterMch;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service("cashreq.recon.reconMchCenter")
public class ReconMchCenter {

    public DealerInfo findMchByNo(String mchNo) {
        return (DealerInfo) Ebean.find(DealerInfo.class).where().eq("merchantNo", mchNo).findUnique();
    }

    public DealerInfo findMch(Integer mchId) {
        return (DealerInfo) Ebean.find(DealerInfo.class).where().eq("id", mchId).findUnique();
    }

    public ChanInfo findCanalByNo(String canalNo) {
        return (ChanInfo) Ebean.find(ChanInfo.class).where().eq("chanCode", canalNo).findUnique();
    }

    public DealerCodeSubMch findPlatSubMchByNo(String mchNo) {
        return (DealerCodeSubMch) Ebean.find(DealerCodeSubMch.class).where().eq("merchantNo", mchNo).findUnique();
    }

    public DealerBankSubMch findBankSubMchByNo(String mchNo) {
        return (DealerBankSubMch) Ebean.find(DealerBankSubMch.class).where().eq("merchantNo", mchNo).findUnique();
    }

    public DefrCenter findPayCenter(Integer centerId) {
        return (DefrCenter) Ebean.find(DefrCenter.class).where().eq("id", centerId).findUnique();
    }

    public List<BankAct> findBankActByOrg(Integer orgId) {
        return Ebean.find(BankAct.class).where().eq("orgId", orgId).findList();
    }

    //商户交易配比
    public DefrCenterMch findMchCenter(Integer id, Integer mchId, String mchNo, String transId, Integer centerId) {
        // Each non-null or non-blank argument adds one equality filter, so passing only id gives
        // an id lookup, while passing none queries with no filter.
        ExpressionList<DefrCenterMch> expr = Ebean.find(DefrCenterMch.class).where();
        if (null != id) expr.eq("id", id);
        if (null != mchId) expr.eq("merchantId", mchId);
        if (StringUtils.isNotBlank(mchNo)) expr.eq("merchantCode", mchNo);
        if (StringUtils.isNotBlank(transId)) expr.eq("transId", transId);
        if (null != centerId) expr.eq("ptCenterId", centerId);
        // setMaxRows(1) caps the query at one row, so several matching rows yield just the first.
        return (DefrCenterMch) expr.setMaxRows(1).findUnique();
    }

    public BankOrg findBankOrgan(String bankNo) {
        return Ebean.find(BankOrg.class).where().eq("orgNo", bankNo).findUnique();
    }

    //根据交易代码寻找费率 代码
    public DefrCenterMch findMchTradeType(String mchNo, String specNo, String tradeType, Integer mchtradeId, Integer centerId) {
        return findMchTradeType(mchNo, specNo, tradeType, mchtradeId, centerId, false);
    }

    /**
     * An explicit record id wins over every other argument. Otherwise mchNo must be non-null,
     * since its length is read.
     */
    public DefrCenterMch findMchTradeType(String mchNo, String specNo, String tradeType, Integer mchtradeId, Integer centerId,boolean r) {
        DefrCenterMch center = null;
        if (mchtradeId != null) {
            center = findMchCenter(mchtradeId, null, null, null, null);
        } else {
            // The first attempt matches mchNo against the stored merchant code, together with
            // trade type and center.
            center = findMchCenter(null, null, mchNo, tradeType, centerId);
            boolean isCode = false;
            // A 10-character number starting with 8 or 9, for example "8012345678", counts as a
            // code and skips the dealer fallback below.
            if (mchNo.length() == 10) {
                isCode = ((mchNo.startsWith("8") || mchNo.startsWith("9")));
            }
            if (null == center && !isCode) {
                DealerInfo dealerInfo = this.findMchByNo(mchNo);
                // Falls back to the dealer's database id, then to its merchant number parsed as an
                // integer, so that merchant number must be numeric.
                center = dealerInfo == null ? null : findMchCenter(null, dealerInfo.getId(), null, tradeType, centerId);
                center = (null == center && dealerInfo != null) ? findMchCenter(null, Integer.parseInt(dealerInfo.getMerchantNo()), null, tradeType, centerId) : center;
            }
        }

        if (null == center && StringUtils.isNotBlank(specNo)) {
           // Reruns the whole chain with specNo as the merchant number and no further spare
           // number, so recursion stops after one extra level.
           return this.findMchTradeType(specNo, null,tradeType, mchtradeId, centerId,true);
        }

        // When nothing is found, mchNo must parse as an integer for the placeholder, or a
        // NumberFormatException is thrown.
        center = center == null ? this.createEmptyTradeType(Integer.parseInt(mchNo), tradeType) : center;
        // Stored rates are held scaled by 1000, so 6 becomes 0.006. Division by 1000 always
        // terminates, so it cannot throw. The fetched entity itself is changed.
        BigDecimal rate = center.getSettleRate().divide(BigDecimal.valueOf(1000d));
        center.setSettleRate(rate);

        return center;
    }

    public DefrCenterMch findMchTradeType(String mchNo, String tradeType, Integer mchtradeId) {
        return findMchTradeType(mchNo, null, tradeType, mchtradeId, null, false);
    }

    /**
     * Builds a placeholder with a zero rate and account id 0; it is never saved.
     */
    private DefrCenterMch createEmptyTradeType(Integer mchId, String tradeType) {
        DefrCenterMch center = new DefrCenterMch();
        center.setMerchantId(mchId);
        center.setPcmAccountId(0);
        center.setTransId(tradeType);
        center.setSettleRate(BigDecimal.ZERO);
        return center;
    }

    /**
     * Rounding is left to FeeUtil; these wrappers add no logic.
     */
    public BigDecimal round(BigDecimal totalFee) {
        return FeeUtil.roundHalfUp2(totalFee);
    }

    public BigDecimal round(Double totalFee, Double d) {
        return FeeUtil.roundHalfUp2(totalFee, d);
    }

    public BigDecimal roundFloor6(Double totalFee, Double d) {
        return FeeUtil.roundFloor6(totalFee, d);
    }

}
