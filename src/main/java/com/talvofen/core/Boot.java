/*
 * Starts the application. When the class loads, before main runs, it sets the default time zone
 * and registers the default Ebean server from the full configuration, so database access works
 * before Spring starts. main then starts Spring, which hands its context to this bean. The bean
 * keeps the context in a static field for Springs and, once the application is ready, runs every
 * AbstractStartListener bean in order.
 */
package com.talvofen.core;

import com.avaje.ebean.EbeanServerFactory;
import com.avaje.ebean.config.ServerConfig;
import com.talvofen.core.config.ConfigManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * 程序入口：先按配置创建 Ebean 默认数据源，再启动 Spring，启动完成后执行各启动监听。
 */
@SpringBootApplication(scanBasePackages = "com.talvofen")
@EnableAsync
public class Boot implements ApplicationContextAware {

  private static final Logger LOGGER = LoggerFactory.getLogger(Boot.class);

  /** 验证码图片地址（auth.CaptchaAction） */
  public static final String CAPTCHA_ROUTE = "/captcha.jpg";

  /** 程序按中国时间运行：日期、日的起止与数据库时间均按此时区 */
  public static final String TIME_ZONE = "GMT+8";

  /**
   * Filled by setApplicationContext during Spring startup. Until then context() returns null and
   * Springs calls throw NullPointerException.
   */
  private static ApplicationContext context;

  static {
    // Set before anything else in the class, so dates created later in the process use GMT+8.
    TimeZone.setDefault(TimeZone.getTimeZone(TIME_ZONE));
    ServerConfig config = new ServerConfig();
    config.setName("db");
    config.loadFromProperties(ConfigManager.all());
    // As the default server it serves static calls such as Ebean.find without being named.
    config.setDefaultServer(true);
    EbeanServerFactory.create(config);
    // 导出、下载文件的临时目录
    new File(ConfigManager.getStr("assets.file.storage.bucket.temp", "temp")).mkdirs();
  }

  public static void main(String[] args) {
    SpringApplication.run(Boot.class, args);
  }

  public static ApplicationContext context() {
    return context;
  }

  @Override
  public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
    context = applicationContext;
  }

  @EventListener(ApplicationReadyEvent.class)
  public void onReady() {
    List<AbstractStartListener> listeners =
        new ArrayList<AbstractStartListener>(context.getBeansOfType(AbstractStartListener.class).values());
    // List.sort is stable, so listeners with the same order, 0 by default, keep the order Spring
    // returned them in.
    listeners.sort(Comparator.comparingInt(AbstractStartListener::getOrder));
    for (AbstractStartListener listener : listeners) {
      LOGGER.info("启动监听:{}", listener.getClass().getName());
      // Listeners run one after another, and an exception from one stops those after it.
      listener.excute();
    }
  }

  /**
   * Static bean lookups for code that is not itself a Spring bean; each delegates to the stored
   * context.
   */
  public static class Springs {

    public static Object getBean(String name) {
      return context.getBean(name);
    }

    public static <T> T getBean(Class<T> clazz) {
      return context.getBean(clazz);
    }

    public static <T> T getBean(String name, Class<T> clazz) {
      return context.getBean(name, clazz);
    }
  }
}
