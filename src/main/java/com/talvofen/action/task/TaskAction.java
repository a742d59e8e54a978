/*
 * HTTP POST endpoints that start and stop the shared Quartz scheduler and run one stored task at
 * once, each delegating to TaskService.
 */
package com.talvofen.action.task;

import com.talvofen.auth.anatation.Cross;
import com.talvofen.commons.FailCoding;
import com.talvofen.core.mvc.Control;
import com.talvofen.core.mvc.Result;
import com.talvofen.service.task.TaskService;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/task/paytask", method = RequestMethod.POST)
@Cross
public class TaskAction extends Control {

  @Autowired TaskService service;

  @RequestMapping("/start")
  public Result start() {
    // Only an exception thrown out of the service becomes a failure here; errors the service
    // reports inside its returned Either are passed to success as they are.
    try {
      return success(service.start());
    } catch (Exception e) {
      return failure(FailCoding.TASK_EXC_TARGET_ERROR);
    }
  }

  @RequestMapping("/stop")
  public Result stop() {
    try {
      return success(service.stop());
    } catch (Exception e) {
      return failure(FailCoding.TASK_STOP_ERROR);
    }
  }

  @RequestMapping("/excute/{taskId}")
  public Result excute(@PathVariable String taskId) {
    // A blank id is refused before the database is queried.
    if (StringUtils.isBlank(taskId)) {
      return failure(FailCoding.TASK_EXC_TARGET_ERROR);
    }
    return success(service.excuteTask(taskId));
  }
}
