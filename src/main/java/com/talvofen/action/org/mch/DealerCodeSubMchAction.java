/*
 * Serves cloud endpoints for paged listing, lookup, review and synchronisation of dealer code
 * sub-merchants through DealerCodeSubMchService. Most endpoints validate required fields, call the
 * service, and return failure with the Error when the Either's right side is defined; otherwise
 * they return success with the whole Either. The review endpoints also record the operator from
 * the login user. The two @Cross endpoints take a raw date map or a sync callback body without
 * form validation.
 */
package com.talvofen.action.org.mch;

import com.talvofen.auth.anatation.Cross;
import com.talvofen.commons.DateTools;
import com.talvofen.commons.FailCoding;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.domain.dealer.DealerCodeMchUptask;
import com.talvofen.domain.dealer.DealerCodeSubMch;
import com.talvofen.dto.DtoServiceSubMchSyncReq;
import com.talvofen.form.org.mch.DealerCodeSubMchForm;
import com.talvofen.service.org.mch.DealerCodeSubMchService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class DealerCodeSubMchAction extends Control {
    @Autowired
    private DealerCodeSubMchService subMchService;

    /**
     * 分页查询分销子商户
     *
     * @param form
     * @return
     */
    @RequestMapping("/cloud/dealercodesubmch/searchpagelist")
    public Result searchPageList(@RequestBody DealerCodeSubMchForm form) {

        // No form validation happens here, so paging and filter fields go to the service as sent.
        // A defined right side holds the Error, which is returned as failure.
        F.Either<Map<String, Object>, Error> rest = subMchService.searchPageList(form);
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest);
    }

    /**
     * 查询分销子商户
     *
     * @param form
     * @return
     */
    @RequestMapping("/cloud/dealercodesubmch/getsubmch")
    public Result getSubMch(@RequestBody DealerCodeSubMchForm form) {

        //表单验证
        Form<DealerCodeSubMchForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "id");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<Map<String, String>, Error> rest = subMchService.getSubMch(form);
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest);
    }

    /**
     * 查询分销子商户更新任务
     *
     * @param form
     * @return
     */
    @RequestMapping("/cloud/dealercodesubmch/searchmchuptasklist")
    public Result searchMchUptaskList(@RequestBody DealerCodeSubMchForm form) {
        //表单验证
        Form<DealerCodeSubMchForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "merchantNo");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<List<DealerCodeMchUptask>, Error> rest = subMchService.searchMchUptaskList(form);
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest);
    }

    /**
     * 分销子商户审核
     *
     * @param form
     * @return
     */
    @RequestMapping("/cloud/examsubmch")
    public Result examSubMch(@RequestBody DealerCodeSubMchForm form, HttpServletRequest request) {

        //表单验证
        Form<DealerCodeSubMchForm> dForm = Form.form(form).valid();
        // A single review needs merchantNo, examState and examIllu, while the batch endpoints
        // below take chanNo and examState without examIllu.
        Form.Valid.valid(dForm, "merchantNo", "examState", "examIllu");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }

        Map<String, String> loginUser = BaseOperation.getLoginUser(request);

        // The operator name is realname, falling back to username when realname is null, empty or
        // whitespace; for example, a realname of " " with username "op1" records "op1".
        form.setOperationEmp(StringUtils.isBlank(loginUser.get("realname")) ? loginUser.get("username") : loginUser.get("realname"));

        F.Either<DealerCodeSubMch, Error> subMch = subMchService.examSubMch(form);
        if (subMch.right.isDefined()) {
            return failure(subMch.right.get());
        }
        return success(subMch);
    }

    /**
     * 分销子商户批量审核成功
     *
     * @param form
     * @return
     */
    @RequestMapping("/cloud/batchexamsubmch")
    public Result batchExamSubMch(@RequestBody DealerCodeSubMchForm form, HttpServletRequest request) {

        //表单验证
        Form<DealerCodeSubMchForm> dForm = Form.form(form).valid();
        // batchExamSubMch and batcBackSubMch validate the same fields and set the operator the
        // same way; they differ only in which service method runs.
        Form.Valid.valid(dForm, "chanNo", "examState");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }

        Map<String, String> loginUser = BaseOperation.getLoginUser(request);

        form.setOperationEmp(StringUtils.isBlank(loginUser.get("realname")) ? loginUser.get("username") : loginUser.get("realname"));

        F.Either<Boolean, Error> subMch = subMchService.batchExamSubMch(form);
        if (subMch.right.isDefined()) {
            return failure(subMch.right.get());
        }
        return success(subMch);
    }

    /**
     * 分销子商户批量审核失败
     *
     * @param form
     * @return
     */
    @RequestMapping("/cloud/batchbacksubmch")
    public Result batcBackSubMch(@RequestBody DealerCodeSubMchForm form, HttpServletRequest request) {

        //表单验证
        Form<DealerCodeSubMchForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "chanNo", "examState");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }

        Map<String, String> loginUser = BaseOperation.getLoginUser(request);

        form.setOperationEmp(StringUtils.isBlank(loginUser.get("realname")) ? loginUser.get("username") : loginUser.get("realname"));

        F.Either<Boolean, Error> subMch = subMchService.batchBackSubMch(form);
        if (subMch.right.isDefined()) {
            return failure(subMch.right.get());
        }
        return success(subMch);
    }

    /**
     * 每日之前未同步的商户（第一次更新的）
     *
     * @param map
     * @return
     */
    @Cross
    @RequestMapping("/cloud/dealercodesubmch/synctask")
    public Result syncTask(@RequestBody Map<String, String> map) {

        // A blank or missing date is rejected with PARAM_VAILD_FAIL before any parsing. A present
        // date string is passed to DateTools.toDate, and the resulting Date is the only input to
        // the sync task.
        if (StringUtils.isBlank(map.get("date"))) {
            return failure(FailCoding.PARAM_VAILD_FAIL);
        }

        Date updateTime = DateTools.toDate(map.get("date"));

        F.Either<Boolean, Error> rest = subMchService.syncTask(updateTime);
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest);
    }

    /**
     * 分销子商户同步结果回调处理
     *
     * @param subMchSyncReq
     * @return
     */
    @Cross
    @RequestMapping("/cloud/dealercodesubmch/submchpoolnotity")
    public Result subMchPoolNotity(@RequestBody DtoServiceSubMchSyncReq subMchSyncReq) {

        // The Either is handed to success without the right-side check that the other endpoints
        // here make.
        F.Either<String, Error> rest = subMchService.subMchPoolNotity(subMchSyncReq);
        return success(rest);
    }

    /**
     * 查询子商户更新任务详情页信息
     *
     * @param form
     * @return
     */
    @RequestMapping("/cloud/dealercodesubmch/searchuptask")
    public Result searchuptask(@RequestBody DealerCodeSubMchForm form) {
        //表单验证
        Form<DealerCodeSubMchForm> dForm = Form.form(form).valid();
        // This endpoint requires merchantNo, like the update task list. Here the service returns a
        // list of maps for the detail page rather than DealerCodeMchUptask entities.
        Form.Valid.valid(dForm, "merchantNo");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<List<Map<String, Object>>, Error> rest = subMchService.searchuptask(form);
        if (rest.right.isDefined()) {
            return failure(rest.right.get());
        }
        return success(rest);
    }

}
