/*
 * Manages payment channels (DefrCenter) and per-organisation RSA public keys through Ebean. It
 * covers lookup by id with resolved display names, create, modify, soft delete, toggling, filtered
 * lists and pages, and saving a key for an organisation. Every public method returns F.Either,
 * with data on the Left and a FailCoding error on the Right. conditionFilter builds the shared
 * query for findByPage and findByList and turns transaction-type filters into sets of channel ids
 * read from TransType, while findCenterList builds its own narrower query. Create and modify keep
 * channel names unique by querying before they save.
 */
package com.talvofen.service.sys.pays;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.google.common.collect.Lists;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.ToolUtils;
import com.talvofen.db.Pager;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.payment.TransType;
import com.talvofen.domain.systems.SystemRsakeyConfig;
import com.talvofen.form.sys.pays.DefrCenterForm;
import com.talvofen.form.sys.pays.SystemRsakeyConfigForm;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * 通道管理
 */
@Service
public class PaymentCenterService {

    /**
     * 根据id查询通道信息
     *
     * @param ptCenterForm
     * @return
     */
    public F.Either<Map<String, String>, com.talvofen.supports.lib.Error> findById(DefrCenterForm ptCenterForm) {

        // Matches on the "id" property; when nothing matches, PAYMENT_CENTER_NOT_EXIST is returned
        // before any mapping.
        DefrCenter paymentCenter = Ebean.find(DefrCenter.class)
            .where()
            .eq("id", ptCenterForm.getId())
            .findUnique();

        if (null == paymentCenter) {
            return F.Either.Right(FailCoding.PAYMENT_CENTER_NOT_EXIST);
        }

        // Serialising the entity to JSON and back yields a plain Map, so display-only fields can
        // be added next to the entity's own properties.
        Map map = Json.fromJson(Json.toJson(paymentCenter), Map.class);
        // Both extra keys are always present: a blank linked bank code gives an
        // otherCenterBankName of "".
        if (StringUtils.isNotBlank(paymentCenter.getOtherCenterBank())) {
            // 银行名称
            BankOrg bankOrg = Ebean.find(BankOrg.class).where()
                    .eq("orgNo", paymentCenter.getOtherCenterBank())
                    .setMaxRows(1)
                    .findUnique();
            // A bank code with no BankOrg row also gives an empty name instead of null.
            String otherCenterBankName = bankOrg == null ? "" : bankOrg.getName();
            map.put("otherCenterBankName", otherCenterBankName);
        }else{
            map.put("otherCenterBankName", "");
        }

        // An otherCenterId of null or 0 counts as no linked channel; a non-zero id that matches no
        // channel also gives "".
        if (paymentCenter.getOtherCenterId() != null && paymentCenter.getOtherCenterId() != 0 ) {
            // 关联通道名称
            DefrCenter defrCenter = Ebean.find(DefrCenter.class, paymentCenter.getOtherCenterId());
            String otherCenterName = defrCenter == null ? "" : defrCenter.getName();
            map.put("otherCenterName", otherCenterName);
        }else{
            map.put("otherCenterName", "");
        }

        return F.Either.Left(map);
    }


    /**
     * 创建通道
     *
     * @param ptCenterDto
     * @return
     */
    public F.Either<DefrCenter, com.talvofen.supports.lib.Error> CreatPaymentCenter(DefrCenterForm ptCenterDto) {

        // 名称必须唯一
        List<DefrCenter> list = Ebean.createQuery(DefrCenter.class).where().eq("name", ptCenterDto.getName()).findList();
        // Any existing channel with exactly the same name blocks creation.
        if (list.size() > 0) {
            return F.Either.Right(FailCoding.PAYMENT_CENTER_NAME_EXIST);
        }
        DefrCenter pc = new DefrCenter();
        // Copies the properties whose names match from the form; createTime is set afterwards, so
        // it replaces whatever the form carried.
        BeanUtils.copyProperties(ptCenterDto, pc);
        pc.setCreateTime(new Date());
        pc.save();
        return F.Either.Left(pc);
    }

    /**
     * 修改通道
     *
     * @param ptCenterForm
     * @return
     */
    public F.Either<DefrCenter, com.talvofen.supports.lib.Error> ModifyPaymentCenter(DefrCenterForm ptCenterForm) {

        DefrCenter paymentCenter = Ebean.find(DefrCenter.class)
            .where()
            .eq("id", ptCenterForm.getId())
            .findUnique();

        if (null == paymentCenter) {
            return F.Either.Right(FailCoding.PAYMENT_CENTER_NOT_EXIST);
        }
        // The name check leaves out the record being edited, so saving without renaming is
        // allowed.
        List<DefrCenter> list = Ebean.find(DefrCenter.class).where().eq("name", ptCenterForm.getName())
                .ne("id", ptCenterForm.getId()).findList();
        if (list.size() > 0) {
            return F.Either.Right(FailCoding.PAYMENT_CENTER_NAME_EXIST);
        }
        // Putting the stored createTime on the form first keeps copyProperties from overwriting it
        // with the form's value when the form is copied onto the entity.
        ptCenterForm.setCreateTime(paymentCenter.getCreateTime());
        BeanUtils.copyProperties(ptCenterForm, paymentCenter);
        paymentCenter.setUpdateTime(new Date());
        Ebean.save(paymentCenter);
        return F.Either.Left(paymentCenter);
    }


