/*
 * Adapts a stored SchedulerTask to TaskDetail, which TaskJob passes to the target's excute, by
 * reading the task's fields on each call. Params are parsed from the task's outside-params JSON
 * text every time, and the did is always 0.
 */
package com.talvofen.service.task;

import com.fasterxml.jackson.databind.JsonNode;
import com.talvofen.domain.systems.SchedulerTask;
import com.talvofen.supports.lib.Json;

public class SimpleTaskDetail implements TaskDetail {

  private SchedulerTask task;

  public SimpleTaskDetail() {}

  public SimpleTaskDetail(SchedulerTask task) {
    super();
    this.task = task;
  }

  @Override
  public JsonNode getParams() {
    return Json.parse(task.getOutsideParams());
  }

  @Override
  public Integer getDid() {
    return 0;
  }

  @Override
  public String getName() {
    return task.getTaskName();
  }

  @Override
  public String getGroupName() {
    return task.getGroupName();
  }

  @Override
  public String getCron() {
    return task.getCronExp();
  }

  @Override
  public String getTargetCls() {
    return task.getTargetClass();
  }
}
