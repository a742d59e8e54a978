/*
 * Serves a captcha image at Boot.CAPTCHA_ROUTE and stores its text in the session under
 * Constants.KAPTCHA_SESSION_KEY, where a later request in the same session can compare it. The
 * class is marked @Cross, so LoginInterceptor lets it through without a logged-in session.
 */
package com.talvofen.auth;

import com.google.code.kaptcha.Constants;
import com.google.code.kaptcha.impl.DefaultKaptcha;
import com.google.code.kaptcha.util.Config;
import com.talvofen.auth.anatation.Cross;
import com.talvofen.core.Boot;

import java.io.IOException;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 验证码图片：生成的文字放入会话 KAPTCHA_SESSION_KEY，登录时与提交的 captcha 比较。
 */
@RestController
@Cross
public class CaptchaAction {

  /**
   * One producer serves every request; with empty Properties it runs on the Kaptcha library
   * defaults.
   */
  private final DefaultKaptcha producer = new DefaultKaptcha();

  public CaptchaAction() {
    producer.setConfig(new Config(new Properties()));
  }

  @RequestMapping(Boot.CAPTCHA_ROUTE)
  public void captcha(HttpServletRequest request, HttpServletResponse response) throws IOException {
    String text = producer.createText();
    // Set before the image is written. Each request replaces the previous text, so only the latest
    // image in a session matches.
    request.getSession().setAttribute(Constants.KAPTCHA_SESSION_KEY, text);
    response.setContentType("image/jpeg");
    // no-store makes the browser fetch a new image each time instead of showing a cached one.
    response.setHeader("Cache-Control", "no-store");
    ImageIO.write(producer.createImage(text), "jpg", response.getOutputStream());
  }
}
