package com.talvofen.core;

/**
 * 启动监听：程序启动完成后，按 getOrder() 从小到大执行每个监听的 excute()。
 */
public abstract class AbstractStartListener {

  public abstract void excute();

  public int getOrder() {
    return 0;
  }
}
