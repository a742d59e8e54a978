/*
 * Manages merchant cashiers stored as DealerCashier rows: paged search, lookup by id, creation
 * with a per-merchant sequence number and a derived login name, and edits of name, phone, password
 * and active state. Search builds its filters through excuteExp, pages them with Pager and adds
 * each cashier's merchant name from DealerInfo. Each edit loads the row through getCashierById
 * first, so a missing id comes back as MCH_CASHIER_SREACH_FAIL. Results use F.Either with the
 * value on the Left and a FailCoding error on the Right, and most methods catch exceptions, log
 * them and return a failure code.
 */
package com.talvofen.service.org.mch;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.google.common.collect.Maps;
import com.talvofen.commons.Enums;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.Libs;
import com.talvofen.commons.MD5;
import com.talvofen.db.Pager;
import com.talvofen.domain.dealer.DealerCashier;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.form.org.mch.DealerCashierForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

import static com.talvofen.supports.lib.F.Either.Left;
import static com.talvofen.supports.lib.F.Either.Right;

/**
 * Description: 收银员
 */
@Service
public class MchCashierSevice {

    private static final Logger logger = LoggerFactory.getLogger(MchCashierSevice.class);

    /**
     * 收银员查询
     * @param form
     * @return
     */
    public F.Either<Map<String,Object>,Error> searchMchPager(DealerCashierForm form){
        try{
            Pager<DealerCashier> pageMch = Pager.genePager(excuteExp(form),form);
            List<DealerCashier> cashiers = pageMch.innerData;

            List<Map<String,String>> innerData = new ArrayList<>();
            // Merchant numbers are gathered into a set so that one DealerInfo query fetches the
            // names for the whole page.
            Set<String> MchNos = cashiers.stream().map(DealerCashier::getMerchantNo).collect(Collectors.toSet());

            // Rows with a null name are dropped because Collectors.toMap rejects null values. A
            // merchant number appearing twice in DealerInfo makes toMap throw, and the catch turns
            // that into MCH_CASHIER_SREACH_FAIL.
            Map<String,String> parentMchNoMap = Ebean.find(DealerInfo.class).select("merchantNo,name").where().in("merchantNo",MchNos).findList().stream().filter(d -> d.getName() != null).collect(Collectors.toMap(DealerInfo::getMerchantNo,DealerInfo::getName));
            for (DealerCashier cashier:cashiers) {
                // The JSON round trip turns the entity's properties into a plain map, so the extra
                // mchName key can sit beside them.
                Map<String, String> res = Json.fromJson(Json.toJson(cashier), Map.class);
                if (parentMchNoMap.containsKey(cashier.getMerchantNo())) {
                    res.put("mchName",parentMchNoMap.get(cashier.getMerchantNo()));
                }

                innerData.add(res);
            }

            Map<String,Object> map = Maps.newHashMap();
            map.put("innerData",innerData);
            // Current page and size are echoed from the form, while the totals come from the pager
            // and are sent as strings.
            map.put("currentPage",form.getPage());
            map.put("pageSize", form.getSize());
            map.put("totalRows", pageMch.totalRows + "");
            map.put("pageCount", pageMch.pageCount + "");
            return Left(map);
        } catch (Exception e) {
            logger.error("收银员查询异常：" + e);
            return Right(FailCoding.MCH_CASHIER_SREACH_FAIL);
        }
    }

    /**
     * @Title searchCashierById
     * @Description 根据id获取收银员详情
     */
    public F.Either<Map<String,String>,Error> searchCashierById(DealerCashierForm form){
        try{
            DealerCashier cashier = Ebean.find(DealerCashier.class,form.getId());
            if(null == cashier){
                return Right(FailCoding.MCH_CASHIER_SREACH_FAIL);
            }
            Map<String,String> res = Json.fromJson(Json.toJson(cashier),Map.class);
            // The merchant name is added only when a DealerInfo row matches; otherwise the map has
            // no mchName key.
            DealerInfo mch = Ebean.find(DealerInfo.class).select("name").where().eq("merchantNo",cashier.getMerchantNo()).findUnique();
            if(null != mch){
                res.put("mchName",mch.getName());
            }
            return Left(res);
        }catch (Exception e){
            logger.error("MchCashierSevice.searchCashierById()收银员详情查询异常：",e);
            return Right(FailCoding.MCH_CASHIER_SREACH_FAIL);
        }
    }

    /**
     * 收银员查询条件组装
     * @param form
     * @return
     */
    public Query<DealerCashier> excuteExp(DealerCashierForm form){
        ExpressionList<DealerCashier> expr = Ebean.find(DealerCashier.class).where();
        // Each filter is added only when its form field is set, so an empty form matches every
        // cashier; the real name matches as a substring because it is wrapped in %.
        if(null != form.getId()){
            expr.eq("id",form.getId());
        }
        if(StringUtils.isNotBlank(form.getRealName())){
            expr.like("realName","%"+form.getRealName()+"%");
        }
        if(null != form.getActiveState()){
            expr.eq("activeState",form.getActiveState());
        }
        if(StringUtils.isNotBlank(form.getMerchantNo())){
            expr.eq("merchantNo",form.getMerchantNo());
        }
        if(StringUtils.isNotBlank(form.getParentMchNo())){
            expr.eq("parentMchNo",form.getParentMchNo());
        }

        // Newest cashiers come first in the paged results.
        expr.order("createTime desc");
        return expr.query();
    }

