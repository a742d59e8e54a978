/*
 * Read-only view of configuration keys under one prefix.
 */
package com.talvofen.core.config;

/**
 * 某一前缀下的配置。
 */
public interface ISimpleConfig {

  String getStr(String subKey);
}
