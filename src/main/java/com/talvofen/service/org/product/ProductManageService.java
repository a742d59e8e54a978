/*
 * Manages payment products (CustomCombind rows) and each product's payment configurations
 * (CustomTradetype rows) through Ebean. Lookups build one filter query in excuteExp, then turn
 * each entity into a map with the bank name added by fillBankName. Saving a product also builds
 * its code in creatCombNo. examine and invalid change the product state and then write a
 * DealerExamLog entry through recordLog. saveConfigure checks a whole batch, including an
 * exclusivity check handed to ProductOpenService, before saving all rows in one transaction;
 * results are Either values with data in Left and a FailCoding error in Right.
 */
package com.talvofen.service.org.product;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.avaje.ebean.Transaction;
import com.talvofen.commons.ChineseCharToEn;
import com.talvofen.commons.Enums;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.Libs;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.db.Pager;
import com.talvofen.domain.dealer.DealerExamLog;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.payment.CustomCombind;
import com.talvofen.domain.payment.CustomTradetype;
import com.talvofen.form.org.product.CustomCombindForm;
import com.talvofen.form.org.product.CustomTradetypeForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F.Either;
import com.talvofen.supports.lib.Json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * description: 产品管理类
 */
@Service
public class ProductManageService {

    private static Logger logger = LoggerFactory.getLogger(ProductManageService.class);

    /**
     * Used only by saveConfigure, to check that transaction types under one user type do not
     * exclude each other.
     */
    @Autowired
    ProductOpenService openService;

    /**
     * 产品基本信息查询分页
     *
     * @param form
     * @return
     */
    public Either<Map<String, Object>, Error> findByPage(CustomCombindForm form) {
        // Uses the same filter query as findById, paged by the form's page settings.
        Pager<CustomCombind> pager = Pager.genePager(excuteExp(form), form);

        Map<String, Object> map = new HashedMap();
        map.put("innerData", fillBankName(pager.innerData));
        map.put("currentPage", form.getPage());
        map.put("pageSize", form.getSize());
        // totalRows and pageCount are stored as strings, while currentPage and pageSize keep the
        // form's own types.
        map.put("totalRows", pager.totalRows + "");
        map.put("pageCount", pager.pageCount + "");

        return Either.Left(map);
    }

    /**
     * 根据ID查询
     */
    public Either<Map<String, Object>, Error> findById(CustomCombindForm form) {
        // Every filled field of the form narrows the match, not only the id; with no id this
        // returns the first row of all matches in product_state ASC, id DESC order.
        List<Map<String, Object>> results = fillBankName(excuteExp(form).findList());
        if (results.size() > 0)
            return Either.Left(results.get(0));

        return Either.Right(FailCoding.PRODUCT_INFO_NOT_FOUND);
    }

