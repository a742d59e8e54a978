package com.talvofen.service.org.product;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.Expr;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.avaje.ebean.Transaction;
import com.talvofen.commons.Enums;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.Libs;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.db.Pager;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.chan.ChanRateInfo;
import com.talvofen.domain.dealer.DealerCategory;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.org.BankAct;
import com.talvofen.domain.org.BankActTemp;
import com.talvofen.domain.org.EntityInfo;
import com.talvofen.domain.payment.CustomCombind;
import com.talvofen.domain.payment.CustomCombindTemp;
import com.talvofen.domain.payment.CustomTradetype;
import com.talvofen.domain.payment.CustomTradetypeTemp;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.domain.payment.TransType;
import com.talvofen.domain.systems.SystemGlobalConfig;
import com.talvofen.form.org.product.ProductOpenSearhForm;
import com.talvofen.form.org.product.TradetypeTmepForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F.Either;
import com.talvofen.supports.lib.Json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProductOpenService {

    private static Logger logger = LoggerFactory.getLogger(ProductOpenService.class);
    
    /**
     * Used only for creatCombNo, which supplies the product number for newly saved default
     * products and custom products; the number is requested after save so the generated id can be
     * passed in.
     */
    @Autowired
    ProductManageService service;

    /**
     * 分页查询商户产品开通信息
     * @param form
     * @return
     */
    public Either<Map<String, Object>, Error> findByPage(ProductOpenSearhForm form) {
        // excuteExp turns the form's optional filters into a query sorted by id descending, and
        // Pager.genePager pages it using the form's own page settings. The page number and size
        // are echoed from the form, while totalRows and pageCount are converted to strings before
        // being put in the map.
        Pager<CustomCombindTemp> pager = Pager.genePager(excuteExp(form), form);
        Map<String, Object> map = new HashedMap();
        map.put("innerData", pager.innerData);
        map.put("currentPage", form.getPage());
        map.put("pageSize", form.getSize());
        map.put("totalRows", pager.totalRows + "");
        map.put("pageCount", pager.pageCount + "");
        return Either.Left(map);
    }

    /**
     * 根据id查找产品信息
     * @param form
     * @return
     */
    public Either<Map<String, Object>, Error> productOpenInfo(ProductOpenSearhForm form) {
        // Looks the product up by primary key. The same method also serves as the result of
        // modifyTradetypes, which calls it with its own form after committing.
        CustomCombindTemp combindTemp = Ebean.find(CustomCombindTemp.class, form.getId());
        if (combindTemp != null) {
            // A JSON round trip turns the entity into a plain map, so the extra payTypes entry can
            // sit beside the product's own fields.
            Map<String, Object> map = Json.fromJson(Json.toJson(combindTemp), Map.class);
            // Types are listed by used descending, so rows with the higher used value come first;
            // an empty list still yields a successful result.
            List<CustomTradetypeTemp> tradetypes =
                    Ebean.find(CustomTradetypeTemp.class).where().eq("combId", combindTemp.getId()).orderBy("used DESC").findList();
            map.put("payTypes", tradetypes);
            return Either.Left(map);
        }
        return Either.Right(FailCoding.PRODUCT_OPEN_QUERY_FAIL);
    }

    /**
     * 编辑支付类型
     * @param form
     * @return
     */
    public Either<CustomTradetypeTemp, Error> modifyTradetype(TradetypeTmepForm form) {
        // Edits one payment type row of a product. Unlike modifyTradetypes it runs without an
        // explicit transaction, so the single update() below is its only write.
        CustomTradetypeTemp ctt = Ebean.find(CustomTradetypeTemp.class, form.getId());
        if (ctt == null) {
            return Either.Right(FailCoding.PRODUCT_TYADE_TYPE_NOT_FOUND);
        }
        // Editing is allowed only while the parent product is pending review; a missing product, a
        // null state or any other state all give PRODUCT_STATE_ISNOT_NOEXAMINE.
        CustomCombindTemp combindTemp = Ebean.find(CustomCombindTemp.class, ctt.getCombId());
        if (combindTemp == null || combindTemp.getState() == null || 
                combindTemp.getState().intValue() != Enums.ProductOpenState.NOEXAMINE.val()) {
            return Either.Right(FailCoding.PRODUCT_STATE_ISNOT_NOEXAMINE);
        }
        // Duplicate check within the same product: another row (different id) with the form's new
        // transId and this row's current categoryType. For example, moving row 7 to transId T
        // fails if row 9 of the same product already has T with the same categoryType as row 7.
        Integer count = Ebean.find(CustomTradetypeTemp.class).where().eq("combId", ctt.getCombId()).eq("transId", form.getTransId())
                .eq("categoryType", ctt.getCategoryType()).ne("id", form.getId()).findCount();
        if (count > 0) {
            return Either.Right(FailCoding.PRODUCT_OPEN_TRADETYPE_IS_EXIST);
        }
        //启用的检查类型状态
        List<String> openTrans = new ArrayList<>();
        // Only an enabling edit adds a key to check. Merchants are keyed by transId alone and
        // other user types by transId followed by categoryType, the same format checkIsOpen
        // compares against; a null categoryType concatenates as the text null. When the row is not
        // being enabled the list stays empty, yet checkIsOpen still runs the exclusivity rules
        // over the user's other enabled types.
        if (form.getUsed() != null && form.getUsed().intValue() == Enums.State.ENABLED.val()) {
            String str = form.getTransId() + (combindTemp.getUserType().intValue() != Enums.ProductUserType.MERCHANT.val() ?
                    form.getCategoryType() : "");
            openTrans.add(str);
        }
        // Passing this product's id makes checkIsOpen leave out the product's own rows, so a row
        // never clashes with itself.
        Either<Boolean, Error> result = checkIsOpen(openTrans, combindTemp.getUserNo(), combindTemp.getUserType(), combindTemp.getId());
        if (result.right.isDefined()) {
            return Either.Right(result.right.get());
        }
        // Every editable field is copied as given, so a null in the form clears the stored value;
        // only categoryType is kept when the form leaves it null.
        ctt.setLimitDay(form.getLimitDay());
        ctt.setLimitSingle(form.getLimitSingle());
        ctt.setLimitSingleMin(form.getLimitSingleMin());
        ctt.setSettleRate(form.getSettleRate());
        ctt.setSettleCycle(form.getSettleCycle());
        ctt.setShareRule(form.getShareRule());
        ctt.setFixFloatRate(form.getFixFloatRate());
        ctt.setUsed(form.getUsed());
        if (null != form.getCategoryType()) {
        	ctt.setCategoryType(form.getCategoryType());
        }
        // A failed update is logged and reported as PRODUCT_OPEN_TRADETYPE_UPDATE_FAIL instead of
        // being thrown.
        try {
            ctt.update();
            return Either.Left(ctt);
        } catch (Exception e) {
            logger.error("ProductOpenService修改产品开通支付类型(单条)失败", e);
        }
        return Either.Right(FailCoding.PRODUCT_OPEN_TRADETYPE_UPDATE_FAIL);
    }

    /**
     * 修改支付类型
     * @param form
     * @return
     */
    public Either<Map<String, Object>, Error> modifyTradetypes(ProductOpenSearhForm form) {
        // Replaces the whole type list of a product; a missing or empty array is rejected before
        // anything is read.
        if (form.getTradetypes() == null || form.getTradetypes().length <= 0) {
            return Either.Right(FailCoding.PRODUCT_OPEN_TRADETYPE_NOTEXIST);
        }

        CustomCombindTemp combindTemp = Ebean.find(CustomCombindTemp.class, form.getId());
        if (combindTemp == null) {
            return Either.Right(FailCoding.PRODUCT_INFO_NOT_FOUND);
        }

        // For merchants the categoryType comes from the dealer's category through getCategoryType.
        // It is later forced onto every saved row, overriding whatever each submitted type
        // carried.
        if (combindTemp.getUserType() != null && combindTemp.getUserType().intValue() == Enums.ProductUserType.MERCHANT.val()) {
        	 DealerInfo dealerInfo =Ebean.find(DealerInfo.class).where().eq("merchantNo", combindTemp.getUserNo()).findUnique();
        	 if (null == dealerInfo) {
                return Either.Right(FailCoding.PRODUCT_USER_NOT_EXIST);
        	}
        	 form.setCategoryType(getCategoryType(dealerInfo.getCategoryType()));
        }
        
        //检查交易类型ID是否重复
        List<CustomTradetype> tradetypes = Arrays.asList(form.getTradetypes());
        // The duplicate key is transId plus categoryType as submitted, taken before the merchant
        // override above is applied. Two rows with transId T and a null categoryType both give
        // Tnull, so distinct keeps one entry, the sizes differ and the request fails.
        List<String> trans = tradetypes.stream().map(x -> x.getTransId() + x.getCategoryType())
                .distinct().collect(Collectors.toList());
        if (trans.size() != tradetypes.size()) {
            return Either.Right(FailCoding.PRODUCT_OPEN_TRADETYPE_IS_EXIST);
        }

        //检查交易类型状态
        List<String> openTrans = tradetypes.stream().filter(x -> x.getUsed().intValue() == Enums.State.ENABLED.val())
                .map(x -> combindTemp.getUserType().intValue() != Enums.ProductUserType.MERCHANT.val() ? x.getTransId() + x.getCategoryType() : x.getTransId())
                .collect(Collectors.toList());
        // openTrans holds only enabled rows, so every submitted row needs a non-null used value or
        // the stream throws. The product's own id is excluded, so its current rows, about to be
        // deleted, do not count as clashes.
        Either<Boolean, Error> result = checkIsOpen(openTrans, combindTemp.getUserNo(), combindTemp.getUserType(), combindTemp.getId());
        if (result.right.isDefined()) {
            return  Either.Right(result.right.get());
        }

        // Delete and re-insert run in one transaction; any exception rolls both back, and the
        // method then falls through to UPDATE_FAIL.
        Transaction tran = Ebean.beginTransaction();
        try {
            // All existing rows of the product are removed with a bulk statement first, so the
            // submitted array becomes the complete new set rather than a merge.
            Ebean.createUpdate(CustomTradetypeTemp.class, "DELETE FROM custom_tradetype_temp WHERE comb_id=:combId")
                    .setParameter("combId", combindTemp.getId())
                    .execute();
            for (int i = 0; i < form.getTradetypes().length; i++) {
                CustomTradetypeTemp temp = new CustomTradetypeTemp();
                // id is excluded from the copy, so each row is inserted as new even when the form
                // carried the old ids. Owner, sell type and a fixed feeRuleType of 0 come from the
                // product, not from the form.
                BeanUtils.copyProperties(form.getTradetypes()[i], temp, new String[]{"id"});
                temp.setCombId(combindTemp.getId());
                temp.setMerchantCode(combindTemp.getUserNo());
                temp.setSellType(combindTemp.getUserType());
                temp.setFeeRuleType(0);
                if (form.getCategoryType() != null) {
                    temp.setCategoryType(form.getCategoryType());
                }
                temp.save();
            }
            //重新开通使产品处于待审核的状态
            if (combindTemp.getState().intValue() == Enums.ProductOpenState.ISOPEN.val()) {
                combindTemp.setState(Enums.ProductOpenState.NOEXAMINE.val());
                combindTemp.update();
            }
            tran.commit();
            // The fresh view is read after commit through productOpenInfo, using the same form id.
            return productOpenInfo(form);
        } catch (Exception e) {
            tran.rollback();
            logger.error("修改产品开通支付类型失败ProductOpenService:", e);
        } finally {
            tran.end();
        }
        return Either.Right(FailCoding.PRODUCT_OPEN_TRADETYPE_UPDATE_FAIL);
    }

    /**
     * 产品开通审核
     * @param form
     * @return
     */
    public Either<Boolean, Error> examine(ProductOpenSearhForm form) {
        // Applies a review decision. The product must be pending, and the requested state must
        // differ from its current state, so asking for NOEXAMINE again is refused.
        CustomCombindTemp combindTemp = Ebean.find(CustomCombindTemp.class, form.getId());
        if (combindTemp == null) {
            return Either.Right(FailCoding.PRODUCT_INFO_NOT_FOUND);
        }
        if (combindTemp.getState().intValue() != Enums.ProductOpenState.NOEXAMINE.val()) {
            return Either.Right(FailCoding.PRODUCT_NOT_BE_NOEXAMINE);
        }
        if (form.getState().equals(combindTemp.getState())) {
            return Either.Right(FailCoding.PRODUCT_CONFIG_STATE_NOT_CHANGE);
        }
        // Every early return inside this block leaves the transaction uncommitted. Ebean rolls
        // back an uncommitted transaction when end() runs in the finally block, so partial writes
        // such as filled-in categoryTypes are discarded.
        Transaction tran = Ebean.beginTransaction();
        try {
            // A decision of ISCLOSE disables all of the product's types; no strategy or rate rows
            // are touched on this path.
            if (form.getState().intValue() == Enums.ProductOpenState.ISCLOSE.val()) {
               Ebean.find(CustomTradetypeTemp.class).where().eq("combId", combindTemp.getId()).findList().forEach( temp -> {
            	 		temp.setUsed(Enums.State.DISABLED.val());
            	 		temp.update();
               });
            }

            if (form.getState().intValue() == Enums.ProductOpenState.ISOPEN.val()) {
                List<CustomTradetypeTemp> all = Ebean.find(CustomTradetypeTemp.class).where()
                        .eq("combId", combindTemp.getId()).findList();
                
                // A type without a categoryType blocks opening for non-merchant users. For
                // merchants the missing values are filled from the dealer's category; when the
                // dealer or its category is absent they stay null.
                if (all.stream().filter(x -> x.getCategoryType() == null).count() > 0) {
                	 if (combindTemp.getUserType().intValue() != Enums.ProductUserType.MERCHANT.val()) {
                          return Either.Right(FailCoding.PRODUCT_CATEGORYTYPE_CANNOT_NULL);
                	 }
                	 
                	 DealerInfo mch = Ebean.find(DealerInfo.class).select("categoryType").where().eq("merchantNo", combindTemp.getUserNo()).findUnique();
                	 if (mch != null && StringUtils.isNotBlank(mch.getCategoryType())) {
                		 int categoryType = getCategoryType(mch.getCategoryType());
                    	 all.stream().filter(x -> x.getCategoryType() == null).forEach( x -> {
                    		 x.setCategoryType(categoryType);
                    		 x.save();
                    	 });
                	 }
                }
                
                //查看支付类型启用状态
                Map<Integer, List<CustomTradetypeTemp>> map =  all.stream().collect(Collectors.groupingBy(CustomTradetypeTemp::getUsed));
                // Grouping by used requires every row to have a non-null used value, and opening
                // needs at least one enabled type.
                List<CustomTradetypeTemp> useful = map.get(Enums.State.ENABLED.val());
                if (useful == null || useful.size() == 0)
                    return Either.Right(FailCoding.PRODUCT_NOT_USED_TRADE_TYPE);

                //查询当前商户或渠道已开通的产品
                List<Integer> combindIds = Ebean.find(CustomCombindTemp.class).where().eq("userNo", combindTemp.getUserNo())
                        .eq("userType", combindTemp.getUserType()).eq("state", Enums.ProductOpenState.ISOPEN.val())
                        .findIds();
                // Selects the enabled type rows of the user's other products that are already
                // ISOPEN; this product is still NOEXAMINE, so its rows are not among them. Rows
                // are matched to those products in memory through combId.
                List<CustomTradetypeTemp>  usedTradetypes = Ebean.find(CustomTradetypeTemp.class).select("transId").where()
                        .eq("merchantCode", combindTemp.getUserNo()).eq("used", Enums.State.ENABLED.val())
                        .findList().stream().filter( x -> combindIds.stream().anyMatch( y -> y.equals(x.getCombId())))
                        .collect(Collectors.toList());

                //查看当前待审核的支付类型
                usedTradetypes.addAll(useful);
                // The pending enabled rows are appended. Any transId plus categoryType key shared
                // with an open product, or repeated within this product, therefore shortens the
                // distinct list. Example: an open product has T with category 1 and this one also
                // enables T with 1, giving two rows but one key, so PRODUCT_TRADE_TYPE_EXIST is
                // returned.
                List<String> openTransIds = usedTradetypes.stream().map(x -> x.getTransId() + x.getCategoryType()).distinct().collect(Collectors.toList());
                if (openTransIds.size() != usedTradetypes.size()) {
                    return Either.Right(FailCoding.PRODUCT_TRADE_TYPE_EXIST);
                }
                
                
                /** 与商户策略关系表 def_center_mch、定价表 chan_rate_info 保持同步 */
                if( map.get( Enums.State.DISABLED.val() ) != null && map.get( Enums.State.DISABLED.val() ).size() > 0  ) {
                	// Disabled rows of this product whose transId and categoryType match no
                	// enabled row in usedTradetypes are added to useful, so the sync below also
                	// pushes their disabled state onto existing strategy or rate rows. A disabled
                	// row whose key is enabled in this or another open product is left out.
                	List<CustomTradetypeTemp> temp = map.get( Enums.State.DISABLED.val() ).stream().filter(  x  ->  usedTradetypes.stream().noneMatch( y -> x.getTransId().equals( y.getTransId() ) && x.getCategoryType().equals( y.getCategoryType() ) ) ).collect( Collectors.toList() );
                	useful.addAll( temp );
                }

                // Merchants sync into DefrCenterMch through updateCenterMch. Every other user type
                // syncs into ChanRateInfo through updateChanRateInfo, which also needs the
                // combined enabled list to decide which rate rows to reuse or disable.
                Either<Boolean, Error> rest =combindTemp.getUserType().intValue() == Enums.ProductUserType.MERCHANT.val() ?
                        updateCenterMch(combindTemp, useful) : updateChanRateInfo(combindTemp, useful, usedTradetypes);
                // An error from the sync is returned unchanged. This leaves the transaction
                // uncommitted, so everything written in this call is rolled back.
                if (rest.right.isDefined()) {
                    return rest;
                }
            }
            // Whatever decision was requested, the product takes that state and the transaction
            // commits.
            combindTemp.setState(form.getState());
            combindTemp.update();
            tran.commit();
            return Either.Left(true);
        } catch (Exception e) {
            tran.rollback();
            logger.error("产品开通审核失败ProductOpenService:", e);
        } finally {
            tran.end();
        }
        return Either.Right(FailCoding.PRODUCT_OPEN_EXAMINE_FAIL);
    }

    /**
     * 将交易类型和商户产品信息复制到渠道费率表中
     * @param info
     * @param temp
     * @param combindId
     */
    private void copyTypeToChanRate(ChanRateInfo info, CustomTradetypeTemp temp, Integer combindId){
        // Overwrites an existing rate row from a type row. The ENABLED state set first is replaced
        // below by the type's used value, so the rate row ends up mirroring used; this is how a
        // disabled type switches off its rates. Because update() is used, info must already be
        // stored.
        info.setState(Enums.State.ENABLED.val());
        info.setLimitDay(temp.getLimitDay());
        info.setLimitSingleMax(temp.getLimitSingle());
        info.setLimitSingleMin(temp.getLimitSingleMin());
        info.setChanRate(temp.getSettleRate());
        info.setSettleCycle(temp.getSettleCycle());
        info.setChanShareRule(temp.getShareRule());
        info.setCategoryType(temp.getCategoryType());
        info.setFixFloatRate(temp.getFixFloatRate());
        info.setState(temp.getUsed());
        info.setCombindId(combindId);
        info.update();
    }

    /**
     * 复制交易类型并更新到商户策略中
     * @param centerMch
     * @param tradetype
     * @param combindId
     */
    private void copyAndUpdate(DefrCenterMch centerMch,  CustomTradetypeTemp tradetype, Integer combindId) {
        // Does the same mirroring for a merchant strategy row: limits, rate, cycle, share rule and
        // used come from the type, updateTime is set to now, and the row is re-linked to the given
        // product id.
        centerMch.setLimitDay(tradetype.getLimitDay());
        centerMch.setLimitSingle(tradetype.getLimitSingle());
        centerMch.setLimitSingleMin(tradetype.getLimitSingleMin());
        centerMch.setSettleRate(tradetype.getSettleRate());
        centerMch.setSettleCycle(tradetype.getSettleCycle());
        centerMch.setMchShareRule(tradetype.getShareRule());
        centerMch.setUpdateTime(new Date());
        centerMch.setUsed(tradetype.getUsed());
        centerMch.setCombindId(combindId);
        centerMch.update();
    }

    /**
     * 为所有父商户更新商户策略支付类型
     * @param combindTemp
     * @param useful
     */
    private Either<Boolean, Error> updateCenterMch(CustomCombindTemp combindTemp, List<CustomTradetypeTemp> useful) {
        // Only some columns of the dealer are selected; a missing dealer aborts the sync with
        // PRODUCT_OPEN_MCH_IS_EXIST.
        DealerInfo mch =Ebean.find(DealerInfo.class)
                .select("id,merchantCode,orgId,examState,bankNo")
                .where().eq("merchantNo", combindTemp.getUserNo()).findUnique();
        if (mch == null) {
            return  Either.Right(FailCoding.PRODUCT_OPEN_MCH_IS_EXIST);
        }
        // All strategy rows of the merchant are read once, before any are created, and types are
        // matched to them by transId alone, so rows with different categoryTypes are treated
        // alike. Rows saved during this call are not in this list, so the propagation loop further
        // down does not see them.
        List<DefrCenterMch> mchs =Ebean.find(DefrCenterMch.class).where()
                .eq("merchantCode", mch.getMerchantNo()).findList();
        for (CustomTradetypeTemp temp: useful) {
            List<DefrCenterMch> centerMches = mchs.stream()
                    .filter(x -> x.getTransId().equals(temp.getTransId())).collect(Collectors.toList());
            // An enabled type needs a settlement account from getAcntId; without one the whole
            // sync fails with an error naming the transType.
            if (temp.getUsed() != null && temp.getUsed().intValue() == Enums.State.ENABLED.val()) {
                Either<Integer, Error> rest = getAcntId(mch.getOrgId(), temp.getTransId(), temp.getTransType());
                if(rest.right.isDefined()) {
                    return Either.Right(rest.right.get());
                }
                // With no strategy row yet for this transId, a new one is built from the type.
                // pcmAccountId is set only when the dealer's examState equals 1: the temp
                // account's bankActId is looked up in BankAct and its acntId is used. A missing
                // BankAct row fails with MCH_PAY_BANKACT_NOT_EXIST.
                if (centerMches.size() == 0) {
                    DefrCenterMch centerMch = new DefrCenterMch();
                    BeanUtils.copyProperties(temp, centerMch, new String[]{"pcmAccountId", "ptCenterId", "id", "agencyCode"});
                    if(null != mch.getExamState() && 1 == mch.getExamState().intValue() ){
                        Optional<Integer> acntId= Optional.ofNullable(rest.left.get())
                            .map(x -> (BankAct) Ebean.find(BankAct.class).select("acntId").where().idEq(x).findUnique())
                            .map(BankAct::getAcntId);
                        if(!acntId.isPresent()){
                            logger.info("结算账户临时表(bank_act_temp)  acntId{} 没有对应的正式表(bank_act)数据", rest.left.get());
                            return Either.Right(FailCoding.MCH_PAY_BANKACT_NOT_EXIST);
                        }
                        centerMch.setPcmAccountId(acntId.get());
                    }
                    centerMch.setCreateTime(new Date());
                    centerMch.setUsed(Enums.State.ENABLED.val());
                    centerMch.setCombindId(combindTemp.getId());
                    centerMch.setMerchantCode(mch.getMerchantNo());
                    centerMch.setMerchantId(mch.getId());
                    centerMch.setMchShareRule(temp.getShareRule());
                    // agencyCode takes the dealer's bankNo only when it is set and differs from
                    // the cloud organ number; otherwise it stays unset, since it was excluded from
                    // the copy.
                    if (StringUtils.isNotBlank(mch.getBankNo()) && !mch.getBankNo().equals(BaseOperation.getCloudOrganNo())) {
                        centerMch.setAgencyCode(mch.getBankNo());
                    }
                    centerMch.setApplyState(0);
                    centerMch.save();
                    // The new row already holds the type's values, so the mirroring step below is
                    // skipped for it.
                    continue;
                }
            }
            // Reached for disabled types and for enabled types that already have rows. Every
            // matching row is overwritten, so a disabled type disables its strategy rows.
            centerMches.forEach(centerMch -> copyAndUpdate(centerMch, temp, combindTemp.getId()));
        }
        //同步申请商户的配置信息
        if (BaseOperation.getCloudOrganNo().equals(mch.getBankNo())) {
            List<DealerInfo> applyMchs = Ebean.find(DealerInfo.class)
                    .select("merchantNo,bankNo")
                    .where().eq("applyMchid", mch.getMerchantNo()).findList();
            for (CustomTradetypeTemp temp: useful) {
                List<DefrCenterMch> centerMches = mchs.stream()
                        .filter(x -> x.getTransId().equals(temp.getTransId())).collect(Collectors.toList());
                centerMches.stream().filter( centerMch -> {
                    // Rows with a null applyState count as -1 and are propagated; rows whose
                    // applyState is 3 or 4 are skipped.
                    int state = Optional.ofNullable(centerMch.getApplyState()).orElse(-1);
                    return state != 3 && state != 4;
                }).forEach(centerMch -> {
                    // getCenter resolves the TransType behind the row's ptCenterId. When it
                    // cannot, all three values fall back to "-", and a linked merchant is then
                    // matched only if its bankNo is literally "-".
                    Optional<TransType> transOpt = getCenter(centerMch.getPtCenterId());
                    String bankNo = transOpt.map(TransType::getBankNo).orElse("-");
                    String transId = transOpt.map(TransType::getTransId).orElse("-");
                    String transType = transOpt.map(TransType::getTransType).orElse("-");
                    // Only the first linked merchant whose bankNo equals the center's bank is
                    // updated.
                    applyMchs.stream().filter(x -> bankNo.equals(x.getBankNo())).findFirst().ifPresent(applyMch -> {
                        //把交易类型ID作为父商户产品需要同步的依据
                        CustomCombindTemp bankCombind = Ebean.find(CustomCombindTemp.class)
                                .where().eq("bankNo", bankNo).eq("userNo", applyMch.getMerchantNo())
                                .eq("userType", Enums.ProductUserType.MERCHANT.val())
                                .like("combNo", "%_DEF").findUnique();
                        //启用状态下，商户产品不存在时新增
                        if (centerMch.getUsed() == Enums.State.ENABLED.val() && bankCombind == null){
                            // The linked merchant's default product is found with LIKE "%_DEF". In
                            // LIKE the underscore matches any single character, so any combNo
                            // ending in DEF after at least one character qualifies. When none
                            // exists and the strategy row is enabled, a copy of this product is
                            // created for the linked merchant. It is saved first so its id can
                            // feed creatCombNo, then given the _DEF suffix; when creatCombNo
                            // returns null it keeps no combNo.
                            bankCombind = new CustomCombindTemp();
                            BeanUtils.copyProperties(combindTemp, bankCombind, new String[]{"id", "combNo", "userNo", "userName"});
                            bankCombind.setUserName(applyMch.getName());
                            bankCombind.setUserNo(applyMch.getMerchantNo());
                            bankCombind.setBankNo(bankNo);
                            bankCombind.setState(Enums.ProductState.EXAMINEADOPT.val());
                            bankCombind.save();
                            String combNo = service.creatCombNo(bankNo, bankCombind.getId());
                            if (combNo != null) {
                                bankCombind.setCombNo(combNo + "_DEF");
                                bankCombind.update();
                            }
                        }
                        // Nothing more happens when the strategy row is disabled and the linked
                        // merchant has no default product.
                        if (bankCombind != null) {
                            // Fetches the linked product's row for this transId, if any. An
                            // existing row takes the strategy row's limits, rate, cycle, share
                            // rule and used, and the linked merchant's own strategy row for that
                            // transId is then overwritten from it. A missing row is created only
                            // when the strategy row is enabled.
                            CustomTradetypeTemp bankTradetype = Ebean.find(CustomTradetypeTemp.class)
                                    .where().eq("combId", bankCombind.getId()).eq("transId", transId).setMaxRows(1).findUnique();
                            //启用状态下，交易类型不存在时新增
                            if (bankTradetype != null) {
                                bankTradetype.setLimitDay(centerMch.getLimitDay());
                                bankTradetype.setLimitSingle(centerMch.getLimitSingle());
                                bankTradetype.setLimitSingleMin(centerMch.getLimitSingleMin());
                                bankTradetype.setSettleRate(centerMch.getSettleRate());
                                bankTradetype.setSettleCycle(centerMch.getSettleCycle());
                                bankTradetype.setShareRule(centerMch.getMchShareRule());
                                bankTradetype.setUsed(centerMch.getUsed());
                                bankTradetype.update();
                                DefrCenterMch defr = Ebean.find(DefrCenterMch.class)
                                        .where().eq("transId", transId)
                                        .eq("merchantCode", bankCombind.getUserNo())
                                        .setMaxRows(1).findUnique();
                                if (defr != null && bankTradetype != null) {
                                    copyAndUpdate(defr, bankTradetype, bankCombind.getId());
                                }
                            } else if (centerMch.getUsed() == Enums.State.ENABLED.val()) {
                                bankTradetype = new CustomTradetypeTemp();
                                // A new linked row is copied from the strategy row except for ids
                                // and account fields. It is then tied to the linked product and
                                // merchant, with the center's bank as agencyCode and the center's
                                // transId and transType.
                                BeanUtils.copyProperties(centerMch, bankTradetype, new String[]{"id", "pcmAccountId", "ptCenterId"});
                                bankTradetype.setCombId(bankCombind.getId());
                                bankTradetype.setMerchantCode(applyMch.getMerchantNo());
                                bankTradetype.setShareRule(centerMch.getMchShareRule());
                                bankTradetype.setAgencyCode(bankNo);
                                bankTradetype.setTransId(transId);
                                bankTradetype.setTransType(transType);
                                bankTradetype.save();
                                DefrCenterMch defr = Ebean.find(DefrCenterMch.class)
                                        .where().eq("transId", transId)
                                        .eq("merchantCode", bankCombind.getUserNo())
                                        .setMaxRows(1).findUnique();
                                if (defr != null && bankTradetype != null) {
                                    copyAndUpdate(defr, bankTradetype, bankCombind.getId());
                                }
                            }
                            //检查交易类型是否为可用，商户产品状态同不可用保持一致
                            int openCount = Ebean.find(CustomTradetypeTemp.class).where()
                                    .eq("combId", bankCombind.getId()).eq("used", Enums.State.ENABLED.val())
                                    .findCount();
                            // The linked product's state follows its rows: no enabled row closes
                            // it; otherwise a non-null state other than ISOPEN is switched to
                            // ISOPEN. For example, a linked product whose only row was just
                            // disabled goes to ISCLOSE.
                            if (openCount == 0) {
                                bankCombind.setState(Enums.ProductOpenState.ISCLOSE.val());
                                bankCombind.update();
                            } else if (bankCombind.getState() != null &&
                                    bankCombind.getState().intValue() != Enums.ProductOpenState.ISOPEN.val()) {
                                bankCombind.setState(Enums.ProductOpenState.ISOPEN.val());
                                bankCombind.update();
                            }
                        }
                    });
                });
            }
        }
        // Success means every type was handled. An error returns at the first type that fails, and
        // the earlier writes are rolled back by examine's transaction.
        return Either.Left(true);
    }

    /**
     * 更新当前渠道已开通的产品信息
     * @param combindTemp
     * @param useful
     * @param usedTradetypes
     * @return
     */
    private Either<Boolean, Error> updateChanRateInfo(CustomCombindTemp combindTemp, List<CustomTradetypeTemp> useful,
                                            List<CustomTradetypeTemp> usedTradetypes) {
        // The channel is looked up by chanCode. Its orgId feeds the account lookup, and its
        // examState and bankCode control the later steps.
        ChanInfo chan =Ebean.find(ChanInfo.class).select("orgId,examState,bankCode").where()
                .eq("chanCode", combindTemp.getUserNo())
                .findUnique();
        if (chan == null) {
            return  Either.Right(FailCoding.PRODUCT_OPEN_MCH_IS_EXIST);
        }
        // The entity of the channel's organisation must exist, although only its presence is used
        // here.
        EntityInfo entityInfo =Ebean.find(EntityInfo.class).select("categoryType").where()
                .eq("id", chan.getOrgId())
                .findUnique();
        if (entityInfo == null) {
            return  Either.Right(FailCoding.PRODUCT_OPEN_MCH_IS_EXIST);
        }

        // All rate rows of the channel are loaded once, before any are created, so rows saved
        // during this call are absent from chans in the later steps.
        List<ChanRateInfo> chans = Ebean.find(ChanRateInfo.class).where()
                .eq("chanNo", combindTemp.getUserNo())
                .findList();
        // Groups the enabled type rows by transId, from this product and from the channel's other
        // open products; the count decides whether a transId is used with a single categoryType.
        Map<String, List<CustomTradetypeTemp>> groupMap = usedTradetypes.stream()
                .filter(x -> x.getUsed().intValue() == Enums.State.ENABLED.val())
                .collect(Collectors.groupingBy(CustomTradetypeTemp::getTransId));
        for (CustomTradetypeTemp temp: useful) {
            // Rate rows that match the type on both transId and categoryType.
            List<ChanRateInfo> rateInfos = chans.stream()
                    .filter(x -> x.getTransId().equals(temp.getTransId()) &&
                            x.getCategoryType() == temp.getCategoryType().intValue())
                    .collect(Collectors.toList());
            // When exactly one enabled row uses this transId, the rate rows of that transId with
            // other categoryTypes are settled. If none of the rows matches the type's category,
            // those rows are reused and later overwritten, category included; otherwise they are
            // disabled. Example: T is enabled once with category 2 and the channel only has a row
            // for T with category 1, so that row is reused and becomes category 2.
            if (groupMap.get(temp.getTransId()) != null && groupMap.get(temp.getTransId()).size() == 1) {
                List<ChanRateInfo> tempRates = chans.stream().filter(x -> x.getTransId().equals(temp.getTransId())).collect(Collectors.toList());
                if (rateInfos.size() == 0) {
                    rateInfos = tempRates;
                } else {
                    tempRates.stream().filter(x -> x.getCategoryType() != temp.getCategoryType().intValue())
                            .forEach(x -> {
                                x.setState(Enums.State.DISABLED.val());
                                x.save();
                    });
                }
            }
            // Enabled types need a settlement account, as in updateCenterMch; disabled types skip
            // the check and go straight to the overwrite below.
            if (temp.getUsed() != null && temp.getUsed().intValue() == Enums.State.ENABLED.val()) {
                Either<Integer, Error> rest = getAcntId(chan.getOrgId(), temp.getTransId(), temp.getTransType());
                if (rest.right.isDefined()) {
                    return Either.Right(rest.right.get());
                }
                // A new rate row is created only for an enabled type with no matching row.
                // pcmAccountId is resolved through BankAct only when the channel's examState
                // equals 1, as in updateCenterMch; currency is fixed to CNY, and the bank and org
                // come from the channel.
                if (rateInfos.size() <= 0) {
                    ChanRateInfo info = new ChanRateInfo();
                    BeanUtils.copyProperties(temp, info, new String[]{"id", "pcmAccountId", "categoryType", "state", "updateVersion"});
                    if(null != chan.getExamState() && 1 == chan.getExamState().intValue() ){
                        Optional<Integer> act = Optional.ofNullable(rest.left.get())
                            .map(x -> (BankAct) Ebean.find(BankAct.class).select("acntId").where().idEq(x).findUnique())
                            .map(BankAct::getAcntId);
                        if(!act.isPresent()){
                            logger.info("结算账户临时表(bank_act_temp)  acntId{} 没有对应的正式表(bank_act)数据", rest.left.get());
                            return Either.Right(FailCoding.MCH_PAY_BANKACT_NOT_EXIST);
                        }
                        info.setPcmAccountId(act.get());
                    }
                    info.setCombindId(temp.getCombId());
                    info.setLimitSingleMax(temp.getLimitSingle());
                    info.setChanRate(temp.getSettleRate());
                    info.setChanNo(temp.getMerchantCode());
                    info.setBankNo(chan.getBankCode());
                    info.setOrgId(chan.getOrgId());
                    info.setCurrency("CNY");
                    info.setChanShareRule(temp.getShareRule());
                    info.setState(Enums.State.ENABLED.val());
                    info.setCategoryType(temp.getCategoryType());
                    info.save();
                    continue;
                }
            }
            // Existing matching rows, including any reused above, are overwritten from the type
            // and linked to this product; for a disabled type this disables them.
            rateInfos.forEach(info -> copyTypeToChanRate(info, temp, combindTemp.getId()));
        }
        // Propagation to a child channel happens only for a service provider whose channel passed
        // audit and whose bankCode is the cloud organ number.
        if (Enums.ChanExamState.AUDIT_SUCCESS.val() == chan.getExamState() && BaseOperation.getCloudOrganNo().equals(chan.getBankCode())
                && combindTemp.getUserType().intValue() == Enums.ProductUserType.SERVICEPROVIDER.val()) {
            // The bank to sync into is the first non-blank otherCenterBank among the rate rows
            // loaded before this call's inserts; if there is none, nothing is propagated.
            Optional<String> bankNoOpt = chans.stream().map(ChanRateInfo::getOtherCenterBank)
                    .filter(StringUtils::isNotBlank).findFirst();
            if (bankNoOpt.isPresent()) {
                String usableBankNo = bankNoOpt.get();
                // The child channel is the one whose parentSettleChanCode is this channel's code
                // and whose bankCode is that bank; without it the sync fails with
                // PRODUCT_GET_BANK_SERVICE_FAIL.
                ChanInfo bankChan = Ebean.find(ChanInfo.class).where()
                        .eq("parentSettleChanCode", chan.getChanCode())
                        .eq("bankCode", usableBankNo)
                        .setMaxRows(1)
                        .findUnique();
                if (bankChan == null) {
                    return  Either.Right(FailCoding.PRODUCT_GET_BANK_SERVICE_FAIL);
                }
                // Each type's rate rows (same transId and categoryType) are followed to the
                // TransType of their center through getChanTradeType. Only centers whose TransType
                // belongs to the chosen bank are synced.
                for (CustomTradetypeTemp type: useful) {
                    List<ChanRateInfo> infos = chans.stream()
                            .filter(x -> x.getTransId().equals(type.getTransId()) &&
                                    x.getCategoryType() == type.getCategoryType().intValue())
                            .collect(Collectors.toList());
                    infos.forEach(info -> getChanTradeType(info.getCenterId()).ifPresent(transType -> {
                            if (usableBankNo.equals(transType.getBankNo())) {
                                //把交易类型ID作为父渠道产品需要同步的依据
                                CustomCombindTemp bankCombind = Ebean.find(CustomCombindTemp.class)
                                        .where().eq("userNo", bankChan.getChanCode())
                                        .eq("userType", Enums.ProductUserType.SERVICEPROVIDER.val())
                                        .eq("bankNo", usableBankNo)
                                        .like("combNo", "%_DEF").findUnique();
                                //启用状态下，渠道产品不存在时新增
                                if (info.getState() == Enums.State.ENABLED.val() && bankCombind == null) {
                                    // The child's default product is found, and created when
                                    // missing and the rate row is enabled, in the same way as in
                                    // updateCenterMch, with the child channel as the user.
                                    bankCombind = new CustomCombindTemp();
                                    BeanUtils.copyProperties(combindTemp, bankCombind, new String[]{"id", "combNo", "userNo", "userName"});
                                    bankCombind.setUserName(bankChan.getName());
                                    bankCombind.setUserNo(bankChan.getChanCode());
                                    bankCombind.setBankNo(usableBankNo);
                                    bankCombind.setState(Enums.ProductState.EXAMINEADOPT.val());
                                    bankCombind.save();
                                    String combNo = service.creatCombNo(usableBankNo, bankCombind.getId());
                                    if (combNo != null) {
                                        bankCombind.setCombNo(combNo + "_DEF");
                                        bankCombind.update();
                                    }
                                }
                                if (bankCombind != null) {
                                    // An existing child row takes the rate row's limits, rate,
                                    // cycle, share rule, fixFloatRate, state and categoryType. The
                                    // child's own rate row for the center's transId is then
                                    // overwritten from it through copyTypeToChanRate.
                                    CustomTradetypeTemp bankTradetype = Ebean.find(CustomTradetypeTemp.class)
                                            .where().eq("combId", bankCombind.getId()).eq("transId", transType.getTransId()).setMaxRows(1).findUnique();
                                    //启用状态下，交易类型不存在时新增
                                    if (bankTradetype != null) {
                                        bankTradetype.setLimitDay(info.getLimitDay());
                                        bankTradetype.setLimitSingle(info.getLimitSingleMax());
                                        bankTradetype.setLimitSingleMin(info.getLimitSingleMin());
                                        bankTradetype.setSettleRate(info.getChanRate());
                                        bankTradetype.setSettleCycle(info.getSettleCycle());
                                        bankTradetype.setShareRule(info.getChanShareRule());
                                        bankTradetype.setFixFloatRate(info.getFixFloatRate());
                                        bankTradetype.setUsed(info.getState());
                                        bankTradetype.setCategoryType(info.getCategoryType());
                                        bankTradetype.update();
                                        ChanRateInfo chanRateInfo = Ebean.find(ChanRateInfo.class)
                                                .where().eq("transId", transType.getTransId())
                                                .eq("chanNo", bankCombind.getUserNo())
                                                .setMaxRows(1).findUnique();
                                        if (chanRateInfo != null && bankTradetype != null) {
                                            copyTypeToChanRate(chanRateInfo, bankTradetype, bankCombind.getId());
                                        }
                                    } else if (info.getState() == Enums.State.ENABLED.val()) {
                                        // A new child row is built only for an enabled rate row.
                                        // Fields whose names differ between the two tables
                                        // (limitSingleMax, chanRate, chanShareRule) are mapped by
                                        // hand, and feeRuleType takes the rate row's fixFloatRate.
                                        bankTradetype = new CustomTradetypeTemp();
                                        BeanUtils.copyProperties(info, bankTradetype, new String[]{"id", "pcmAccountId", "ptCenterId"});
                                        bankTradetype.setCombId(bankCombind.getId());
                                        bankTradetype.setMerchantCode(bankChan.getChanCode());
                                        bankTradetype.setAgencyCode(transType.getBankNo());
                                        bankTradetype.setTransId(transType.getTransId());
                                        bankTradetype.setTransType(transType.getTransType());
                                        bankTradetype.setLimitSingle(info.getLimitSingleMax());
                                        bankTradetype.setSettleRate(info.getChanRate());
                                        bankTradetype.setShareRule(info.getChanShareRule());
                                        bankTradetype.setFeeRuleType(info.getFixFloatRate());
                                        bankTradetype.setUsed(info.getState());
                                        bankTradetype.save();
                                        ChanRateInfo chanRateInfo = Ebean.find(ChanRateInfo.class)
                                                .where().eq("transId", transType.getTransId())
                                                .eq("chanNo", bankCombind.getUserNo())
                                                .setMaxRows(1).findUnique();
                                        if (chanRateInfo != null && bankTradetype != null) {
                                            copyTypeToChanRate(chanRateInfo, bankTradetype, bankCombind.getId());
                                        }
                                    }
                                    //检查交易类型是否为可用，商户产品状态同不可用保持一致
                                    int openCount = Ebean.find(CustomTradetypeTemp.class).where()
                                            .eq("combId", bankCombind.getId()).eq("used", Enums.State.ENABLED.val())
                                            .findCount();
                                    // The same state rule applies as for linked merchants: no
                                    // enabled row closes the child's product; otherwise it is
                                    // switched to ISOPEN.
                                    if (openCount == 0) {
                                        bankCombind.setState(Enums.ProductOpenState.ISCLOSE.val());
                                        bankCombind.update();
                                    } else if (bankCombind.getState() != null &&
                                            bankCombind.getState().intValue() != Enums.ProductOpenState.ISOPEN.val()) {
                                        bankCombind.setState(Enums.ProductOpenState.ISOPEN.val());
                                        bankCombind.update();
                                    }
                                }
                            }
                    }));
                }
            }
        }
        return  Either.Left(true);
    }

    private Either<Integer, Error> getAcntId(Integer orgId, String transId, String transType) {
        // A settlement account is found only for a non-zero orgId and a transId containing a dot.
        // Everything after the last dot is cut off and the rest is matched as a substring.
        // Example: transId A.B.C searches for BankActTemp rows whose transId contains A.B and
        // returns the first one's bankActId.
        if (orgId != null && orgId != 0 && null != transId && transId.contains(".")) {
            transId = transId.substring(0, transId.lastIndexOf("."));
            BankActTemp temp = Ebean.find(BankActTemp.class).select("bankActId").where()
                    .eq("orgId", orgId)
                    .like("transId", "%" + transId + "%")
                    .setMaxRows(1).findUnique();
            if (temp != null) {
                return Either.Left(temp.getBankActId());
            }
        }
        // Every other case, including a null or zero orgId, yields PRODUCT_TRADETYPE_NO_ACT
        // prefixed with the transType in brackets.
        return Either.Right(FailCoding.PRODUCT_TRADETYPE_NO_ACT.before("【" + transType + "】"));
    }

    private Integer  getCategoryType(String mchCategoryType) {
    	// Maps a dealer categoryNo to a category type through the first character of its
    	// category's parent.
    	DealerCategory category = Ebean.find(DealerCategory.class).select("parent").where().eq("categoryNo", mchCategoryType).findUnique();
    	// No category row, or a blank parent, gives 1.
    	if (category == null || StringUtils.isBlank(category.getParent())) {
    		return 1;
    	}
    	// Otherwise the first character of parent is parsed through Libs.toInt with 1 as the
    	// default passed in. Example: a parent starting with 3 gives 3.
    	return Optional.ofNullable(category.getParent()).map(x -> x.substring(0, 1)).map(y -> Libs.toInt(y, 1)).orElse(1);
    }

    /**
     * 检查机构下该交易类型是否配置了结算账户
     * @param orgId
     * @param transId
     * @param transType
     * @return
     */
    private Either<BankActTemp, Error> checkBankAct(Integer orgId, String transId, String transType) {
        // Unlike getAcntId, a null or zero orgId passes with a null account, so open skips the
        // account check for such users.
        BankActTemp bankAct = null;
        if (orgId != null && orgId != 0) {
            // When there is an org, a transId without a dot is refused outright, before any
            // lookup.
            if (null == transId || !transId.contains(".")) {
                return Either.Right(FailCoding.PRODUCT_OPEN_TRADETYPE_NOTEXIST);
            }
            // Uses the same prefix match as getAcntId: the part before the last dot must occur in
            // some BankActTemp transId of the org.
            transId = transId.substring(0, transId.lastIndexOf("."));
            bankAct = Ebean.find(BankActTemp.class).where()
                    .eq("orgId", orgId)
                    .like("transId", "%" + transId + "%")
                    .setMaxRows(1).findUnique();
            if (null == bankAct) {
                return Either.Right(FailCoding.PRODUCT_TRADETYPE_NO_ACT.before("【" + transType + "】"));
            }
        }
        return Either.Left(bankAct);
    }

    private Optional<TransType> getCenter(Integer ptCenterId) {
        // Loads the center for ptCenterId; a null id gives an empty result.
        Optional<DefrCenter> optional = Optional.ofNullable(ptCenterId).map(cid -> Ebean.find(DefrCenter.class, cid));
        if (optional.isPresent()) {
            DefrCenter center = optional.get();
            // tradeChan is read from the TransType that shares the center's id, and is empty when
            // there is none.
            String tradeChan = optional.map(DefrCenter::getId).map(x -> Ebean.find(TransType.class, x))
                    .map(TransType::getTradeChan).orElse("");
            // The marker compared against tradeChan comes from the ZXBANK_CHANNEL_TYPE config
            // entry, falling back to ZXBANK when the entry is absent.
            String zxBankNo = Optional.ofNullable(BaseOperation.findSysGlobalcfg("ZXBANK_CHANNEL_TYPE", 0)).map(SystemGlobalConfig::getValue).orElse("ZXBANK");
            
            // A CHANNEL center whose tradeChan lacks the marker points through otherCenterId; any
            // other center resolves to its own id. The TransType with that id is returned, or
            // empty when the id is null.
            Integer centerId = !tradeChan.contains(zxBankNo) && Enums.CenterType.CHANNEL.val() == center.getTradeType() ?
                    center.getOtherCenterId() : center.getId();
            return Optional.ofNullable(centerId)
                    .map(x -> Ebean.find(TransType.class, x));
        }
        return Optional.empty();
    }

    private Optional<TransType> getChanTradeType(Integer ptCenterId) {
        // Same lookup as getCenter, but only a few columns are loaded, and centers that are not
        // CHANNEL type or whose tradeChan contains the marker give an empty result instead of
        // their own TransType.
        Optional<DefrCenter> optional = Optional.ofNullable(ptCenterId).map(cid ->
                Ebean.find(DefrCenter.class).select("id,otherCenterId,tradeType")
                        .where().idEq(cid).findUnique());
        if (optional.isPresent()) {
            DefrCenter center = optional.get();
            //查询当前策略下的支付类型
            String tradeChan = optional.map(DefrCenter::getId).map(x -> Ebean.find(TransType.class, x))
                    .map(TransType::getTradeChan).orElse("");
            String zxBankNo = Optional.ofNullable(BaseOperation.findSysGlobalcfg("ZXBANK_CHANNEL_TYPE", 0)).map(SystemGlobalConfig::getValue).orElse("ZXBANK");
            if (tradeChan.contains(zxBankNo) || Enums.CenterType.CHANNEL.val() != center.getTradeType()) {
                return  Optional.empty() ;
            }
            // Only a CHANNEL center without the marker yields the TransType of its otherCenterId.
            return Optional.ofNullable(center.getOtherCenterId())
                    .map(x -> Ebean.find(TransType.class, x));
        }
        return Optional.empty();
    }

    /**
     * Used by close to switch off one transId in a linked merchant's or child channel's default
     * product, and in that product's strategy or rate row.
     */
    private void modifyBankMch(String userbankNo, String userNo, String transId, Integer userType) {
        //查询父商户开通的产品
        CustomCombindTemp bankCombind = Ebean.find(CustomCombindTemp.class)
                .where().eq("bankNo", userbankNo).eq("userNo", userNo).eq("userType", userType)
                .like("combNo", "%_DEF").findUnique();
        // The default product is the user's product for the given bank whose combNo matches LIKE
        // %_DEF; nothing happens when there is no such product.
        if (bankCombind != null) {
            CustomTradetypeTemp tradetypeTemp = Ebean.find(CustomTradetypeTemp.class)
                    .where().eq("combId", bankCombind.getId()).eq("transId", transId).setMaxRows(1).findUnique();
            if (tradetypeTemp != null) {
                tradetypeTemp.setUsed(Enums.State.DISABLED.val());
                tradetypeTemp.update();
            }
            //检查交易类型是否为可用，商户产品状态同不可用保持一致
            int openCount = Ebean.find(CustomTradetypeTemp.class).where()
                    .eq("combId", bankCombind.getId()).eq("used", Enums.State.ENABLED.val())
                    .findCount();
            // Closes the default product when no enabled row remains; unlike the sync in examine,
            // it never reopens one.
            if (openCount == 0) {
                bankCombind.setState(Enums.ProductOpenState.ISCLOSE.val());
                bankCombind.update();
            }
            // userType is compared after unboxing, so it must not be null; close checks this
            // before calling. Merchants get their strategy row disabled and service providers
            // their rate row, both matched by product id and transId; any other user type touches
            // neither.
            if(Enums.ProductUserType.MERCHANT.val()==userType){
                DefrCenterMch centerMch = Ebean.find(DefrCenterMch.class)
                        .where().eq("combindId", bankCombind.getId()).eq("transId", transId).setMaxRows(1).findUnique();
                if (centerMch != null) {
                    centerMch.setUsed(Enums.State.DISABLED.val());
                    centerMch.update();
                }
            }
            if(Enums.ProductUserType.SERVICEPROVIDER.val()==userType){
                ChanRateInfo rateInfo = Ebean.find(ChanRateInfo.class)
                        .where().eq("combindId", bankCombind.getId()).eq("transId", transId).setMaxRows(1).findUnique();
                if(rateInfo != null){
                    rateInfo.setState(Enums.State.DISABLED.val());
                    rateInfo.update();
                }
            }
        }
    }

    /**
     * 关闭产品功能
     * @param form
     * @return
     */
    public Either<Boolean, Error> close(ProductOpenSearhForm form) {
        CustomCombindTemp combindTemp = Ebean.find(CustomCombindTemp.class, form.getId());
        if (combindTemp == null) {
            return Either.Right(FailCoding.PRODUCT_INFO_NOT_FOUND);
        }
        // Only open or rejected products can be closed.
        if (combindTemp.getState().intValue() != Enums.ProductOpenState.ISOPEN.val()
                && combindTemp.getState().intValue() != Enums.ProductOpenState.REJECT.val()) {
            return Either.Right(FailCoding.PRODUCT_NOT_BE_OPEN);
        }
        if (combindTemp.getUserType() == null) {
            return Either.Right(FailCoding.PRODUCT_APPLYTYPE_NOT_NULL);
        }

        // Everything below runs in one transaction. The early returns for a missing dealer or
        // channel leave it uncommitted, so the product and type changes already made are rolled
        // back by end().
        Transaction tran = Ebean.beginTransaction();
        try {
            // The product is closed and all its types disabled before the user-specific strategy
            // or rate rows are handled.
            combindTemp.setState(Enums.ProductOpenState.ISCLOSE.val());
            combindTemp.update();
            Ebean.find(CustomTradetypeTemp.class).where().eq("combId", combindTemp.getId()).findList().forEach( tradetypeTemp -> {
                tradetypeTemp.setUsed(Enums.State.DISABLED.val());
                tradetypeTemp.update();
            });
            //同时关闭其商户策略与渠道费率信息
            if (combindTemp.getUserType().intValue() == Enums.ProductUserType.MERCHANT.val()) {
                DealerInfo mch = Ebean.find(DealerInfo.class)
                        .select("bankNo,merchantNo").where()
                        .eq("merchantNo", combindTemp.getUserNo()).findUnique();
                if (mch == null) {
                    return  Either.Right(FailCoding.PRODUCT_OPEN_MCH_IS_EXIST);
                }
                // Only strategy rows tied to this product through combindId are disabled; the
                // merchant's rows for other products stay as they are.
                List<DefrCenterMch> mches = Ebean.find(DefrCenterMch.class).where()
                        .eq("merchantCode", combindTemp.getUserNo()).eq("combindId", combindTemp.getId()).findList();
                List<DealerInfo> applyMchs = Ebean.find(DealerInfo.class).where().eq("applyMchid", combindTemp.getUserNo()).findList();
                mches.forEach(center -> {
                    center.setUsed(Enums.State.DISABLED.val());
                    center.update();
                    //修改同步信息
                    if (BaseOperation.getCloudOrganNo().equals(mch.getBankNo())) {
                        Optional<TransType> transOpt = getCenter(center.getPtCenterId());
                        String centerBankNo = transOpt.map(TransType::getBankNo).orElse("-");
                        String transId = transOpt.map(TransType::getTransId).orElse("-");
                        applyMchs.stream().filter(x -> centerBankNo.equals(x.getBankNo())).findFirst().ifPresent(applyMch -> {
                            modifyBankMch(centerBankNo, applyMch.getMerchantNo(), transId, combindTemp.getUserType());
                        });
                    }
                });
            } else {
                ChanInfo chan = Ebean.find(ChanInfo.class)
                        .select("bankCode,chanCode")
                        .where().eq("chanCode", combindTemp.getUserNo()).findUnique();
                if (chan == null) {
                    return  Either.Right(FailCoding.PRODUCT_OPEN_MCH_IS_EXIST);
                }
                // Rate rows of this channel that are tied to this product.
                List<ChanRateInfo> rateInfos = Ebean.find(ChanRateInfo.class).where()
                        .eq("chanNo", combindTemp.getUserNo()).eq("combindId", combindTemp.getId()).findList();

                //策略渠道关闭产品
                if (combindTemp.getUserType().intValue() != Enums.ProductUserType.CHANNELTRADER.val() && BaseOperation.getCloudOrganNo().equals(chan.getBankCode())) {
                    // For user types other than CHANNELTRADER, on a channel whose bankCode is the
                    // cloud organ number, each rate row is disabled. The same transId is also
                    // switched off in the first child channel (parentSettleChanCode equal to this
                    // channel's code) whose bankCode matches the center's bank, resolved with
                    // getChanTradeType.
                    List<ChanInfo> childs = Ebean.find(ChanInfo.class).where().eq("parentSettleChanCode", chan.getChanCode()).findList();
                    rateInfos.forEach( info -> {
                        info.setState(Enums.State.DISABLED.val());
                        info.update();
                        Optional<TransType> transOpt = getChanTradeType(info.getCenterId());
                        String centerBankNo = transOpt.map(TransType::getBankNo).orElse("-");
                        String transId = transOpt.map(TransType::getTransId).orElse("-");
                        childs.stream().filter(x -> centerBankNo.equals(x.getBankCode())).findFirst().ifPresent(chanInfo -> {
                                    modifyBankMch(centerBankNo, chanInfo.getChanCode(), transId, combindTemp.getUserType());
                        });
                    });
                } else {
                    // Any other channel only has its own rate rows disabled.
                    rateInfos.forEach( info -> {
                        info.setState(Enums.State.DISABLED.val());
                        info.update();
                    });
                }
            }
            tran.commit();
            return Either.Left(true);
        } catch (Exception e) {
            tran.rollback();
            logger.error("关闭产品失败ProductOpenService:", e);
        } finally {
            tran.end();
        }
        return Either.Right(FailCoding.PRODUCT_CLOSE_FAIL);
    }

    /**
     * 商户开通产品
     * @param form
     * @return
     */
    public Either<Boolean, Error> open(ProductOpenSearhForm form) {
        // The transaction starts before any lookup, so each early return below leaves it
        // uncommitted, and end() rolls back the product saved further down.
        Transaction tran = Ebean.beginTransaction();
        try {
        	Integer orgId;
        	// Merchants take their name, orgId and categoryType from the dealer. Channels take
        	// name and orgId from the channel and keep whatever categoryType the form carries. A
        	// null userType takes the channel branch.
        	if( null != form.getUserType()   && form.getUserType() == Enums.ProductUserType.MERCHANT.val()) {  // 商户
        		DealerInfo dealerInfo =Ebean.find(DealerInfo.class).where().eq("merchantNo", form.getUserNo()).findUnique();
	       	 	if (null == dealerInfo) {
	                return Either.Right(FailCoding.PRODUCT_USER_NOT_EXIST);
	       	 	}
	       	 	form.setUserName( dealerInfo.getName() );
	    	 	orgId = dealerInfo.getOrgId();
	    	 	form.setCategoryType(getCategoryType(dealerInfo.getCategoryType()));
        	} else {  // 渠道
        		ChanInfo chanInfo = Ebean.find(ChanInfo.class).where().eq("chanCode",  form.getUserNo()).findUnique();
           	 	if (null == chanInfo) {
           		 	return Either.Right(FailCoding.PRODUCT_USER_NOT_EXIST);
           	 	}
           	 	form.setUserName(  chanInfo.getName() );
        	 	orgId = chanInfo.getOrgId();
        	}
            // The base product must exist and be approved (EXAMINEADOPT).
            CustomCombind combind = Ebean.find(CustomCombind.class, form.getCombId());
            if (null== combind || combind.getProductState() == null ||
            		combind.getProductState() != Enums.ProductState.EXAMINEADOPT.val()) {
                return Either.Right(FailCoding.PRODUCT_IS_INVALID);
            }
            // A user may open a given base product only once: an existing row with the same
            // userType, userNo and combNo refuses the request.
            CustomCombindTemp combindTemp = Ebean.find(CustomCombindTemp.class).where()
                    .eq("userType", form.getUserType()).eq("userNo", form.getUserNo())
                    .eq("combNo", combind.getCombNo()).findUnique();
            if (combindTemp != null) {
                return Either.Right(FailCoding.PRODUCT_OPEN_IS_EXIST);
            }
            combindTemp = new CustomCombindTemp();
            // The new product copies the base product except for id, createTime and updateVersion,
            // and starts pending review.
            BeanUtils.copyProperties(combind, combindTemp, new String[]{"id", "createTime", "updateVersion"});
            combindTemp.setCreateTime(new Date());
            combindTemp.setUserNo(form.getUserNo());
            combindTemp.setUserName(form.getUserName());
            combindTemp.setUserType(form.getUserType());
            combindTemp.setState(Enums.ProductOpenState.NOEXAMINE.val());
            combindTemp.save();

            List<CustomTradetype> tradetypes;
            //手动选择类型则为自定义产品
            if (form.getTradetypes() == null || form.getTradetypes().length == 0) {
                tradetypes = Ebean.find(CustomTradetype.class).where()
                        .eq("combindId", form.getCombId())
                        .eq("sellType", form.getUserType())
                        .findList();
            } else {
                tradetypes = Arrays.asList(form.getTradetypes());
            }
            //检查交易类型ID是否重复
            List<String> trans = tradetypes.stream().map(x -> x.getTransId() + x.getCategoryType())
                    .distinct().collect(Collectors.toList());
            // Same transId plus categoryType duplicate check as in modifyTradetypes, applied to
            // the types as given, before categoryType is overridden.
            if (trans.size() != tradetypes.size()) {
                return Either.Right(FailCoding.PRODUCT_OPEN_TRADETYPE_IS_EXIST);
            }

            Integer userType = combindTemp.getUserType();
            //检查商户是否已经开通该类型的支付
            List<String> openTrans = tradetypes.stream().filter(x -> x.getUsed().intValue() == Enums.State.ENABLED.val())
                    .map(x -> userType.intValue() != Enums.ProductUserType.MERCHANT.val() ? x.getTransId() + x.getCategoryType() : x.getTransId())
                    .collect(Collectors.toList());
            // combId is null because the new product has no rows yet, so nothing needs to be
            // excluded. Every type needs a non-null used value for the filter above.
            Either<Boolean, Error> result = checkIsOpen(openTrans, combindTemp.getUserNo(), userType, null);
            if (result.right.isDefined()) {
                return Either.Right(result.right.get());
            }
            Long usedCount = tradetypes.stream().map(CustomTradetype::getUsed)
                    .filter( x -> x.intValue() == Enums.State.ENABLED.val()).count();
            // At least one enabled type is required.
            if (usedCount == 0) {
                return  Either.Right(FailCoding.PRODUCT_NOT_USED_TRADE_TYPE);
            }
            for (CustomTradetype tradetype : tradetypes) {
            	// Each type, enabled or not, must pass checkBankAct when the user has an org; the
            	// first failure aborts and rolls back.
            	Either<BankActTemp, Error> rest = checkBankAct(orgId, tradetype.getTransId(), tradetype.getTransType());
                if (rest.right.isDefined()) {
                    return Either.Right(rest.right.get());
                }
                CustomTradetypeTemp temp = new CustomTradetypeTemp();
                BeanUtils.copyProperties(tradetype, temp, new String[]{"id"});
                if (form.getCategoryType() != null) {
                	temp.setCategoryType(form.getCategoryType());
                }
                temp.setCombId(combindTemp.getId());
                // The row is tied to the new product and user, with ptCenterId set to 0.
                temp.setPtCenterId(0);
                temp.setMerchantCode(form.getUserNo());
                temp.setSellType(form.getUserType());
                temp.save();
            }
            tran.commit();
            return Either.Left(true);
        } catch (Exception e) {
            tran.rollback();
            logger.error("开通产品失败ProductOpenService:", e);
        } finally {
            tran.end();
        }
        return Either.Right(FailCoding.PRODUCT_OPEN_FAIL);
    }

    /**
     * 关闭产品重新开通
     * @param form
     * @return
     */
    public Either<Boolean, Error> openAgain(ProductOpenSearhForm form) {
        Transaction tran = Ebean.beginTransaction();
        try {
            CustomCombindTemp combindTemp = Ebean.find(CustomCombindTemp.class).where()
                    .eq("id", form.getId()).findUnique();
            if (combindTemp == null) {
                return Either.Right(FailCoding.PRODUCT_INFO_NOT_FOUND);
            }
            // Only closed or rejected products can be reopened.
            if (combindTemp.getState() == null || (combindTemp.getState().intValue() != Enums.ProductOpenState.ISCLOSE.val()
                    && combindTemp.getState().intValue() != Enums.ProductOpenState.REJECT.val()) ) {
                return Either.Right(FailCoding.PRODUCT_IS_NOT_CLOSE);
            }
            List<CustomTradetypeTemp> list = Ebean.find(CustomTradetypeTemp.class).where().eq("combId", combindTemp.getId()).findList();
            // A product with no type rows cannot be reopened.
            if (list.size() == 0) {
                return  Either.Right(FailCoding.PRODUCT_NOT_USED_TRADE_TYPE);
            }
            // Stored rows are checked for repeated transId plus categoryType keys.
            List<String> trans = list.stream().map(x -> x.getTransId() + x.getCategoryType()).distinct().collect(Collectors.toList());
            if (trans.size() != list.size()) {
                return Either.Right(FailCoding.PRODUCT_OPEN_TRADETYPE_IS_EXIST);
            }
            // A closed product gets all its types re-enabled, since close disabled them; a
            // rejected product keeps each row's used value.
            if (combindTemp.getState().intValue() == Enums.ProductOpenState.ISCLOSE.val()) {
                list.forEach(tradetypeTemp -> {
                    tradetypeTemp.setUsed(Enums.State.ENABLED.val());
                    tradetypeTemp.update();
                });
            }
            //检查交易类型的启用状态
            List<String> openTrans = list.stream().filter(x -> x.getUsed().intValue() == Enums.State.ENABLED.val())
                    .map(x -> combindTemp.getUserType().intValue() != Enums.ProductUserType.MERCHANT.val() ? x.getTransId() + x.getCategoryType() : x.getTransId())
                    .collect(Collectors.toList());
            // The product's own rows are excluded, so only other open or pending products are
            // compared.
            Either<Boolean, Error> result = checkIsOpen(openTrans, combindTemp.getUserNo(), combindTemp.getUserType(), combindTemp.getId());
            if (result.right.isDefined()) {
                return  Either.Right(result.right.get());
            }

            // Goes back to pending review; save() on a loaded bean writes it as an update. No
            // strategy or rate rows change until examine opens the product again.
            combindTemp.setState(Enums.ProductOpenState.NOEXAMINE.val());
            combindTemp.save();
            tran.commit();
            return Either.Left(true);
        } catch (Exception e) {
            tran.rollback();
            logger.error("产品重新开通失败ProductOpenService:", e);
        } finally {
            tran.end();
        }
        return Either.Right(FailCoding.PRODUCT_OPEN_AGAIN_FAIL);
    }

    /**
     * 根据商户或渠道编号及开通状态获取商户或渠道可以开通或已经开通的产品列表
     * @param form
     * @return
     */
    public Either<List<CustomCombindTemp>, Error>  info(ProductOpenSearhForm form) {
        // Starts from every product row of this user number, newest first, whatever its state or
        // userType.
        List<CustomCombindTemp> list = Ebean.find(CustomCombindTemp.class).where()
                .eq("userNo", form.getUserNo())
                .orderBy("id DESC")
                .findList();
        if (form.getUserType().intValue() == Enums.ProductUserType.MERCHANT.val()) {
            DealerInfo dealerInfo = Ebean.find(DealerInfo.class).where().eq("merchantNo", form.getUserNo()).findUnique();
            if (dealerInfo == null) {
                return  Either.Right(FailCoding.PRODUCT_OPEN_MCH_IS_EXIST);
            }
            // A merchant outside the cloud organ bank that has an applyMchid is shown only its
            // existing products.
            if (!BaseOperation.getCloudOrganNo().equals(dealerInfo.getBankNo()) && StringUtils.isNotBlank(dealerInfo.getApplyMchid())) {
                return Either.Left(list);
            }
            form.setBankNo(dealerInfo.getBankNo());
            form.setUserName(dealerInfo.getName());
        }  else {
            ChanInfo chanInfo = Ebean.find(ChanInfo.class).where().eq("chanCode", form.getUserNo()).findUnique();
            if (chanInfo == null) {
                return  Either.Right(FailCoding.PRODUCT_OPEN_MCH_IS_EXIST);
            }
            //代理常量渠道不能开通产品
            if (StringUtils.isNotBlank(chanInfo.getParentSettleChanCode()) ||
                    chanInfo.getIsDefault() != null && chanInfo.getIsDefault().intValue() == 1) {
                // A channel with a parent settle channel, or with isDefault equal to 1, is shown
                // only its existing products.
                return Either.Left(list);
            }
            form.setBankNo(chanInfo.getBankCode());
            form.setUserName(chanInfo.getName());
        }

        // Selects approved base products of the user's bank whose applyType contains the user type
        // as a substring; with this LIKE match, applyType 1,2 matches user type 2.
        List<CustomCombind> combinds = Ebean.find(CustomCombind.class).where()
                .eq("productState", Enums.ProductState.EXAMINEADOPT.val())
                .eq("bankNo", form.getBankNo())
                .like("applyType", "%" + form.getUserType() + "%")
                .orderBy("id DESC")
                .findList();
        // Base products whose combNo is not among the user's rows are added as unsaved
        // CustomCombindTemp objects in BEOPENED state. The copy includes id, so such an entry
        // carries the base product's id, which getTradeTypes relies on when the state is BEOPENED.
        combinds.stream()
                .filter(x -> list.stream().noneMatch(y -> y.getCombNo().equals(x.getCombNo())))
                .forEach( z -> {
                    CustomCombindTemp temp = new CustomCombindTemp();
                    BeanUtils.copyProperties(z, temp);
                    temp.setUserName(form.getUserName());
                    temp.setUserType(form.getUserType());
                    temp.setUserNo(form.getUserNo());
                    temp.setState(Enums.ProductOpenState.BEOPENED.val());
                    list.add(temp);
        });
        return Either.Left(list);
    }

    /**
     * 获取支付类型信息
     * @return
     */
    public Either<List<Map<String, Object>>, Error> getTradeTypes(ProductOpenSearhForm form) {
        List list = new ArrayList();
        //可以开通的产品，类型来自产品定义表，商户策略也无类型记
        if (form.getState() == Enums.ProductOpenState.BEOPENED.val()) {
            // For a BEOPENED entry the id is a base product id (see info), so the template types
            // for the user's sell type are listed. The form state must be non-null, since it is
            // unboxed in the comparison.
            CustomCombind combind = Ebean.find(CustomCombind.class, form.getId());
            if (combind != null) {
                list = Ebean.find(CustomTradetype.class).where().eq("combindId", combind.getId())
                        .eq("sellType", form.getUserType())
                        .findList();
            }
        } else {
            // Otherwise the id belongs to an opened product, and its stored rows are listed by
            // used descending.
            CustomCombindTemp combindTemp = Ebean.find(CustomCombindTemp.class, form.getId());
            if (combindTemp != null) {
                list = Ebean.find(CustomTradetypeTemp.class).where().eq("combId", combindTemp.getId()).orderBy("used DESC")
                        .findList();
            }
        }
        // An unknown id or an empty list gives PRODUCT_GET_TRADETYPE_FAIL; otherwise the entities
        // are turned into plain maps through JSON.
        if (list.size() > 0) {
            List<Map<String, Object>> result = Json.fromJson(Json.toJson(list), List.class);
            return  Either.Left(result);
        }
        return Either.Right(FailCoding.PRODUCT_GET_TRADETYPE_FAIL);
    }

    /**
     * 新增自定义产品
     * @param form
     * @return
     */
    public Either<Boolean, Error> add(ProductOpenSearhForm form) {
        // A custom product name must be unique per user number and user type.
        Integer count = Ebean.find(CustomCombindTemp.class).where().eq("userNo", form.getUserNo())
                .eq("userType", form.getUserType())
                .eq("combName", form.getCombName())
                .findCount();
        if (count > 0){
            return Either.Right(FailCoding.PRODUCT_NAME_IS_EXIST);
        }
        if (form.getTradetypes() == null || form.getTradetypes().length <=0) {
            return Either.Right(FailCoding.PRODUCT_OPEN_TRADETYPE_NOTEXIST);
        }
        //检查交易类型ID是否重复
        List<CustomTradetype> tradetypes = Arrays.asList(form.getTradetypes());
        List<String> trans = tradetypes.stream().map(x -> x.getTransId() + x.getCategoryType())
                .distinct().collect(Collectors.toList());
        if (trans.size() != tradetypes.size()) {
            return Either.Right(FailCoding.PRODUCT_OPEN_TRADETYPE_IS_EXIST);
        }

        //检查商户或渠道是否已经开该类型的交易产品
        List<String> openTrans = tradetypes.stream()
                .map(x -> form.getUserType().intValue() != Enums.ProductUserType.MERCHANT.val() ? x.getTransId() + x.getCategoryType() : x.getTransId())
                .collect(Collectors.toList());
        // Unlike the other paths, every submitted type is checked here, whether enabled or not.
        Either<Boolean, Error> result = checkIsOpen(openTrans, form.getUserNo(), form.getUserType(), null);
        if (result.right.isDefined()) {
            return Either.Right(result.right.get());
        }
        // The product and its rows are written in one transaction.
        Transaction tran = Ebean.beginTransaction();
        try {
            CustomCombindTemp combind = new CustomCombindTemp();
            // All matching form fields are copied first. Name, bankNo and, for merchants,
            // categoryType are then taken from the dealer or channel when it exists, and kept from
            // the form when it does not.
            BeanUtils.copyProperties(form, combind);
            
            if( null != form.getUserType()   && form.getUserType() == Enums.ProductUserType.MERCHANT.val() ) {  // 商户
	        	  	DealerInfo dealerInfo =Ebean.find(DealerInfo.class).where().eq("merchantNo", form.getUserNo()).findUnique();
	       	 		if (null != dealerInfo) {
	       	 			combind.setUserName ( dealerInfo .getName()  ) ;
	       	 			combind.setBankNo  ( dealerInfo.getBankNo()  ) ;
	       	 			form.setCategoryType(getCategoryType(dealerInfo.getCategoryType()));
	       	 		}
         } else {  // 渠道
        	 	ChanInfo chanInfo = Ebean.find(ChanInfo.class).where().eq("chanCode",  form.getUserNo()).findUnique();
          	 	if (null != chanInfo) {
          	 		combind.setUserName(  chanInfo.getName()  ) ;
          		 	combind.setBankNo( chanInfo.getBankCode() );
          	 	}
         }
            
            combind.setCreateTime(new Date());
            // A custom product starts unexamined, with productType 0 and applyType set to the user
            // type as text.
            combind.setState(Enums.ProductState.NOEXAMINE.val());
            combind.setApplyType(String.valueOf(form.getUserType()));
            combind.setProductType(0);
            combind.save();
            // The combNo needs the saved id and a bankNo; without a bankNo, creatCombNo is not
            // called.
            if (combind.getId() != null && StringUtils.isNotBlank(combind.getBankNo())) {
                String combNo = service.creatCombNo(combind.getBankNo(), combind.getId());
                combind.setCombNo(combNo);
                combind.update();
            }

            for (int i = 0; i < form.getTradetypes().length; i++) {
                CustomTradetypeTemp temp = new CustomTradetypeTemp();
                // Rows are inserted as new (id excluded), with the product's bank as agencyCode
                // and feeRuleType 0; a missing used value defaults to ENABLED.
                BeanUtils.copyProperties(form.getTradetypes()[i], temp, new String[]{"id"});
                temp.setAgencyCode(combind.getBankNo());
                temp.setCombId(combind.getId());
                temp.setMerchantCode(combind.getUserNo());
                temp.setFeeRuleType(0);
                temp.setSellType(combind.getUserType());
                if (form.getCategoryType() != null) {
                	temp.setCategoryType(form.getCategoryType());
                }
                if (form.getTradetypes()[i].getUsed() == null) {
                    temp.setUsed(Enums.State.ENABLED.val());
                }
                temp.save();
            }
            tran.commit();
            return Either.Left(true);
        } catch (Exception e) {
            tran.rollback();
            logger.error("自定义产品新增失败ProductOpenService:", e);
        } finally {
            tran.end();
        }
        return Either.Right(FailCoding.PRODUCT_ADD_FAIL);
    }

    /**
     * 检查各个商户是否开通了类型入参类型的支付类型
     * @param openTrans 选中的交易类型
     * @param userNo  商户号
     * @param userType  开通用户类型
     * @param combId 产品活动id，为空时是新增
     * @return
     */
    private Either<Boolean, Error> checkIsOpen(List<String> openTrans, String userNo, Integer userType, Integer combId) {
        // Collects the products of this user number that are open or pending review; userType is
        // not part of the filter.
        List<Integer> isOpen = Ebean.find(CustomCombindTemp.class)
                .where().eq("userNo", userNo)
                .or(Expr.eq("state", Enums.ProductOpenState.ISOPEN.val()),
                        Expr.eq("state", Enums.ProductOpenState.NOEXAMINE.val()))
        .findIds();
        if (combId != null) {
        	// combId is an Integer, so this calls remove(Object) and drops that id from the list
        	// instead of treating it as an index.
        	isOpen.remove(combId);
        }
        // Enabled rows of this user whose product is in that set; rows without a combId are
        // ignored.
        List<CustomTradetypeTemp> useful = Ebean.find(CustomTradetypeTemp.class).select("transId,categoryType").where()
                .eq("merchantCode", userNo)
                .eq("used", Enums.State.ENABLED.val())
                .findList()
                .stream().filter(x -> x.getCombId() != null && isOpen.stream().anyMatch(x.getCombId()::equals))
                .collect(Collectors.toList());

        for (CustomTradetypeTemp temp : useful) {
        	// A clash with any existing enabled row fails. Merchants compare transId alone and
        	// other user types compare transId plus categoryType, matching how every caller builds
        	// openTrans.
        	if (Enums.ProductUserType.MERCHANT.val() == userType && openTrans.stream().anyMatch(temp.getTransId()::equals)) {
        		return  Either.Right(FailCoding.PRODUCT_TRADE_TYPE_EXIST);
        	}
        	if (Enums.ProductUserType.MERCHANT.val() != userType && openTrans.stream().anyMatch((temp.getTransId() + temp.getCategoryType())::equals)) {
        		return  Either.Right(FailCoding.PRODUCT_TRADE_TYPE_EXIST);
        	}
        }
        
        /** 非商户时去掉交易类型末尾的类目类型后缀，再做互斥检查 */
        if (Enums.ProductUserType.MERCHANT.val() != userType) {
            // For non-merchant users the category suffix is stripped from each key, so the
            // exclusivity rules see bare transIds. A trailing NULL in any case loses four
            // characters, and a trailing EMPTY or REAL category value loses one; for example,
            // Tnull becomes T. Both tests look at the original key, and openTrans is changed in
            // place, so the caller's list is altered.
            IntStream.range(0, openTrans.size()).forEach(x -> {
                String temp = openTrans.get(x);
                if (temp.toUpperCase().endsWith("NULL")) {
                    openTrans.set(x, temp.substring(0, temp.length() - 4));
                }
                if (temp.endsWith(Enums.CategoryType.EMPTY.val() +  "") || temp.endsWith(Enums.CategoryType.REAL.val() + "")) {
                    openTrans.set(x, temp.substring(0, temp.length() - 1));
                }
            });
        }
        // Existing enabled transIds are added, so exclusivity is judged across the new keys and
        // the user's other open or pending products together.
        openTrans.addAll(useful.stream().map(CustomTradetypeTemp::getTransId).collect(Collectors.toList()));

        Either<Boolean, Error> res = checkExclusive(openTrans);
        if (res.right.isDefined()) {
            return  Either.Right(res.right.get());
        }
        // Left(false) means no clash; callers only look at right.
        return Either.Left(false);
    }

    /**
     * 交易类型互斥规则验证
     * @param list
     * @return
     */
    public Either<Boolean, Error> checkExclusive(List<String> list) {
        try {

            // Rules come from the PRODUCT_TRADETYPE_MUTUALLY_EXCLUSIVE config entry as a JSON
            // array of maps; a missing or blank entry turns the check off.
            String ruleStr = Optional.ofNullable(BaseOperation.findSysGlobalcfg(
                    "PRODUCT_TRADETYPE_MUTUALLY_EXCLUSIVE", 0)).map(SystemGlobalConfig::getValue).orElse("");
            if (StringUtils.isNotBlank(ruleStr)) {
                List<Map<String, String>> ruleList = Json.fromJson(Json.parse(ruleStr), ArrayList.class);
                for (Map<String, String> map : ruleList) {
                    // A rule is broken when more than one distinct transId in the list contains
                    // any of the rule's keys as a substring; the same transId twice counts once.
                    // Example: with keys K1 and K2 in one rule, the list [A.K1, B.K2] gives two
                    // and fails, and the error lists the rule's values joined by commas.
                    if (list.stream().filter(transId -> map.keySet().stream().anyMatch(y -> transId.contains(y)))
                            .distinct().count() > 1) {
                        String msg = map.values().stream().collect(Collectors.joining(","));
                        return Either.Right(FailCoding.PRODUCT_OPEN_TRADETYPE_IS_ILLEGAL.after(msg));
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as unparsable JSON, is logged and the check passes.
            logger.error("产品支付类型互斥规则检查是否重复时异常ProductOpenService:", e);
        }
        return Either.Left(false);
    }

    /**
     * Each filter is added only when its form value is present: exact matches for id, bankNo,
     * userNo, userType and state, and substring LIKE for combName and userName; blank strings
     * count as absent.
     */
    private Query<CustomCombindTemp> excuteExp(ProductOpenSearhForm form) {
        ExpressionList<CustomCombindTemp> expr = Ebean.find(CustomCombindTemp.class).where();
        if (form.getId() !=  null) {
            expr.eq("id", form.getId());
        }
        if (StringUtils.isNotBlank(form.getCombName())) {
            expr.like("combName", "%" + form.getCombName() + "%");
        }
        if (StringUtils.isNotBlank(form.getBankNo())) {
            expr.eq("bankNo", form.getBankNo());
        }
        if (StringUtils.isNotBlank(form.getUserNo())) {
            expr.eq("userNo", form.getUserNo());
        }
        if (StringUtils.isNotBlank(form.getUserName())) {
            expr.like("userName", "%" + form.getUserName() + "%");
        }
        if (form.getUserType() != null) {
            expr.eq("userType", form.getUserType());
        }
        if (form.getState() != null) {
            expr.eq("state", form.getState());
        }
		expr.orderBy("id desc");
        return  expr.query();
    }
}
