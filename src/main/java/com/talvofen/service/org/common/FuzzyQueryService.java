/*
 * Builds filtered, mostly paged lookups over organisation, channel, merchant, payment-centre,
 * trade-type and region tables for form-driven searches, using Ebean expression queries or
 * hand-built raw SQL with named parameters. Most public methods take a form, add one condition per
 * non-blank field, and hand the query to Pager.genePager together with the form, which supplies
 * the page settings. Search methods that wrap their work in try/catch log any exception and return
 * Right with a FailCoding error; the rest return Left directly and let exceptions reach the
 * caller. No state is shared between calls, so the methods can be called in any order; getCenter
 * alone delegates part of its result building to the two private helpers.
 */
package com.talvofen.service.org.common;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.Expr;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.avaje.ebean.RawSql;
import com.avaje.ebean.RawSqlBuilder;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talvofen.commons.Enums;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.chan.ChanRateInfo;
import com.talvofen.domain.chan.ChanSalesman;
import com.talvofen.domain.deal.BankLinkno;
import com.talvofen.domain.dealer.DealerCategory;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.order.TransApi;
import com.talvofen.domain.org.BankActTemp;
import com.talvofen.domain.payment.BankOrg;
import com.talvofen.domain.payment.CustomCombindTemp;
import com.talvofen.domain.payment.CustomTradetypeTemp;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.payment.DefrCenterMch;
import com.talvofen.domain.payment.ThirdPartyCompanion;
import com.talvofen.domain.payment.TransType;
import com.talvofen.domain.systems.SystemProvCity;
import com.talvofen.form.org.agent.AgentSalesmanForm;
import com.talvofen.form.org.bankact.BankActForm;
import com.talvofen.form.org.bankact.ThirdPartyCompanionForm;
import com.talvofen.form.org.mch.BankLinknoForm;
import com.talvofen.form.org.mch.DealerInfoForm;
import com.talvofen.form.org.mch.DefrCenterMchForm;
import com.talvofen.form.org.org.BankOrgForm;
import com.talvofen.form.org.org.DefrCenterForm;
import com.talvofen.form.org.org.SystemProCityForm;
import com.talvofen.form.org.product.QueryTradeTypeForm;
import com.talvofen.form.org.provider.ChanRateInfoForm;
import com.talvofen.form.org.provider.ServiceProviderForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.F.Either;
import com.talvofen.supports.lib.Json;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Spring-managed service with no instance fields; every query is built from the method's own form
 * argument and run through the static Ebean server.
 */
@Service
public class FuzzyQueryService {

    private static Logger logger = LoggerFactory.getLogger(FuzzyQueryService.class);

    //根据条件查询受理机构信息
    public Either<Pager<BankOrg>, Error> getBankOrg(BankOrgForm form) {
        try {
            // Base filter keeps only rows with isRemove 0 and status 1; the optional conditions
            // below are ANDed onto this same expression list.
            ExpressionList<BankOrg> expr = Ebean.find(BankOrg.class).where().eq("isRemove", 0).eq("status", 1);
            if (StringUtils.isNotBlank(form.getOrgNo())) {
                expr.eq("orgNo", form.getOrgNo());
            }
            if (StringUtils.isNotBlank(form.getName())) {
                // Name and preEnName are substring matches, so "abc" becomes "%abc%" and matches
                // anywhere in the column.
                expr.like("name", "%" + form.getName() + "%");
            }
            if (StringUtils.isNotBlank(form.getPreEnName())) {
                expr.like("preEnName", "%" + form.getPreEnName() + "%");
            }
            if (StringUtils.isNotBlank(form.getNotOrgNo())) {
                // notOrgNo removes one organisation from the result, for example the caller's own
                // organisation.
                expr.ne("orgNo", form.getNotOrgNo());
            }
            if (StringUtils.isNotBlank(form.getTransId())) {
                // A transId narrows the organisations to those whose orgNo appears as bankNo on
                // TransApi rows for that transId.
                List<TransApi> transApis = Ebean.find(TransApi.class).where()
                        .eq("transId", form.getTransId()).findList();
                Set<String> orgNos = transApis.stream()
                        .map(TransApi::getBankNo)
                        .distinct().collect(Collectors.toSet());
                // If no TransApi row matches, no IN condition is added, so the transId does not
                // narrow the result at all and all otherwise-matching organisations are returned.
                if (null != orgNos && orgNos.size() != 0) {
                    expr.in("orgNo", orgNos);
                }
            }

            // Pager.genePager runs the query with the paging taken from the form; Left carries the
            // page, Right the error.
            return F.Either.Left(Pager.genePager(expr.query(), form));
        } catch (Exception e) {
            logger.error("查询受理机构异常FuzzyQueryService.getBankOrg：", e);
            return F.Either.Right(FailCoding.SEARCH_BANK_ERROR);
        }
    }