    /**
     * 新增产品
     *
     * @param form
     * @return
     */
    public Either<CustomCombind, Error> saveCustomCombind(CustomCombindForm form) {

        // 产品类型为空
        if (StringUtils.isBlank(form.getApplyType())) {
            return Either.Right(FailCoding.PRODUCT_APPLYTYPE_NOT_NULL);
        }

        //判断组合名称是否存在 存在展示页面提示
        ExpressionList<CustomCombind> expr = Ebean.find(CustomCombind.class).where()
                .eq("combName", form.getCombName())
                .eq("bankNo", form.getBankNo());
        // When editing, the record itself is left out so that keeping its own name is not a
        // duplicate; names must be unique per bank only.
        if (form.getId() != null) expr.ne("id", form.getId());
        if (expr.findCount() > 0) return Either.Right(FailCoding.PRODUCT_INFO_IS_EXIST);

        // One transaction covers deleting stale configurations, saving the product and setting
        // combNo; the early returns inside try still pass through finally, which ends it.
        Transaction tran = Ebean.beginTransaction();
        try {

            CustomCombind combind;
            // A new product always needs a code; an edited one needs a new code only when the bank
            // changes, because the code starts with the bank's letters.
            Boolean setCombNo = true;
            if (form.getId() != null)//只要bankNo相同 只修改一个combNo即可
            {
                combind = Ebean.find(CustomCombind.class, form.getId());
                if (combind == null) {
                    return Either.Right(FailCoding.PRODUCT_INFO_NOT_FOUND);
                }
                // 如果产品状态是作废，则不允许修改
                if (Enums.ProductState.INVALID.val() == combind.getProductState()) {
                    return Either.Right(FailCoding.PRODUCT_CANNOT_EDIT);
                }
                combind.setUpdateTime(new Date());
                // A null stored bank number throws here, and the catch block turns that into
                // SAVE_PRODUCT_FAIL.
                setCombNo = !combind.getBankNo().equals(form.getBankNo());//是否是同一个银行
                //对于不在申请用户的字段,其配置若存在则删掉
                if (!combind.getApplyType().equals(form.getApplyType())) {
                    // Copied into an ArrayList because the list from Arrays.asList has a fixed
                    // size and removeAll would throw. Example: old "1,2,3" and new "2,3" leave
                    // [1], so this product's configuration rows with sellType 1 are deleted.
                    List<String> oldType = new ArrayList<>(Arrays.asList(combind.getApplyType().split(",")));
                    List<String> newType = Arrays.asList(form.getApplyType().split(","));
                    oldType.removeAll(newType);
                    oldType.stream().filter(x -> StringUtils.isNotBlank(x))
                            .forEach(x -> Ebean.find(CustomTradetype.class).where().eq("combindId", form.getId()).eq("sellType", x).delete());
                }
            } else {
                combind = new CustomCombind();
                combind.setProductState(Enums.ProductState.NOEXAMINE.val());
                combind.setDefaultUsed(0);
                combind.setCreateTime(new Date());
            }

            // The listed properties are not taken from the form, so they keep the values set above
            // or the stored ones.
            BeanUtils.copyProperties(form, combind, new String[]{"id", "createdTime", "productState", "combNo", "defaultUsed"});
            // Saving first gives a new product its generated id, which creatCombNo needs.
            combind.save();

            if (setCombNo) {//修改了银行或为添加 则也需要改combNo
                String combNo = creatCombNo(form.getBankNo(), combind.getId());
                // A blank code comes back when no bank matches bankNo; the rollback undoes the
                // save just made.
                if (!StringUtils.isNotBlank(combNo)) {
                    tran.rollback();
                    return Either.Right(FailCoding.PRODUCT_CODE_BUILD_FAIL);
                }
                combind.setCombNo(combNo);
                combind.update();
            }

            tran.commit();
            return Either.Left(combind);
        } catch (Exception e) {
            tran.rollback();
            logger.error("ProductManageService,保存产品基本信息失败", e);
            return Either.Right(FailCoding.SAVE_PRODUCT_FAIL);
        } finally {
            tran.end();
        }

    }

    //产品编号 银行缩写(字母大写)+规则（则数据库编号）+数据库id
    public String creatCombNo(String bankNo, Integer id) {

        BankOrg bank = Ebean.find(BankOrg.class).where().eq("orgNo", bankNo).findUnique();
        if (bank == null || id == null) return null;

        // The first letters of the bank's preEnName, in upper case, make the prefix.
        String bno = ChineseCharToEn.getAllFirstLetter(bank.getPreEnName()).toUpperCase();
        // 补零使id至少三位
        String ano = "";

        // Example with prefix "AB": id 7 gives "AB007", id 42 gives "AB042", id 1234 gives
        // "AB1234"; a negative id gets no padding.
        if (id >= 0 && id < 10) ano = "00";
        else if (id >= 10 && id < 100) ano = "0";
        else if (id >= 100) ano = "";

        return bno + ano + id;
    }

