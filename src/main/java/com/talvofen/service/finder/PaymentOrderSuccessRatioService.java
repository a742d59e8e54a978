/*
 * Builds merchant trade statistics from the dealer_trade_book table using Ebean raw SQL. It offers
 * a paged per-merchant daily summary, and chart series of order counts, trade amounts and success
 * ratios per trade name, either one point per day over a date range or one point per hour over a
 * single day. The chart methods load rows sorted by trade name and then time through
 * getSuccessRatioList. They walk those rows once, opening three parallel series whenever the trade
 * name changes and inserting zeros for days or hours without rows, both before and after the data.
 * Results come back as Either, with Left holding data and Right an Error code.
 */
package com.talvofen.service.finder;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.avaje.ebean.RawSql;
import com.avaje.ebean.RawSqlBuilder;
import com.talvofen.commons.DateTools;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.order.OrderSuccessRatio;
import com.talvofen.domain.payment.PaymentOrderSuccessRatio;
import com.talvofen.form.finder.OrderSuccessRatioForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F.Either;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class PaymentOrderSuccessRatioService {
    private static final Logger logger = LoggerFactory.getLogger(PaymentOrderSuccessRatioService.class);

    /**
     * Sums submit counts, success counts and fees per merchant, trade name and booking time for
     * the single day of the form's statistic time. A filter is added only for a field the form
     * fills, and a merchant id of -1 means all merchants. It always returns Left, and paging
     * follows the form through Pager.
     */
    public Either<Pager<PaymentOrderSuccessRatio>, Error> findByPage(OrderSuccessRatioForm form) {
        Query<PaymentOrderSuccessRatio> query = Ebean.find(PaymentOrderSuccessRatio.class);
        String sql = "select book_time countTime, trade_type tradeType, mch_name mchName, trade_name tradeName, sum(submit_count) allNum, sum(total_Count) sucNum, sum(total_fee) totalFee from dealer_trade_book group by mch_no, trade_name, book_time";
        RawSql rawSql = RawSqlBuilder.parse(sql).create();
        query.setRawSql(rawSql);
        ExpressionList<PaymentOrderSuccessRatio> expr = query.where();
        //查询字段判断 begin
        if (form.getMerchantId() != null && form.getMerchantId() != -1) {
            expr.eq("mch_no", form.getMerchantId());
        }
        if (StringUtils.isNotBlank(form.getTransId())) {
            expr.eq("trade_type", form.getTransId());
        }
        if (StringUtils.isNotBlank(form.getBankNo())) {
            expr.eq("bankno", form.getBankNo());
        }
        if (StringUtils.isNotBlank(form.getAgentno())) {
            // Agent numbers match by prefix, not by equality.
            expr.startsWith("agentno", form.getAgentno());
        }
        //查询字段判断 end

        Date statisticTime = form.getStatisticTime();
        // The statistic time is cut to its date and widened to the whole day, so a row with any
        // book_time on that day matches; both bounds are inclusive.
        String statisticTimeStr = DateTools.dateToString(statisticTime, "yyyy-MM-dd");
        Date startDate = DateTools.toDateTime(statisticTimeStr + " 00:00:00");
        Date endDate = DateTools.toDateTime(statisticTimeStr + " 23:59:59");
        expr.ge("book_time", startDate);
        expr.le("book_time", endDate);
        Pager<PaymentOrderSuccessRatio> pager = Pager.genePager(query, form);
        return Either.Left(pager);
    }

    /**
     * Returns day-by-day chart series shaped as data, then successRatio, tradeMoney or tradeSum,
     * then a list of maps holding transId, label and data. A start after the end is rejected
     * before any query runs. When no rows match, the map comes back empty without a data key.
     */
    public Either<Map<String, Map<String, List<Map<String, Object>>>>, Error> getSuccessRatioMap(OrderSuccessRatioForm form) {
        if (form.getTradeTimeStart().compareTo(form.getTradeTimeEnd()) > 0) {
            return Either.Right(FailCoding.TRADEOFF_QUERY_START_GT_END_TIME);
        }
        Either<List<OrderSuccessRatio>, Error> ratioRest = getSuccessRatioList(form);
        if (ratioRest.right.isDefined()) {
            return Either.Right(ratioRest.right.get());
        }
        List<OrderSuccessRatio> list = ratioRest.left.get();
        Map<String, Map<String, List<Map<String, Object>>>> map = new HashMap<>();
        Map<String, List<Map<String, Object>>> mapData = new HashMap<>();
        List<Map<String, Object>> orderSumData = new ArrayList<>();
        List<Map<String, Object>> tradeMoneyData = new ArrayList<>();
        List<Map<String, Object>> successRatioData = new ArrayList<>();

        if (CollectionUtils.isEmpty(list)) {
            return Either.Left(map);
        }

        // Series are first built with leading zero gaps, then each is padded to cover the whole
        // range. Any exception here becomes the PAY_ORDER_MAP_GENERATOR_ERROR code rather than
        // propagating.
        try {
            //设置成功率map集合
            generateSuccessRatioMap(form, list, orderSumData, tradeMoneyData, successRatioData);
            fillTailZeroData(form.getTradeTimeStart(), form.getTradeTimeEnd(), successRatioData);
            fillTailZeroData(form.getTradeTimeStart(), form.getTradeTimeEnd(), tradeMoneyData);
            fillTailZeroData(form.getTradeTimeStart(), form.getTradeTimeEnd(), orderSumData);

        } catch (Exception e) {
            logger.error("PaymentOrderSuccessRatioService", e);
            return Either.Right(FailCoding.PAY_ORDER_MAP_GENERATOR_ERROR);
        }
        // A category is added only when it holds series. All three lists gain one entry per trade
        // name, so they are empty or non-empty together.
        if (successRatioData.size() > 0) {
            mapData.put("successRatio", successRatioData);
        }
        if (tradeMoneyData.size() > 0) {
            mapData.put("tradeMoney", tradeMoneyData);
        }
        if (orderSumData.size() > 0) {
            mapData.put("tradeSum", orderSumData);
        }
        if (!mapData.isEmpty()) {
            map.put("data", mapData);
        }
        return Either.Left(map);
    }

    /**
     * Hourly variant with one point per hour of the form's trade time, giving 24 points per trade
     * name. It has no start/end check, and it relies on getSuccessRatioList choosing the hourly
     * query because the trade time is set.
     */
    public Either<Map<String, Map<String, List<Map<String, Object>>>>, Error> getSuccessRatioMapByHour(OrderSuccessRatioForm form) {
        Either<List<OrderSuccessRatio>, Error> ratioRest = getSuccessRatioList(form);
        if (ratioRest.right.isDefined()) {
            return Either.Right(ratioRest.right.get());
        }
        List<OrderSuccessRatio> list = ratioRest.left.get();
        Map<String, Map<String, List<Map<String, Object>>>> map = new HashMap<>();
        Map<String, List<Map<String, Object>>> mapData = new HashMap<>();
        List<Map<String, Object>> orderSumData = new ArrayList<>();
        List<Map<String, Object>> tradeMoneyData = new ArrayList<>();
        List<Map<String, Object>> successRatioData = new ArrayList<>();

        if (CollectionUtils.isEmpty(list)) {
            return Either.Left(map);
        }

        try {
            //设置成功率map集合
            Date date = form.getTradeTime();
            // Hours are encoded as yyyyMMddHH numbers, so within one day the difference of two
            // values is their distance in hours. startHour ends in 00 and endHour in 23, matching
            // the hourTime pattern produced in SQL.
            String dateStr = DateTools.dateToString(date,"yyyyMMdd");
            long startHour = Long.parseLong(dateStr + "00");
            long endHour = Long.parseLong(dateStr + "23");
            generateSuccessRatioMapByHour(form, list, orderSumData, tradeMoneyData, successRatioData,startHour);
            fillTailZeroDataByHour(startHour, endHour, successRatioData);
            fillTailZeroDataByHour(startHour, endHour, tradeMoneyData);
            fillTailZeroDataByHour(startHour, endHour, orderSumData);

        } catch (Exception e) {
            logger.error("PaymentOrderSuccessRatioService", e);
            return Either.Right(FailCoding.PAY_ORDER_MAP_GENERATOR_ERROR);
        }
        if (successRatioData.size() > 0) {
            mapData.put("successRatio", successRatioData);
        }
        if (tradeMoneyData.size() > 0) {
            mapData.put("tradeMoney", tradeMoneyData);
        }
        if (orderSumData.size() > 0) {
            mapData.put("tradeSum", orderSumData);
        }
        if (!mapData.isEmpty()) {
            map.put("data", mapData);
        }
        return Either.Left(map);
    }

    // 设置成功率集合
    private void generateSuccessRatioList(Double successRatio, List<Double> successRatioList, OrderSuccessRatio obj) {
        if (successRatio == null) {
            int allNum = obj.getAllNum();
            int successNum = obj.getSuccessNum();
            if (successNum > allNum) {
                successRatioList.add(100D);
            } else {
                successRatioList.add(0D);
            }
        } else {
            BigDecimal bg = new BigDecimal(obj.getSuccessRatio() * 100);
            double ratio = bg.setScale(2, RoundingMode.HALF_UP).doubleValue();
            if (ratio > 100) {
                successRatioList.add(100D);
            } else {
                successRatioList.add(ratio);
            }
        }
    }

    // 设置成功率map集合
    private void generateSuccessRatioMap(OrderSuccessRatioForm form, List<OrderSuccessRatio> list,
                                         List<Map<String, Object>> orderSumData, List<Map<String, Object>> tradeMoneyData, List<Map<String, Object>> successRatioData) throws Exception {
        String preTransName = StringUtils.EMPTY;
        List<Integer> orderSumList = null;
        List<String> tradeMoneyList = null;
        List<Double> successRatioList = null;
        Date preDate = form.getTradeTimeStart();
        Date currentDate = null;
        Date nextDate = null;
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> orderSumMap = null;
            Map<String, Object> tradeMoneyMap = null;
            Map<String, Object> successRatioMap = null;
            OrderSuccessRatio obj = list.get(i);
            String transName = obj.getTransType();
            // Rows arrive sorted by trade name and then time, so a change of name marks a new
            // trade's run. Three parallel series are opened and registered in the output lists at
            // once, and they keep filling through those shared references.
            if (!preTransName.equals(transName)) {
                currentDate = obj.getBookTime();
                orderSumList = new ArrayList<>();
                orderSumMap = getSuccessRatioChildMap(obj.getTransId(), obj.getTransType(), orderSumList);
                orderSumData.add(orderSumMap);
                tradeMoneyList = new ArrayList<>();
                tradeMoneyMap = getSuccessRatioChildMap(obj.getTransId(), obj.getTransType(), tradeMoneyList);
                tradeMoneyData.add(tradeMoneyMap);
                successRatioList = new ArrayList<>();
                successRatioMap = getSuccessRatioChildMap(obj.getTransId(), obj.getTransType(), successRatioList);
                successRatioData.add(successRatioMap);
                //不是开始日期，先填充0
                if (!currentDate.equals(form.getTradeTimeStart())) {
                    orderSumList.add(0);
                    tradeMoneyList.add("0");
                    successRatioList.add(0D);
                }
                preTransName = transName;
                preDate = form.getTradeTimeStart();
            }
            nextDate = obj.getBookTime();
            // Fills only the days strictly between the previous point and this row; rows on
            // consecutive days report interval 1 and add nothing.
            fillPreZeroData(preDate, nextDate, orderSumList, 0);
            fillPreZeroData(preDate, nextDate, tradeMoneyList, "0");
            fillPreZeroData(preDate, nextDate, successRatioList, 0D);
            orderSumList.add(obj.getAllNum());
            // Fees are divided by 100 and kept as decimal strings, so 12345 becomes 123.45.
            // Dividing by 100 always terminates, so no rounding mode is needed.
            BigDecimal totalFee = obj.getTotalFee().divide(new BigDecimal(100));
            tradeMoneyList.add(totalFee.toString());
            generateSuccessRatioList(obj.getSuccessRatio(), successRatioList, obj);
            preTransName = transName;
            preDate = nextDate;
        }
    }

    // 按小时设置成功率map集合
    private void generateSuccessRatioMapByHour(OrderSuccessRatioForm form, List<OrderSuccessRatio> list,
                                       List<Map<String, Object>> orderSumData, List<Map<String, Object>> tradeMoneyData, List<Map<String, Object>> successRatioData,long startDate) throws Exception {
        // Performs the same walk as the daily version, using hour numbers instead of dates. For a
        // trade whose first row is at hour 5, a leading zero is added, then 5 - 0 - 1 = 4 gap
        // zeros, putting the value at index 5. A first row at hour 0 adds no leading zero, and its
        // gap count is -1, so nothing is filled.
        String preTransName = StringUtils.EMPTY;
        List<Integer> orderSumList = null;
        List<String> tradeMoneyList = null;
        List<Double> successRatioList = null;
        long preDate = startDate;
        long currentDate ;
        long nextDate ;
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> orderSumMap = null;
            Map<String, Object> tradeMoneyMap = null;
            Map<String, Object> successRatioMap = null;
            OrderSuccessRatio obj = list.get(i);
            String transName = obj.getTransType();
            if (!preTransName.equals(transName)) {
                currentDate = obj.getHourTime();
                orderSumList = new ArrayList<>();
                orderSumMap = getSuccessRatioChildMap(obj.getTransId(), obj.getTransType(), orderSumList);
                orderSumData.add(orderSumMap);
                tradeMoneyList = new ArrayList<>();
                tradeMoneyMap = getSuccessRatioChildMap(obj.getTransId(), obj.getTransType(), tradeMoneyList);
                tradeMoneyData.add(tradeMoneyMap);
                successRatioList = new ArrayList<>();
                successRatioMap = getSuccessRatioChildMap(obj.getTransId(), obj.getTransType(), successRatioList);
                successRatioData.add(successRatioMap);
                //不是开始日期，先填充0
                if (currentDate != startDate) {
                    orderSumList.add(0);
                    tradeMoneyList.add("0");
                    successRatioList.add(0D);
                }
                preTransName = transName;
                preDate = startDate;
            }
            nextDate = obj.getHourTime();
            fillPreZeroDataByHour(preDate, nextDate, orderSumList, 0);
            fillPreZeroDataByHour(preDate, nextDate, tradeMoneyList, "0");
            fillPreZeroDataByHour(preDate, nextDate, successRatioList, 0D);
            orderSumList.add(obj.getAllNum());
            BigDecimal totalFee = obj.getTotalFee().divide(new BigDecimal(100));
            tradeMoneyList.add(totalFee.toString());
            generateSuccessRatioList(obj.getSuccessRatio(), successRatioList, obj);
            preTransName = transName;
            preDate = nextDate;
        }
    }

    // 填充开始日期
    private <T> void fillPreZeroData(Date startDate, Date endDate, List<T> dataList, T data) {
        // Adds one less than the interval DateTools reports, so a count of zero or below adds
        // nothing.
        int num = DateTools.getIntervalDays(startDate, endDate) - 1;
        for (int index = 0;index < num;index ++) {
            dataList.add(data);
        }
    }

    // 按小时填充开始日期
    private <T> void fillPreZeroDataByHour(long startHour, long endHour, List<T> dataList, T data) {
        // Between hours 3 and 7 the count is 3, so items are added for hours 4 to 6.
        long num = endHour - startHour -1;
        for (long index = 0;index < num;index ++) {
            dataList.add(data);
        }
    }

    //填充结束日期
    private void fillTailZeroData(Date startDate,Date endDate,List<Map<String,Object>> mapList){
        // Pads each series to num + 1 entries, one per day of the range counted inclusively; an
        // interval of 6 with 4 existing points adds 3. The padding is always Double zero, also in
        // the count and money series whose other items are Integer and String, which the unchecked
        // cast permits.
        int num = DateTools.getIntervalDays(startDate, endDate);
        for (int i = 0; i< mapList.size(); i++) {
            Map<String,Object> map = mapList.get(i);
            List<Object> data = (List<Object>) map.get("data");
            int dataLength = data.size();
            int distance = num - dataLength + 1;
            for (int index = 0; index < distance; index++) {
                data.add(0D);
            }
        }
    }

    //按小时填充结束日期
    private void fillTailZeroDataByHour(long startHour,long endHour,List<Map<String,Object>> mapList){
        // For hours 00 to 23 the difference is 23, so each series is padded to 24 entries; a
        // series holding 10 points gets 14 zeros.
        long num = endHour - startHour;
        for (int i = 0; i< mapList.size(); i++) {
            Map<String,Object> map = mapList.get(i);
            List<Object> data = (List<Object>) map.get("data");
            int dataLength = data.size();
            long distance = num - dataLength + 1;
            for (long index = 0; index < distance; index++) {
                data.add(0D);
            }
        }
    }

    /**
     * Loads aggregated rows for the charts. Without a trade time it groups by trade name and book
     * time. With a trade time it groups by trade name and an hour bucket formatted as yyyyMMddHH
     * from created_at, and reads that bucket into hourTime. The ratio is computed in SQL from the
     * summed counts.
     */
    private Either<List<OrderSuccessRatio>, Error> getSuccessRatioList(OrderSuccessRatioForm form) {
        StringBuilder sql;
        if(form.getTradeTime() == null){
            sql = new StringBuilder("SELECT book_time bookTime, trade_type transId, trade_name transType, " +
                    "SUM(submit_count) allNum, SUM(total_Count) successNum, SUM(total_fee) totalFee, (SUM(total_Count)/SUM(submit_count)) successRatio "
                    + "FROM dealer_trade_book p GROUP BY trade_name,book_time");
        }else{
            sql = new StringBuilder("SELECT created_at createdAt, trade_type transId, trade_name transType, " +
                    "SUM(submit_count) allNum, SUM(total_Count) successNum, SUM(total_fee) totalFee, (SUM(total_Count)/SUM(submit_count)) successRatio, DATE_FORMAT(created_at,'%Y%m%d%H') hourTime "
                    + "FROM dealer_trade_book p GROUP BY trade_name, hourTime");
        }
        RawSql raw = RawSqlBuilder.parse(sql.toString()).create();
        Query<OrderSuccessRatio> query = Ebean.createQuery(OrderSuccessRatio.class);
        query.setRawSql(raw);
        ExpressionList exp = query.where();
        // Merchant filtering here uses mch_id, while findByPage uses mch_no.
        if (form.getMerchantId() != null && form.getMerchantId() != -1) {
            exp.eq("mch_id", form.getMerchantId());
        }
        // 按交易类型查询
        if (StringUtils.isNotBlank(form.getTransId())) {
            exp.eq("trade_type", form.getTransId());
        }
        // 按渠道查询
        if (StringUtils.isNotBlank(form.getBankNo())) {
            exp.eq("bankno", form.getBankNo());
        }
        //按码商号查询
        if (StringUtils.isNotBlank(form.getAgentno())) {
            exp.startsWith("agentno", form.getAgentno());
        }
        // 查询时间
        try {
            // Date bounds are passed as text, the date plus the start or end of day, both
            // inclusive. Any exception while building them returns the generator error code
            // instead of running the query.
            if (form.getTradeTimeStart() != null) {
                Date date = form.getTradeTimeStart();
                String dateStr = DateTools.dateOnly(date);
                dateStr += " 00:00:00";
                exp.ge("book_time", dateStr);
            }
            if (form.getTradeTimeEnd() != null) {
                Date date = form.getTradeTimeEnd();
                String dateStr = DateTools.dateOnly(date);
                dateStr += " 23:59:59";
                exp.le("book_time", dateStr);
            }
            //按小时
            if(form.getTradeTime()!= null){
                Date date = form.getTradeTime();
                String dateStr = DateTools.dateOnly(date);
                exp.ge("created_at", dateStr + " 00:00:00");
                exp.le("created_at", dateStr + " 23:59:59");
            }
        } catch (Exception e) {
            logger.error("PaymentOrderSuccessRatioService", e);
            return Either.Right(FailCoding.PAY_ORDER_MAP_GENERATOR_ERROR);
        }
        // Sorting by trade name first is required. The series builders open new series whenever
        // the name changes, so an unsorted list would split one trade into several series, and the
        // gap padding assumes times ascend.
        if(form.getTradeTime() == null){
            query.orderBy("trade_name,book_time asc");
        }else{
            query.orderBy("trade_name,created_at asc");
        }
        List<OrderSuccessRatio> list = query.findList();
        return Either.Left(list);
    }

    /**
     * Bundles one series with its trade id and label. The data list is stored by reference, so
     * later appends by the builders and padders land in this map.
     */
    private <T> Map<String, Object> getSuccessRatioChildMap(String transId, String transType, List<T> data) {
        Map<String, Object> map = new HashMap<>();
        map.put("transId", transId);
        map.put("label", transType);
        map.put("data", data);
        return map;
    }
}
