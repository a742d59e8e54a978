/*
 * Looks up a dealer by merchant number and a channel by channel code, each query capped at one row
 * and returning that single match.
 */
package com.talvofen.dao.sys;

import com.avaje.ebean.Ebean;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.dealer.DealerInfo;

import org.springframework.stereotype.Service;

/**
 * 获取商户及渠道信息
 */
@Service
public class LoginAuthDaoImpl {
    public DealerInfo getMchByOrgNo(String merchantNo) {
        // Ebean's findUnique yields null when no row matches, so callers must handle a missing
        // dealer or channel.
        return  Ebean.find(DealerInfo.class).where().eq("merchantNo", merchantNo).setMaxRows(1).findUnique();
    }
    public ChanInfo getChanByOrgNo(String chanCode) {
        return ChanInfo.find.query().where().eq("chanCode",chanCode).setMaxRows(1).findUnique();

    }
}
