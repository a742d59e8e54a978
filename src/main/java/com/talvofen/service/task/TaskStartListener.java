/*
 * Starts the scheduler at application start when the boolean setting service.task.enabled is true;
 * getOrder returns 1 for ordering among start listeners.
 */
package com.talvofen.service.task;

import com.talvofen.core.AbstractStartListener;
import com.talvofen.core.config.ConfigManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class TaskStartListener extends AbstractStartListener {

  private static final Logger logger = LoggerFactory.getLogger(TaskStartListener.class);

  @Autowired TaskService taskService;

  @Override
  public void excute() {
    // With the flag off, tasks can still be run one at a time through the excute endpoint.
    if (ConfigManager.getBol("service.task.enabled")) {
      logger.info("启动定时任务...");
      taskService.start();
      logger.info("启动定时任务成功！");
    }
  }

  @Override
  public int getOrder() {
    return 1;
  }
}
