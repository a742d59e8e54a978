/*
 * Holds the state of one reconciliation run and caches lookups that the run repeats for many rows.
 * The state covers the settlement task, work directory, process id, statistics, a LiveDBManager,
 * start time and an atomic row counter. Each lookup getter first checks its CustomCache; on a miss
 * it asks the ReconMchCenter and stores the answer under the same key. A center must therefore be
 * set before any lookup. The rate helpers build on these caches, deriving a pay center's base rate
 * once by dividing its settle rate by RATE_REF.
 */
package com.talvofen.service.recon;

import com.talvofen.commons.CustomCache;
import com.talvofen.commons.IdGen;
import com.talvofen.commons.Libs;
import com.talvofen.commons.settle.ReconBean;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.domain.recon.TradeSettleMch;
import com.talvofen.domain.sche.TradeSettleSche;
import com.talvofen.service.recon.ldb.LiveDBManager;

import java.io.File;
import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用途：对账上下文状态管理& 缓存
 */
public class ReconContext {
    private TradeSettleSche task = null;                //结算任务
    /**
     * Every cache miss calls this object, so it must be given by a constructor or setCenter before
     * any lookup; several constructors leave it null.
     */
    private ReconMchCenter center = null;               //对账中心
    private File workDir = null;                        //对账 工作目录
    /**
     * Only the three-argument constructor generates this from IdGen's time-based uuid; the
     * four-argument one takes it from the caller, and the others leave it null.
     */
    private String prcId = null;
    private ReconBean totalInfo = null;                 //统计信息
    private LiveDBManager manager = null;
    private Long startAt = 0L;                          //开始时间
    /**
     * Increments through getRowCount are atomic even when several threads count rows; setRowCount
     * replaces the whole counter object.
     */
    private AtomicInteger rowCount = new AtomicInteger(0);
    /**
     * Divisor applied to a pay center's settle rate, e.g. a stored 6 becomes a base rate of 0.006.
     */
    private Double RATE_REF = 1000.0;        // 费率参考基础
    /**
     * One cache per lookup type, each keyed by the value its matching getter receives.
     */
    private CustomCache<String, BankOrg> bankOrg = new CustomCache<>(10, 10000);
    private CustomCache<String, DefrCenterMch> mchCenters = new CustomCache<>(1000, 200000);
    private CustomCache<Integer, DefrCenter> centers = new CustomCache<>(10, 10000);
    private CustomCache<Integer, Double> centerRates = new CustomCache<>(10, 10000);
    private CustomCache<String, DealerInfo> mchs = new CustomCache<>(10, 100000);
    private CustomCache<String, ChanInfo> canals = new CustomCache<>(10, 1000);

    public ReconContext(File workDir, TradeSettleSche task, ReconMchCenter center) {
        this.task = task;
        this.workDir = workDir;
        this.prcId = IdGen.inst.uuidTime() + "";
        this.center = center;
    }

    public ReconContext() {
    }

    public ReconContext(TradeSettleSche task) {
        this.task = task;
    }

    public ReconContext(File workDir) {
        this.workDir = workDir;
    }

    public ReconContext(File workDir, TradeSettleSche task) {
        this.task = task;
        this.workDir = workDir;
    }

    public ReconContext(File workDir, TradeSettleSche task, String prcId, ReconMchCenter center) {
        this.task = task;
        this.workDir = workDir;
        this.prcId = prcId;
        this.center = center;
    }

    public TradeSettleSche getTask() {
        return task;
    }

    public void setTask(TradeSettleSche task) {
        this.task = task;
    }

    public ReconMchCenter getCenter() {
        return center;
    }

    public void setCenter(ReconMchCenter center) {
        this.center = center;
    }

    public File getWorkDir() {
        return workDir;
    }

    public void setWorkDir(File workDir) {
        this.workDir = workDir;
    }

    public String getPrcId() {
        return prcId;
    }

    public void setPrcId(String prcId) {
        this.prcId = prcId;
    }

    public ReconBean getTotalInfo() {
        return totalInfo;
    }

    public void setTotalInfo(ReconBean totalInfo) {
        this.totalInfo = totalInfo;
    }

    public LiveDBManager getManager() {
        return manager;
    }

    public void setManager(LiveDBManager manager) {
        this.manager = manager;
    }

