/*
 * Builds time-ordered 32-hex-character ids from one shared instance. A lock guards the millisecond
 * and sequence state, while the node and random suffix are added outside it.
 */
package com.talvofen.commons;

import java.security.SecureRandom;

/**
 * 唯一编号生成。
 */
public class IdGen {

  public static final IdGen inst = new IdGen();

  private final SecureRandom random = new SecureRandom();

  /** 本进程随机节点号，区分同一时刻不同进程生成的编号 */
  private final long node = random.nextLong() & 0xFFFFFFFFFFFFL;

  private long lastMillis = -1L;
  private int sequence = 0;

  private IdGen() {
  }

  /**
   * 按时间排序的唯一编号：32 位小写十六进制 = 毫秒时间戳(12) + 同毫秒序号(4) + 进程节点号(12) + 随机数(4)。
   * 同一进程内严格递增（字符串比较即时间先后），可直接用在文件名里。
   */
  public String uuidTime() {
    long millis;
    int seq;
    synchronized (this) {
      long now = System.currentTimeMillis();
      // If the clock goes back, the else branch keeps the old lastMillis, so ids still increase.
      if (now > lastMillis) {
        lastMillis = now;
        sequence = 0;
      } else if (++sequence > 0xFFFF) {
        // 同一毫秒内序号用完（或时钟回拨），借用下一毫秒
        lastMillis++;
        sequence = 0;
      }
      millis = lastMillis;
      seq = sequence;
    }
    // With millis 1 and seq 1, the first two fields are "000000000001" and "0001".
    return String.format("%012x%04x%012x%04x", millis & 0xFFFFFFFFFFFFL, seq, node, random.nextInt(0x10000));
  }
}
