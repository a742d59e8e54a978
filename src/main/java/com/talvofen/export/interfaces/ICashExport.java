package com.talvofen.export.interfaces;

import com.talvofen.domain.recon.TradeSettleCash;

import java.io.File;
import java.util.List;

/**
 * 机构的打款文件导出（实现类的全名配置在 BankOrg 的 expCls / expOutCls / expPriCls / expPubCls，
 * PaymentCheckTradeCashService 用 Class.forName(..).newInstance() 取得，须有无参构造器）。
 */
public interface ICashExport {

  /**
   * 对私/对公打款文件（上传银行的批量文件）
   *
   * @param date     结算日期 yyyyMMdd
   * @param settleNo 批次备注号（6 位随机数）
   * @param list     打款明细
   * @return 导出的文件
   */
  File export2(String date, String settleNo, List<TradeSettleCash> list) throws Exception;

  /**
   * 行内/行外结算报表
   *
   * @param fileName 文件名（MchSubnameExport.getFileName(..) + ".xls"）
   * @param list     打款明细
   * @param realName 导出人
   * @return 导出的文件
   */
  File export2(String fileName, List<TradeSettleCash> list, String realName) throws Exception;
}