    //根据条件查询渠道信息
    public Either<Pager<ChanInfo>, Error> getChanInfo(ServiceProviderForm form) {
        try {
            // The SQL is assembled piece by piece; each optional filter appends its own " and ..."
            // clause after the fixed where, and its value goes into params under the same name
            // used in the SQL.
            StringBuffer strBuff = new StringBuffer();
            //查询条件以命名参数绑定
            Map<String, Object> params = Maps.newHashMap();
            // The column aliases (chanCode, chanType, agentno, bankCode, orgId) are what let
            // RawSqlBuilder map the result columns onto ChanInfo properties, so any new column
            // needs a matching alias.
            strBuff.append("select a.id id, a.chan_code chanCode, a.chan_type chanType, a.agentno agentno, " +
                    "a.name name, a.bank_code bankCode, a.org_id orgId from chan_info a LEFT JOIN entity_info b on a.org_id = b.id where a.is_remove = 0");
            if (StringUtils.isNotBlank(form.getName())) {
                strBuff.append(" and a.name like :name");
                params.put("name", "%" + form.getName() + "%");
            }
            if (StringUtils.isNotBlank(form.getChanCode())) {
                strBuff.append(" and a.chan_code = :chanCode");
                params.put("chanCode", form.getChanCode());
            }
            //查询下级服务商
            if (StringUtils.isNotBlank(form.getParentChanCode())) {
                strBuff.append(" and a.parent_chan_code = :parentChanCode");
                params.put("parentChanCode", form.getParentChanCode());
            }
            if (StringUtils.isNotBlank(form.getAgentno())) {
                // agentno is a prefix match: "A01" binds as "A01%", so it also matches "A0123".
                strBuff.append(" and agentno like :agentno");
                params.put("agentno", form.getAgentno() + "%");
            }
            if (null != form.getExamState()) {
                strBuff.append(" and a.exam_state = " + form.getExamState());
            }
            if (null != form.getActiveState()) {
                strBuff.append(" and a.active_state = " + form.getActiveState());
            }
            if (StringUtils.isNotBlank(form.getBankCode())) {
                strBuff.append(" and a.bank_code = :bankCode");
                params.put("bankCode", form.getBankCode());
            }
            if (StringUtils.isNotBlank(form.getChanType())) {
                strBuff.append(" and a.chan_type = :chanType");
                params.put("chanType", form.getChanType());
            }
            if (StringUtils.isNotBlank(form.getAppCode())) {
                strBuff.append(" and b.app_code = :appCode");
                params.put("appCode", form.getAppCode());
            }
            if (StringUtils.isNotBlank(form.getSalesmanNo())) {
                strBuff.append(" and a.salesman_no = :salesmanNo");
                params.put("salesmanNo", form.getSalesmanNo());
            }
            // Channels without a code are always excluded, whether null or empty string.
            strBuff.append(" and a.chan_code is not null and a.chan_code != ''");
            strBuff.append(" order by id desc");
            // The raw SQL has to be parsed into a RawSql and attached to a ChanInfo query before
            // parameters are set, because setParameter binds by name into that SQL.
            RawSql rawSql = RawSqlBuilder.parse(strBuff.toString()).create();
            Query<ChanInfo> query = Ebean.createQuery(ChanInfo.class);
            query.setRawSql(rawSql);
            // Every named placeholder appended above has a params entry, so the loop binds each
            // one; a clause added without its params entry would leave a placeholder unbound.
            params.forEach((key, value) -> query.setParameter(key, value));
            Pager<ChanInfo> pager = Pager.genePager(query, form);
            return F.Either.Left(pager);
        } catch (Exception e) {
            logger.error("查询服务商/代理商异常FuzzyQueryService.getChanInfo：", e);
            return F.Either.Right(FailCoding.SEARCH_CHANINFO_ERROR);
        }
    }


    //根据条件查询经销商信息
    public Either<Pager<DealerInfo>, Error> getDealerInfo(DealerInfoForm form) {
        try {
            // Only rows with isRemove 0 and isSubmit 1 are searched.
            ExpressionList<DealerInfo> expr = Ebean.find(DealerInfo.class).where().eq("isRemove", 0).eq("isSubmit", 1);
            if (StringUtils.isNotBlank(form.getName())) {
                expr.like("name", "%" + form.getName() + "%");
            }
            if (StringUtils.isNotBlank(form.getMerchantNo())) {
                expr.eq("merchantNo", form.getMerchantNo());
            }
            if (StringUtils.isNotBlank(form.getChanNo())) {
                expr.eq("chanNo", form.getChanNo());
            }
            if (null != form.getExamState()) {
                expr.eq("examState", form.getExamState());
            }
            if (null != form.getActiveState()) {
                expr.eq("activeState", form.getActiveState());
            }
            if (StringUtils.isNotBlank(form.getBankNo())) {
                expr.eq("bankNo", form.getBankNo());
            }
            if (null != form.getMchRole()) {
                expr.eq("mchRole", form.getMchRole());
            }
            if (StringUtils.isNotBlank(form.getAgentno())) {
                // agentno is a prefix match here too, so "A01" matches every merchant number-space
                // starting with it.
                expr.like("agentno", form.getAgentno() + "%");
            }
            if (StringUtils.isNotBlank(form.getCreator())) {
                expr.eq("creator", form.getCreator());
            }
            // isStore 0 restricts mchRole to NORMAL or BIGBUSI, isStore 1 to STORE, and any other
            // value adds nothing; if mchRole was also given, both conditions are ANDed and must
            // agree.
            if (null != form.getIsStore()) {
                if (0 == form.getIsStore()) {
                    expr.or(Expr.eq("mchRole", Enums.MchRole.NORMAL.val()), Expr.eq("mchRole", Enums.MchRole.BIGBUSI.val()));
                } else if (1 == form.getIsStore()) {
                    expr.eq("mchRole", Enums.MchRole.STORE.val());
                }
            }
            // Merchants with a null or empty merchantNo are always excluded, and results are
            // newest id first.
            expr.isNotNull("merchantNo").ne("merchantNo", "");
            expr.orderBy("id desc");
            Pager<DealerInfo> dealerInfoPager = Pager.genePager(expr.query(), form);
            return F.Either.Left(dealerInfoPager);
        } catch (Exception e) {
            logger.error("查询商户异常FuzzyQueryService.getDealerInfo：", e);
            return F.Either.Right(FailCoding.SEARCH_DEALERINFO_ERROR);
        }
    }

