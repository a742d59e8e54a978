/*
 * Task settings passed to a JobExecution; JsonIgnore keeps getParams out of Jackson serialization.
 */
package com.talvofen.service.task;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;

public interface TaskDetail {

  @JsonIgnore
  public JsonNode getParams();

  public Integer getDid();

  public String getName();

  public String getGroupName();

  public String getCron();

  public String getTargetCls();
}
