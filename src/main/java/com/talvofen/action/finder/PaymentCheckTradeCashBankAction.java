/*
 * Serves cash-settlement trade checks for bank-side users through PaymentCheckTradeCashService:
 * standard and MD page searches and counts, export, two per-record edits and a settle-batch list.
 * Most endpoints first scope the form by role, so BANK or OPER users have agencyCode overwritten
 * with their organNo while other roles keep the body's value. The two MD endpoints also validate
 * beginDate and endDate through Form and return failure before any login lookup if errors appear.
 * They then clear createTime so it takes no part in the MD query. The two edit endpoints apply no
 * role scoping.
 */
package com.talvofen.action.finder;

import com.talvofen.commons.Enums;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.bill.MchCaseReqSum;
import com.talvofen.domain.recon.TradeSettleCash;
import com.talvofen.domain.recon.TradeSettleMdCash;
import com.talvofen.form.finder.TradeSettleCashForm;
import com.talvofen.service.finder.PaymentCheckTradeCashService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.io.File;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class PaymentCheckTradeCashBankAction extends Control{

    @Autowired
    PaymentCheckTradeCashService service;

    @RequestMapping("/paymentchecktradecashbank/searchforpage")
    public Result searchForPage(@RequestBody @Valid TradeSettleCashForm form, HttpServletRequest request) {
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String organNo = loginUser.get("organNo");
        String roleType = loginUser.get("roleType");
        if(String.valueOf(Enums.RoleType.BANK.val()).equalsIgnoreCase(roleType) ||
                String.valueOf(Enums.RoleType.OPER.val()).equalsIgnoreCase(roleType))
        {
            form.setAgencyCode(organNo);
        }
        // The scoped form goes to the standard paged query, which returns TradeSettleCash rows.
        F.Either<Pager<TradeSettleCash>,Error> res = service.findPageByProperty(form);

        return success(res);
    }

    /**
     * MD的查询
     * @param form
     * @param request
     * @return
     */
    @RequestMapping("/paymentchecktradecashmdbank/searchforpage")
    public Result searchTradeMdForPage(@RequestBody @Valid TradeSettleCashForm form, HttpServletRequest request) {
        // @Valid has already run; this second pass through the Form helper checks beginDate and
        // endDate, and any errors return through failure(dForm) before the session is read.
        Form<TradeSettleCashForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "beginDate", "endDate");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String organNo = loginUser.get("organNo");
        String roleType = loginUser.get("roleType");
        if(String.valueOf(Enums.RoleType.BANK.val()).equalsIgnoreCase(roleType) ||
                String.valueOf(Enums.RoleType.OPER.val()).equalsIgnoreCase(roleType))
        {
            form.setAgencyCode(organNo);
        }
        // createTime is cleared after scoping, so any value sent in the body never reaches the MD
        // paged query.
        form.setCreateTime(null);
        F.Either<Pager<TradeSettleMdCash>, Error> res = service.findMdPageByProperty(form);
        return success(res);
    }

    @RequestMapping("/paymentchecktradecashbank/count")
    public Result count(@RequestBody @Valid TradeSettleCashForm form, HttpServletRequest request){
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String organNo = loginUser.get("organNo");
        String roleType = loginUser.get("roleType");
        if(String.valueOf(Enums.RoleType.BANK.val()).equalsIgnoreCase(roleType) ||
                String.valueOf(Enums.RoleType.OPER.val()).equalsIgnoreCase(roleType))
        {
            form.setAgencyCode(organNo);
        }
        // The standard count uses the same BANK/OPER scoping as the standard page search.
        F.Either<MchCaseReqSum, Error> res = service.count(form);
        return success(res);
    }

    @RequestMapping("/paymentchecktradecashbank/searchtrademdcount")
    public Result searchTradeMdcount(@RequestBody @Valid TradeSettleCashForm form, HttpServletRequest request) {
        // This is the same date check as the MD search, so both MD endpoints reject the same date
        // input.
        Form<TradeSettleCashForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "beginDate", "endDate");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String organNo = loginUser.get("organNo");
        String roleType = loginUser.get("roleType");
        if(String.valueOf(Enums.RoleType.BANK.val()).equalsIgnoreCase(roleType) ||
                String.valueOf(Enums.RoleType.OPER.val()).equalsIgnoreCase(roleType))
        {
            form.setAgencyCode(organNo);
        }
        // createTime is cleared here too, which keeps the MD count's filter fields the same as the
        // MD page search's.
        form.setCreateTime(null);
        F.Either<MchCaseReqSum, Error> res = service.searchTradeMdcount(form);
        return success(res);
    }

    @RequestMapping("/paymentchecktradecashbank/export")
    public Result export(@RequestBody TradeSettleCashForm form, HttpServletRequest request){
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String organNo = loginUser.get("organNo");
        String roleType = loginUser.get("roleType");
        if(String.valueOf(Enums.RoleType.BANK.val()).equalsIgnoreCase(roleType) ||
                String.valueOf(Enums.RoleType.OPER.val()).equalsIgnoreCase(roleType))
        {
            form.setAgencyCode(organNo);
        }
        // After role scoping, export records the caller's realname; a missing entry defaults to an
        // empty string.
        form.setRealName(null == loginUser.get("realname") ? "" : loginUser.get("realname"));
        F.Either<File, Error> res = service.export(form);
        return success(res);
    }

    @RequestMapping("/paymentCheckTradeCashBank/editIsHuman")
    public Result editIsHuman(@RequestBody @Valid TradeSettleCashForm form){
        // There is no session lookup here: the validated form is passed as it arrived, so any
        // agency fields come only from the request.
        F.Either<TradeSettleCash, Error> res = service.editIsHuman(form);
        return success(res);
    }


    /**
     * 已人工处理表
     * @param form
     * @param request
     * @return
     */
    @RequestMapping("/paymentCheckTradeCashBank/editSyncStatus")
    public Result editSyncStatus(@RequestBody @Valid TradeSettleCashForm form, HttpServletRequest request) {
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String username = loginUser.get("username");
        // realName is filled from the session's username key here, not from realname as in export,
        // before the sync status update.
        form.setRealName(username);
        F.Either<TradeSettleCash, Error> res = service.editSyncStatus(form);
        return success(res);
    }

    /**
     * 批次列表
     * @param request
     * @return
     */
    @RequestMapping("/paymentCheckTradeCashBank/listsettlebatch")
    public Result listSettleBatch(@RequestBody TradeSettleCashForm form, HttpServletRequest request){
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        String  roleType = loginUser.get("roleType");
        String organNo = loginUser.get("organNo");
        // The batch list skips @Valid but applies the same BANK/OPER agency scoping; the service
        // returns each batch as a generic key-value map.
        if(String.valueOf(Enums.RoleType.BANK.val()).equalsIgnoreCase(roleType) ||
                String.valueOf(Enums.RoleType.OPER.val()).equalsIgnoreCase(roleType)){
            form.setAgencyCode(organNo);
        }
        F.Either<List<Map<String,Object>>, Error> res = service.listSettleBatch(form);
        return success(res);
    }
}
