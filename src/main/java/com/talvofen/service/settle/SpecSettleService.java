/*
 * Settles one batch of fee records for a bank organization and its third-party partner. settlement
 * runs validate, builds a SQL filter with expression, reads the batch totals with findBatch, then
 * stamps and saves the batch. It then copies the matching rows with a raw insert, computes the
 * organization's profit with reckonAgencyProfit, and runs an update over the same filter. It saves
 * the profit, plus a cash row when the cycle is T+0, and hands both to the reckon service. Every
 * statement is keyed by one millisecond-timestamp batch id. The provider branch regroups
 * per-merchant cash rows by channel, but settlement calls it with enabled set to false.
 */
package com.talvofen.service.settle;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.Query;
import com.avaje.ebean.RawSql;
import com.avaje.ebean.RawSqlBuilder;
import com.talvofen.commons.CUtil;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.Libs;
import com.talvofen.commons.settle.FeeUtil;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.org.BankAct;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.payment.ThirdPartyCompanion;
import com.talvofen.domain.recon.TradeSettleAgency;
import com.talvofen.domain.recon.TradeSettleBatch;
import com.talvofen.domain.recon.TradeSettleCash;
import com.talvofen.domain.recon.TradeSettleCashProvider;
import com.talvofen.form.settle.TradeSettleCashForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring bean named service.settle.specSettle; the SQL fragments come from
 * BaseSettleService.SQL.Spec and are joined here with the filter text built by expression.
 */