    //获取支付中心列表
    public Either<Map<String, Object>, Error> getCenter(DefrCenterForm form) {
        try {
            // Payment centres are filtered on isDeleted 0 plus the optional name, settleParty and
            // bankNo conditions.
            ExpressionList<DefrCenter> expr = Ebean.find(DefrCenter.class).where().eq("isDeleted", 0);
            if (StringUtils.isNotBlank(form.getName())) {
                expr.like("name", "%" + form.getName() + "%");
            }
            // A settleParty of -1 is treated like an absent value and adds no condition.
            if (null != form.getSettleParty() && -1 != form.getSettleParty()) {
                expr.eq("settleParty", form.getSettleParty());
            }
            if (StringUtils.isNotBlank(form.getBankNo())) {
                expr.eq("bankNo", form.getBankNo());
            }
            if (StringUtils.isNotBlank(form.getTransId())) {
                // A transId restricts centres to the centerId values of TransType rows with that
                // transId.
                List<TransType> tradeTypes = Ebean.find(TransType.class).where()
                        .eq("transId", form.getTransId())
                        .findList();
                Set<Integer> ids = tradeTypes.stream()
                        .map(TransType::getCenterId)
                        .collect(Collectors.toSet());
                expr.in("id", ids);
            }
            expr.orderBy("createTime desc");
            // Only one page of centres is loaded; everything after this works on innerData of that
            // page, not on all matching centres.
            Pager<DefrCenter> centerPager = Pager.genePager(expr.query(), form);
            List<DefrCenter> defrCenters = centerPager.innerData;
            Set<Integer> centerIds = defrCenters.stream().map(DefrCenter::getId).collect(Collectors.toSet());
            // TransType rows for the centres on the current page are loaded here and passed on to
            // getRateInfoProNo.
            List<TransType> transTypes = Ebean.find(TransType.class).where()
                    .in("centerId", centerIds)
                    .findList();
            List<Map<String, Object>> maps = Lists.newArrayList();
            // The response is a plain map instead of a Pager so that each centre can carry extra
            // provider fields; it mirrors the pager's shape with innerData, currentPage, pageSize,
            // totalRows and pageCount.
            Map<String, Object> map = Maps.newHashMap();
            //如果存在服务商或代理商（为0不做特殊处理）
            if (StringUtils.isNotBlank(form.getParentChanCode()) && !("0").equals(form.getParentChanCode())) {
                ChanInfo chanInfo = Ebean.find(ChanInfo.class).where()
                        .eq("chanCode", form.getParentChanCode()).setMaxRows(1).findUnique();
                // If no channel has that code, maps stays empty, so innerData is an empty list
                // while totalRows and pageCount still count the matching centres.
                if (null != chanInfo) {
                    if ("0".equals(chanInfo.getChanType())) {
                        //上级渠道，chanNo取数chan_rate_info
                        ChanRateInfo chanRateInfo = Ebean.find(ChanRateInfo.class).where()
                                .eq("chanNo", form.getParentChanCode())
                                .eq("transId", form.getTransId())
                                .eq("categoryType", form.getCategoryType())
                                .setMaxRows(1).findUnique();
                        // A single ChanRateInfo row (channel, transId, categoryType) supplies the
                        // provider fields for every centre on the page.
                        maps = getRateInfoProNo(defrCenters, chanRateInfo, transTypes);
                    } else {
                        //上级商户，取数DefrCenterMch
                        List<DefrCenterMch> centerMches = Ebean.find(DefrCenterMch.class).where()
                                .eq("merchantId", form.getParentChanCode())
                                .eq("transId", form.getTransId())
                                .findList();

                        // Here each centre looks for its own DefrCenterMch row among the
                        // merchant's rows for this transId.
                        maps = getCenterMchProNo(defrCenters, centerMches);
                    }
                }
            } else {
                for (DefrCenter center : defrCenters) {
                    Map<String, Object> centerMap = Maps.newHashMap();
                    // Each centre is turned into a map by serialising it to JSON and reading it
                    // back, so the map keys are the JSON property names of DefrCenter.
                    centerMap.putAll(Json.fromJson(Json.toJson(center), Map.class));
                    maps.add(centerMap);
                }
            }
            map.put("innerData", maps);
            map.put("currentPage", form.getPage());
            map.put("pageSize", form.getSize());
            // totalRows and pageCount are put in as strings, while currentPage and pageSize keep
            // the form's own values.
            map.put("totalRows", centerPager.totalRows + "");
            map.put("pageCount", centerPager.pageCount + "");
            return F.Either.Left(map);
        } catch (Exception e) {
            logger.error("获取支付中心信息异常FuzzyQueryService.getCenter：", e);
            return F.Either.Right(FailCoding.SEARCH_CENTER_ERROR);
        }
    }

