/*
 * Manages dealer sub-merchant pool records. It creates and edits single rows, switches one row's
 * use state, lists pages, shows details, exports filtered rows to CSV and starts a bulk pay-state
 * switch. Listing and the bulk switch share excuteExp, which turns the form's optional filters
 * into an Ebean query; the export repeats those filters as raw-SQL conditions over a join with
 * sub-merchant details. Writes run in their own transaction, and failures come back as the Right
 * side of an F.Either holding a FailCoding error.
 */
package com.talvofen.service.org.mch;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.avaje.ebean.RawSql;
import com.avaje.ebean.RawSqlBuilder;
import com.avaje.ebean.Transaction;
import com.talvofen.commons.CSVUtils;
import com.talvofen.commons.DateTools;
import com.talvofen.commons.Enums;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.ToolUtils;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.db.Pager;
import com.talvofen.domain.dealer.DealerCategory;
import com.talvofen.domain.dealer.DealerSubMchPool;
import com.talvofen.domain.dealer.DealerSubMchPoolBean;
import com.talvofen.domain.order.TransApi;
import com.talvofen.form.org.mch.DealerSubMchPoolForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DealerSubMchPoolService {

    private static Logger logger = LoggerFactory.getLogger(DealerSubMchPoolService.class);

    /**
     * Reached through Spring's proxy, which is what makes changePayState run asynchronously.
     */
    @Autowired
    private DealerSubMchPoolAsyncService subMchPoolAsyncService;
    
    public F.Either<DealerSubMchPool, Error> createDealerSubMchPool(DealerSubMchPoolForm form) {
        DealerSubMchPool dealerSubMchPool = new DealerSubMchPool();
        // Spring's copyProperties copies every matching property, nulls included, except the
        // listed ones. The id stays unset for the save, and the timestamps are set below.
        BeanUtils.copyProperties(form, dealerSubMchPool, new String[] {"id", "createAt", "updateAt"});
        Transaction tran = Ebean.beginTransaction();
        try {
            // States left null in the form default to ENABLED, so a new row is usable and payable
            // unless the form says otherwise.
            if (form.getUseState() == null) {
                dealerSubMchPool.setUseState(Enums.State.ENABLED.val());
            }
            if (form.getPayState() == null) {
                dealerSubMchPool.setPayState(Enums.State.ENABLED.val());
            }
            // These setters run after the copy, so the statistics start at zero whatever the form
            // held.
            dealerSubMchPool.setSuccess(0);
            dealerSubMchPool.setTotalcount(0);
            dealerSubMchPool.setSuRate(0);
            dealerSubMchPool.setAmount(0L);
            dealerSubMchPool.setStoreCount(0);
            // One Date instance serves both timestamps, so a new row has createAt equal to
            // updateAt.
            Date currentDate = new Date();
            dealerSubMchPool.setCreateAt(currentDate);
            dealerSubMchPool.setUpdateAt(currentDate);
            dealerSubMchPool.save();
            tran.commit();
        } catch (Exception e) {
            tran.rollback();
            logger.error(DealerSubMchPoolService.class.getSimpleName() + FailCoding.DEALER_SUB_MCH_POOL_SAVE_ERROR, e);
            return F.Either.Right(FailCoding.DEALER_SUB_MCH_POOL_SAVE_ERROR);
        } finally {
            tran.end();
        }
        return F.Either.Left(dealerSubMchPool);
    }

    public F.Either<Map<String, Object>, Error> searchListPage(DealerSubMchPoolForm form) {
        // The page is read from the filtered query, ordered by updateAt descending, using the
        // form's paging fields.
        Pager<DealerSubMchPool> pager = Pager.genePager(excuteExp(form), form);
        List<Map<String, Object>> result = generateDealerSubMchPoolList(pager.innerData);
        Map<String, Object> map = new HashMap<>();
        map.put("innerData", result);
        map.put("currentPage", form.getPage());
        map.put("pageSize", form.getSize());
        // Row and page counts are returned as strings, while currentPage and pageSize are echoed
        // from the form as they are.
        map.put("totalRows", pager.totalRows + "");
        map.put("pageCount", pager.pageCount + "");
        return F.Either.Left(map);
    }

    /**
     * Rejects a missing row and a request that would leave useState unchanged before opening a
     * transaction, so only a real change is written.
     */
    public F.Either<Boolean, Error> changeUseState(DealerSubMchPoolForm form) {
        DealerSubMchPool dealerSubMchPool = Ebean.find(DealerSubMchPool.class, form.getId());
        if (dealerSubMchPool == null) {
            logger.error(DealerSubMchPoolService.class.getSimpleName() + FailCoding.DEALER_SUB_MCH_POOL_NOT_EXIST);
            return F.Either.Right(FailCoding.DEALER_SUB_MCH_POOL_NOT_EXIST);
        }
        if (form.getUseState().equals(dealerSubMchPool.getUseState())) {
            logger.error(DealerSubMchPoolService.class.getSimpleName() + FailCoding.DEALER_SUB_MCH_POOL_CHANGE_USE_STATE_NOT_CHANGE);
            return F.Either.Right(FailCoding.DEALER_SUB_MCH_POOL_CHANGE_USE_STATE_NOT_CHANGE);
        }
        Transaction tran = Ebean.beginTransaction();
        try {
            // Only useState is set here; this method does not touch updateAt.
            dealerSubMchPool.setUseState(form.getUseState());
            dealerSubMchPool.update();
            tran.commit();
        } catch (Exception e) {
            tran.rollback();
            logger.error(DealerSubMchPoolService.class.getSimpleName() + FailCoding.DEALER_SUB_MCH_POOL_CHANGE_USE_STATE_ERROR, e);
            return F.Either.Right(FailCoding.DEALER_SUB_MCH_POOL_CHANGE_USE_STATE_ERROR);
        } finally {
            tran.end();
        }
        return F.Either.Left(true);
    }

    /**
     * Counting the matching rows first means an empty selection is reported as an error instead of
     * starting a background update that would change nothing. Left(true) only means the update was
     * handed off: it runs later on another thread, and rows may change between this count and that
     * update.
     */
    public F.Either<Boolean, Error> batchChangePayState(DealerSubMchPoolForm form) {
        int count = excuteExp(form).findCount();
        if (count <= 0) {
            return F.Either.Right(FailCoding.BATCH_SUB_MCH_POOL_CHANGE_PAY_STATE_ERROR);
        }
        subMchPoolAsyncService.changePayState(form);
        return F.Either.Left(true);
    }

    /**
     * Writes every filtered row, without paging, as one CSV line under a fixed 13-column header
     * and returns the file. The file is temp/yyyyMMdd/yyyyMMdd.csv under the working directory,
     * named from the current date, so exports made on the same day use the same path.
     */
    public F.Either<File, Error> export(DealerSubMchPoolForm form) {
        List<DealerSubMchPoolBean> list = getExportDealerSubMchPool(form);

        // Categories are loaded once, with just name and categoryNo, and looked up in memory for
        // each row rather than queried per row.
        List<DealerCategory> dealerCategoryList = Ebean.find(DealerCategory.class).select("name,categoryNo").findList();

        String title = "商户编号,商户名称,商户简称,商户详细地址,客户电话,联系人,联系人电话,联系人邮箱,微信方渠道商编号,行业类别,商户备注,微信分配给银行的商户id,交易识别码" + "\r\n";
        List<String> dataList = new LinkedList<>();
        dataList.add(title);
        Date currentDate = DateTools.dateNow();
        File path = getDir(currentDate); // 生成目录结构
        String fileName = DateTools.dateToString(currentDate, "yyyyMMdd");
        File file = new File(path, fileName + ".csv");

        for (DealerSubMchPoolBean obj : list) {
            // Blank or null values become empty strings, so each cell handed to ToolUtils.geneRow
            // is a string.
            String merchantNo = StringUtils.isBlank(obj.getMerchantNo()) ? "" : obj.getMerchantNo();
            String merchantName = StringUtils.isBlank(obj.getMerchantName()) ? "" : obj.getMerchantName();
            String merchantShortname = StringUtils.isBlank(obj.getMerchantShortname()) ? "" : obj.getMerchantShortname();
            String merchantAddress = StringUtils.isBlank(obj.getMerchantAddress()) ? "" : obj.getMerchantAddress();
            String servicePhone = StringUtils.isBlank(obj.getServicePhone()) ? "" : obj.getServicePhone();
            String contact = StringUtils.isBlank(obj.getContact()) ? "" : obj.getContact();
            String contactPhone = StringUtils.isBlank(obj.getContactPhone()) ? "" : obj.getContactPhone();
            String contactEmail = StringUtils.isBlank(obj.getContactEmail()) ? "" : obj.getContactEmail();
            String channelId = StringUtils.isBlank(obj.getChannelId()) ? "" : obj.getChannelId();
            // The stored business value is a category code. It is shown as the name of the first
            // category whose categoryNo equals it, or as empty when none matches.
            String business = dealerCategoryList.stream().filter(x -> x.getCategoryNo().equals(obj.getBusiness())).map(x -> x.getName()).findFirst().orElse("");
            String merchantRemark = StringUtils.isBlank(obj.getMerchantRemark()) ? "" : obj.getMerchantRemark();
            String mchId = StringUtils.isBlank(obj.getMchId()) ? "" : obj.getMchId();
            String subMchId = StringUtils.isBlank(obj.getSubMchId()) ? "" : obj.getSubMchId();

            // Item order must follow the header columns: index 0 is the merchant number and index
            // 12 the sub-merchant id.
            String[] items = new String[13];
            items[0] = merchantNo;
            items[1] = merchantName;
            items[2] = merchantShortname;
            items[3] = merchantAddress;
            items[4] = servicePhone;
            items[5] = contact;
            items[6] = contactPhone;
            items[7] = contactEmail;
            items[8] = channelId;
            items[9] = business;
            items[10] = merchantRemark;
            items[11] = mchId;
            items[12] = subMchId;
            String content = ToolUtils.geneRow(items);

            dataList.add(content);
        }

        CSVUtils.exportCsv(file, dataList);
        logger.info("导出子商户资源池{}", file.getAbsolutePath());
        return F.Either.Left(file);
    }

    /**
     * Returns the row's serialized properties as a map. It adds tradeTypeName when a TransApi
     * entry exists for this row's tradeType under the bank number from
     * BaseOperation.getCloudOrganNo().
     */
    public F.Either<Map<String, Object>, Error> detail(DealerSubMchPoolForm form) {
        DealerSubMchPool obj = Ebean.find(DealerSubMchPool.class,form.getId());
        if (obj == null) {
            logger.error(DealerSubMchPoolService.class.getSimpleName() + FailCoding.DEALER_SUB_MCH_POOL_NOT_EXIST);
            return F.Either.Right(FailCoding.DEALER_SUB_MCH_POOL_NOT_EXIST);
        }

        Map<String, Object> map = new HashMap<>();
        map.putAll(Json.fromJson(Json.toJson(obj), Map.class));
        // setMaxRows(1) keeps findUnique to a single row even when several TransApi entries match
        // the bank number and transId.
        TransApi transType = Ebean.find(TransApi.class).select("transType").where().where().eq("bankNo", BaseOperation.getCloudOrganNo()).eq("transId", obj.getTradeType()).setMaxRows(1).findUnique();
        if (transType != null) {
            map.put("tradeTypeName", transType.getTransType());
        }
        return F.Either.Left(map);
    }

    public F.Either<DealerSubMchPool, Error> editDealerSubMchPool(DealerSubMchPoolForm form) {
        DealerSubMchPool dealerSubMchPool = Ebean.find(DealerSubMchPool.class,form.getId());
        if (dealerSubMchPool == null) {
            logger.error(DealerSubMchPoolService.class.getSimpleName() + FailCoding.DEALER_SUB_MCH_POOL_NOT_EXIST);
            return F.Either.Right(FailCoding.DEALER_SUB_MCH_POOL_NOT_EXIST);
        }

        // The ignore list keeps id, the statistics, storeMsg and the timestamps as stored; every
        // other property, nulls included, is taken from the form.
        BeanUtils.copyProperties(form, dealerSubMchPool, new String[] {"id", "success", "totalcount", "suRate", "amount", "storeCount", "storeMsg", "createAt", "updateAt"});
        Transaction tran = Ebean.beginTransaction();
        try {
            // Because nulls are copied, a form without useState or payState would clear them. Both
            // are reset to ENABLED instead, so an edit that omits them re-enables the row.
            if (form.getUseState() == null) {
                dealerSubMchPool.setUseState(Enums.State.ENABLED.val());
            }
            if (form.getPayState() == null) {
                dealerSubMchPool.setPayState(Enums.State.ENABLED.val());
            }
            Date currentDate = new Date();
            // Unlike changeUseState, editing moves updateAt forward, so the row sorts first in
            // lists ordered by updateAt descending.
            dealerSubMchPool.setUpdateAt(currentDate);
            dealerSubMchPool.update();
            tran.commit();
        } catch (Exception e) {
            tran.rollback();
            logger.error(DealerSubMchPoolService.class.getSimpleName() + FailCoding.DEALER_SUB_MCH_POOL_SAVE_ERROR, e);
            return F.Either.Right(FailCoding.DEALER_SUB_MCH_POOL_SAVE_ERROR);
        } finally {
            tran.end();
        }
        return F.Either.Left(dealerSubMchPool);
    }

    /**
     * Returns temp/yyyyMMdd for the given date, relative to the working directory. It creates the
     * folder and its parents when the path does not exist or is a plain file.
     */
    public File getDir(Date checkDate) {
        String subDir = FastDateFormat.getInstance("yyyyMMdd").format(checkDate);
        File workDir = new File("temp" + File.separator + subDir);
        if (!workDir.exists() || workDir.isFile()) {
            workDir.mkdirs();
        }
        return workDir;
    }

    /**
     * Uses raw SQL because the columns come from two tables. The left join keeps pool rows that
     * have no matching dealer_code_sub_mch record, and their merchant columns come back null.
     */
    private List<DealerSubMchPoolBean> getExportDealerSubMchPool(DealerSubMchPoolForm form) {
        StringBuilder sql = new StringBuilder(
                "SELECT dsmp.mch_no merchantNo, dcsm.name merchantName, dcsm.short_name merchantShortname, " +
                        "dcsm.address merchantAddress, dcsm.customer_phone servicePhone, dcsm.linkman contact, " +
                        "dcsm.phone contactPhone, dcsm.email contact_email, dsmp.chan_partner channelId, " +
                        "dcsm.category_type business, dcsm.remark merchantRemark, " +
                        "dsmp.partner mchId, dsmp.sub_partner subMchId " +
                        "from dealer_sub_mch_pool dsmp " +
                        "left join dealer_code_sub_mch dcsm " +
                        " on (dsmp.mch_no = dcsm.merchant_no) " +
                        "where 1=1");
        RawSql raw = RawSqlBuilder.parse(sql.toString()).create();
        Query<DealerSubMchPoolBean> query = Ebean.createQuery(DealerSubMchPoolBean.class);
        query.setRawSql(raw);
        // Conditions added here are combined with the parsed 'where 1=1'. They name columns
        // through the dsmp alias, mirroring excuteExp's property-based filters field for field.
        ExpressionList<DealerSubMchPoolBean> expr = query.where();
        String mchNo = form.getMchNo();
        if (StringUtils.isNotBlank(mchNo)) {
            expr.eq("dsmp.mch_no", mchNo);
        }
        String chanNo = form.getChanNo();
        if (StringUtils.isNotBlank(chanNo)) {
            expr.eq("dsmp.chan_no", chanNo);
        }
        String bankMchno = form.getBankMchno();
        if (StringUtils.isNotBlank(bankMchno)) {
            expr.eq("dsmp.bank_mchno", bankMchno);
        }
        String partner = form.getPartner();
        if (StringUtils.isNotBlank(partner)) {
            expr.eq("dsmp.partner", partner);
        }
        String subPartner = form.getSubPartner();
        if (StringUtils.isNotBlank(subPartner)) {
            expr.eq("dsmp.sub_partner", subPartner);
        }
        String chanPartner = form.getChanPartner();
        if (StringUtils.isNotBlank(chanPartner)) {
            expr.eq("dsmp.chan_partner", chanPartner);
        }
        String tradeType = form.getTradeType();
        if (StringUtils.isNotBlank(tradeType)) {
            expr.eq("dsmp.trade_type", tradeType);
        }
        Integer payState = form.getPayState();
        if (payState != null) {
            expr.eq("dsmp.pay_state", payState);
        }
        Integer useState = form.getUseState();
        if (useState != null) {
            expr.eq("dsmp.use_state", useState);
        }
        Integer startSuRate = form.getStartSuRate();
        if (startSuRate != null) {
            expr.ge("dsmp.su_rate", startSuRate);
        }
        Integer endSuRate = form.getEndSuRate();
        if (endSuRate != null) {
            expr.le("dsmp.su_rate", endSuRate);
        }
        Date startDate = form.getStartDate();
        if (startDate != null) {
            expr.ge("dsmp.update_at", DateTools.dayStartTime(startDate));
        }
        Date endDate = form.getEndDate();
        if (endDate != null) {
            expr.le("dsmp.update_at", DateTools.dayEndTime(endDate));
        }
        // update_at descending is the main order, and id ascending breaks ties between rows
        // updated at the same moment.
        expr.orderBy("dsmp.update_at desc, dsmp.id asc");

        List<DealerSubMchPoolBean> list = expr.findList();

        return list;
    }

    /**
     * Shared by searchListPage and batchChangePayState. Each filter is added only when set, with
     * blank strings ignored, and the date bounds go through DateTools.dayStartTime and dayEndTime.
     * The async service's raw UPDATE repeats these conditions, so the count taken here covers the
     * same rows it targets at that moment.
     */
    private Query<DealerSubMchPool> excuteExp(DealerSubMchPoolForm form) {
        ExpressionList<DealerSubMchPool> expr = Ebean.find(DealerSubMchPool.class).where();
        String mchNo = form.getMchNo();
        if (StringUtils.isNotBlank(mchNo)) {
            expr.eq("mchNo", mchNo);
        }
        String chanNo = form.getChanNo();
        if (StringUtils.isNotBlank(chanNo)) {
            expr.eq("chanNo", chanNo);
        }
        String bankMchno = form.getBankMchno();
        if (StringUtils.isNotBlank(bankMchno)) {
            expr.eq("bankMchno", bankMchno);
        }
        String partner = form.getPartner();
        if (StringUtils.isNotBlank(partner)) {
            expr.eq("partner", partner);
        }
        String subPartner = form.getSubPartner();
        if (StringUtils.isNotBlank(subPartner)) {
            expr.eq("subPartner", subPartner);
        }
        String chanPartner = form.getChanPartner();
        if (StringUtils.isNotBlank(chanPartner)) {
            expr.eq("chanPartner", chanPartner);
        }
        String tradeType = form.getTradeType();
        if (StringUtils.isNotBlank(tradeType)) {
            expr.eq("tradeType", tradeType);
        }
        Integer payState = form.getPayState();
        if (payState != null) {
            expr.eq("payState", payState);
        }
        Integer useState = form.getUseState();
        if (useState != null) {
            expr.eq("useState", useState);
        }
        Integer startSuRate = form.getStartSuRate();
        if (startSuRate != null) {
            // suRate bounds are inclusive, so equal start and end values select exactly that rate.
            expr.ge("suRate", startSuRate);
        }
        Integer endSuRate = form.getEndSuRate();
        if (endSuRate != null) {
            expr.le("suRate", endSuRate);
        }
        Date startDate = form.getStartDate();
        if (startDate != null) {
            expr.ge("updateAt", DateTools.dayStartTime(startDate));
        }
        Date endDate = form.getEndDate();
        if (endDate != null) {
            expr.le("updateAt", DateTools.dayEndTime(endDate));
        }
        expr.orderBy("updateAt desc");

        return expr.query();
    }

    /**
     * Converts each entity to a map through a JSON round trip, so the page carries the entity's
     * serialized properties; an empty page gives an empty list.
     */
    private List<Map<String, Object>> generateDealerSubMchPoolList(List<DealerSubMchPool> list) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DealerSubMchPool dealerSubMchPool : list) {
            Map<String, Object> map = new HashMap<>();
            map.putAll(Json.fromJson(Json.toJson(dealerSubMchPool), Map.class));
            result.add(map);
        }
        return result;
    }
}