    public Long getStartAt() {
        return startAt;
    }

    public void setStartAt(Long startAt) {
        this.startAt = startAt;
    }

    public AtomicInteger getRowCount() {
        return rowCount;
    }

    public void setRowCount(AtomicInteger rowCount) {
        this.rowCount = rowCount;
    }

    /**
     * Returns 0 both when the bank is unknown and when its rule type gives no int, since 0 is also
     * the default passed to Libs.toInt.
     */
    public Integer getBankRateType(String bankNo) {
        BankOrg bank = getBankOrgan(bankNo);
        if (bank == null)
            return 0;
        return Libs.toInt(bank.getRuleType(), 0);
    }

    /**
     * The cache returns null for a bank number with no record, so such a number reaches the center
     * again on every call.
     */
    public BankOrg getBankOrgan(String bankNo) {
        BankOrg orgn = this.bankOrg.get(bankNo);
        if (orgn == null) {
            orgn = center.findBankOrgan(bankNo);
            bankOrg.put(bankNo, orgn);
        }
        return orgn;
    }

    /**
     * Same cache-then-center pattern as getBankOrgan, keyed by merchant number.
     */
    public DealerInfo getMch(String mchNo)
    {
        DealerInfo mch  = mchs.get(mchNo);
        if(mch == null)   {
            mch = center.findMchByNo(mchNo);
            mchs.put(mchNo, mch);
        }
        return mch;
    }
    
    public ChanInfo getCanal(String canalNo)
    {
        ChanInfo canal  = canals.get(canalNo);
        if(canal == null)   {
            canal = center.findCanalByNo(canalNo);
            canals.put(canalNo, canal);
        }
        return canal;
    }

    //商户中心号&交易类型
    public DefrCenterMch getCenterMch(TradeSettleMch mch, String tradeType, Integer centerId, Integer mctrId) {
        String tag = mch.getMerchantNo() + "@" + tradeType + "@" + centerId + "@" + mctrId;
        DefrCenterMch mchc = mchCenters.get(tag);
        if (mchc == null) {
            mchc = center.findMchTradeType(mch.getMerchantNo(), mch.getSpecNo(), tradeType, mctrId, centerId);
            mchCenters.put(tag, mchc);
        }
        return mchc;
    }

    /**
     * Takes the center id from the settle record itself.
     */
    public DefrCenterMch getCenterMch(TradeSettleMch mch, String tradeType, Integer mctrId) {
        return getCenterMch(mch, tradeType, mch.getCenterId(), mctrId);
    }

    /**
     * A null mctrId makes the finder search by merchant number and trade type instead of by record
     * id.
     */
    public DefrCenterMch getCenterMch(TradeSettleMch mch, String tradeType) {
        return getCenterMch(mch, tradeType, mch.getCenterId(), null);
    }

    public DefrCenter getPayCenter(Integer centerId) {
        // The local variable shadows the field, which is why this.center is used below to reach
        // the ReconMchCenter.
        DefrCenter center = this.centers.get(centerId);

        if (center == null) {
            center = this.center.findPayCenter(centerId);
            centers.put(centerId, center);
        }

        return center;
    }

    /**
     * Returns 0 when the center is missing or has no settle rate. Otherwise it divides by RATE_REF
     * once and caches the double, e.g. a settle rate of 6 gives 0.006. Dividing by 1000 always has
     * an exact decimal result, so divide without a scale does not throw here.
     */
    public Double getPayCenterBaseRate(Integer centerId) {
        DefrCenter center = this.getPayCenter(centerId);
        if (center != null && center.getSettleRate() != null) {
            Double d = centerRates.get(centerId);
            if (d == null) {
                BigDecimal baseRate = center.getSettleRate().divide(BigDecimal.valueOf(RATE_REF));
                d = baseRate.doubleValue();
                centerRates.put(centerId, d);
            }
            return d;
        }
        return 0d;
    }

    /**
     * Falls back to 0 when the center is missing or has no fee rule type; only the center itself
     * is cached, not this value.
     */
    public Integer getPayCenterRateType(Integer centerId) {
        DefrCenter center = this.getPayCenter(centerId);
        if (center != null && center.getFeeRuleType() != null) {
            return center.getFeeRuleType();
        }
        return 0;
    }
}
