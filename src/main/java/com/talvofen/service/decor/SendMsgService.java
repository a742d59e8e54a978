/*
 * Calls an external SMS HTTP API for three operations: sending a verification code, checking a
 * code, and sending a templated message to several mobiles. Each method builds the same auth
 * headers: AppKey, Nonce, CurTime and a CheckSum that CheckSumBuilder computes from the app
 * secret, nonce and time. It then posts a UTF-8 form body to a configured URL with a new HTTP
 * client and parses the JSON reply into MessageReponse. Code 200 becomes Left(true), and any other
 * outcome becomes a FailCoding error in Right. Endpoints and credentials are fields read from
 * ConfigManager when the service instance is constructed.
 */
package com.talvofen.service.decor;

import com.talvofen.commons.FailCoding;
import com.talvofen.commons.JsonMapper;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.form.decor.MessageReponse;
import com.talvofen.form.decor.SendMsgForm;
import com.talvofen.supports.lib.F;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class SendMsgService {
    private static Logger logger = Logger.getLogger(SendMsgService.class);

    /**
     * Field initializers run once per instance, so later changes to these configuration keys are
     * not seen by an already created service.
     */
    String appKey = ConfigManager.getStr("sms.netease.appkey");
    String appSecret = ConfigManager.getStr("sms.netease.appsercet");
    String sendurl = ConfigManager.getStr("sms.netease.identifycode.send");
    String verifyurl = ConfigManager.getStr("sms.netease.identifycode.verify");
    String emplateSendurl = ConfigManager.getStr("sms.netease.emplate.send");

    @SuppressWarnings("rawtypes")
    public F.Either<Boolean, com.talvofen.supports.lib.Error> identifyCodeSend(SendMsgForm form) {
        // The nonce is the current time in milliseconds and curTime is a second clock read in
        // whole seconds; for example, 12345678 ms gives "12345". Both go into the headers and into
        // the checksum, so all three must come from this request.
        String nonce = String.valueOf(System.currentTimeMillis());
        String curTime = String.valueOf((new Date().getTime() / 1000L));
        String checkSum = CheckSumBuilder.getCheckSum(appSecret, nonce, curTime);
        CloseableHttpClient httpClient = HttpClients.createDefault();
        HttpPost httpPost = new HttpPost(sendurl);
        httpPost.addHeader("AppKey", appKey);
        httpPost.addHeader("Nonce", nonce);
        httpPost.addHeader("CurTime", curTime);
        httpPost.addHeader("CheckSum", checkSum);
        httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // When templateid is blank the parameter is left out of the form entirely rather than sent
        // empty.
        if (StringUtils.isNotBlank(form.getTemplateid())) {
            nvps.add(new BasicNameValuePair("templateid", form.getTemplateid()));
        }
        nvps.add(new BasicNameValuePair("mobile", form.getMobile()));
        // Try-with-resources closes the client on every exit, including the returns inside the
        // block; client and httpClient are the same object.
        try (CloseableHttpClient client = httpClient) {
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "utf-8"));
            CloseableHttpResponse response = httpClient.execute(httpPost);

            // The body is read in full before the response is closed. If fromJson yields null, the
            // method falls through to the "unreachable" log and SEND_CODE_FAIL.
            String resp = EntityUtils.toString(response.getEntity(), "UTF-8");
            response.close();
            MessageReponse messageReponse = JsonMapper.defaultMapper().fromJson(resp, MessageReponse.class);
            logger.info("respx: " + resp);
            if (messageReponse != null) {
                // Code 200 is success. Code 416 maps to SEND_CODE_NUM_EXCESS and any other code to
                // SEND_CODE_FAIL, with the remote msg logged in both cases.
                if (messageReponse.getCode() == 200) {
                    return F.Either.Left(true);
                } else if (416 == messageReponse.getCode()) {
                    logger.info("identifyCodeSend验证码发送失败,code:" + messageReponse.getCode() + ",msg:" + messageReponse.getMsg());
                    return F.Either.Right(FailCoding.SEND_CODE_NUM_EXCESS);
                } else {
                    logger.info("identifyCodeSend验证码发送失败,code:" + messageReponse.getCode() + ",msg:" + messageReponse.getMsg());
                    return F.Either.Right(FailCoding.SEND_CODE_FAIL);
                }
            }
            logger.info("identifyCodeSend验证码发送失败:" + sendurl + "无法访问");
            return F.Either.Right(FailCoding.SEND_CODE_FAIL);
        } catch (Exception e) {
            logger.error("验证码发送失败：", e);
            return F.Either.Right(FailCoding.SEND_CODE_ERROR);
        }
    }

    /**
     * 校验手机验证码。
     * 请求参数以UTF-8编码提交，
     * 服务器返回JSON格式 {'code':xxx,'msg':'yyyyy'}，通过其中的code值判定是否校验成功。
     *
     * @param form 内容如下：
     *             mobile 验证码发送到的手机号
     *             code 验证码
     * @return code为200时返回 Left(true)，否则返回对应的错误
     */
    @SuppressWarnings("rawtypes")
    public F.Either<Boolean, com.talvofen.supports.lib.Error> identifyCodeVerify(SendMsgForm form) {
        String nonce = String.valueOf(System.currentTimeMillis());
        String curTime = String.valueOf((new Date().getTime() / 1000L));
        //计算CheckSum
        String checkSum = CheckSumBuilder.getCheckSum(appSecret, nonce, curTime);
        CloseableHttpClient httpClient = HttpClients.createDefault();
        HttpPost httpPost = new HttpPost(verifyurl);
        //根据接口需要请求的参数
        httpPost.addHeader("AppKey", appKey);
        httpPost.addHeader("Nonce", nonce);
        httpPost.addHeader("CurTime", curTime);
        httpPost.addHeader("CheckSum", checkSum);
        httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

        //参数如下
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // mobile and code are sent exactly as the form holds them, with no blank check, unlike
        // templateid in identifyCodeSend.
        nvps.add(new BasicNameValuePair("mobile", form.getMobile()));
        nvps.add(new BasicNameValuePair("code", form.getCode()));
        try (CloseableHttpClient client = httpClient) {
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "utf-8"));
            CloseableHttpResponse response = httpClient.execute(httpPost);

            String resp = EntityUtils.toString(response.getEntity(), "UTF-8");
            response.close();
            MessageReponse messageReponse = JsonMapper.defaultMapper().fromJson(resp, MessageReponse.class);
            if (messageReponse != null) {
                if (messageReponse.getCode() == 200) {
                    return F.Either.Left(true);
                } else if (413 == messageReponse.getCode()) {
                    logger.info("identifyCodeVerify验证码校验失败,code:" + messageReponse.getCode() + ",msg:" + messageReponse.getMsg());
                    return F.Either.Right(FailCoding.CHECK_CODE_MISTAKE);
                } else {
                    logger.info("identifyCodeVerify验证码校验失败,code:" + messageReponse.getCode() + ",msg:" + messageReponse.getMsg());
                    return F.Either.Right(FailCoding.CHECK_CODE_FAIL);
                }
            }
            logger.info("identifyCodeVerify验证码校验失败:" + verifyurl + "无法访问");
            return F.Either.Right(FailCoding.CHECK_CODE_FAIL);
        } catch (Exception e) {
            logger.error("验证码校验异常：", e);
            return F.Either.Right(FailCoding.CHECK_CODE_ERROR);
        }
    }

    /**
     * Sends one templated message using the form's templateid, mobiles and params strings, passed
     * through unparsed. Every non-200 code gives SEND_MSG_ERROR with the remote code and msg
     * passed to after. For example, code 315 with msg "x" passes ":315,msg:x".
     */
    @SuppressWarnings("rawtypes")
    public F.Either<Boolean, com.talvofen.supports.lib.Error> msgTemplatePush(SendMsgForm form) {
        String nonce = String.valueOf(System.currentTimeMillis());
        String curTime = String.valueOf((new Date().getTime() / 1000L));
        //计算CheckSum
        String checkSum = CheckSumBuilder.getCheckSum(appSecret, nonce, curTime);
        CloseableHttpClient httpClient = HttpClients.createDefault();
        HttpPost httpPost = new HttpPost(emplateSendurl);
        //根据接口需要请求的参数
        httpPost.addHeader("AppKey", appKey);
        httpPost.addHeader("Nonce", nonce);
        httpPost.addHeader("CurTime", curTime);
        httpPost.addHeader("CheckSum", checkSum);
        httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");

        //参数如下
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("templateid", form.getTemplateid()));
        nvps.add(new BasicNameValuePair("mobiles", form.getMobiles()));
        nvps.add(new BasicNameValuePair("params", form.getParams()));
        try (CloseableHttpClient client = httpClient) {
            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "utf-8"));
            CloseableHttpResponse response = httpClient.execute(httpPost);

            String resp = EntityUtils.toString(response.getEntity(), "UTF-8");
            response.close();
            MessageReponse messageReponse = JsonMapper.defaultMapper().fromJson(resp, MessageReponse.class);
            if (messageReponse != null) {
                if (messageReponse.getCode() == 200) {
                    return F.Either.Left(true);
                } else {
                    logger.info("SendMsgService短信发送失败,code:" + messageReponse.getCode() + ",msg:" + messageReponse.getMsg());
                    return F.Either.Right(FailCoding.SEND_MSG_ERROR.after(":" + messageReponse.getCode() + ",msg:" + messageReponse.getMsg()));
                }
            }
            logger.info("SendMsgService短信发送失败:" + emplateSendurl + "无法访问");
            return F.Either.Right(FailCoding.SEND_MSG_ERROR.after(":" + sendurl + "无法访问"));
        } catch (Exception e) {
            // Exceptions return the plain SEND_MSG_ERROR, without the appended code and message
            // used when a reply arrives.
            logger.error("SendMsgService短信发送异常", e);
            return F.Either.Right(FailCoding.SEND_MSG_ERROR);
        }
    }

}