    /**
     * 删除通道
     *
     * @param ptCenterForm
     * @return
     */
    public F.Either<Boolean, com.talvofen.supports.lib.Error> deletePaymentCenter(DefrCenterForm ptCenterForm) {

        DefrCenter paymentCenter = Ebean.find(DefrCenter.class)
            .where()
            .eq("id", ptCenterForm.getId())
            .findUnique();
        if (null == paymentCenter) {
            return F.Either.Right(FailCoding.PAYMENT_CENTER_NOT_EXIST);
        }
        // Deletion only sets the isDeleted flag to 1 and stamps updateTime; the row itself stays.
        paymentCenter.setIsDeleted(1);
        paymentCenter.setUpdateTime(new Date());
        paymentCenter.update();
        return F.Either.Left(true);
    }

    /**
     * 查询所有通道信息
     *
     * @return
     */
    public  F.Either<List<DefrCenter>, com.talvofen.supports.lib.Error> findAll() {
        // No conditions are added, so every channel is loaded; an empty result becomes
        // DATA_NOT_EXIST.
        List<DefrCenter> list = Ebean.find(DefrCenter.class).where().findList();
        if (list != null && list.size() != 0) {
            return F.Either.Left(list);
        }

        return F.Either.Right(FailCoding.DATA_NOT_EXIST);
    }




    /**
     * 通道启用 与 禁用
     *
     * @param ptCenterForm
     * @return
     */
    public F.Either<Integer, com.talvofen.supports.lib.Error> enableDisable(DefrCenterForm ptCenterForm) {
        DefrCenter center = Ebean.find(DefrCenter.class, ptCenterForm.getId());
        if (null == center) {
            return F.Either.Right(FailCoding.PAYMENT_CENTER_NOT_EXIST);
        }
        // Toggles the flag: null or 0 becomes 1, and 1 or any other value becomes 0. The new value
        // is returned, and 1 is the same flag that deletePaymentCenter sets.
        Integer isDeleted = center.getIsDeleted() == null || center.getIsDeleted() == 0 ? 1 : 0;
        center.setIsDeleted(isDeleted);
        center.setUpdateTime(new Date());
        center.update();
        return F.Either.Left(isDeleted);
    }

    /**
     * 分页条件查询
     *
     * @param pt
     * @return
     */

    public F.Either<Pager<DefrCenter>, com.talvofen.supports.lib.Error> findByPage(DefrCenterForm pt) {

        ExpressionList<DefrCenter> exp = conditionFilter(pt);
        Query<DefrCenter> query = exp.query();
        // A page with no rows is reported as DATA_NOT_EXIST.
        Pager<DefrCenter> pager = Pager.genePager(query, pt);
        if (pager.innerData == null || pager.innerData.size() == 0) {
            return F.Either.Right(FailCoding.DATA_NOT_EXIST);
        }
        return F.Either.Left(pager);
    }

    /**
     * 条件查询
     *
     * @param pt
     * @return
     */
    public  F.Either<List<DefrCenter>, com.talvofen.supports.lib.Error> findByList(DefrCenterForm pt) {

        ExpressionList<DefrCenter> exp = conditionFilter(pt);
        List<DefrCenter> list = exp.findList();

        if (list == null || list.size() == 0) {
            return F.Either.Right(FailCoding.DATA_NOT_EXIST);
        }

        return F.Either.Left(list);
    }

