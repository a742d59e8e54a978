/*
 * Registers itself as an MVC interceptor and decides per request whether login is needed. Handlers
 * that are not controller methods pass, as do methods or controller classes marked @Cross and
 * ErrorController beans. Every other request passes only when its existing session holds a
 * "username" attribute. Otherwise the interceptor writes Control.failure(NOT_LOGIN) as a JSON body
 * and stops the chain by returning false.
 */
package com.talvofen.auth;

import com.talvofen.auth.anatation.Cross;
import com.talvofen.core.mvc.Control;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.Json;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.boot.web.servlet.error.ErrorController;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.MediaType;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 登录拦截：标记 @Cross 的接口（及错误页）不需登录，其余接口需会话中有登录用户。
 */
@Configuration
public class LoginInterceptor implements HandlerInterceptor, WebMvcConfigurer {

  /**
   * 401 is placed in the JSON body; the HTTP status of the response is not set here.
   */
  public static final Error NOT_LOGIN = new Error(401, "未登录或登录已失效");

  @Override
  public void addInterceptors(InterceptorRegistry registry) {
    // Registered without path patterns, so preHandle runs for every request that reaches a
    // handler.
    registry.addInterceptor(this);
  }

  @Override
  public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
      throws Exception {
    // Handlers other than HandlerMethod, such as static resource handlers, are not checked.
    if (!(handler instanceof HandlerMethod)) {
      return true;
    }
    HandlerMethod method = (HandlerMethod) handler;
    if (method.hasMethodAnnotation(Cross.class) || method.getBeanType().isAnnotationPresent(Cross.class)
        || ErrorController.class.isAssignableFrom(method.getBeanType())) {
      return true;
    }
    // getSession(false) avoids creating a session for a caller who has none; a null session fails
    // the check.
    HttpSession session = request.getSession(false);
    if (session != null && session.getAttribute("username") != null) {
      return true;
    }
    response.setContentType(MediaType.APPLICATION_JSON_VALUE);
    response.setCharacterEncoding("UTF-8");
    response.getWriter().write(Json.toJson(Control.failure(NOT_LOGIN)).toString());
    // Returning false stops the handler from running, so the JSON written above is the whole
    // reply.
    return false;
  }
}
