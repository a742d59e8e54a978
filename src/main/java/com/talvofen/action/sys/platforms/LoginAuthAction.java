/*
 * Spring REST endpoints for console accounts: login with an image-code check, logout, password
 * change and reset, operator paging and creation, and the menu tree for the signed-in user. Login
 * is the only step that fills the HTTP session: it stores the user's name, org number, appId and
 * related fields. Logout and the menu-tree endpoint later read that session back. Most other
 * endpoints validate required fields with Form/Valid and hand the form to LoginAuthService,
 * returning whatever it produces.
 */
package com.talvofen.action.sys.platforms;

import com.avaje.ebean.Ebean;
import com.talvofen.auth.anatation.Cross;
import com.talvofen.commons.baseinfo.BaseOperation;
import com.talvofen.core.config.ConfigManager;
import com.talvofen.core.data.Form;
import com.talvofen.core.data.Form.Valid;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.chan.ChanInfo;
import com.talvofen.domain.dealer.DealerInfo;
import com.talvofen.domain.systems.PlatDomain;
import com.talvofen.domain.systems.SystemUserInfo;
import com.talvofen.form.sys.loggs.SystemLoginLogForm;
import com.talvofen.form.sys.platforms.SystemUserInfoForm;
import com.talvofen.service.sys.loggs.SystemLoginLogService;
import com.talvofen.service.sys.platforms.LoginAuthService;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;
import com.talvofen.supports.lib.Json;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class LoginAuthAction extends Control {
	/**
	 * Performs the account work behind every endpoint; this class only validates input and manages
	 * the session.
	 */
	@Autowired
	LoginAuthService loginAuthService;

	/**
	 * Writes a login record on successful sign-in and updates it on logout, keyed by user name.
	 */
	@Autowired
	SystemLoginLogService logService;

   
    @Cross
	@RequestMapping(value = "/loginauth/login")
	public Result findList(@RequestBody SystemUserInfoForm form, HttpServletRequest request) {
		// The validate, name the required fields, then check hasErrors order recurs in most
		// endpoints; the field list differs per endpoint.
		Form<SystemUserInfoForm> dForm = Form.form(form).valid();
		Valid.valid(dForm, "userName", "userPwd","appId");
       
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
        // 获取生成的验证码
        String kaptchaExpected = (String) request.getSession().getAttribute("KAPTCHA_SESSION_KEY");
        //是否存在验证码
        if(form.getCaptcha()==null){
            return failure("验证码为空");
        }
        //比较验证码
        if (!form.getCaptcha().equalsIgnoreCase(kaptchaExpected)) {
        	return failure("验证码不一致");
        }
        // The code is removed before the password is checked, so each stored code allows one login
        // attempt, successful or not; the next attempt needs a fresh code.
        request.getSession().removeAttribute("KAPTCHA_SESSION_KEY");
		F.Either<SystemUserInfo, Error> res = loginAuthService.login(form);
		// The Either carries the user on the left or an Error on the right; a defined right ends
		// the request with that error.
		if (res.right.isDefined()) {
			return failure(res.right.get());
		}
		// 获取结果
		SystemUserInfo subjectUser = res.left.get();
        @SuppressWarnings("unchecked")
		Map<String, Object> map = Json.fromJson(Json.toJson(subjectUser),  Map.class);

        //记录登录记录： 页面用到了注册域名
        String host = request.getHeader("host");
        // Strips the port from the Host header, so "h:8080" becomes "h" before it is looked up
        // against the registered domain hosts.
        if (host.contains(":")) {
            host = host.substring(0, host.indexOf(":"));
        }
        PlatDomain platDomain = Ebean.find(PlatDomain.class).where().eq("hosts", host).findUnique();
        // A login record is written only when the request host matches a PlatDomain row; any other
        // host still logs in but leaves no record.
        if (platDomain != null) {
            SystemLoginLogForm logForm = new SystemLoginLogForm();
            logForm.setDomainId(platDomain.getId());
            logForm.setUserId(subjectUser.getId());
            logForm.setUserName(subjectUser.getUserName());
            logForm.setRealName(subjectUser.getRealName());
            logForm.setIpaddress(request.getRemoteAddr());
            logService.creatLog(logForm);
        }

        HttpSession session = request.getSession();
        //渠道,银行 agentno bankCode
        if (ConfigManager.getStr("http.channel.appid").equals(subjectUser.getAppId()) 
        		|| ConfigManager.getStr("http.bank.appid").equals(subjectUser.getAppId())) {
            ChanInfo chanInfo = Ebean.find(ChanInfo.class).select("agentno,bankCode").where().eq("chanCode", subjectUser.getOrgNo()).findUnique();
            if (null != chanInfo) {
                session.setAttribute("agentno", chanInfo.getAgentno());
                session.setAttribute("bankNo", chanInfo.getBankCode());
                map.put("agentno", chanInfo.getAgentno());
                map.put("bankNo", chanInfo.getBankCode());
            }
        }
       //商户 bankNo
       if (ConfigManager.getStr("http.mch.appid").equals(subjectUser.getAppId())) {
             // For merchant accounts, orgNo is matched as a merchantNo; setMaxRows(1) keeps
             // findUnique to a single row. Only the response gets bankNo here, not the session.
             DealerInfo mch = Ebean.find(DealerInfo.class).select("bankNo").where().eq("merchantNo", subjectUser.getOrgNo()).setMaxRows(1).findUnique();
             if (null != mch) {
                 map.put("bankNo", mch.getBankNo());
             }
       }

          
		
		// 把用户信息绑到session上
		session.setAttribute("username",subjectUser.getUserName());
		session.setAttribute("organNo",subjectUser.getOrgNo());
		session.setAttribute("realname",subjectUser.getRealName());
		session.setAttribute("phone",subjectUser.getPhone());
		// appId and username stored here are what getTree and loginOut read back later, so
		// renaming these keys would break those endpoints.
		session.setAttribute("appId",subjectUser.getAppId());
		session.setAttribute("roleType",subjectUser.getRoleType());
		session.setAttribute("isSysAdmin",subjectUser.getIsSysAdmin());
		// The whole user entity is also kept under "Subject" for code that needs more than the
		// individual fields.
		session.setAttribute("Subject",subjectUser);

		return success(map);
	}

    @Cross
	@RequestMapping(value = "/loginauth/loginout")
	public Result loginOut(@RequestBody SystemUserInfoForm form, HttpServletRequest request) {
        HttpSession session = request.getSession();
        // If the session holds no username, String.valueOf turns the missing value into the text
        // "null", and that is what gets passed to the log update.
        logService.modifyLogTime(String.valueOf(session.getAttribute("username")));
		// Invalidating drops every attribute set at login, including the channel and bank codes.
		session.invalidate();
		return success();
	}

	@RequestMapping(value = "/loginauth/changepwd")
	public Result changePwd(@RequestBody SystemUserInfoForm form, HttpServletRequest request) {
		Form<SystemUserInfoForm> dForm = Form.form(form).valid();
		Valid.valid(dForm, "newPassword", "userPwd");
		if (dForm.hasErrors()) {
			return failure(dForm);
		}
        //获取当前登录用户
        Map<String, String> login = BaseOperation.getLoginUser(request);
        // appId and user name come from the current login rather than the request body,
        // overwriting whatever the client sent, so a user can change only their own password.
        form.setAppId(login.get("appId"));
        form.setUserName(login.get("username"));
		F.Either<SystemUserInfo, Error> res = loginAuthService.changePassword(form);
		// The service's Either is wrapped in success as-is, so a service-side error reaches the
		// client inside a success result instead of through failure.
		return success(res);
	}

	@RequestMapping(value = "/loginauth/adminchangpwd")
	public Result adminChangPwd(@RequestBody SystemUserInfoForm form) {
		// No field validation happens here; the form goes straight to the service.
		F.Either<Boolean, Error> res = loginAuthService.adminChangPwd(form);
		return success(res);
	}

	@RequestMapping(value = "/loginauth/searchpage")
	public Result searchPage(@RequestBody SystemUserInfoForm form) {
		F.Either<Pager<SystemUserInfo>, Error> res = loginAuthService.searchPage(form);
		return success(res);
	}

	@RequestMapping(value = "/loginauth/addoperator")
	public Result addOperator(@RequestBody SystemUserInfoForm form) {
		F.Either<SystemUserInfo, Error> res = loginAuthService.addOperator(form);
		return success(res);
	}

    /**
     * 验证是否存这个账号
     *
     * @param form
     * @return
     */
    @Cross
    @RequestMapping(value = "/loginauth/checkuser")
    public Result checkUser(@RequestBody SystemUserInfoForm form, HttpServletRequest request) {
        Form<SystemUserInfoForm> dForm = Form.form(form).valid();
        // Unlike login, captcha is a declared required field here, and the session code is not
        // removed after it matches.
        Valid.valid(dForm, "userName", "appId","captcha");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
         // 验证码
         String kaptchaExpected = (String) request.getSession().getAttribute("KAPTCHA_SESSION_KEY");
         //是否存在验证码
         if(form.getCaptcha()==null){
             return failure("验证码为空");
         }
         //比较验证码
         if (!form.getCaptcha().equalsIgnoreCase(kaptchaExpected)) {
         	return failure("验证码不一致");
         }
        
        return success(loginAuthService.checkUser(form));
    }

    /**
     * 验证手机号码与绑定的是否一样
     *
     * @param form
     * @return
     */
    @Cross
    @RequestMapping(value = "/loginauth/checkuserphone")
    public Result checkUserPhone(@RequestBody SystemUserInfoForm form) {
        Form<SystemUserInfoForm> dForm = Form.form(form).valid();
        Valid.valid(dForm, "userName", "phone", "appId");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        // Returns the service result for whether the given phone matches the one bound to the
        // account.
        return success(loginAuthService.checkUserPhone(form));
    }

    /**
     * 发送验证码
     *
     * @param form
     * @return
     */
    @Cross
    @RequestMapping(value = "/loginauth/getmsgcode")
    public Result getMsgCode(@RequestBody SystemUserInfoForm form) {
        Form<SystemUserInfoForm> dForm = Form.form(form).valid();
        Valid.valid(dForm, "phone");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        // Only the phone number is passed on; sending the code is left entirely to the service.
        return success(loginAuthService.getMsgCode(form.getPhone()));
    }

    /**
     * 验证码验证
     *
     * @param form
     * @return
     */
    @Cross
    @RequestMapping(value = "/loginauth/checkmsgcode")
    public Result checkMsgCode(@RequestBody SystemUserInfoForm form) {
        Form<SystemUserInfoForm> dForm = Form.form(form).valid();
        Valid.valid(dForm, "phone", "captcha");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        // The form's captcha field carries the code sent to the phone here, not the image code.
        return success(loginAuthService.checkMsgCode(form.getPhone(), form.getCaptcha()));
    }

    /**
     * 第三步的确认密码
     *
     * @param form
     * @return
     */
    @Cross
    @RequestMapping(value = "/loginauth/resetpwd")
    public Result resetPwd(@RequestBody SystemUserInfoForm form) {
        Form<SystemUserInfoForm> dForm = Form.form(form).valid();
        // No captcha or phone is rechecked at this step; the service receives only the user name,
        // appId and new password.
        Valid.valid(dForm, "userName", "appId", "newPassword");
        if (dForm.hasErrors()) {
            return failure(dForm);
        }
        return success(loginAuthService.resetPwd(form));
    }

    /**
     * 后台首页 获取菜单权限
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "/loginauth/gettree")
    public Result getTree(HttpServletRequest request) {
        HttpSession session = request.getSession();
        // Both values come from the attributes set at login; without a login they become the text
        // "null", which is what the service then receives.
        String appId = String.valueOf(session.getAttribute("appId"));
        String username = String.valueOf(session.getAttribute("username"));
        F.Either<Map<String, Object>, Error> treeList = loginAuthService.getMenuTrees(appId, username);
        return success(treeList);
    }
}
