/*
 * Starts batch merchant applications either from the cloud platform or from a bank back office,
 * delegating to BatchApplyManagerService. The cloud endpoint requires bankNo, superior and
 * applyState in the request. The bank endpoint requires only superior and applyState and
 * overwrites bankNo from the login user. Both return the service's Boolean Either through success
 * once validation passes.
 */
package com.talvofen.action.org.mch;

import com.talvofen.commons.Enums;
import com.talvofen.commons.Libs;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.form.org.mch.DealerInfoForm;
import com.talvofen.service.org.mch.BatchApplyManagerService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 批量进件相关接口
 */
@RestController
public class BatchApplyManagerAction extends Control {

    @Autowired
    private BatchApplyManagerService batchApplyManagerService;

    /**
     * @Description 云平台批量进件接口
     *
     * @param form
     * @return
     */
    @RequestMapping("/cloud/batchmchapply")
    public Result batchApplyMchByCloud(@RequestBody DealerInfoForm form) {
        Form<DealerInfoForm> dFrom = Form.form(form).valid();
        Form.Valid.valid(dFrom, "bankNo", "superior", "applyState");
        if (dFrom.hasErrors()) {
            return failure(dFrom);
        }
        F.Either<Boolean, Error> rest = batchApplyManagerService.batchApplyMchByCloud(form);
        return success(rest);
    }

    /**
     * @Description 银行后台批量进件接口
     *
     * @param form
     * @param request
     * @return
     */
    @RequestMapping("/bank/batchMchApply")
    public Result batchApplyMchByBank(@RequestBody DealerInfoForm form,HttpServletRequest request) {
        Form<DealerInfoForm> dFrom = Form.form(form).valid();
        Form.Valid.valid(dFrom, "superior", "applyState");
        if (dFrom.hasErrors()) {
            return failure(dFrom);
        }
        Map<String, String> loginUser = BaseOperation.getLoginUser(request);
        // roleType defaults to 0 when it is absent or unparsable, and the boxed Integer is unboxed
        // in the comparisons below.
        Integer roleType = Libs.toInt(loginUser.get("roleType"),0);
        String organNo = loginUser.get("organNo");
        String bankNo = loginUser.get("bankNo");
        // BRANCH_BANK and CHAN_SALESMAN users are scoped to their login bankNo, and every other
        // role, including the 0 default, falls to organNo. Either way, any bankNo in the request
        // body is replaced.
        if(Enums.RoleType.BRANCH_BANK.val()==roleType||Enums.RoleType.CHAN_SALESMAN.val()==roleType){
            form.setBankNo(bankNo);
        }else{
            form.setBankNo(organNo);
        }
        F.Either<Boolean, Error> rest = batchApplyManagerService.batchApplyMchByBank(form);
        return success(rest);
    }
}