    /**
     * 将已经开通成功的产品置为无效
     *
     * @param form
     * @return
     */
    public Either<Boolean, Error> invalid(CustomCombindForm form) {

        // A null id gives Left(false), not an error.
        if (form.getId() != null) {
            CustomCombind combind = Ebean.find(CustomCombind.class).where()
                    .idEq(form.getId())
                    .findUnique();
            if (combind == null) {
                return Either.Right(FailCoding.PRODUCT_INFO_NOT_FOUND);
            }

            // Only products in the approved state can be voided.
            if (combind.getProductState() != Enums.ProductState.EXAMINEADOPT.val()) {
                return Either.Right(FailCoding.PRODUCT_NOT_BE_INVALID);
            }
            combind.setProductState(Enums.ProductState.INVALID.val());

            try {
                // This save runs without a transaction; the log entry is written only if it
                // succeeds.
                combind.save();
            } catch (Exception e) {
                logger.error("ProductManageService产品作废失败", e);
                return Either.Right(FailCoding.PRODUCT_TO_INVALID_FAIL);
            }
            // The form is filled with a fixed remark and the new state so that recordLog writes
            // them; any remark the caller sent is replaced.
            form.setExmineDes("产品作废");
            form.setProductState(Enums.ProductState.INVALID.val());
            recordLog(form);
            return Either.Left(true);
        }

        return Either.Left(false);

    }

    /*
     * 产品审核 审核通过与驳回修改
     */
    public Either<Boolean, Error> examine(CustomCombindForm form) {
        // Both the product id and the target state are required.
        if (form.getId() == null || form.getProductState() == null) {
            return Either.Right(FailCoding.PRODUCT_CONFIG_EXAMINE_PARAM_LACK);
        }

        CustomCombind combind = Ebean.find(CustomCombind.class).where()
                .idEq(form.getId())
                .findUnique();
        if (combind != null) {

            // Approved and voided products cannot be examined again; only other states can move.
            if (combind.getProductState() == Enums.ProductState.EXAMINEADOPT.val() || combind.getProductState() == Enums.ProductState.INVALID.val()) {
                return Either.Right(FailCoding.PRODUCT_CANT_TO_EXAMINE);
            }

            //判断修改后的状态与原状态是否相同
            if(combind.getProductState().equals(form.getProductState()))
            {
                return  Either.Right(FailCoding.PRODUCT_CONFIG_STATE_NOT_CHANGE);
            }

            //产品审核通过 支付配置不能够为空
            if (form.getProductState() == Enums.ProductState.EXAMINEADOPT.val()) {
                Integer count = Ebean.find(CustomTradetype.class).where().eq("combindId", form.getId()).findCount();
                if (count == 0) {
                    return Either.Right(FailCoding.PRODUCT_CONFIG_EMPTY);
                }
            }
            combind.setProductState(form.getProductState());

            try {
                combind.save();
            } catch (Exception e) {
                logger.error("ProductManageService产品审核失败", e);
                return Either.Right(FailCoding.PRODUCT_TO_EXAMINE_FAIL);
            }
            // The result of recordLog is ignored, so a failed log write still returns success.
            recordLog(form);
        } else {
            // A product id with no match returns the same code as missing parameters.
            return Either.Right(FailCoding.PRODUCT_CONFIG_EXAMINE_PARAM_LACK);
        }


        return Either.Left(true);
    }

    /**
     * 根据组合ID查询支付配置
     *
     * @param form
     * @return
     */
    public Either<Map<String, List<CustomTradetype>>, Error> findConfigureByList(CustomTradetypeForm form) {
        // Keys are ProductUserType enum names, one for each applyType code.
        Map<String, List<CustomTradetype>> map = new HashedMap();

        if (form.getCombindId() == null) {
            return Either.Right(FailCoding.PRODUCT_INFO_NOT_FOUND);
        }

        //查询产品的申请类型
        CustomCombind combind = Ebean.find(CustomCombind.class).where().eq("id", form.getCombindId()).findUnique();
        if (combind == null) {
            return Either.Right(FailCoding.PRODUCT_INFO_NOT_FOUND);
        }

        // All configurations are loaded once, then split in memory by sellType through
        // Ebean.filter.
        List<CustomTradetype> cts = Ebean.find(CustomTradetype.class).where()
                .eq("combindId", form.getCombindId()).findList();

        //得到申请类型列表
        Optional.ofNullable(combind.getApplyType()).map(x -> x.split(",")).map(Arrays::asList)
                .ifPresent(types -> types.forEach(y -> {
                    // A part that is not a number becomes 0. Example: applyType "1,2" gives two
                    // keys, each holding the rows whose sellType matches that code; a repeated
                    // code writes over the same key.
                    String applyTypeName = Enums.ProductUserType.val(Libs.toInt(y, 0)).name();
                    map.put(applyTypeName, Ebean.filter(CustomTradetype.class)
                            .eq("sellType", y).filter(cts));
                }));

        return Either.Left(map);
    }