    /**
     * Copies every centre into a map and, when a rate row exists, overlays providerNo, ally and
     * pcmPartKey taken from that one row, so all centres get the same three values; with a null
     * rate row the maps hold only centre fields.
     */
    private List<Map<String, Object>> getRateInfoProNo(List<DefrCenter> defrCenters, ChanRateInfo chanRateInfo, List<TransType> transTypes) {
        List<Map<String, Object>> maps = new ArrayList<>();
        for (DefrCenter center : defrCenters) {
            Map<String, Object> map = Maps.newHashMap();
            map.putAll(Json.fromJson(Json.toJson(center), Map.class));
            if (null != chanRateInfo) {
                // A comma-separated providerNo keeps only its first entry: "P1,P2" becomes "P1"; a
                // value without a comma, blank or null, is stored as it is.
                if (StringUtils.isNotBlank(chanRateInfo.getProviderNo()) && chanRateInfo.getProviderNo().contains(",")) {
                    map.put("providerNo", chanRateInfo.getProviderNo().split(",")[0]);
                } else {
                    map.put("providerNo", chanRateInfo.getProviderNo());
                }
                map.put("ally", chanRateInfo.getAlly());
                map.put("pcmPartKey", chanRateInfo.getPcmPartKey());
            }
            maps.add(map);
        }
        return maps;
    }

    /**
     * Copies every centre into a map and overlays providerNo, ally and pcmPartKey from the first
     * DefrCenterMch whose ptCenterId equals the centre's id.
     */
    private List<Map<String, Object>> getCenterMchProNo(List<DefrCenter> defrCenters, List<DefrCenterMch> centerMches) {
        List<Map<String, Object>> maps = new ArrayList<>();
        for (DefrCenter center : defrCenters) {
            Map<String, Object> map = Maps.newHashMap();
            map.putAll(Json.fromJson(Json.toJson(center), Map.class));
            // A centre with no matching row falls back to a new DefrCenterMch, so its map still
            // receives the three keys, filled with that new object's values.
            DefrCenterMch centerMch = centerMches.stream().filter(x -> x.getPtCenterId() == center.getId().intValue())
                    .findFirst().orElse(new DefrCenterMch());
            if (null != centerMch) {
                if (StringUtils.isNotBlank(centerMch.getProviderNo()) && centerMch.getProviderNo().contains(",")) {
                    // As in getRateInfoProNo, "P1,P2" is cut to "P1" and other values are stored
                    // unchanged.
                    map.put("providerNo", centerMch.getProviderNo().split(",")[0]);
                } else {
                    map.put("providerNo", centerMch.getProviderNo());
                }

                map.put("ally", centerMch.getAlly());
                map.put("pcmPartKey", centerMch.getPcmPartkey());
            }

            maps.add(map);
        }

        return maps;
    }

