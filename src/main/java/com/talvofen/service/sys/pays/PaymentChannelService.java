/*
 * Reads and writes routing payment channels (PaymentChannel) through Ebean: lookup by id, creation
 * with a unique channel code, state changes and paged search. Each method returns F.Either, with
 * the entity or a flag on the Left and a FailCoding error on the Right. Write failures in save and
 * updateState are logged and turned into errors rather than passed on.
 */
package com.talvofen.service.sys.pays;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.payment.PaymentChannel;
import com.talvofen.form.sys.pays.PaymentChannelForm;
import com.talvofen.supports.lib.F;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 支付通道服务
 */
@Service
public class PaymentChannelService {

    /**
     * Static and shared by all instances; used only to log write failures before they are mapped
     * to FailCoding errors.
     */
    private static Logger logger = LoggerFactory.getLogger(PaymentChannelService.class);

    /**
     * 根据Id查询支付通道
     *
     * @param searchForm 含支付通道id的查询表单
     * @return 支付通道或错误信息
     */
    public F.Either<PaymentChannel, com.talvofen.supports.lib.Error> findById(PaymentChannelForm searchForm){

        PaymentChannel paymentChannel = Ebean.find(PaymentChannel.class)
            .where()
            .idEq(searchForm.getId())
            .findUnique();

        if (null == paymentChannel) {
            return F.Either.Right(FailCoding.PAYMENT_CHANNEL_NOT_EXIST);
        }
        return F.Either.Left(paymentChannel);
    }


    /**
     * 保存支付渠道
     *
     * @param paymentChannelForm 渠道信息
     */
    public F.Either<PaymentChannel, com.talvofen.supports.lib.Error> save(PaymentChannelForm paymentChannelForm) {

        //验证渠道编码是否已存在
        Integer count = Ebean.find(PaymentChannel.class).where().eq("routeChannelCode", paymentChannelForm.getRouteChannelCode())
                .findCount();
        // A channel that already has this routeChannelCode rejects the request before any insert.
        if(count.intValue() > 0){//已存在
            return F.Either.Right(FailCoding.PAYMENT_CHANNEL_CODE_IS_EXIST);
        }
        PaymentChannel channel = new PaymentChannel();
        channel.setRouteChannelName(paymentChannelForm.getRouteChannelName());
        channel.setRouteChannelCode(paymentChannelForm.getRouteChannelCode());
        channel.setState(1);//默认开启
        try {
            channel.save();
        } catch (Exception e) {
            logger.error("支付渠道保存失败PaymentChannelService:",e);
            // The exception is logged with its stack trace, and the caller gets only
            // PAYMENT_CHANNEL_SAVE_FAIL.
            return F.Either.Right(FailCoding.PAYMENT_CHANNEL_SAVE_FAIL);
        }
        return F.Either.Left(channel);
    }


    /**
     * 修改支付渠道状态
     *
     * @param channelDto 更新对象
     */
    public F.Either<Boolean, com.talvofen.supports.lib.Error> updateState(PaymentChannelForm channelDto) {
        // Only the state property is selected, since it is the only one this method reads or
        // changes before the update.
        PaymentChannel channel = Ebean.find(PaymentChannel.class).select("state").where()
                .eq("id", channelDto.getId()).findUnique();
        if (null == channel) {
            return F.Either.Right(FailCoding.PAYMENT_CHANNEL_NOT_EXIST);
        }
        // The state is taken from the form as given.
        channel.setState(channelDto.getState());
        try {
            channel.update();
        } catch (Exception e) {
            logger.error("支付渠道修改状态失败PaymentChannelService:",e);
            return F.Either.Right(FailCoding.PAYMENT_CHANNEL_UPDATE_STATE_FAIL);
        }
        return F.Either.Left(true);
    }


    /**
     * 分页查询
     *
     * @param searchForm search Form.
     * @return 支付通道分页数据或错误信息
     */
    public F.Either<Pager<PaymentChannel>, com.talvofen.supports.lib.Error> findByPage(PaymentChannelForm searchForm){

        // The name is a substring match and the code an exact match; blank fields add no
        // condition, so an empty form pages over every channel.
        ExpressionList<PaymentChannel> expr = Ebean.find(PaymentChannel.class).where();

        if (StringUtils.isNotBlank(searchForm.getRouteChannelName())) {
            expr.like("routeChannelName", "%" + searchForm.getRouteChannelName() + "%");
        }
        if (StringUtils.isNotBlank(searchForm.getRouteChannelCode())) {
            expr.eq("routeChannelCode", searchForm.getRouteChannelCode());
        }

        Pager<PaymentChannel> pager = Pager.genePager(expr.query(), searchForm);

        // A page with no rows becomes DATA_NOT_EXIST instead of an empty pager.
        if(pager.innerData == null || pager.innerData.size() == 0){

            return F.Either.Right(FailCoding.DATA_NOT_EXIST);
        }

        return F.Either.Left(pager);
    }
}
