/*
 * Checks framework rules without HTTP. It covers required-field validation of a Form and how
 * Control.failure reports it, how Control.success turns an Either into a Result, which handlers
 * LoginInterceptor lets through, and Pager paging over an Ebean query. Only the interceptor comes
 * from the Spring context; the other parts are called directly, and the paging test writes its own
 * rows.
 */
package com.talvofen.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.avaje.ebean.Ebean;
import com.talvofen.action.task.TaskAction;
import com.talvofen.auth.LoginInterceptor;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.data.Form;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.PageForm;
import com.talvofen.core.mvc.Result;
import com.talvofen.db.Pager;
import com.talvofen.domain.systems.SchedulerTask;
import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.method.HandlerMethod;

/** 框架规则：必填校验、Either 的返回、登录拦截、分页 */
@SpringBootTest
class FrameworkTest {

  @Autowired LoginInterceptor interceptor;

  @Test
  void blankRequiredFieldGivesFailure() {
    SchedulerTask task = new SchedulerTask();
    // A blank name counts as missing, just like the absent cron expression, so the errors are
    // expected to be taskName and cronExp, in the order the names were passed.
    task.setTaskName(" ");
    task.setGroupName("g");
    Form<SchedulerTask> form = Form.form(task).valid();
    Form.Valid.valid(form, "taskName", "groupName", "cronExp");
    assertTrue(form.hasErrors());
    assertEquals("[taskName, cronExp]", form.errors().keySet().toString());
    assertEquals(Error.BAD_REQUEST.code, Control.failure(form).getCode());
    // A PageForm with no fields set is valid.
    assertFalse(Form.form(new PageForm()).valid().hasErrors());
  }

  @Test
  void successOfRightIsFailure() {
    // A Right carries an Error, and success of it gives that error's code and message; a Left
    // gives code 200 with the value as data.
    Result fail = Control.success(F.Either.<Boolean, Error>Right(FailCoding.TASK_STOP_ERROR));
    assertEquals(FailCoding.TASK_STOP_ERROR.code, fail.getCode());
    assertEquals(FailCoding.TASK_STOP_ERROR.message, fail.getMessage());
    Result ok = Control.success(F.Either.<Boolean, Error>Left(true));
    assertEquals(200, ok.getCode());
    assertEquals(true, ok.getData());
    // The same holds when the Either reaches success typed as Object.
    assertEquals(FailCoding.TASK_STOP_ERROR.code, Control.success((Object) F.Either.Right(FailCoding.TASK_STOP_ERROR)).getCode());
  }

  @Test
  void routesNeedLoginUnlessCross() throws Exception {
    // TaskAction.stop is expected to be open without login, while Object.toString serves as an
    // ordinary route.
    HandlerMethod open = new HandlerMethod(new TaskAction(), TaskAction.class.getMethod("stop"));
    HandlerMethod closed = new HandlerMethod(new Object(), Object.class.getMethod("toString"));

    MockHttpServletResponse refused = new MockHttpServletResponse();
    // A refused request makes preHandle return false and write a JSON body holding the NOT_LOGIN
    // code.
    assertFalse(interceptor.preHandle(new MockHttpServletRequest(), refused, closed));
    assertTrue(refused.getContentAsString().contains("\"code\":" + LoginInterceptor.NOT_LOGIN.code));
    assertTrue(interceptor.preHandle(new MockHttpServletRequest(), new MockHttpServletResponse(), open));

    MockHttpServletRequest loggedIn = new MockHttpServletRequest();
    // A username attribute in the session is what lets the ordinary route through.
    loggedIn.getSession().setAttribute("username", "admin");
    assertTrue(interceptor.preHandle(loggedIn, new MockHttpServletResponse(), closed));
  }

  @Test
  void genePagerPagesAndCounts() {
    // Creates pager-1 to pager-5 only when absent, so reruns keep exactly five rows in the group.
    for (int i = 1; i <= 5; i++) {
      SchedulerTask task = Ebean.find(SchedulerTask.class, "pager-" + i);
      if (task == null) {
        task = new SchedulerTask();
        task.setId("pager-" + i);
        task.setTaskName("pager-" + i);
        task.setGroupName("pager-test");
        Ebean.save(task);
      }
    }
    PageForm form = new PageForm();
    // Page 3 of size 2 over 5 rows: pageCount is ceil(5 / 2) = 3, and in id order that page holds
    // only the fifth row, pager-5.
    form.setPage(3);
    form.setSize(2);
    Pager<SchedulerTask> pager = Pager.genePager(
        Ebean.find(SchedulerTask.class).where().eq("groupName", "pager-test").orderBy("id"), form);
    assertEquals(5, pager.totalRows);
    assertEquals(3, pager.pageCount);
    assertEquals(3, pager.curPage);
    assertEquals(1, pager.innerData.size());
    assertEquals("pager-5", pager.innerData.get(0).getId());
  }
}
