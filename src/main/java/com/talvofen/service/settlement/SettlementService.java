/*
 * Sends settlement requests to one remote endpoint and turns the replies into domain results. Each
 * public call builds request data with DataBuilder and has SettInteface render and sign it. It
 * then passes the signed XML to getDViaNetwork, which posts it, checks the reply's signature and
 * only then runs a parser specific to that call. Failures are logged and reduced to a fixed error
 * value, so callers always receive an Either rather than an exception, except for the few argument
 * checks made outside the try blocks.
 */
package com.talvofen.service.settlement;

import com.talvofen.commons.FailCoding;
import com.talvofen.commons.HTTP;
import com.talvofen.commons.HttpRespEntity;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.domain.recon.TradeSettleCash;
import com.talvofen.domain.settlement.Dlothcol;
import com.talvofen.domain.settlement.Dlothdet;
import com.talvofen.domain.settlement.Dlothsub;
import com.talvofen.supports.lib.F;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * http请求结算接口
 */
@Service
public class SettlementService {

    private Logger logger = LoggerFactory.getLogger(SettlementService.class);
    /**
     * Read once when the bean is created, so later config changes do not change the target.
     */
    private String remoteUrl = ConfigManager.getStr("settlement.remoteurl");
    @Autowired
    @Qualifier("settImpl")
    private SettInteface sett;
    @Autowired
    private XmlHelper xmlHelper;
    @Autowired
    private DataBuilder dataBuilder;
    @Autowired
    private DataParser dataParser;

    /* 统一网络处理/验签 */
    public <T> F.Either<com.talvofen.supports.lib.Error, T> getDViaNetwork(String post, F.Function<String, T> handler) throws Throwable {
        HttpRespEntity resD = HTTP.post(remoteUrl, post);

        String resp = resD.toStr();
        // Surrounding whitespace is removed, so signature checking and parsing both see the same
        // string. A blank reply is left as it is.
        if (StringUtils.isNotBlank(resp)) {
            resp = resp.trim();
        }

        boolean verify = sett.verify(resp);
        // The handler runs only on verified replies. Its exceptions propagate to the calling
        // method's catch block.
        if (verify) return F.Either.Right(handler.apply(resp));
        else return F.Either.Left(FailCoding.CASH_BATCH_VERIFY_ERR);
    }

    /**
     * 汇总付款请求dlothsub
     */
    public F.Either<com.talvofen.supports.lib.Error, Dlothsub.Header> settlementSync(String floatNum, final List<TradeSettleCash> payCheckTradeCashs) {
        try {
            // A null or empty list is rejected by this throw. It lands in the same catch and
            // returns INTERNAL_SERVER_ERROR before any request is made.
            if (payCheckTradeCashs == null || payCheckTradeCashs.size() == 0) throw new Exception("entity is empty !");

            F.Tuple<Map<String, String>, List<? extends Map<String, String>>> mapListTuple = dataBuilder.convertDataByModels(floatNum, payCheckTradeCashs);
            String xml = sett.dlothsub(mapListTuple._1, mapListTuple._2);
            return getDViaNetwork(xml, new F.Function<String, Dlothsub.Header>() {
                @Override
                public Dlothsub.Header apply(String resp) throws Throwable {
                    String status = xmlHelper.parseXml(resp, "status");
                    String message = xmlHelper.parseXml(resp, "statusText");
                    Dlothsub.Header dlothsub = new Dlothsub.Header(status, message);
                    return dlothsub;
                }
            });
        } catch (Throwable e) {
            // Building, signing, network and parsing failures all end here. A failed signature
            // check is not an exception, so it returns CASH_BATCH_VERIFY_ERR from inside the try.
            logger.error("", e);
        }
        return F.Either.Left(com.talvofen.supports.lib.Error.INTERNAL_SERVER_ERROR);
    }

    /**
     * 汇总查询单据下载
     */
    public F.Either<com.talvofen.supports.lib.Error, F.Tuple<Dlothcol.Header, List<Dlothcol.Row>>> settlementSeaFull(String startT, String endT) {
        // Both bounds must be exactly eight characters; e.g. lengths 8 and 7 return
        // CASH_BATCH_FORMAT_ERR. This check runs outside the try, so a null argument throws out of
        // the method.
        if (startT.length() != endT.length() || startT.length() != 8) return F.Either.Left(FailCoding.CASH_BATCH_FORMAT_ERR);

        Map<String, String> data = dataBuilder.geneDlothcolD(startT, endT);
        try {
            String xml = sett.dlothcol(data);

            return getDViaNetwork(xml, new F.Function<String, F.Tuple<Dlothcol.Header, List<Dlothcol.Row>>>() {
                @Override
                public F.Tuple<Dlothcol.Header, List<Dlothcol.Row>> apply(String s) throws Throwable {
                    F.Tuple<Dlothcol.Header, List<Dlothcol.Row>> parse = dataParser.parseDlothcolXml(s);
                    return parse;
                }
            });
        } catch (Throwable e) {
            logger.error("", e);
        }
        return F.Either.Left(FailCoding.CASH_NORMAL_ERR);
    }

    /**
     * 汇总查询明细下载
     */
    public F.Either<com.talvofen.supports.lib.Error, F.Tuple<Dlothdet.Header, List<Dlothdet.Row>>> settlementSeaDetail(String clientID) {
        // Built outside the try, so an exception from DataBuilder reaches the caller instead of
        // becoming CASH_NORMAL_ERR.
        Map<String, String> map = dataBuilder.geneDlothdetD(clientID);
        try {
            /* 签名xml */
            String xml = sett.dlothdet(map);

            return getDViaNetwork(xml, new F.Function<String, F.Tuple<Dlothdet.Header, List<Dlothdet.Row>>>() {
                @Override
                public F.Tuple<Dlothdet.Header, List<Dlothdet.Row>> apply(String s) throws Throwable {
                    F.Tuple<Dlothdet.Header, List<Dlothdet.Row>> parse = dataParser.parseDlothdetXml(s);
                    return parse;
                }
            });
        } catch (Throwable e) {
            logger.error("", e);
        }
        return F.Either.Left(FailCoding.CASH_NORMAL_ERR);
    }
}
