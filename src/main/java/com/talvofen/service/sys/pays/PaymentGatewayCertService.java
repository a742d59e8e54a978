/*
 * Manages payment gateway certificate records stored through Ebean: it creates, edits, uploads,
 * deletes and looks them up, and it can write a stored certificate out to a file. Each public
 * method returns an F.Either whose Left holds the result and whose Right holds a FailCoding error.
 * createModel and modifyModel both pass form data through copyProperties. copyProperties derives
 * the record id from the certificate type and fills the display name from a center or dealer
 * record. The certSet flag gates download: copyProperties resets it to 0, while modifyModel and
 * updateModel set it to 1, so a newly created record cannot be downloaded until one of those runs.
 */
package com.talvofen.service.sys.pays;

import com.avaje.ebean.Ebean;
import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.Query;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.db.Pager;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.payment.DefrCenter;
import com.talvofen.domain.payment.GatewayCert;
import com.talvofen.form.sys.pays.GatewayCertForm;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class PaymentGatewayCertService {
    Logger logger = LoggerFactory.getLogger(PaymentGatewayCertService.class);

    /**
     * Type 1 records are keyed by the third-party merchant number and all other types by the
     * center id. The duplicate check therefore looks up the same id that copyProperties will
     * assign, and an existing row yields PAYMENT_GATEWAY_EXSIT. A new record is saved with certSet
     * 0.
     */
    public F.Either<GatewayCert, Error> createModel(GatewayCertForm form) {
        GatewayCert cert = null;
        if (form.getCertType() == 1) {
            cert = Ebean.find(GatewayCert.class).where().eq("id", form.getThridMerchantNo()).findUnique();
            if (StringUtils.isBlank(form.getThridMerchantNo())) {
                return F.Either.Right(FailCoding.PAYMENT_GATEWAY_CERT_THRID_MERCHANTNO_IS_NOT_NULL);
            }
        } else {
            // Non-type-1 records need a non-null, non-zero center id, because the id is built from
            // it. A null would otherwise become the key "null".
            if (form.getCenterId() == null || form.getCenterId() == 0) {
                return F.Either.Right(FailCoding.PAYMENT_GATEWAY_DEFR_NOT_NULL);
            }
            cert = Ebean.find(GatewayCert.class).where().eq("id", form.getCenterId()).findUnique();
        }
        if (cert != null) {
            return F.Either.Right(FailCoding.PAYMENT_GATEWAY_EXSIT);
        }
        cert = new GatewayCert();
        copyProperties(cert, form);
        cert.setCreatedTime(new Date());
        cert.save();
        return F.Either.Left(cert);
    }

    /**
     * The center-id check looks at the stored certType, while copyProperties then applies the
     * certType from the form.
     */
    public F.Either<GatewayCert, Error> modifyModel(GatewayCertForm form) {
        GatewayCert cert = Ebean.find(GatewayCert.class).where().idEq(form.getId()).findUnique();
        if (cert == null) {
            return F.Either.Right(FailCoding.PAYMENT_GATEWAY_CERT_NOT_EXIST);
        }
        if (cert.getCertType() == 0 && (form.getCenterId() == null || form.getCenterId() == 0)) {
            return F.Either.Right(FailCoding.PAYMENT_GATEWAY_DEFR_NOT_NULL);
        }
        // copyProperties rewrites the id from the form's type and keys. Saving it here and
        // restoring it afterwards keeps the update aimed at the existing row: a record with id
        // "12" stays "12" even if the form carries another center id.
        String id = cert.getId();
        copyProperties(cert, form);
        cert.setId(id);
        cert.setUpdatedTime(new Date());
        // copyProperties cleared certSet to 0. Setting it back to 1 marks the record as having a
        // certificate, so download will serve it.
        cert.setCertSet(1);
        cert.update();
        return F.Either.Left(cert);
    }

    /**
     * Stores the certificate text as given, and download later Base64-decodes it, so callers pass
     * the encoded form. An unknown id or blank content is rejected before anything changes.
     */
    public F.Either<GatewayCert, Error> updateModel(String id, String cert) {
        GatewayCert gatewayCert = Ebean.find(GatewayCert.class, id);
        if (null == gatewayCert) {
            return F.Either.Right(FailCoding.PAYMENT_GATEWAY_CERT_NOT_EXIST);
        }
        if (StringUtils.isBlank(cert)) {
            return F.Either.Right(FailCoding.PAYMENT_GATEWAY_NOT_CERTIFICATE_OR_FORMAT_ERROR);
        }
        gatewayCert.setCertContent(cert);
        gatewayCert.setUpdatedTime(new Date());
        gatewayCert.setCertSet(1);
        gatewayCert.update();
        return F.Either.Left(gatewayCert);
    }

    /**
     * A missing row returns PAYMENT_GATEWAY_CERT_NOT_EXIST rather than Left(false), so a Left
     * result is always true.
     */
    public F.Either<Boolean, Error> delModel(GatewayCertForm form) {
        GatewayCert cert = Ebean.find(GatewayCert.class).where().idEq(form.getId()).findUnique();
        if (cert == null) {
            return F.Either.Right(FailCoding.PAYMENT_GATEWAY_CERT_NOT_EXIST);
        }
        cert.delete();
        return F.Either.Left(true);
    }

    /**
     * Looks up by the form's id only; all other form fields are ignored.
     */
    public F.Either<GatewayCert, Error> findById(GatewayCertForm form) {
        GatewayCert paymentGatewayCert = Ebean.find(GatewayCert.class).where().idEq(form.getId()).findUnique();
        if (paymentGatewayCert == null) {

            return F.Either.Right(FailCoding.PAYMENT_GATEWAY_CERT_NOT_EXIST);
        }
        return F.Either.Left(paymentGatewayCert);
    }

    /**
     * An empty table is reported as DATA_NOT_EXIST instead of an empty Left list.
     */
    public F.Either<List<GatewayCert>, Error> findAll() {
        List<GatewayCert> list = Ebean.find(GatewayCert.class).where().findList();
        if (list != null && list.size() != 0) {
            return F.Either.Left(list);
        }
        return F.Either.Right(FailCoding.DATA_NOT_EXIST);
    }


    /**
     * Filters through conditionFilter, then pages the query with the form's paging values. A page
     * with no rows becomes DATA_NOT_EXIST, so callers never receive an empty Left page.
     */
    public F.Either<Pager<GatewayCert>, Error> findByPage(GatewayCertForm form) {
        ExpressionList exp = conditionFilter(form);
        Query<GatewayCert> query = exp.query();
        Pager<GatewayCert> pager = Pager.genePager(query, form);
        if (pager.innerData == null || pager.innerData.size() == 0) {
            return F.Either.Right(FailCoding.DATA_NOT_EXIST);
        }
        return F.Either.Left(pager);
    }

    public F.Either<List<GatewayCert>, Error> findByList(GatewayCertForm form) {
        List<GatewayCert> list = conditionFilter(form).findList();
        if (list == null || list.size() == 0) {
            return F.Either.Right(FailCoding.DATA_NOT_EXIST);
        }
        return F.Either.Left(list);
    }

    /**
     * Builds the shared filter for findByPage and findByList from three conditions: exact id, a
     * substring match on thridMerchantNo, and exact certType. The certType condition is skipped
     * when the value is null or -1, which means any type. Each condition is also skipped when its
     * form value is empty, so an empty form matches all rows, ordered by id.
     */
    public ExpressionList<GatewayCert> conditionFilter(GatewayCertForm form) {
        ExpressionList exp = Ebean.find(GatewayCert.class).where();
        if (!StringUtils.isEmpty(form.getId())) {
            exp = exp.idEq(form.getId());
        }
        if (!StringUtils.isEmpty(form.getThridMerchantNo()) && form.getThridMerchantNo() != null) {
            exp = exp.like("thridMerchantNo", "%" + form.getThridMerchantNo() + "%");
        }
        if (form.getCertType() != null && form.getCertType() != -1) {
            exp.eq("certType", form.getCertType());
        }
        exp.orderBy("id");
        return exp;
    }

    /**
     * Fills every stored field from the form and also resets certSet to 0. A caller that wants a
     * different flag must set it afterwards, as modifyModel does.
     */
    private void copyProperties(GatewayCert cert, GatewayCertForm form) {
        cert.setCertType(form.getCertType());
        // Type 1 certificates are keyed by the third-party merchant number, others by the center id
        if (form.getCertType() == 1) {
            cert.setId(form.getThridMerchantNo());
        } else {
            // String concatenation turns the center id into the key, so 12 becomes "12".
            cert.setId(form.getCenterId() + "");
        }

        String name = "";
        // Type 0 names come from the clearing center with that id. Every other type, including 1,
        // looks up a dealer whose merchantNo equals the id. When nothing matches, the name is left
        // empty instead of failing.
        if (cert.getCertType() == 0) {
            DefrCenter center = Ebean.find(DefrCenter.class).where().idEq(cert.getId()).findUnique();
            if (center != null) {
                name = center.getName();
            } else {
                name = "";
            }
        } else {
            DealerInfo mch = Ebean.find(DealerInfo.class).where().eq("merchantNo", cert.getId()).findUnique();
            if (mch != null) {
                name = mch.getName();
            } else {
                name = "";
            }
        }
        cert.setCertName(name);
        cert.setThridMerchantNo(form.getThridMerchantNo());
        cert.setRefundUserId(form.getRefundUserId());
        cert.setRefundUserPwd(form.getRefundUserPwd());
        cert.setCertPwd(form.getCertPwd());
        cert.setCertSet(0);
    }


    /**
     * Writes the decoded certificate to a file named after thridMerchantNo with a .p12 suffix in
     * the temp directory and returns that file, overwriting any file of the same name. Any
     * exception, including one from a missing record, is logged and turned into
     * PAYMENT_GATEWAY_DOWNLOAD_NOT_EXSIT.
     */
    public F.Either<File, Error> download(GatewayCertForm form) {
        GatewayCert cert = Ebean.find(GatewayCert.class).where().idEq(form.getId()).findUnique();
        try {
            if (cert.getCertSet() == 0) {
                return F.Either.Right(FailCoding.PAYMENT_GATEWAY_CERT_NOT_UPLOAD);
            }
            // The directory comes from configuration and defaults to the relative path "temp".
            String dir = ConfigManager.getStr("assets.file.storage.bucket.temp", "temp");
            File baseDir = new File(dir + File.separator);
            File file = new File(dir + File.separator + cert.getThridMerchantNo() + ".p12");
            // Both paths are resolved to canonical form. A merchant number containing ".." or
            // separators that would place the file outside the directory is refused and nothing is
            // written.
            if (!file.getCanonicalFile().toPath().startsWith(baseDir.getCanonicalFile().toPath())) {
                return F.Either.Right(FailCoding.PAYMENT_GATEWAY_DOWNLOAD_NOT_EXSIT);
            }
            OutputStream os = null;
            try {
                os = new FileOutputStream(file);
                // Certificate content is stored Base64-encoded
                os.write(Base64.decodeBase64(cert.getCertContent()));
            } finally {
                // Closes the stream even when the write throws. A null stream left by a failed
                // open is ignored by closeQuietly.
                IOUtils.closeQuietly(os);
            }

            return F.Either.Left(file);
        } catch (Exception e) {
            logger.error("PaymentGatewayCertService下载证书失败", e);
        }
        return F.Either.Right(FailCoding.PAYMENT_GATEWAY_DOWNLOAD_NOT_EXSIT);
    }
}