    /**
     * 新增、修改支付配置
     *
     * @param form
     * @return
     */
    public Either<Boolean, Error> saveConfigure(CustomTradetypeForm[] form) {

        //先判断交易类型+类别在此列表内是否有重复
        List<CustomTradetypeForm> formList = Arrays.asList(form);
        // Example: two forms with transId "T1", sellType 1 and categoryType 2 both give the key
        // "T112", so the batch is rejected.
        if (formList.stream().map(x -> x.getTransId() + x.getSellType() + x.getCategoryType()).distinct().count() < formList.size()) {
            return Either.Right(FailCoding.PRODUCT_CONFIG_IS_EXIST);
        }

        //判断同一用户类型下的交易类型是否存在互斥
        Map<Integer, List<CustomTradetypeForm>> map =
                formList.stream().filter(x -> x.getSellType() != null).collect(Collectors.groupingBy(CustomTradetypeForm::getSellType));

        for (Integer key : map.keySet()) {
            if (key == null || map.get(key) == null) {
                continue;
            }
            List<String> transIds = map.get(key).stream().map(CustomTradetypeForm::getTransId).collect(Collectors.toList());
            // The first Right result from checkExclusive is passed back to the caller unchanged.
            Either<Boolean, Error> result = openService.checkExclusive(transIds);
            if (result.right.isDefined()) {//有互斥交易类型
                return result;
            }
        }

        // The product is taken from the first element; every saved row is tied to this product,
        // whatever combindId its own form holds.
        Integer combindId = form[0].getCombindId();
        if (null == combindId) {
            return Either.Right(FailCoding.PRODUCT_CONFIG_IS_INVALID);
        }
        CustomCombind combind = Ebean.find(CustomCombind.class, combindId);
        if (null == combind) {
            return Either.Right(FailCoding.PRODUCT_CONFIG_IS_INVALID);
        } else {
            if (Enums.ProductState.INVALID.val() == combind.getProductState()) {
                return Either.Right(FailCoding.PRODUCT_CANNOT_EDIT);
            }
        }

        //判断applyType是否全配了
        String[] sellTypes = combind.getApplyType().split(",");
        // Parts of applyType that are not numbers become -1.
        Set<Integer> sellTypeSet = Arrays.asList(sellTypes).stream().map(x -> Libs.toInt(x, -1)).collect(Collectors.toSet());
        Set<Integer> ids = Arrays.asList(form).stream().map(CustomTradetypeForm::getSellType).collect(Collectors.toSet());
        // Example: applyType "1,2" with form sell types {1} fails here on size; with {1,3} the
        // sizes match, removeAll leaves {2}, and the error names type 2. A null sellType counts as
        // one element of ids.
        if (sellTypeSet.size() != ids.size()) {
            return Either.Right(FailCoding.PRODUCT_TRADETYPE_ERROR);
        }
        sellTypeSet.removeAll(ids);
        if (sellTypeSet.size() > 0) {
            // The reduce joins the config names after ": ", with commas between them; two names A
            // and B give ": A,B".
            String errorType = sellTypeSet.stream().map(x -> BaseOperation.getCfg("PRODUCT_USER_TYPE", x))
                    .distinct().reduce(": ", (a, b) -> a + (a.equals(": ") ? "" : ",") + b);

            return Either.Right(FailCoding.PRODUCT_TRADETYPE_EMPTY.after(errorType));
        }

        // Any failure while saving rolls back the whole batch.
        Transaction tran = Ebean.beginTransaction();
        try {

            for (CustomTradetypeForm tradetypeForm : form) {
                if (null == tradetypeForm.getCombindId()) {
                    return Either.Right(FailCoding.PRODUCT_CONFIG_IS_INVALID);
                }
                CustomTradetype temp = new CustomTradetype();
                if (null != tradetypeForm.getId()) {
                    // An id with no stored row leaves temp null, so the copy below throws and the
                    // batch rolls back.
                    temp = Ebean.find(CustomTradetype.class, tradetypeForm.getId());
                }
                BeanUtils.copyProperties(tradetypeForm, temp, new String[]{"createdTime"});
                temp.setUsed(Enums.State.ENABLED.val());
                temp.setCombindId(combind.getId());
                // createTime is set to now on each save, edits included.
                temp.setCreateTime(new Date());
                temp.save();
            }

            tran.commit();
            return Either.Left(true);

        } catch (Exception e) {
            tran.rollback();
            logger.error("ProductManageService新增产品支付配置失败", e);
        } finally {
            tran.end();
        }

        // Reached only after an exception has been caught.
        return Either.Right(FailCoding.SAVE_PRODUCT_CONFIG_FAIL);
    }