    /**
     * 新增收银员
     * @param form
     * @return
     */
    public F.Either<DealerCashier,Error> createCashier(DealerCashierForm form){
        DealerCashier cashier = new DealerCashier();
        // Same-named properties are copied from the form first, so the setters below override any
        // form values for merchant, number, code, name, password, state and time.
        BeanUtils.copyProperties(form,cashier);
        try{
            DealerInfo mch = Ebean.find(DealerInfo.class).where().eq("merchantNo",form.getMerchantNo()).findUnique();
            // When the merchant exists and has a role, a store cashier gets the store's group
            // number as parent, and any other role is its own parent. If the merchant is missing
            // or has no role, the values copied from the form stay.
            Optional.ofNullable(mch).map(DealerInfo::getMchRole).ifPresent(role->{
                if(role == Enums.MchRole.STORE.val()){
                    cashier.setMerchantNo(mch.getMerchantNo());
                    cashier.setParentMchNo(mch.getGroupNo());
                }else{
                    cashier.setMerchantNo(mch.getMerchantNo());
                    cashier.setParentMchNo(mch.getMerchantNo());
                }
            });
            // The next cash number is the highest existing one for this merchant plus one,
            // starting at 1 when there are none; with existing numbers 1, 2 and 7 the new one is
            // 8.
            Integer maxCount = Ebean.find(DealerCashier.class).select("cashNum").where().eq("merchant_no", form.getMerchantNo()).findList().stream().map(DealerCashier::getCashNum).max((o1, o2) -> o1.compareTo(o2)).orElse(0);
            maxCount = maxCount + 1;
            String cashSeq = maxCount.toString();
            cashier.setCashNum(maxCount);
            // Cash code pads to two digits and the login name to three: number 8 gives code 08 and
            // name 008@ followed by the merchant number. From 100 up, both keep all their digits.
            cashier.setCashCode(StringUtils.leftPad(cashSeq,2,"0"));
            F.Either<String,Error> nameEither = assignUsername(StringUtils.leftPad(cashSeq,3,"0"),form.getMerchantNo());
            if (nameEither.right.isDefined()){
                return Right(nameEither.right.get());
            }
            cashier.setUserName(nameEither.left.get());
            // Only MD5.sign of the password is stored, and new cashiers start with active state 1.
            cashier.setUserPwd(MD5.sign(form.getUserPwd()));
            cashier.setActiveState(1);
            cashier.setCreateTime(new Date());
            cashier.save();
            return Left(cashier);
        } catch (Exception e) {
            logger.error("MchCashierSevice.createCashier()收银员保存异常：" ,e);
            return Right(FailCoding.MCH_CASHIER_SAVE_FAIL);
        }
    }

    /**
     * 编辑收银员信息
     * @param form
     * @return
     */
    public F.Either<DealerCashier,Error> updateCashier(DealerCashierForm form){
        try{
            F.Either<DealerCashier,Error> res = getCashierById(form.getId());
            if(res.right.isDefined()){
                return Right(res.right.get());
            }
            DealerCashier cashier = res.left.get();
            // Only real name and phone change; every other stored field stays as loaded.
            cashier.setRealName(form.getRealName());
            cashier.setPhone(form.getPhone());
            cashier.update();
            return Left(cashier);
        } catch (Exception e) {
            logger.error("MchCashierSevice.updateCashier()收银员编辑异常：" ,e);
            return Right(FailCoding.MCH_CASHIER_SAVE_FAIL);
        }
    }

    /**
     * 修改密码
     * @param form
     * @return
     */
    public F.Either<Boolean,Error> resetPasswd(DealerCashierForm form){
        try{
            F.Either<DealerCashier,Error> res = getCashierById(form.getId());
            if(res.right.isDefined()){
                return Right(res.right.get());
            }
            DealerCashier cashier = res.left.get();
            cashier.setUserPwd(MD5.sign(form.getUserPwd()));
            cashier.update();
            return Left(true);
        } catch (Exception e) {
            logger.error("MchCashierSevice.resetPasswd()收银员密码编辑异常：" ,e);
            return Right(FailCoding.MCH_CASHIER_SAVE_PWD_FAIL);
        }
    }

    /**
     * 修改状态码
     * @param form
     * @return
     */
    public F.Either<DealerCashier,Error> resetStatus(DealerCashierForm form){
        // Exceptions from the lookup or the update are not caught here, so they reach the caller
        // instead of becoming a FailCoding error.
        F.Either<DealerCashier,Error> res = getCashierById(form.getId());
        if(res.right.isDefined()){
            return Right(res.right.get());
        }
        DealerCashier cashier = res.left.get();
        cashier.setActiveState(Libs.toInt(form.getActiveState(),1));
        cashier.update();
        return Left(cashier);
    }

    /**
     * 收银员详情查询
     * @param id
     * @return
     */
    public F.Either<DealerCashier,Error> getCashierById(Integer id){
        // Shared by the edit methods; a missing row becomes MCH_CASHIER_SREACH_FAIL.
        DealerCashier cashier = Ebean.find(DealerCashier.class,id);
        if(null == cashier){
            return Right(FailCoding.MCH_CASHIER_SREACH_FAIL);
        }
        return Left(cashier);
    }

    /**
     * 分配用户名
     * @param username
     * @return
     */
    private F.Either<String, Error> assignUsername(String username,String organNo) {
        // A name that already contains @ is rejected, because @ is the separator placed before
        // organNo.
        if (username.indexOf("@") >= 0) {
            return Right(FailCoding.MCH_CASHIER_NAME_INVALID);
        }
        String fullUsername = username + "@" + organNo;

        return Left(fullUsername);
    }
}