    //获取交易接口信息
    public Either<List<Map<String, Object>>, Error> getTransApi(ChanRateInfoForm form) {
        try {
            List<Map<String, Object>> maps = Lists.newArrayList();
            // With a chanNo, the trade types come from that channel's ChanRateInfo rows; without
            // one, they come from trans_api.
            if (StringUtils.isNotBlank(form.getChanNo())) {
                ExpressionList<ChanRateInfo> expr = Ebean.find(ChanRateInfo.class).where()
                        .eq("chanNo", form.getChanNo());
                if (StringUtils.isNotBlank(form.getTransId())) {
                    expr.eq("transId", form.getTransId());
                }
                List<ChanRateInfo> chanRateInfos = expr.findList();
                // Rows with a blank transId are dropped, then a TreeSet ordered by transId keeps
                // one row per transId and the list comes out sorted by transId; for rows with
                // transIds "B", "A", "B" the result is one "A" row then the first "B" row.
                chanRateInfos = chanRateInfos.stream()
                        .filter(x -> StringUtils.isNotBlank(x.getTransId()))
                        .collect(Collectors.collectingAndThen(
                                Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(ChanRateInfo::getTransId))), ArrayList::new));
                for (ChanRateInfo chanRateInfo : chanRateInfos) {
                    Map<String, Object> map = Maps.newHashMap();
                    map.put("transId", chanRateInfo.getTransId());
                    map.put("transType", chanRateInfo.getTransType());
                    maps.add(map);
                }
            } else {
                // The where 1=1 lets every optional filter be appended uniformly as " and ...".
                StringBuffer strBuff = new StringBuffer("select id, trans_type, trans_id, api_type, created_time, updated_time, bank_no, update_version from trans_api where 1=1");
                //查询条件以命名参数绑定
                Map<String, Object> params = Maps.newHashMap();
                if (StringUtils.isNotBlank(form.getBankNo())) {
                    strBuff.append(" and bank_no = :bankNo");
                    params.put("bankNo", form.getBankNo());
                }
                if (StringUtils.isNotBlank(form.getTransId())) {
                    strBuff.append(" and trans_id = :transId");
                    params.put("transId", form.getTransId());
                }
                if (StringUtils.isNotBlank(form.getTransType())) {
                    strBuff.append(" and trans_type like :transType");
                    // transType is a substring match, so "ali" binds as "%ali%".
                    params.put("transType", "%" + form.getTransType() + "%");
                }
                // Grouping by trans_id yields one row per interface, newest created_time first;
                // the selected columns must map onto TransApi properties.
                strBuff.append(" group By trans_id order by created_time desc");
                RawSql raw = RawSqlBuilder.parse(strBuff.toString()).create();
                Query<TransApi> query = Ebean.createQuery(TransApi.class);
                query.setRawSql(raw);
                params.forEach((key, value) -> query.setParameter(key, value));
                List<TransApi> transApis = query.findList();
                // Both branches reduce each result to a map holding only transId and transType.
                for (TransApi transApi : transApis) {
                    Map<String, Object> map = Maps.newHashMap();
                    map.put("transId", transApi.getTransId());
                    map.put("transType", transApi.getTransType());
                    maps.add(map);
                }
            }

