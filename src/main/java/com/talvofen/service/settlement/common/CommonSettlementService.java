/*
 * Runs the remote batch operations: build request data, turn it into signed XML, POST it to the
 * subclass URL, verify the response signature, then parse it. getDViaNetwork is the shared
 * send-verify-parse step, and each public method passes it a parser for its own response type.
 * Failures come back as Left values: a rejected signature gives CASH_BATCH_VERIFY_ERR, and any
 * throwable is logged and turned into a fixed error.
 */
package com.talvofen.service.settlement.common;

import com.talvofen.commons.FailCoding;
import com.talvofen.commons.HTTP;
import com.talvofen.commons.HttpRespEntity;
import com.talvofen.domain.recon.TradeSettleCash;
import com.talvofen.domain.settlement.Dlothcol;
import com.talvofen.domain.settlement.Dlothdet;
import com.talvofen.domain.settlement.Dlothsub;
import com.talvofen.service.settlement.DataParser;
import com.talvofen.service.settlement.SettInteface;
import com.talvofen.service.settlement.XmlHelper;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F.Either;
import com.talvofen.supports.lib.F.Function;
import com.talvofen.supports.lib.F.Tuple;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.config.RequestConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class CommonSettlementService {

    private Logger logger = LoggerFactory.getLogger(getClass().getName());

    /**
     * sett and dataBuilder come from the abstract getters during field initialization, while
     * xmlHelper and dataParser are injected by Spring after construction, so they can only be used
     * once the bean is fully wired.
     */
    private SettInteface sett = getSettInteface();
    @Autowired
    private XmlHelper xmlHelper;
    private CommonDataBuilder dataBuilder = getCommonDataBuilder();
    @Autowired
    private DataParser dataParser;

    //http client 请求配置
    private static RequestConfig REQUEST_CONFIG = RequestConfig.custom()
            .setSocketTimeout(30*1000)
            .setRedirectsEnabled(false)
            .setAuthenticationEnabled(false)
            .setConnectTimeout(30*1000)
            .build();

    protected abstract String getRemoteUrl();

    protected abstract SettInteface getSettInteface();

    protected abstract CommonDataBuilder getCommonDataBuilder();

    /**
     * Only a response whose signature verifies reaches func. Surrounding whitespace is trimmed
     * first, so verify and func see the same trimmed text. Exceptions from posting, verifying or
     * parsing propagate to the caller.
     */
    public <T> Either<Error, T> getDViaNetwork(String xml, Function<String, T> func) throws Throwable {
        HttpRespEntity post = HTTP.post(getRemoteUrl(), xml);
        String resp = post.toStr();
        if (StringUtils.isNotBlank(resp)) {
            resp = resp.trim();
        }
        boolean verify = sett.verify(resp);
        if (verify) {
            return Either.Right(func.apply(resp));
        } else {
            return Either.Left(FailCoding.CASH_BATCH_VERIFY_ERR);
        }
    }

    /**
     * A null or empty record list is turned into an exception and caught below, so the caller gets
     * INTERNAL_SERVER_ERROR and no request is sent. The response is reduced to its status and
     * statusText fields.
     */
    public Either<Error, Dlothsub.Header> settlementSync(String floatNum, List<TradeSettleCash> payCheckTradeCashs) {

        try {
            if (payCheckTradeCashs == null || payCheckTradeCashs.size() == 0) {
                throw new Exception("entity is empty !");
            }
            Tuple<Map<String, String>, List<? extends Map<String, String>>> mapListTuple = dataBuilder.convertDataByModels(floatNum, payCheckTradeCashs);
            String xml = sett.dlothsub(mapListTuple._1, mapListTuple._2);
            return getDViaNetwork(xml, new Function<String, Dlothsub.Header>() {
                @Override
                public Dlothsub.Header apply(String resp) throws Throwable {
                    String status = xmlHelper.parseXml(resp, "status");
                    String message = xmlHelper.parseXml(resp, "statusText");
                    Dlothsub.Header header = new Dlothsub.Header(status, message);
                    return header;
                }
            });
        } catch (Throwable e) {
            // Every throwable here, including network, signing and parsing errors, collapses to
            // INTERNAL_SERVER_ERROR, with the detail only in the log.
            logger.error("", e);
            return Either.Left(Error.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Both dates must be exactly eight characters, such as an eight-digit yyyyMMdd string; only
     * the length is checked. A null argument throws NullPointerException, since this check sits
     * outside the try.
     */
    public Either<Error, Tuple<Dlothcol.Header, List<Dlothcol.Row>>> settlementSeaFull(String startT, String endT) {
        if (startT.length() != endT.length() || startT.length() != 8) {
            return Either.Left(FailCoding.CASH_BATCH_FORMAT_ERR);
        }
        Map<String, String> data = dataBuilder.geneDlothcolD(startT, endT);
        try {
            String xml = sett.dlothcol(data);
            return getDViaNetwork(xml, new Function<String, Tuple<Dlothcol.Header, List<Dlothcol.Row>>>() {
                @Override
                public Tuple<Dlothcol.Header, List<Dlothcol.Row>> apply(String s) throws Throwable {
                    Tuple<Dlothcol.Header, List<Dlothcol.Row>> parse = dataParser.parseDlothcolXml(s);
                    return parse;
                }
            });
        } catch (Throwable e) {
            logger.error("", e);
            return Either.Left(FailCoding.CASH_NORMAL_ERR);
        }
    }

    /**
     * Queries the detail of one batch by clientID, the value settlementSync sent as both clientID
     * and preNo from its floatNum; any throwable becomes CASH_NORMAL_ERR.
     */
    public Either<Error, Tuple<Dlothdet.Header, List<Dlothdet.Row>>> settlementSeaDetail(String clientID) {
        Map<String, String> map = dataBuilder.geneDlothdetD(clientID);
        try {
            String xml = sett.dlothdet(map);
            return getDViaNetwork(xml, new Function<String, Tuple<Dlothdet.Header, List<Dlothdet.Row>>>() {
                @Override
                public Tuple<Dlothdet.Header, List<Dlothdet.Row>> apply(String s) throws Throwable {
                    Tuple<Dlothdet.Header, List<Dlothdet.Row>> parse = dataParser.parseDlothdetXml(s);
                    return parse;
                }
            });
        } catch (Throwable e) {
            logger.error("", e);
            return Either.Left(FailCoding.CASH_NORMAL_ERR);
        }
    }
}
