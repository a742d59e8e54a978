/*
 * Implemented by task target classes, which TaskJob instantiates reflectively and calls.
 */
package com.talvofen.service.task;

public interface JobExecution<T extends TaskDetail> {

  public void excute(T detail) throws Exception;
}
