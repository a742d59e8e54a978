/*
 * Builds one page of Alipay security-risk records, filtered by the fields set on the form and
 * ordered newest first by id. Each record becomes a map through a JSON round trip and gets its
 * channel's name added. The page rows and counters are returned in a map, always as Left.
 */
package com.talvofen.service.org.mch;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.google.common.collect.Maps;
import com.talvofen.db.Pager;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.dealer.AlipaySecurityRisk;
import com.talvofen.form.org.mch.AlipaySecurityRiskForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class AlipayRiskMchService {
    public F.Either<Map<String, Object>, Error> queryAlipayRisk(AlipaySecurityRiskForm form) {
        ExpressionList<AlipaySecurityRisk> exp = Ebean.find(AlipaySecurityRisk.class).where();
        // The create-time range is always applied; each other filter is added only when its form
        // field is non-blank, or non-null for synState.
        exp.between("createTime", form.getCreateStartTime(), form.getCreateEndTime());
        if (StringUtils.isNotBlank(form.getSmid())) {
            exp.eq("smid", form.getSmid());
        }
        if (StringUtils.isNotBlank(form.getMerchantName())) {
            // Partial match on merchant name: a value of shop becomes %shop%.
            exp.like("merchantName", "%" + form.getMerchantName() + "%");
        }
        if (StringUtils.isNotBlank(form.getMerchantNo())) {
            exp.eq("merchantNo", form.getMerchantNo());
        }
        if (StringUtils.isNotBlank(form.getChanNo())) {
            exp.eq("chanNo", form.getChanNo());
        }
        if (StringUtils.isNotBlank(form.getRisktype())) {
            exp.eq("risktype", form.getRisktype());
        }
        if (StringUtils.isNotBlank(form.getProcessCode())) {
            exp.eq("processCode", form.getProcessCode());
        }
        if (null != form.getSynState()) {
            exp.eq("synState", form.getSynState());
        }
        if (StringUtils.isNotBlank(form.getBankNo())) {
            exp.eq("bankNo", form.getBankNo());
        }
        exp.orderBy("id desc");
        // innerData holds only the rows of the page the form asks for; totalRows and pageCount
        // describe the whole filtered result.
        Pager<AlipaySecurityRisk> pager = Pager.genePager(exp.query(), form);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (AlipaySecurityRisk alipaySecurityRisk : pager.innerData) {
            Map<String, Object> map = Maps.newHashMap();
            // A JSON round trip turns the entity into a plain property map that can take the extra
            // chanName key.
            map.putAll(Json.fromJson(Json.toJson(alipaySecurityRisk), Map.class));
            // One extra query per row, selecting only name; an unknown channel code still yields a
            // chanName key, set to an empty string.
            ChanInfo chanInfo = Ebean.find(ChanInfo.class).select("name").where().eq("chanCode", alipaySecurityRisk.getChanNo()).setMaxRows(1).findUnique();
            if (null != chanInfo) {
                map.put("chanName", chanInfo.getName());
            } else {
                map.put("chanName", "");
            }
            list.add(map);
        }
        Map<String, Object> result = Maps.newHashMap();
        result.put("innerData", list);
        result.put("currentPage", form.getPage());
        result.put("pageSize", form.getSize());
        // totalRows and pageCount are sent as strings, while currentPage and pageSize keep the
        // form's own values.
        result.put("totalRows", pager.totalRows + "");
        result.put("pageCount", pager.pageCount + "");
        return F.Either.Left(result);
    }
}
