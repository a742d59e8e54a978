/*
 * Holds one result row of a raw SQL statistics query. Because of @Sql, Ebean fills it from the
 * columns that query selects, not from a table of its own. Each row gives trade counts, trade
 * amounts and merchant counts for one channel or one salesman.
 */
package com.talvofen.domain.chan;

import com.avaje.ebean.annotation.Sql;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * 渠道/业务员交易统计（RawSql：chan_info 或 chan_salesman 关联 trade_settle_spec，dealer_info 计商户数）
 */
@Entity
@Sql
public class ChanTradeCount {

  /** 渠道编号或业务员编号（商户数查询中为 chan_no / creator） */
  private String id;

  /** 渠道编号 */
  private String chanCode;

  /** 层级编号 */
  private String agentno;

  /** 名称 */
  private String name;

  /** 商户数 */
  private Integer exMchCnt;

  /** 入网（已激活）商户数 */
  private Integer actMchCnt;

  /** 交易笔数 */
  private Long totalCount;

  /** 交易金额 */
  @Column(precision = 18, scale = 2)
  private BigDecimal totalFee;

  /**
   * id holds whichever key the query grouped by, either a channel number or a salesman number. A
   * caller must know which query produced the row before reading id.
   */
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getChanCode() {
    return chanCode;
  }

  public void setChanCode(String chanCode) {
    this.chanCode = chanCode;
  }

  public String getAgentno() {
    return agentno;
  }

  public void setAgentno(String agentno) {
    this.agentno = agentno;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Integer getExMchCnt() {
    return exMchCnt;
  }

  public void setExMchCnt(Integer exMchCnt) {
    this.exMchCnt = exMchCnt;
  }

  public Integer getActMchCnt() {
    return actMchCnt;
  }

  public void setActMchCnt(Integer actMchCnt) {
    this.actMchCnt = actMchCnt;
  }

  /**
   * The counts and the amount are boxed types. A column that the query leaves out, or returns as
   * SQL NULL, reads back as null rather than 0, so check it before unboxing.
   */
  public Long getTotalCount() {
    return totalCount;
  }

  public void setTotalCount(Long totalCount) {
    this.totalCount = totalCount;
  }

  /**
   * The column annotation sets precision 18 and scale 2, which leaves 16 digits before the decimal
   * point.
   */
  public BigDecimal getTotalFee() {
    return totalFee;
  }

  public void setTotalFee(BigDecimal totalFee) {
    this.totalFee = totalFee;
  }
}
