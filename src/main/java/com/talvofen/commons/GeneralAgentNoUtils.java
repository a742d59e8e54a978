package com.talvofen.commons;

import org.apache.commons.lang.StringUtils;

/**
 * 代理商编号（agentno）工具。agentno 每级 3 位，上级的 agentno 是下级的前缀，层级 treeLevel = agentno.length()/3 - 1。
 */
public class GeneralAgentNoUtils {

  /** 每级的位数 */
  private static final int LEVEL_WIDTH = 3;

  /**
   * 把序号补零成定长，如 (7, 3) → "007"；超出位数时原样输出。
   *
   * @param n     序号（不能为负）
   * @param width 位数
   */
  public static String generaAgentNoForStr(int n, int width) {
    if (n < 0) {
      throw new IllegalArgumentException("序号不能为负:" + n);
    }
    return StringUtils.leftPad(String.valueOf(n), width, '0');
  }

  /**
   * 上一级的 agentno：去掉最后一级（3 位），如 "001002003" → "001002"。
   * 已是顶级（不超过 3 位）或为空时返回 ""。
   */
  public static String getParentChannelLevel(String agentno) {
    if (StringUtils.isBlank(agentno)) {
      return "";
    }
    String no = agentno.trim();
    if (no.length() <= LEVEL_WIDTH) {
      return "";
    }
    return no.substring(0, no.length() - LEVEL_WIDTH);
  }
}