    /**
     * Builds the shared filter without running it; conditions are ANDed and results are ordered by
     * id descending. When searchType or transId is given, it first runs extra TransType queries to
     * collect channel ids.
     */
    public ExpressionList<DefrCenter> conditionFilter(DefrCenterForm pt) {

        ExpressionList<DefrCenter> exp = Ebean.find(DefrCenter.class).where();

        // id 查询
        if (pt.getId() != null) {
            exp.eq("id", pt.getId());
        }
        if (StringUtils.isNotBlank(pt.getName())) {
            exp.like("name", "%" + pt.getName() + "%");
        }

        // A settleParty of -1 means any settlement party.
        if (pt.getSettleParty() != null && pt.getSettleParty() != -1) {
            exp.eq("settleParty", pt.getSettleParty());
        }
        if (StringUtils.isNotBlank(pt.getBankNo())) {
            exp.eq("bankNo", pt.getBankNo());
        }

        // searchType picks a wallet family by a substring of trans_id: "1" uses the alipay
        // pattern, "2" weixin and "3" qqpay. The centerIds of the matching transaction types
        // become the allowed channel ids. Any other non-blank value leaves the list empty and
        // still adds the id IN condition.
        if (StringUtils.isNotBlank(pt.getSearchType())) {
            List<Integer> list = Lists.newArrayList();
            if ("1".equals(pt.getSearchType())) {
                List<TransType> tradeType = Ebean.find(TransType.class).where().like("trans_id", "%trade.alipay.%")
                        .findList();
                for(TransType s :tradeType){
                    list.add(Integer.valueOf(s.getCenterId()));
                }

            } else if ("2".equals(pt.getSearchType())) {
                List<TransType> tradeType = Ebean.find(TransType.class).where().like("trans_id", "%trade.weixin.%")
                        .findList();
                for(TransType s :tradeType){
                    list.add(Integer.valueOf(s.getCenterId()));
                }

            } else if ("3".equals(pt.getSearchType())) {
                List<TransType> tradeType = Ebean.find(TransType.class).where().like("trans_id", "%trade.qqpay.%")
                        .findList();

                for(TransType s :tradeType){
                    list.add(Integer.valueOf(s.getCenterId()));
                }
            }

            exp.in("id", list);
        }
        // 交易类型 查询
        if (StringUtils.isNotBlank(pt.getTransId())) {
            // transId is matched exactly against TransType, and the channel ids are limited to
            // those types' centers; if searchType is set too, both IN conditions apply, so a
            // channel must be in both sets.
            List<Integer> list = Lists.newArrayList();
            List<TransType> tradeType = Ebean.find(TransType.class).where().eq("transId", pt.getTransId()).findList();
            for(TransType s :tradeType){
                list.add(Integer.valueOf(s.getCenterId()));
            }
            exp.in("id",list);

        }
        exp.orderBy("id desc");
        return exp;
    }

    /**
     * 条件分页查询通道
     *
     * @param pt
     * @return
     */
    public F.Either<Pager<DefrCenter>, com.talvofen.supports.lib.Error> findCenterList(DefrCenterForm pt) {
        // Builds its own query, which supports neither searchType nor transId and sets no order;
        // it always returns Left, even for an empty page.
        ExpressionList<DefrCenter> exp = Ebean.find(DefrCenter.class).where();

        // id 查询
        if (null != pt.getId()) {
            exp.eq("id", pt.getId());
        }
        if (StringUtils.isNotBlank(pt.getBankNo())) {
            // When filtering by bank, channels whose tradeType is 2 are excluded as well.
            exp.eq("bankNo", pt.getBankNo()).notIn("tradeType", 2);
        }
        if (StringUtils.isNotBlank(pt.getName())) {
            exp.like("name", "%" + pt.getName() + "%");
        }
        Query<DefrCenter> query = exp.query();
        Pager<DefrCenter> pager = Pager.genePager(query, pt);
        return F.Either.Left(pager);
    }

    /**
     * 加密秘钥保存
     *
     * @param pt
     * @return
     */
    public F.Either<Boolean, com.talvofen.supports.lib.Error> addRsakeyConfig(SystemRsakeyConfigForm pt) {
        // Updates the first config matching orgNo, or saves a new one when none exists. The public
        // key is stored only in its ToolUtils.encryptAES form, and createDate is reset on both
        // paths.
        try {
            SystemRsakeyConfig query = Ebean.find(SystemRsakeyConfig.class).where().eq("orgNo", pt.getOrgNo()).setMaxRows(1).findUnique();
            if( null != query){
                query.setOrgNo(pt.getOrgNo());
                query.setRsaPublicKey(ToolUtils.encryptAES(pt.getRsaPublicKey()));
                query.setCreateDate(new Date());
                query.update();
            }else{
                SystemRsakeyConfig rsakeyConfig = new SystemRsakeyConfig();
                rsakeyConfig.setOrgNo(pt.getOrgNo());
                rsakeyConfig.setRsaPublicKey(ToolUtils.encryptAES(pt.getRsaPublicKey()));
                rsakeyConfig.setCreateDate(new Date());
                rsakeyConfig.save();
            }

        } catch (Exception e) {
            // Any exception from the lookup, the encryption or the write becomes
            // SYS_RSAKEY_SAVE_ERROR, and the cause is not logged here.
            return F.Either.Right(FailCoding.SYS_RSAKEY_SAVE_ERROR);
        }
        return F.Either.Left(true);
    }

    /**
     * 查询orgNo是否存在
     *
     * @param orgNo
     * @return
     */
    public F.Either<Boolean, com.talvofen.supports.lib.Error> queryRsaConfig(String orgNo) {
        // The sense is inverted: an orgNo that already has a config yields the
        // SYS_RSAKEY_ORGNO_EXIT error, and Left(true) means the orgNo is still free.
        Integer count = Ebean.find(SystemRsakeyConfig.class).where().eq("orgNo", orgNo).findCount();
        if (count != 0) {
            return F.Either.Right(FailCoding.SYS_RSAKEY_ORGNO_EXIT);
        }
        return F.Either.Left(true);
    }
}
