/*
 * Walks one merchant's gateway certificate through every step: register it, upload a file, change
 * it, download it and delete it. Error codes are checked at each step. A merchant row is saved
 * first, and registration takes its name as the certificate name. The certificate is then keyed by
 * that merchant number in upload paths, request ids and Ebean lookups. Upload replaces the stored
 * content and sets certSet to 1, and download later returns exactly the uploaded bytes.
 */
package com.talvofen.action.sys.pays;

import static com.talvofen.LoginSupport.postJson;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.avaje.ebean.Ebean;
import com.talvofen.LoginSupport;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.Boot;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.payment.GatewayCert;

import java.io.File;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;

/** 网关证书 /paymentgatewaycert/*：登记、上传（multipart file）、下载、删除 */
@SpringBootTest(classes = Boot.class)
@AutoConfigureMockMvc
class PaymentGatewayCertActionTest {

  @Autowired MockMvc mvc;

  @Test
  void merchantCertIsRegisteredUploadedDownloadedAndDeleted() throws Exception {
    // A merchant number built from nanoTime keeps this certificate key unused by earlier runs.
    String mchNo = "J5AG" + System.nanoTime();
    DealerInfo mch = new DealerInfo();
    mch.setMerchantNo(mchNo);
    mch.setName("j5a证书商户");
    mch.save();
    MockHttpSession admin = LoginSupport.admin(mvc);
    // Left open inside the certPwd string, so callers append the password and close the object.
    String cert = "{\"certType\":1,\"thridMerchantNo\":\"" + mchNo + "\",\"certPwd\":\"";
    // certName is copied from the merchant's name, and certSet stays 0 until a file is uploaded.
    mvc.perform(postJson(admin, "/paymentgatewaycert/add", cert + "p1\"}"))
        .andExpect(jsonPath("$.data.certName").value("j5a证书商户")).andExpect(jsonPath("$.data.certSet").value(0));
    // Registering the same merchant a second time is refused.
    mvc.perform(postJson(admin, "/paymentgatewaycert/add", cert + "p1\"}")).andExpect(jsonPath("$.code").value(FailCoding.PAYMENT_GATEWAY_EXSIT.code));
    // certType 0 without a merchant number fails with its own not-null code.
    mvc.perform(postJson(admin, "/paymentgatewaycert/add", "{\"certType\":0,\"certPwd\":\"p\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.PAYMENT_GATEWAY_DEFR_NOT_NULL.code));
    // Download before any upload yields the not-uploaded code.
    mvc.perform(postJson(admin, "/paymentgatewaycert/download", "{\"id\":\"" + mchNo + "\"}"))
        .andExpect(jsonPath("$.code").value(FailCoding.PAYMENT_GATEWAY_CERT_NOT_UPLOAD.code));

    // Arbitrary bytes used as the file body, compared again after upload and download.
    byte[] p12 = {0x30, (byte) 0x82, 0x01, 0x0a, 0x02, 0x01, 0x03, (byte) 0xff};
    // The merchant number in the path selects the certificate, and certSet turns 1 after a
    // successful upload.
    mvc.perform(multipart("/paymentgatewaycert/upload/" + mchNo).file(new MockMultipartFile("file", "c.p12", null, p12)).session(admin))
        .andExpect(jsonPath("$.data.certSet").value(1));
    // No certificate is registered under J5A-none, so the upload is refused.
    mvc.perform(multipart("/paymentgatewaycert/upload/J5A-none").file(new MockMultipartFile("file", "c.p12", null, p12)).session(admin))
        .andExpect(jsonPath("$.code").value(FailCoding.PAYMENT_GATEWAY_CERT_NOT_EXIST.code));
    // The modify request changes the password to p2. The next lines check that the uploaded
    // content survives the change.
    mvc.perform(postJson(admin, "/paymentgatewaycert/modify", cert + "p2\",\"id\":\"" + mchNo + "\"}")).andExpect(jsonPath("$.code").value(200));
    GatewayCert saved = Ebean.find(GatewayCert.class, mchNo);
    assertEquals("p2", saved.getCertPwd());
    // The content is stored Base64-encoded, so decoding it must give back the uploaded bytes.
    assertArrayEquals(p12, Base64.decodeBase64(saved.getCertContent()));

    // Creates the temp directory named by the storage config, with temp as the fallback, before
    // the download is requested.
    new File(ConfigManager.getStr("assets.file.storage.bucket.temp", "temp")).mkdirs();
    mvc.perform(postJson(admin, "/paymentgatewaycert/download", "{\"id\":\"" + mchNo + "\"}")).andExpect(content().bytes(p12));
    // The delete returns true, and the row is gone afterwards.
    mvc.perform(postJson(admin, "/paymentgatewaycert/del", "{\"id\":\"" + mchNo + "\"}")).andExpect(jsonPath("$.data").value(true));
    assertNull(Ebean.find(GatewayCert.class, mchNo));
  }
}
