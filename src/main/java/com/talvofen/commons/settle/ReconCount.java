/*
 * Holds a statement summary: two counts and five yuan totals, with no logic of its own.
 */
package com.talvofen.commons.settle;

/**
 * 对账单汇总计数（WSCashService 统计网商对账单用），金额单位为元。
 */
public class ReconCount {

  private int tradeQua;        // 交易笔数
  private int refundQua;       // 退款笔数
  private double tradeFee;     // 交易金额
  /**
   * Derived values are stored only as set and never recomputed here, so callers must keep them
   * consistent. For example, trade 100 and refund 20 give a net of 80, and a fee of 0.48 then
   * gives a settleNet of 79.52.
   */
  private double tradeNet;     // 交易净额 = 交易 - 退款
  private double settleNet;    // 结算净额 = 交易净额 - 手续费
  private double procsFee;     // 手续费
  private double refundFee;    // 退款金额

  public int getTradeQua() {
    return tradeQua;
  }

  public void setTradeQua(int tradeQua) {
    this.tradeQua = tradeQua;
  }

  public int getRefundQua() {
    return refundQua;
  }

  public void setRefundQua(int refundQua) {
    this.refundQua = refundQua;
  }

  public double getTradeFee() {
    return tradeFee;
  }

  public void setTradeFee(double tradeFee) {
    this.tradeFee = tradeFee;
  }

  public double getTradeNet() {
    return tradeNet;
  }

  public void setTradeNet(double tradeNet) {
    this.tradeNet = tradeNet;
  }

  public double getSettleNet() {
    return settleNet;
  }

  public void setSettleNet(double settleNet) {
    this.settleNet = settleNet;
  }

  public double getProcsFee() {
    return procsFee;
  }

  public void setProcsFee(double procsFee) {
    this.procsFee = procsFee;
  }

  public double getRefundFee() {
    return refundFee;
  }

  public void setRefundFee(double refundFee) {
    this.refundFee = refundFee;
  }
}