    /**
     * 填充银行名称
     *
     * @param data
     * @return
     */
    private List<Map<String, Object>> fillBankName(List<CustomCombind> data) {
        List<Map<String, Object>> results = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(data)) {
            for (CustomCombind cucd : data) {
                // The entity is passed through JSON into a plain Map so an extra key can be added;
                // each row runs its own bank query.
                Map<String, Object> map = Json.fromJson(Json.toJson(cucd), Map.class);
                String bankName = Optional.ofNullable(cucd.getBankNo())
                        .map(x -> Ebean.find(BankOrg.class).where()
                                .eq("orgNo", x)
                                .setMaxRows(1).findUnique())
                        .map(BankOrg::getName).orElse("");
                map.put("bankName", bankName);
                results.add(map);
            }
        }
        return results;
    }

    /**
     * 根据条件执行查询表达式
     *
     * @param form
     * @return
     */
    private Query<CustomCombind> excuteExp(CustomCombindForm form) {

        // Each filled form field adds an AND condition. combName and applyType are substring
        // matches, so an applyType filter of "1" also matches "1,12".
        ExpressionList<CustomCombind> expr = Ebean.find(CustomCombind.class).where();

        if (form.getId() != null) {
            expr.eq("id", form.getId());
        }

        if (StringUtils.isNotBlank(form.getCombName())) {
            expr.like("combName", "%" + form.getCombName() + "%");
        }
        if (form.getProductType() != null) {
            expr.eq("productType", form.getProductType());
        }

        if (StringUtils.isNotBlank(form.getApplyType())) {
            expr.like("applyType", "%" + form.getApplyType() + "%");
        }

        if (form.getDefaultUsed() != null) {
            expr.eq("defaultUsed", form.getDefaultUsed());
        }
        if (form.getProductState() != null) {
            expr.eq("productState", form.getProductState());
        }

        if (StringUtils.isNotBlank(form.getBankNo())) {
            expr.eq("bankNo", form.getBankNo());
        }
        // Raw column names are used here: state ascending, then newest id first.
        expr.orderBy("product_state ASC,id DESC");
        return expr.query();
    }

    /**
     * 获取审核日志
     *
     * @param form
     * @return
     */
    public Either<List<DealerExamLog>, Error> getExmineLog(CustomCombindForm form) {
        // Returns every log entry whose custom_combind_id column equals the form id.
        return Either.Left(Ebean.find(DealerExamLog.class).where()
                .eq("custom_combind_id", form.getId()).findList());
    }

    /**
     * 记录审核日志
     *
     * @param form
     * @return
     */
    private Boolean recordLog(CustomCombindForm form) {
        // Errors are logged and reported as false, not thrown. The status text is looked up in the
        // PRODUCT_EXAMINE_STATUS config by the form's target state.
        try {
            DealerExamLog log = new DealerExamLog();
            log.setExamineRemark(form.getExmineDes());
            log.setCustomCombindId(form.getId());
            String status = BaseOperation.getCfg("PRODUCT_EXAMINE_STATUS", form.getProductState());
            log.setExamineStatus(status);
            log.setExamineTime(new Date());
            log.setExamineUser(form.getExamineUser());
            log.save();
        } catch (Exception e) {
            logger.error("ProductManageService插入审核记录失败:", e);
            return false;
        }

        return true;
    }
}
