package com.talvofen.action.org.provider;

import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.domain.chan.ProApplybankLink;
import com.talvofen.form.org.provider.ProApplybankLinkForm;
import com.talvofen.service.org.provider.ChanProApplyService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ChanProApplyAction extends Control {
    @Autowired
    private ChanProApplyService chanProApplyService;

    /**
     * @api {POST} /cloud/chanproapply/searchlist 查询商户与银行的申报关系列表
     * @apiName searchlist
     * @apiGroup ChanProApplyAction
     * @apiParam {String} proNo 商户号
     */
    @RequestMapping("/cloud/chanproapply/searchlist")
    public Result search(@RequestBody ProApplybankLinkForm form) {

        Form<ProApplybankLinkForm> dForm = Form.form(form).valid();
        // proNo is the only required field here; the form reaches the service unchanged.
        Form.Valid.valid(dForm, "proNo");
        // Returning here keeps the service from ever receiving a form that lacks the named fields.
        if (dForm.hasErrors()) return failure(dForm);
        F.Either<List<ProApplybankLink>, Error> rest = chanProApplyService.searchList(form);
        return success(rest);
    }

    /**
     * @api {POST} /cloud/chanproapply/editlink 编辑商户与银行的申报关系
     * @apiName editlink
     * @apiGroup ChanProApplyAction
     * @apiParam {String} proNo 商户编号
     * @apiParam {String} bankNo 银行编码
     * @apiParam {String} bankName 银行名称
     */
    @RequestMapping("/cloud/chanproapply/editlink")
    public Result editLink(@RequestBody ProApplybankLinkForm form) {

        Form<ProApplybankLinkForm> dForm = Form.form(form).valid();
        // Editing also requires bankName, while the apply endpoint below needs only proNo and
        // bankNo.
        Form.Valid.valid(dForm, "proNo", "bankNo", "bankName");
        if (dForm.hasErrors()) return failure(dForm);
        F.Either<ProApplybankLink, Error> rest = chanProApplyService.editLink(form);
        return success(rest);
    }

    /**
     * @api {POST} /cloud/chanproapply/addlinkbatch 批量增加商户与银行的申报关系
     * @apiName addlinkbatch
     * @apiGroup ChanProApplyAction
     * @apiParam {array} list
     */
    @RequestMapping("/cloud/chanproapply/addlinkbatch")
    public Result addLinkBatch(@RequestBody ProApplybankLinkForm[] form) {
        // The array goes to the service as received; unlike the single-record endpoints, no
        // required-field check runs here, so any per-element rules sit in the service.
        F.Either<Boolean, Error> rest = chanProApplyService.addLinkBatch(form);
        return success(rest);
    }

    /**
     * @api {POST} /cloud/chanproapply/proapplybank 商户银行申报处理
     * @apiName proapplybank
     * @apiGroup ChanProApplyAction
     * @apiParam {String} proNo 商户编号
     * @apiParam {String} bankNo 银行编码
     */
    @RequestMapping("/cloud/chanproapply/proapplybank")
    public Result proApplyBank(@RequestBody ProApplybankLinkForm form) {
        Form<ProApplybankLinkForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "proNo", "bankNo");
        if (dForm.hasErrors()) return failure(dForm);
        F.Either<Boolean, Error> rest = chanProApplyService.proApplyBank(form);
        return success(rest);
    }

}
