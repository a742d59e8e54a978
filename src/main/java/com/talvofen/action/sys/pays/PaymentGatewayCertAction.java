/*
 * Exposes HTTP endpoints for gateway certificate records: lookup by id, paged and list queries,
 * create, modify, delete, upload of certificate file content, and download. Most handlers follow
 * the same path. The request body is bound to GatewayCertForm, the fields the case needs are
 * checked through Form.Valid, and the work is handed to PaymentGatewayCertService. The service's
 * F.Either carries either the value on its left or an Error on its right. The handler turns that
 * into a Result with the success or failure helpers inherited from Control.
 */
package com.talvofen.action.sys.pays;

import com.talvofen.commons.FailCoding;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.payment.GatewayCert;
import com.talvofen.form.sys.pays.GatewayCertForm;
import com.talvofen.service.sys.pays.PaymentGatewayCertService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
public class PaymentGatewayCertAction extends Control {
    /**
     * Injected by Spring; every handler delegates to this one service, and the class holds no
     * other state.
     */
    @Autowired
    PaymentGatewayCertService service;

    @RequestMapping("/paymentgatewaycert/findbyid")
    public Result findById(@RequestBody  @Validated GatewayCertForm form){
        // The names passed to Form.Valid.valid are the fields this case requires, here only id;
        // any error returns the collected form errors before the service is called.
        Form<GatewayCertForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "id");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        // The right side is tested first, so left.get() is reached only when the service returned
        // no Error.
        F.Either<GatewayCert,Error> rest=service.findById(form);
        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return   success(rest.left.get());
    }
    @RequestMapping("/paymentgatewaycert/findbypage")
    public Result findByPage(@RequestBody  @Validated GatewayCertForm form){
        // No field check runs here; the paging and filter values in the form go to the service as
        // sent.
        F.Either<Pager<GatewayCert>,Error> rest=service.findByPage(form);
        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return   success(rest.left.get());
    }
    @RequestMapping("/paymentgatewaycert/findbylist")
    public Result findByList(@RequestBody  @Validated GatewayCertForm form){
        F.Either<List<GatewayCert>,Error> rest=service.findByList(form);
        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return   success(rest.left.get());
    }
    /**
     * This overload of findByList takes no request body and returns every record from findAll.
     */
    @RequestMapping("/paymentgatewaycert/findall")
    public Result findByList(){
        F.Either<List<GatewayCert>,Error> rest=service.findAll();
        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return   success(rest.left.get());
    }
    @RequestMapping("/paymentgatewaycert/add")
    public Result add(@RequestBody GatewayCertForm form){
        Form<GatewayCertForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "certType","certPwd");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<GatewayCert,Error> rest=service.createModel(form);
        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return   success(rest.left.get());
    }
    @RequestMapping("/paymentgatewaycert/modify")
    public Result modify(@RequestBody  @Validated GatewayCertForm form){
        Form<GatewayCertForm> dForm = Form.form(form).valid();
        // Modify requires id as well as the fields that add requires.
        Form.Valid.valid(dForm, "id","certType","certPwd");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        F.Either<GatewayCert,Error> rest=service.modifyModel(form);
        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return   success(rest.left.get());
    }
    @RequestMapping("/paymentgatewaycert/del")
    public Result del(@RequestBody  @Validated GatewayCertForm form){
        Form<GatewayCertForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "id");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        // When no Error is returned, the left side holds the Boolean outcome of the delete.
        F.Either<Boolean,Error> rest=service.delModel(form);
        if(rest.right.isDefined()){
            return failure(rest.right.get());
        }
        return   success(rest.left.get());
    }
    
    /**
     * The certificate arrives as a multipart file, and the record id comes from the URL path
     * rather than from a body.
     */
    @RequestMapping("/paymentgatewaycert/upload/{id}")
    public Result upload(@RequestParam MultipartFile file,@PathVariable String id) {
        try {
            
            InputStream inputStream = file.getInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // The whole upload is buffered in memory before encoding, so memory use grows with
            // file size.
            IOUtils.copy(inputStream, output);
            // Base64 turns every 3 bytes into 4 characters, so a 1000-byte file becomes
            // ceil(1000/3)*4 = 1336 characters, which updateModel then receives as the cert text.
            String cert  = Base64.encodeBase64String(output.toByteArray());
            F.Either<GatewayCert,Error> rest=service.updateModel(id,cert);
            // The service's Either is passed to success whole rather than unpacked, so its value
            // or its Error reaches the caller inside one success Result.
            return   success(rest);
        } catch (Exception e) {
            return failure(FailCoding.PAYMENT_GATEWAY_UPLOAD_ERROR);
        }
    }
    @RequestMapping("/paymentgatewaycert/download")
    public Result download(@RequestBody GatewayCertForm form){
        Form<GatewayCertForm> dForm = Form.form(form).valid();
        Form.Valid.valid(dForm, "id");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        // As in upload, the Either holding the File or an Error is returned whole through success.
        F.Either<File,Error> res=service.download(form);
        return  success(res);
    }
}