            return F.Either.Left(maps);
        } catch (Exception e) {
            logger.error("获取支付接口信息异常FuzzyQueryService.getTransApi：", e);
            return F.Either.Right(FailCoding.SEARCH_TRANSAPI_ERROR);
        }
    }

    //获取省列表
    public Either<List<SystemProvCity>, Error> getProvinceList() {
        try {
            // Province rows are those whose areaCode ends in 0000.
            List<SystemProvCity> provCityList = Ebean.find(SystemProvCity.class).where()
                    .like("areaCode", "%0000")
                    .findList();
            return F.Either.Left(provCityList);
        } catch (Exception e) {
            logger.error("获取省份列表异常FuzzyQueryService.getProvinceList：", e);
            return F.Either.Right(FailCoding.SEARCH_PROVINCE_ERROR);
        }
    }

    //获取市列表
    public Either<List<SystemProvCity>, Error> getCityList(SystemProCityForm form) {
        try {
            // Cities share the first two characters of the given code and end in 00, with the
            // given code itself excluded: "120000" gives pattern "12%00", which matches "120100"
            // but not "120000". The area code must have at least two characters, otherwise
            // substring throws and the error result is returned.
            List<SystemProvCity> provCityList = Ebean.find(SystemProvCity.class).where()
                    .like("areaCode", form.getAreaCode().substring(0, 2) + "%00")
                    .ne("areaCode", form.getAreaCode())
                    .findList();
            return F.Either.Left(provCityList);
        } catch (Exception e) {
            logger.error("获取城市列表异常FuzzyQueryService.getCityList：", e);
            return F.Either.Right(FailCoding.SEARCH_CITY_ERROR);
        }
    }

    //获取县/区列表
    public Either<List<SystemProvCity>, Error> getCountyList(SystemProCityForm form) {
        try {
            // Counties share the first four characters of the given code, with the code itself
            // excluded: "120100" gives "1201%", matching "120101" but not "120100". A code shorter
            // than four characters makes substring throw and the error result is returned.
            List<SystemProvCity> provCityList = Ebean.find(SystemProvCity.class).where()
                    .like("areaCode", form.getAreaCode().substring(0, 4) + "%")
                    .ne("areaCode", form.getAreaCode())
                    .findList();
            return F.Either.Left(provCityList);
        } catch (Exception e) {
            logger.error("获取区县列表异常FuzzyQueryService.getCountyList：", e);
            return F.Either.Right(FailCoding.SEARCH_COUNTY_ERROR);
        }
    }


    //根据条件查询（渠道对应的）结算账户信息
    public Either<Pager<ThirdPartyCompanion>, Error> getThirdPartyCompanion(ThirdPartyCompanionForm form) {
        try {
            // With no filter set, every ThirdPartyCompanion row is paged, in no explicit order.
            ExpressionList<ThirdPartyCompanion> exp = Ebean.find(ThirdPartyCompanion.class).where();
            if (StringUtils.isNotBlank(form.getBankNo())) {
                exp.eq("bankNo", form.getBankNo());
            }
            if (StringUtils.isNotBlank(form.getName())) {
                // The form's name field is matched as a substring against companionName.
                exp.like("companionName", "%" + form.getName() + "%");
            }
            if (StringUtils.isNotBlank(form.getCompanion())) {
                exp.eq("companion", form.getCompanion());
            }
            return F.Either.Left(Pager.genePager(exp.query(), form));
        } catch (Exception e) {
            logger.error("查询结算账户异常FuzzyQueryService.getThirdPartyCompanion：", e);
            return F.Either.Right(FailCoding.SEARCH_BANK_ACT_ERROR);
        }
    }

    //根据条件查询业务员信息
    public Either<Pager<ChanSalesman>, Error> getSalesman(AgentSalesmanForm form) {
        try {
            ExpressionList<ChanSalesman> exp = Ebean.find(ChanSalesman.class).where();
            if (StringUtils.isNotBlank(form.getRealName())) {
                exp.like("realName", "%" + form.getRealName() + "%");
            }
            if (StringUtils.isNotBlank(form.getSalesmanId())) {
                exp.eq("salesmanId", form.getSalesmanId());
            }
            if (StringUtils.isNotBlank(form.getBankNo())) {
                exp.eq("bankNo", form.getBankNo());
            }
            if (StringUtils.isNotBlank(form.getChannelId())) {
                exp.eq("channelId", form.getChannelId());
            }
            // Only salesmen with status 1 and examineStatus 1 are returned, newest createTime
            // first.
            exp.eq("status", 1).eq("examineStatus", 1);
            exp.orderBy("createTime desc");
            Pager<ChanSalesman> pager = Pager.genePager(exp.query(), form);
            return F.Either.Left(pager);
        } catch (Exception e) {
            logger.error("获取业务员信息异常FuzzyQueryService.getSalesman：", e);
            return F.Either.Right(FailCoding.SEARCH_SALESMAN_ERROR);
        }
    }

    /**
     * 支行查询
     */
    public F.Either<Pager<BankLinkno>, Error> searchBankLinkno(BankLinknoForm form) {
        // Bank branch search with substring match on subBankName and exact linkNo; there is no
        // try/catch, so it always returns Left and any query exception reaches the caller.
        ExpressionList<BankLinkno> expr = Ebean.find(BankLinkno.class).where();
        if (StringUtils.isNotBlank(form.getSubBankName())) {
            expr.like("subBankName", "%" + form.getSubBankName() + "%");
        }
        if (StringUtils.isNotBlank(form.getLinkNo())) {
            expr.eq("linkNo", form.getLinkNo());
        }
        Pager<BankLinkno> page = Pager.genePager(expr.query(), form);
        return F.Either.Left(page);
    }

    //获取开通的支付接口信息
    public Either<List<CustomTradetypeTemp>, Error> getTradeType(QueryTradeTypeForm form) {
        // categoryType stays null when the form gives no category, and then no category filter is
        // applied below.
        Integer categoryType = null;
        //查询商户类型
        if (StringUtils.isNotBlank(form.getCategoryType())) {
            DealerCategory dealerCategory = Ebean.find(DealerCategory.class).select("parent").where()
                    .eq("categoryNo", form.getCategoryType())
                    .findUnique();
            if (null != dealerCategory && null != dealerCategory.getParent()) {
                // The category's parent decides the type: a parent starting with "1" gives 1, any
                // other gives 2, and a missing category or parent gives 1.
                categoryType = (dealerCategory.getParent().startsWith("1")) ? 1 : 2;
            } else {
                categoryType = 1;
            }
        }
        //查询渠道已开接口
        ExpressionList<CustomCombindTemp> combindExpr = Ebean.find(CustomCombindTemp.class).select("id").where();
        if (StringUtils.isNotBlank(form.getParentChanNo())) {
            combindExpr.or(Expr.eq("userNo", form.getUserNo()), Expr.eq("userNo", form.getParentChanNo()));
        } else {
            combindExpr.eq("userNo", form.getUserNo());
        }
        List<CustomCombindTemp> combindTemps = combindExpr.or(Expr.eq("state", 0), Expr.eq("state", 1))
                .findList();
        //查询渠道支付方式
        ExpressionList<CustomTradetypeTemp> tradeTypeExpr = Ebean.find(CustomTradetypeTemp.class).where()
                .eq("used", 1);
        // Trade types are selected with used 1 for the same owners as the combinations above.
        if (StringUtils.isNotBlank(form.getParentChanNo())) {
            tradeTypeExpr.or(Expr.eq("merchantCode", form.getUserNo()), Expr.eq("merchantCode", form.getParentChanNo()));
        } else {
            tradeTypeExpr.eq("merchantCode", form.getUserNo());
        }
        if (StringUtils.isNotBlank(form.getTransId())) {
            tradeTypeExpr.eq("transId", form.getTransId());
        }
        if (null != categoryType) {
            tradeTypeExpr.eq("categoryType", categoryType);
        }
        // categoryType and categoryTypeChan both add an equality on categoryType, so when both are
        // set a row must match both values.
        if (null != form.getCategoryTypeChan()) {
            tradeTypeExpr.eq("categoryType", form.getCategoryTypeChan());
        }
        List<CustomTradetypeTemp> tradetypeTemps = tradeTypeExpr.findList();
        //过滤已开渠道支付方式
        tradetypeTemps = tradetypeTemps.stream()
                .filter(x -> combindTemps.stream().anyMatch(y -> y.getId().equals(x.getCombId())))
                .collect(Collectors.toList());
        //过滤商户与上级渠道支付方式关系(有上级渠道并查询商户或渠道，而不是上级渠道)
        if (StringUtils.isNotBlank(form.getParentChanNo()) && null != categoryType) {
            List<CustomTradetypeTemp> mchTradeType = tradetypeTemps.stream()
                    .filter(x -> x.getMerchantCode().equals(form.getUserNo())).collect(Collectors.toList());
            List<CustomTradetypeTemp> chanTradeType = tradetypeTemps.stream()
                    .filter(x -> x.getMerchantCode().equals(form.getParentChanNo())).collect(Collectors.toList());
            //商户类型与渠道对应进行过滤
            Integer finalCategoryType = categoryType.toString().startsWith("1") ? 1 : 2;
            tradetypeTemps = mchTradeType.stream()
                    .filter(x -> chanTradeType.stream()
                            .anyMatch(y -> y.getTransId().equals(x.getTransId()) && y.getCategoryType().equals(finalCategoryType)))
                    .collect(Collectors.toList());
        }
        // The category is appended to the transType label of each returned bean, for example "X"
        // becomes "X(实体)" for REAL; the beans are only changed in memory and nothing here saves
        // them.
        for (CustomTradetypeTemp tradetypeTemp : tradetypeTemps) {
            if (null != tradetypeTemp.getCategoryType()) {
                if (Enums.CategoryType.REAL.val() == tradetypeTemp.getCategoryType()) {
                    tradetypeTemp.setTransType(tradetypeTemp.getTransType() + "(实体)");
                } else if (Enums.CategoryType.EMPTY.val() == tradetypeTemp.getCategoryType()) {
                    tradetypeTemp.setTransType(tradetypeTemp.getTransType() + "(虚拟)");
                }
            }
        }
        return Either.Left(tradetypeTemps);
    }


    //根据条件查询结算账户信息
    public Either<BankActTemp, Error> getBankAct(BankActForm form) {
        // Looks up the account template by primary key acntId; a missing row gives the
        // BANK_ACT_BANK_NOT_EXIST error.
        BankActTemp bankActTemp = Ebean.find(BankActTemp.class, form.getAcntId());
        if (bankActTemp == null) return Either.Right(FailCoding.BANK_ACT_BANK_NOT_EXIST);
        return Either.Left(bankActTemp);
    }


    //获取开通的支付接口信息
    public Either<List<Map<String, String>>, Error> getTransType(QueryTradeTypeForm form) {
        List<Map<String, String>> mapList = Lists.newArrayList();
        // A blank parentChanNo or "0" means the user has no parent channel; otherwise the parent's
        // own configuration limits what is returned.
        if (StringUtils.isBlank(form.getParentChanNo()) || form.getParentChanNo().equals("0")) {
            List<ChanRateInfo> proRateInfos = Lists.newArrayList();
            // The user's own active rates for the requested category are loaded only when a userNo
            // is given; otherwise proRateInfos stays empty.
            if (StringUtils.isNotBlank(form.getUserNo())) {
                ExpressionList<ChanRateInfo> proExpr = Ebean.find(ChanRateInfo.class).select("transId,transType")
                        .where().eq("chanNo", form.getUserNo())
                        .eq("categoryType", form.getCategoryType())
                        .eq("state", 1);
                //单一接口进件
                if (StringUtils.isNotBlank(form.getTransId())) {
                    proExpr.eq("transId", form.getTransId());
                }
                proRateInfos = proExpr.findList();
            }
            //查询所有支付方法信息
            StringBuffer strBuff = new StringBuffer("select id, trans_type, trans_id, api_type, created_time, updated_time, bank_no, update_version from trans_api where 1=1");
            //查询条件以命名参数绑定
            Map<String, Object> params = Maps.newHashMap();
            if (StringUtils.isNotBlank(form.getBankNo())) {
                strBuff.append(" and bank_no = :bankNo");
                params.put("bankNo", form.getBankNo());
            }
            if (StringUtils.isNotBlank(form.getTransId())) {
                strBuff.append(" and trans_id = :transId");
                params.put("transId", form.getTransId());
            }
            strBuff.append(" group By trans_id order by created_time desc");
            RawSql raw = RawSqlBuilder.parse(strBuff.toString()).create();
            Query<TransApi> query = Ebean.createQuery(TransApi.class);
            query.setRawSql(raw);
            params.forEach((key, value) -> query.setParameter(key, value));
            List<TransApi> transApis = query.findList();
            // The trans_api list is narrowed to transIds present in the user's rates only when
            // such rates exist; with none, every interface from trans_api is returned. For example
            // rates for "T1" keep only the "T1" interface.
            if (null != proRateInfos && proRateInfos.size() > 0) {
                List<ChanRateInfo> rateInfos = proRateInfos;
                transApis = transApis.stream()
                        .filter(x -> rateInfos.stream().anyMatch(y -> y.getTransId().equals(x.getTransId())))
                        .collect(Collectors.toList());
            }
            for (TransApi transApi : transApis) {
                Map<String, String> map = Maps.newHashMap();
                map.put("transId", transApi.getTransId());
                map.put("transType", transApi.getTransType());
                mapList.add(map);
            }
        } else {
            //查询渠道信息
            ChanInfo chanInfo = Ebean.find(ChanInfo.class).where().eq("chanCode", form.getParentChanNo())
                    .setMaxRows(1).findUnique();
            // A parent whose chanType is "1" is read from DefrCenterMch rows with used 1; any
            // other chanType is read from ChanRateInfo rows with state 1.
            if ("1".equals(chanInfo.getChanType())) {
                //商户配置表，取数trans_id
                ExpressionList<DefrCenterMch> expr = Ebean.find(DefrCenterMch.class).select("transId,transType").where()
                        .eq("merchantId", chanInfo.getChanCode())
                        .eq("used", 1);
                //单一接口进件
                if (StringUtils.isNotBlank(form.getTransId())) {
                    expr.eq("transId", form.getTransId());
                }
                List<DefrCenterMch> centerMches = expr.findList();
                // As in getTransApi, blank transIds are dropped and the TreeSet keeps one row per
                // transId, sorted by transId.
                centerMches = centerMches.stream()
                        .filter(x -> StringUtils.isNotBlank(x.getTransId()))
                        .collect(Collectors.collectingAndThen(
                                Collectors.toCollection(() -> new TreeSet<>(Comparator.comparing(DefrCenterMch::getTransId))), ArrayList::new));
                for (DefrCenterMch centerMch : centerMches) {
                    Map<String, String> map = Maps.newHashMap();
                    map.put("transId", centerMch.getTransId());
                    map.put("transType", centerMch.getTransType());
                    mapList.add(map);
                }
            } else {
                //服务商或代理商，取数chan_rate_info
                ExpressionList<ChanRateInfo> expr = Ebean.find(ChanRateInfo.class).select("transId,transType").where()
                        .eq("chanNo", chanInfo.getChanCode())
                        .eq("categoryType", form.getCategoryType())
                        .eq("state", 1);
                //单一接口进件
                if (StringUtils.isNotBlank(form.getTransId())) {
                    expr.eq("transId", form.getTransId());
                }
                // These are the parent channel's active rates for the requested category,
                // optionally limited to one transId.
                List<ChanRateInfo> rateInfos = expr.findList();
                //过滤商户与上级渠道支付方式关系(有上级渠道并查询商户可用支付,而不是上级渠道)
                //商户可配置，就无需过滤
                if (StringUtils.isNotBlank(form.getUserNo())) {
                    ExpressionList<ChanRateInfo> selfExpr = Ebean.find(ChanRateInfo.class).select("transId,transType").where()
                            .eq("chanNo", form.getUserNo())
                            .eq("categoryType", form.getCategoryType())
                            .eq("state", 1);
                    //单一接口进件
                    if (StringUtils.isNotBlank(form.getTransId())) {
                        selfExpr.eq("transId", form.getTransId());
                    }
                    List<ChanRateInfo> selfRateInfos = selfExpr.findList();
                    rateInfos = rateInfos.stream()
                            .filter(x -> selfRateInfos.stream().anyMatch(y -> y.getTransId().equals(x.getTransId())))
                            .collect(Collectors.toList());
                }
                // Each branch produces the same transId/transType map shape, so callers cannot
                // tell which table the entries came from.
                for (ChanRateInfo chanRateInfo : rateInfos) {
                    Map<String, String> map = Maps.newHashMap();
                    map.put("transId", chanRateInfo.getTransId());
                    map.put("transType", chanRateInfo.getTransType());
                    mapList.add(map);
                }
            }
        }

        return Either.Left(mapList);
    }

    //获取商户支付方式开通信息
    public Either<List<DefrCenterMch>, Error> getCenterMch(DefrCenterMchForm form) {
        // All DefrCenterMch rows for the merchant code, optionally narrowed to one transType,
        // returned unpaged.
        ExpressionList<DefrCenterMch> expr = Ebean.find(DefrCenterMch.class).where()
                .eq("merchantCode", form.getMerchantCode());
        if (StringUtils.isNotBlank(form.getTransType())) {
            expr.eq("transType", form.getTransType());
        }
        List<DefrCenterMch> list = expr.findList();
        return Either.Left(list);
    }

    //获取渠道支付方式开通信息
    public Either<List<ChanRateInfo>, Error> getChanRateInfo(ChanRateInfoForm form) {
        // All ChanRateInfo rows for the channel, optionally narrowed to one transType, returned
        // unpaged.
        ExpressionList<ChanRateInfo> expr = Ebean.find(ChanRateInfo.class).where()
                .eq("chanNo", form.getChanNo());
        if (StringUtils.isNotBlank(form.getTransType())) {
            expr.eq("transType", form.getTransType());
        }
        List<ChanRateInfo> list = expr.findList();
        return Either.Left(list);
    }

}
