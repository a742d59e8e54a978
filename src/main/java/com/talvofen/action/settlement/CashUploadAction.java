/*
 * Web entry points under /cashUpload that forward to CashUploadService. A comma-separated list of
 * bank numbers starts a bulk upload dated now, and a single UploadReqParam uploads or checks one
 * bank's cash file.
 */
package com.talvofen.action.settlement;

import com.talvofen.auth.anatation.Cross;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.service.settlement.CashUploadService;
import com.talvofen.service.settlement.upload.common.UploadReqParam;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/cashUpload")
public class CashUploadAction extends Control{



    @Autowired
    private CashUploadService cashUploadService;


    /**
     * The method returns void, so the caller gets no result body; each bank's outcome is only
     * logged inside uploadArr.
     */
    @Cross
    @RequestMapping("/upload")
    public void upload(@RequestParam String bankNos){
        cashUploadService.uploadArr(bankNos);
    }

    @RequestMapping("/uploadSingle")
    public Result uploadSingle(@RequestBody UploadReqParam param){
        return success(cashUploadService.uploadSingle(param));
    }

    @RequestMapping("/checkSingle")
    public Result checkSingle(@RequestBody UploadReqParam param){
        return success(cashUploadService.query(param));
    }


}
