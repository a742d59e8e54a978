/*
 * Maintains IpTables records keyed by policyNo: paged search by policy number and name, insert
 * with a duplicate check, update, delete and lookup. Results are wrapped in Either, Left for data
 * and Right for a FailCoding error; no method catches exceptions, so database errors reach the
 * caller. Insert and update both stamp updateAt with the current time, which the paged search
 * sorts on, newest first.
 */
package com.talvofen.service.sys.platforms;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.talvofen.commons.FailCoding;
import com.talvofen.db.Pager;
import com.talvofen.domain.systems.IpTables;
import com.talvofen.form.sys.platforms.IpTableForm;
import com.talvofen.supports.lib.F.Either;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class PaymentIpTableService {
    public Either<Pager<IpTables>, com.talvofen.supports.lib.Error> page(IpTableForm form) {
        ExpressionList<IpTables> exp = Ebean.find(IpTables.class).where();
        // policyNo must match exactly, while policyName is a substring match: "pay" becomes like
        // "%pay%".
        if (StringUtils.isNotBlank(form.getPolicyNo())) {
            exp.eq("policyNo", form.getPolicyNo());
        }
        if (StringUtils.isNotBlank(form.getPolicyName())) {
            exp.like("policyName", "%" + form.getPolicyName() + "%");
        }
        exp.orderBy("updateAt desc");
        Pager<IpTables> page = Pager.genePager(exp.query(), form);
        return Either.Left(page);
    }

    public Either<IpTables, com.talvofen.supports.lib.Error> add(IpTableForm form) {
        // Any existing row with the same policyNo stops the insert, which then returns the
        // PAYMENT_IPTABLES_NOTFOUND code.
        Boolean isExist = Ebean.find(IpTables.class).where().eq("policyNo", form.getPolicyNo()).findCount() > 0;
        if (isExist) {

            return Either.Right(FailCoding.PAYMENT_IPTABLES_NOTFOUND);
        }
        IpTables ipTables = new IpTables();
        ipTables.setPolicyNo(form.getPolicyNo());
        ipTables.setPolicyName(form.getPolicyName());
        ipTables.setIps(form.getIps());
        ipTables.setUpdateAt(new Date());
        ipTables.save();
        return Either.Left(ipTables);
    }

    public Either<IpTables, com.talvofen.supports.lib.Error> update(IpTableForm form) {
        // findUnique fails if more than one row matches, so this relies on add keeping policyNo
        // unique.
        IpTables ipTables = Ebean.find(IpTables.class).where().eq("policyNo", form.getPolicyNo()).findUnique();
        if (ipTables == null) {
            return Either.Right(FailCoding.PAYMENT_IPTABLES_NOTFOUND);
        }
        // policyNo is set to the value it was looked up by, so only the name, ips and updateAt
        // actually change.
        ipTables.setPolicyNo(form.getPolicyNo());
        ipTables.setPolicyName(form.getPolicyName());
        ipTables.setIps(form.getIps());
        ipTables.setUpdateAt(new Date());
        ipTables.update();
        return Either.Left(ipTables);
    }

    public Either<Boolean, com.talvofen.supports.lib.Error> delete(String policyNo) {
        IpTables ipTables = Ebean.find(IpTables.class).where().eq("policyNo", policyNo).findUnique();
        if (ipTables == null) {
            return Either.Right(FailCoding.PAYMENT_IPTABLES_NOTFOUND);
        }
        ipTables.delete();
        return Either.Left(true);
    }

    public Either<IpTables, com.talvofen.supports.lib.Error> detail(IpTableForm form) {
        // No null check here: an unknown policyNo yields Left(null).
        IpTables ipTables = Ebean.find(IpTables.class).where().eq("policyNo", form.getPolicyNo()).findUnique();
        return Either.Left(ipTables);
    }

}
