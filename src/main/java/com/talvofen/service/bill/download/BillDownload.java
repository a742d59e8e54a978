package com.talvofen.service.bill.download;

import com.talvofen.supports.lib.Error;
import com.talvofen.supports.lib.F;

import java.io.File;
import java.util.Date;
import java.util.Map;

/**
 * 第三方对账单下载。实现类注册为 Spring bean "bill.download." + thrid_party_bill.down_class，
 * 由 AsynBillService 按名称取出。
 */
public interface BillDownload {

  /**
   * 下载某商户某天的对账单
   *
   * @param partner 第三方商户号（thrid_party_bill.companion）
   * @param date    账单日期
   * @param out     写入的账单文件
   * @param args    下载参数（bankNo 等）
   * @return Left 为写好的账单文件，Right 为错误（错误响应的内容在 message 中）
   */
  F.Either<File, Error> download(String partner, Date date, File out, Map<String, Object> args);
}
