/*
 * Base class for statement downloaders. It gives subclasses two helpers: looking up a partner's
 * transaction type, and saving a downloaded response to disk while deciding whether the response
 * is an error. write peeks at the first 64 bytes before copying, so a single pass both stores the
 * full body and classifies it. The charset field is shared with subclasses and is used to decode
 * that head.
 */
package com.talvofen.service.bill.download;

import com.avaje.ebean.Ebean;
import com.talvofen.domain.payment.TransType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 对账单下载的公共部分：交易类型（商户的 appid、签名密钥）查询与响应写入文件。
 */
public abstract class AbstractDownload implements BillDownload {

  private static final Logger LOGGER = LoggerFactory.getLogger(AbstractDownload.class);

  /** 请求签名与账单文本的字符集 */
  protected String charset = "utf-8";

  /** 错误响应的开头：微信支付等渠道出错时返回 XML（&lt;xml&gt;&lt;return_code&gt;FAIL...），账单则是文本 */
  private static final String ERROR_PREFIX = "<xml";

  /** 第三方商户号对应的交易类型（trans_type.companion），多条时取第一条；没有时返回 null */
  protected TransType findTradeType(String partner) {
    // A null, empty or whitespace-only partner returns null without querying.
    if (StringUtils.isBlank(partner)) {
      return null;
    }
    // The partner is trimmed before matching. Ordering by centerId with one row makes the result
    // deterministic when several types share a partner; when none match, the result is null.
    return Ebean.find(TransType.class).where()
        .eq("companion", StringUtils.trim(partner))
        .orderBy("centerId")
        .setMaxRows(1)
        .findUnique();
  }

  /**
   * 把响应写入文件（不关闭输入流）。
   *
   * @return true 表示响应是错误信息（文件中为错误响应原文），false 表示写入的是账单
   */
  protected boolean write(InputStream in, File file) throws IOException {
    // Missing parent directories are created first; a file with no parent path skips this step.
    File dir = file.getParentFile();
    if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
      throw new IOException("无法创建账单目录:" + dir.getAbsolutePath());
    }
    BufferedInputStream bin = new BufferedInputStream(in);
    // The 64-byte mark covers the 64-byte head read, so reset rewinds to the start and the copy
    // below writes the whole body, head included.
    bin.mark(64);
    byte[] head = new byte[64];
    int n = IOUtils.read(bin, head);
    bin.reset();
    // Files.newOutputStream truncates any existing file, so a re-download replaces the old
    // content.
    try (OutputStream out = Files.newOutputStream(file.toPath())) {
      IOUtils.copy(bin, out);
    }
    String text = new String(head, 0, n, Charset.forName(charset)).trim();
    // An empty body counts as an error: a stream with no bytes gives n = 0, so text is empty. A
    // body whose trimmed start is the XML prefix is also an error. The file keeps the raw body in
    // both cases.
    boolean error = text.isEmpty() || text.startsWith(ERROR_PREFIX);
    if (error) {
      LOGGER.warn("对账单下载返回错误:{}", file.getAbsolutePath());
    }
    return error;
  }
}