@Service("service.settle.specSettle")
public class SpecSettleService extends BaseSettleService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SpecSettleService.class);

    /**
     * Looks up the bank organization, third-party partner and bank account used by validate.
     */
    @Autowired
    protected SettleFinder settleFinder;

    /**
     * Receives the organization, the saved profit and the batch through asyncSettle near the end
     * of settlement.
     */
    @Autowired
    protected CanalReckonService chaReckonService;

    /**
     * Checks the form in three steps and stops at the first failure, returning the error on the
     * Right side. On success the Left holds the organization, the partner and an account that is
     * null when the partner has no settle account id or the lookup finds none.
     */
    public F.Either<F.Tuple3<BankOrg, ThirdPartyCompanion, BankAct>, Error> validate(TradeSettleCashForm form) {
        // 校验主体信息
        BankOrg bankOrgan = settleFinder.findBankOrganByNo(form.getAgencyCode());
        if (bankOrgan == null) {
            return F.Either.Right(FailCoding.BANK_ORG_NOT_FOUND);
        }

        // 查找第三方配置
        ThirdPartyCompanion partner = settleFinder.findThridPartner(form.getAlly());
        if (partner == null) {
            return F.Either.Right(FailCoding.PAY_THRIDBILL_PARTNER_NOT_FOUND);
        }
        // 校验是否同一机构
        if (!StringUtils.equals(partner.getBankNo(), bankOrgan.getOrgNo())) {
            return F.Either.Right(FailCoding.CASH_BATCH_BILLSTATE_ERR);
        }

        // 查找银行结算账户
        BankAct account = null;
        if (partner.getSettleAccountId() != null) {
            account = settleFinder.findBankAccount(partner.getSettleAccountId());
            // An account that is found must belong to the same organization; a missing account is
            // not an error and makes reckonAgencyProfit fall back to the organization's account
            // id.
            if (account != null && !account.getOrgId().equals(bankOrgan.getOrgId())) {
                return F.Either.Right(FailCoding.CASH_BATCH_BANKACCOUNT_ERR);
            }
        }
        return F.Either.Left(new F.Tuple3<BankOrg, ThirdPartyCompanion, BankAct>(bankOrgan, partner, account));
    }

    /**
     * Returns the saved batch on the Left or an error on the Right. The batch is saved before the
     * insert and the profit, which both carry its settle number.
     */
    @Override
    public F.Either<TradeSettleBatch, Error> settlement(TradeSettleCashForm form) {
        F.Either<F.Tuple3<BankOrg, ThirdPartyCompanion, BankAct>, Error> valid = validate(form);
        if (valid.right.isDefined()) {
            return F.Either.Right(valid.right.get());
        }
        BankOrg agency = valid.left.get()._1;
        ThirdPartyCompanion ally = valid.left.get()._2;
        BankAct account = valid.left.get()._3;

        // The batch id is the current time to the millisecond, 17 digits, later parsed into the
        // settle number; 17 digits fit in a long, whose maximum has 19.
        String batchIdStr = FastDateFormat.getInstance("yyyyMMddHHmmssSSS").format(new Date());
        String createdAt = CUtil.dateTime(new Date());
        // selectSql is a format template filled with the batch id and the creation time, the
        // latter wrapped in single quotes so it lands as a SQL string literal.
        String selectSql = String.format(BaseSettleService.SQL.Spec.selectSql, batchIdStr, "'" + createdAt + "'");
        // The same filter text is reused by the count, insert and update statements and is stored
        // on the batch as its cash condition.
        String whereSql = expression(form);

        // 统计批次,返回总手续费大于0，且分润状态为0
        TradeSettleBatch count = findBatch(whereSql);
        // A null or non-positive total fee, such as 0.00 when no rows match, rejects the batch
        // before anything is written.
        if (count.getTotalFee() == null || count.getTotalFee().compareTo(BigDecimal.ZERO) <= 0) {
            return F.Either.Right(FailCoding.CASH_BATCH_TOTALFEE_ERR);
        }
        // Any cash state above zero in the totals row rejects the batch as well.
        if (count.getCashState() > 0) {
            return F.Either.Right(FailCoding.CASH_BATCH_CASHSTATE);
        }

        // Must run before save so the batch row holds its number, names and rounded trdPodg;
        // reckonAgencyProfit later subtracts that rounded value.
        updateBatchCount(form, agency, ally, batchIdStr, whereSql, count);
        count.save();

        // The pieces are joined in the order insert, select, where, group; expression ends with a
        // space so the group clause does not fuse with the last condition.
        String rawSql = BaseSettleService.SQL.Spec.insertSql + selectSql + whereSql + BaseSettleService.SQL.Spec.groupSql;
        Ebean.createSqlUpdate(rawSql).execute();

        // 创建机构利润
        TradeSettleAgency agencyProfit = reckonAgencyProfit(count, agency, ally, account);

        // Built after the insert has run, with the same filter, so it acts on the rows matched by
        // the filter the insert used.
        String updateSql = String.format(BaseSettleService.SQL.Spec.updateSql, batchIdStr) + whereSql;
        Ebean.createSqlUpdate(updateSql).execute();

        // 只有 T+0才入库cash
        if (Libs.toInt(agency.getSettleCycle(), 0) == 0) {
            // The cash row is a property copy of the profit, so it must be built after
            // reckonAgencyProfit and shares its amounts.
            TradeSettleCash agencyCash = toTradeCash(agencyProfit);
            agencyCash.save();
        }
        agencyProfit.save();
        // 清算
        Ebean.createSqlUpdate(BaseSettleService.SQL.Spec.updateAgencyInfo).setParameter(1, count.getSettleNo()).execute();
        // Called only after both the batch and the profit have been saved.
        chaReckonService.asyncSettle(agency, agencyProfit, count);

        //渠道商结算起服务
        providerSettle(agency, batchIdStr, count, false);

        return F.Either.Left(count);
    }

    //渠道商结算入库方法
    private F.Either<TradeSettleBatch, Error> providerSettle(BankOrg agency, String batchIdStr, TradeSettleBatch count, boolean enabled) {
        // With enabled false, as settlement passes it, the method returns null at once and nothing
        // below runs. On success it also returns null; only a failed regrouping returns an Either.
        if (!enabled) {
            return null;
        }
        LOGGER.info("Provider mch settle start，batchIdStr:{}", batchIdStr);
        // Collects this batch's cash rows for the organization from three queries.
        List<TradeSettleCash> gList = getProviderTradeSettleCashes(agency, batchIdStr);
        F.Either<F.Tuple<Map<String, List<TradeSettleCashProvider>>, List<Optional<TradeSettleCash>>>, Error> provEither = reduceProviderCashes(gList);
        if (provEither.right.isDefined()) {
            return F.Either.Right(provEither.right.get());
        }
        Map<String, List<TradeSettleCashProvider>> gMap = provEither.left.get()._1;
        List<Optional<TradeSettleCash>> providerList = provEither.left.get()._2;
        // Empty Optionals are filtered out, so only built channel cash rows are saved.
        Ebean.saveAll(providerList.stream().filter(Optional::isPresent).map(Optional::get).collect(Collectors.toList()));

        Ebean.createSqlUpdate(BaseSettleService.SQL.Spec.updateAgencyInfo).setParameter(1, count.getSettleNo()).execute();
        // The per-merchant provider copies, flattened from every channel group, are saved
        // alongside the summed channel rows.
        Ebean.saveAll(gMap.values().stream().flatMap(list -> list.stream()).collect(Collectors.toList()));
        // The cash rows read by getProviderTradeSettleCashes are deleted once their channel totals
        // and provider copies have been saved.
        Ebean.deleteAll(gList);
        // Runs last, with the batch's settle number as its single parameter.
        Ebean.createSqlUpdate(BaseSettleService.SQL.Spec.updateProviderAgencyInfo).setParameter(1, count.getSettleNo()).execute();
        LOGGER.info("Provider mch settle finish，batchIdStr:{}", batchIdStr);
        return null;
    }

    //查询渠道商结算数据
    private List<TradeSettleCash> getProviderTradeSettleCashes(BankOrg agency, String batchIdStr) {
        List<TradeSettleCash> cashList = new ArrayList<>();
        RawSql rawGSql = RawSqlBuilder.parse(BaseSettleService.SQL.Spec.providerSql).create();
        // Each of the three queries receives the organization number as both bank_no and
        // agency_code and the batch id string as settle_no; results are appended in the order
        // base, bank, plat.
        List<TradeSettleCash> base = Ebean.find(TradeSettleCash.class)
                .setRawSql(rawGSql)
                .setParameter("bank_no", agency.getOrgNo())
                .setParameter("agency_code", agency.getOrgNo())
                .setParameter("settle_no", batchIdStr)
                .findList();
        List<TradeSettleCash> bank = Ebean.find(TradeSettleCash.class)
                .setRawSql(RawSqlBuilder.parse(BaseSettleService.SQL.Spec.provider_bank_Sql).create())
                .setParameter("bank_no", agency.getOrgNo())
                .setParameter("agency_code", agency.getOrgNo())
                .setParameter("settle_no", batchIdStr)
                .findList();
        List<TradeSettleCash> plat = Ebean.find(TradeSettleCash.class)
                .setRawSql(RawSqlBuilder.parse(BaseSettleService.SQL.Spec.provider_plat_Sql).create())
                .setParameter("bank_no", agency.getOrgNo())
                .setParameter("agency_code", agency.getOrgNo())
                .setParameter("settle_no", batchIdStr)
                .findList();
        // A null list is skipped, so the method never returns null but may return an empty list.
        if (null != base) {
            cashList.addAll(base);
        }
        if (null != bank) {
            cashList.addAll(bank);
        }
        if (null != plat) {
            cashList.addAll(plat);
        }
        return cashList;
    }


    /**
     * Maps a merchant number to its channel in two linear scans: the first dealer whose merchantNo
     * equals key gives a chanProNo, then the first ChanInfo with that chanCode is returned.
     * Returns null when the dealer list is null, no dealer matches, its chanProNo is null, or no
     * channel matches.
     */
    private ChanInfo selChanInfo(List<DealerInfo> dealerInfos, List<ChanInfo> chanInfoList, String key) {
        String chanProNo = null;
        if (null == dealerInfos) {
            return null;
        }
        for (int i = 0; i < dealerInfos.size(); i++) {
            if (key.equals(dealerInfos.get(i).getMerchantNo())) {
                chanProNo = dealerInfos.get(i).getChanProNo();
                break;
            }
        }
        if (null != chanProNo && null != chanInfoList) {
            for (int i = 0; i < chanInfoList.size(); i++) {
                if (chanProNo.equals(chanInfoList.get(i).getChanCode())) {
                    return chanInfoList.get(i);
                }
            }
        }
        return null;
    }

    //渠道商结算转换归组
    private F.Either<F.Tuple<Map<String, List<TradeSettleCashProvider>>, List<Optional<TradeSettleCash>>>, Error> reduceProviderCashes(List<TradeSettleCash> gList) {
        // Failure flag shared by the three stages below: a caught exception adds an entry, and a
        // non-empty set after a stage returns CASH_EXPORT_DATA_ERRO without running later stages.
        Set sets = new LinkedHashSet();
        List<String> mchNos = new ArrayList<>();
        for (int i = 0; i < gList.size(); i++) {
            mchNos.add(gList.get(i).getSpecNo());
        }
        // Dealers for all spec numbers are fetched in one query and their channels in a second, so
        // selChanInfo can match rows in memory without a query per row.
        List<DealerInfo> dealerInfoList = Ebean.find(DealerInfo.class).where().in("merchantNo", mchNos).findList();
        List<ChanInfo> chanInfoList = new ArrayList<>();
        // With no dealers, chanInfoList stays empty and no row gets a channel code or name
        // assigned in stage one.
        if (null != dealerInfoList && dealerInfoList.size() > 0) {
            List<String> chanCodes = new ArrayList<>();
            for (int j = 0; j < dealerInfoList.size(); j++) {
                chanCodes.add(dealerInfoList.get(j).getChanProNo());
            }
            chanInfoList = Ebean.find(ChanInfo.class).where().in("chanCode", chanCodes).findList();
        }
        List<ChanInfo> finalChanInfoList = chanInfoList;
        // Stage one copies each cash row into a provider row with a null id, so it saves as a new
        // record, adds the channel code and name when found, and groups the rows by channel code.
        Map<String, List<TradeSettleCashProvider>> gMap = gList.parallelStream()
                .map(cashItem -> {
                    TradeSettleCashProvider cash = new TradeSettleCashProvider();
                    try {
                        ChanInfo chanInfo = selChanInfo(dealerInfoList, finalChanInfoList, cashItem.getSpecNo());
                        BeanUtils.copyProperties(cashItem, cash);
                        cash.setId(null);
                        if (null != chanInfo) {
                            cash.setChanCode(chanInfo.getChanCode());
                            cash.setChanName(chanInfo.getName());

                        }
                    } catch (Exception e) {
                        LOGGER.error(String.format("Reverse Provider mch service error;" +
                                        "SettleNo:%s,SpecNo:%s,MerchantName:%s",
                                cashItem.getSettleNo(), cashItem.getSpecNo(), cashItem.getMerchantName()), e);
                        sets.add("error");
                    }
                    return cash;
                }).collect(Collectors.groupingBy(TradeSettleCashProvider::getChanCode));
        if (sets.size() > 0)
            return F.Either.Right(FailCoding.CASH_EXPORT_DATA_ERRO);
        //清空exception存储容器
        sets.clear();
        // Stage two folds each channel's rows pairwise. Each step starts from a copy of prev and
        // sums ten fields, so fields that are not summed come from the group's first row. For
        // example, eqTotalFee 10.00 and 5.50 with eqTotalQua 3 and 2 give 15.50 and 5.
        List<Optional<TradeSettleCashProvider>> providerList = gMap.keySet().parallelStream().map(chanKey -> {
            return gMap.get(chanKey).stream().reduce((prev, next) -> {
                TradeSettleCashProvider cash = new TradeSettleCashProvider();
                try {
                    BeanUtils.copyProperties(prev, cash);
                    cash.setEqTotalFee(prev.getEqTotalFee().add(next.getEqTotalFee()));
                    cash.setEqTotalQua(prev.getEqTotalQua() + next.getEqTotalQua());
                    cash.setEqRefundQua(prev.getEqRefundQua() + next.getEqRefundQua());
                    cash.setEqRefundFee(prev.getEqRefundFee().add(next.getEqRefundFee()));
                    cash.setPoundage(prev.getPoundage().add(next.getPoundage()));
                    cash.setRefundPodg(prev.getRefundPodg().add(next.getRefundPodg()));
                    cash.setTrdPodg(prev.getTrdPodg().add(next.getTrdPodg()));
                    cash.setTrdRefundPodg(prev.getTrdRefundPodg().add(next.getTrdRefundPodg()));
                    cash.setCashPodg(prev.getCashPodg().add(next.getCashPodg()));
                    cash.setCashTotalFee(prev.getCashTotalFee().add(next.getCashTotalFee()));
                } catch (Exception e) {
                    LOGGER.error(String.format("Group by Provider mch error ;" +
                                    "Part1 SettleNo:%s,SpecNo:%s,MerchantName:%s;Part2 " +
                                    "SettleNo:%s,SpecNo:%s,MerchantName:%s;",
                            prev.getSettleNo(), prev.getSpecNo(), prev.getMerchantName(),
                            next.getSettleNo(), next.getSpecNo(), next.getMerchantName()), e);
                    sets.add("error");
                }
                return cash;
            });

        }).collect(Collectors.toList());
        if (sets.size() > 0)
            return F.Either.Right(FailCoding.CASH_EXPORT_DATA_ERRO);
        sets.clear();
        // Stage three turns each channel total into a cash row. It gets a new id, the channel code
        // as spec number, the channel name as merchant name and cash type 4, then takes the first
        // bank account found for the channel's organization.
        List<Optional<?>> cashList = providerList.stream().map(providerOpt -> {
            if (providerOpt.isPresent()) {
                TradeSettleCashProvider cashCha = providerOpt.get();
                try {
                    TradeSettleCash cash = new TradeSettleCash();
                    BeanUtils.copyProperties(cashCha, cash);
                    cash.setId(null);
                    cash.setSpecNo(cashCha.getChanCode());
                    cash.setMerchantName(cashCha.getChanName());
                    cash.setCashType(4);
                    ChanInfo chanInfo = Ebean.find(ChanInfo.class).where().eq("chanCode", cashCha.getChanCode()).findUnique();
                    if (null == chanInfo) {
                        LOGGER.error("Provider mch settle error,chanCode:{},chanName:{}", cashCha.getChanCode(), cashCha.getChanName());
                    }
                    // When no ChanInfo was found, the call on chanInfo here throws and the catch
                    // flags the whole regrouping as failed. A missing account only logs, and the
                    // row is kept without account fields.
                    BankAct act = Ebean.find(BankAct.class).where().eq("orgId", chanInfo.getOrgId()).setMaxRows(1).findUnique();
                    if (null != act) {
                        cash.setActId(act.getAcntId());
                        cash.setCardType(act.getCardType());
                    } else {
                        LOGGER.error("Provider mch settle error,chanCode:{},chanName:{}", cashCha.getChanCode(), cashCha.getChanName());
                    }
                    return Optional.of(cash);
                } catch (Exception e) {
                    LOGGER.error(String.format("Provider mch settle error;settleNo:%s,chanCode:%s,chanName:%s",
                            cashCha.getSettleNo(), cashCha.getChanCode(), cashCha.getChanName()), e);
                    sets.add("error");
                }

            }
            // Absent totals and caught failures both map to an empty Optional, which
            // providerSettle skips.
            return Optional.empty();
        }).collect(Collectors.toList());
        if (sets.size() > 0)
            return F.Either.Right(FailCoding.CASH_EXPORT_DATA_ERRO);
        // The Left carries the channel groups, used to save the provider copies, and the channel
        // cash rows.
        return F.Either.Left(new F.Tuple(gMap, cashList));
    }


    /**
     * Builds the organization's profit record from the batch totals, the partner and the
     * organization. When an account is given, it overrides the account id and fills the bank
     * fields through fetchTradeAgencyAct.
     */
    public TradeSettleAgency reckonAgencyProfit(TradeSettleBatch batch, BankOrg bank, ThirdPartyCompanion partner,
                                                BankAct account) {

        TradeSettleAgency bankCash = new TradeSettleAgency();
        bankCash.setSettleNo(batch.getSettleNo());
        // 第三方通道
        bankCash.setAlly(partner.getCompanion());
        bankCash.setAllyName(partner.getCompanionName());
        // 机构
        bankCash.setSpecNo(bank.getOrgNo());
        bankCash.setMerchantName(bank.getName());
        bankCash.setAgencyCode(bank.getOrgNo());
        bankCash.setAgencyName(bank.getName());
        // Overwritten below when an account is supplied.
        bankCash.setActId(bank.getAccountId());

        bankCash.setEqTotalQua(batch.getTotalQua());
        bankCash.setEqTotalFee(batch.getTotalFee());
        bankCash.setEqRefundQua(batch.getRefundQua());
        bankCash.setEqRefundFee(batch.getRefundFee());

        bankCash.setTotalPodg(batch.getPoundage());
        bankCash.setTrdPodg(batch.getTrdPodg());

        // 实际分润
        BigDecimal bg = batch.getTotalFee();
        // Real profit is total fee minus refund fee, cash total fee and trdPodg; for example,
        // 100.00 - 10.00 - 60.00 - 5.00 = 25.00. All four batch values must be non-null or
        // subtract throws.
        bg = bg.subtract(batch.getRefundFee());
        bg = bg.subtract(batch.getCashTotalFee());
        bg = bg.subtract(batch.getTrdPodg());
        bankCash.setCashTotalFee(bg);

        bankCash.setCashState(0);// 创建分润结算，尚未清算
        // Creation time and creator are taken from the batch, so the profit and the batch carry
        // the same values.
        bankCash.setCreateTime(batch.getCreateTime());
        bankCash.setCreator(batch.getCreator());

        if (account != null) {
            fetchTradeAgencyAct(account, bankCash);
        } else {
            bankCash.setActId(bank.getAccountId());
        }
        return bankCash;
    }

    /**
     * Fills the totals row from findBatch with the batch number, form and party data, and
     * timestamps before it is saved; cashCondition keeps the filter text that selected the batch's
     * rows.
     */
    private void updateBatchCount(TradeSettleCashForm form, BankOrg bankOrgan, ThirdPartyCompanion partner,
                                  String batchIdStr, String whereSql, TradeSettleBatch count) {
        count.setSettleNo(Long.valueOf(batchIdStr));
        count.setSettleTitle(form.getSettleTitle());
        count.setAgencyCode(bankOrgan.getOrgNo());
        count.setAgencyName(bankOrgan.getName());
        count.setAlly(partner.getCompanion());
        count.setAllyName(partner.getCompanionName());
        count.setCashCondition(whereSql);

        count.setDescript(form.getRemark());
        count.setCreator(form.getCreatedBy());
        count.setCreateTime(new Date());
        count.setModifyTime(new Date());
        // 避免误差
        count.setTrdPodg(FeeUtil.roundHalfUp2(count.getTrdPodg()));
    }

    /**
     * Appends the filter to the count template and maps the single aggregate row it expects onto a
     * TradeSettleBatch.
     */
    private TradeSettleBatch findBatch(String whereSql) {
        String countSql = BaseSettleService.SQL.Spec.countSql + whereSql;
        RawSql countRawSql = RawSqlBuilder.parse(countSql).create();
        Query<TradeSettleBatch> query = Ebean.find(TradeSettleBatch.class);
        query.setRawSql(countRawSql);
        return query.findUnique();
    }

    /**
     * Spring copyProperties copies each readable property to a writable one with the same name and
     * compatible type, from the profit onto the new cash row.
     */
    private TradeSettleCash toTradeCash(TradeSettleAgency bank) {
        TradeSettleCash cash = new TradeSettleCash();
        BeanUtils.copyProperties(bank, cash);
        return cash;

    }

    /**
     * Copies the account's id, type, holder identity and bank and branch fields onto the profit
     * record.
     */
    private void fetchTradeAgencyAct(BankAct account, TradeSettleAgency bankCash) {
        bankCash.setActId(account.getAcntId());
        bankCash.setActType(account.getType());
        bankCash.setActName(account.getName());
        bankCash.setActIden(account.getAcntIden());
        bankCash.setBankProxyCode(account.getBankCode());
        bankCash.setBankName(account.getBankName());
        bankCash.setBankCardNo(account.getBankCardno());
        bankCash.setBankBranchName(account.getSubbranchName());
        bankCash.setBankBranchNo(account.getSubbanrchCode());
        bankCash.setActCardType(account.getCardType());
    }

    // 转义SQL字符串字面量中的引号和反斜杠
    private static String escapeSql(String value) {
        // Backslashes are doubled, then single quotes are doubled, so a'b\c becomes a''b\\c and
        // the value stays inside its quoted literal.
        return StringUtils.replace(StringUtils.replace(value, "\\", "\\\\"), "'", "''");
    }

    /**
     * Each condition starts with and, so the leading 1=1 keeps the clause valid when no filter
     * applies.
     */
    @Override
    public String expression(TradeSettleCashForm form) {
        StringBuilder buf = new StringBuilder("where 1=1");
        // Dates apply only when both bounds are set; the bounds are inclusive and compared as
        // quoted date strings.
        if (form.getBeginTime() != null && form.getEndTime() != null) {
            // searchType 1 filters on recon_day; any other value, including null, filters on
            // cash_day.
            if (StringUtils.equals("1", form.getSearchType())) {
                buf.append(" and recon_day>='").append(CUtil.dateOnly(form.getBeginTime())).append("'");
                buf.append(" and recon_day<='").append(CUtil.dateOnly(form.getEndTime())).append("'");
            } else {
                buf.append(" and cash_day>='").append(CUtil.dateOnly(form.getBeginTime())).append("'");
                buf.append(" and cash_day<='").append(CUtil.dateOnly(form.getEndTime())).append("'");
            }
        }
        if (StringUtils.isNotBlank(form.getMerchantNo())) {
            buf.append(" and merchant_no='").append(escapeSql(form.getMerchantNo())).append("'");
        }
        if (StringUtils.isNotBlank(form.getSpecNo())) {
            buf.append(" and spec_no='").append(escapeSql(form.getSpecNo())).append("'");
        }
        // Numeric values are appended without quotes or escaping, and centerId applies only when
        // positive.
        if (form.getCenterId() != null && form.getCenterId() > 0) {
            buf.append(" and center_id=").append(form.getCenterId());
        }
        // A trade type of -1 adds no filter.
        if (StringUtils.isNotBlank(form.getTradeType()) && !"-1".equals(form.getTradeType())) {
            buf.append(" and trans_id='").append(escapeSql(form.getTradeType())).append("'");
        }
        if (StringUtils.isNotBlank(form.getAlly())) {
            buf.append(" and ally='").append(escapeSql(form.getAlly())).append("'");
        }
        if (StringUtils.isNotBlank(form.getAgencyCode())) {
            buf.append(" and agency_code='").append(escapeSql(form.getAgencyCode())).append("'");
        }
        //按清算状态过滤
        if (form.getCashState() != null) {
            buf.append(" and cash_state=").append(form.getCashState());
        }
        //按清算周期过滤
        if (form.getCashCycle() != null) {
            // The form's cashCycle is matched against the settle_cycle column.
            buf.append(" and settle_cycle=").append(form.getCashCycle());
        }
        // The trailing space lets callers append more SQL directly. For example, merchant M1 and
        // center 3 give where 1=1 and merchant_no='M1' and center_id=3 followed by a space.
        buf.append(" ");
        return buf.toString();
    }


}
