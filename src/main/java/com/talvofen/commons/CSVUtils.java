/*
 * Writes and reads line-based text files in UTF-8 with a leading byte-order mark. exportCsv
 * overwrites the file with one line per list element, ending each in \r\n. importCsv returns the
 * lines with terminators and the leading mark removed. Both methods log failures instead of
 * throwing: export returns false, import returns what it has read so far.
 */
package com.talvofen.commons;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CSV 文件读写（UTF-8 带 BOM，行尾 \r\n，与对账单生成的文件格式一致）。
 */
public class CSVUtils {

  private static final Logger logger = LoggerFactory.getLogger(CSVUtils.class);

  /**
   * Written as the first character on export and stripped only from the start of the first line on
   * import.
   */
  private static final char BOM = '\uFEFF';

  /**
   * 把每个元素写成一行（覆盖原文件，目录不存在时创建）。元素本身已以换行结尾的不再追加换行；null 写成空行。
   *
   * @return 成功 true，失败 false（失败会记日志）
   */
  public static boolean exportCsv(File file, List<String> dataList) {
    // getAbsoluteFile lets a relative path such as "out.csv" still resolve to a parent directory;
    // a root-level file gives null and skips creation.
    File dir = file.getAbsoluteFile().getParentFile();
    if (dir != null && !dir.exists() && !dir.mkdirs()) {
      logger.error("创建目录失败:" + dir.getAbsolutePath());
      return false;
    }
    // FileOutputStream truncates an existing file, so earlier content is lost even when writing
    // fails partway.
    try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
      out.write(BOM);
      // A null list still produces a file containing only the byte-order mark.
      if (dataList != null) {
        for (String line : dataList) {
          String s = line == null ? "" : line;
          out.write(s);
          // Only elements not already ending in "\n" get "\r\n". For example, ["a", "b\n", null]
          // becomes "a\r\nb\n\r\n" after the mark, so "b" keeps a bare line feed.
          if (!s.endsWith("\n")) {
            out.write("\r\n");
          }
        }
      }
      return true;
    } catch (IOException e) {
      logger.error("导出 CSV 失败:" + file.getAbsolutePath(), e);
      return false;
    }
  }

  /**
   * 按行读出文件内容（UTF-8，去掉开头的 BOM，不含行尾）。文件不存在或读取失败返回空列表（会记日志）。
   */
  public static List<String> importCsv(File file) {
    List<String> dataList = new ArrayList<>();
    // A missing file raises FileNotFoundException, an IOException, and so yields an empty list.
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
      String line;
      boolean first = true;
      // readLine splits on \n, \r or \r\n and drops the terminator. A read error partway leaves
      // the lines already added in the returned list.
      while ((line = reader.readLine()) != null) {
        if (first && !line.isEmpty() && line.charAt(0) == BOM) {
          line = line.substring(1);
        }
        first = false;
        dataList.add(line);
      }
    } catch (IOException e) {
      logger.error("读取 CSV 失败:" + file.getAbsolutePath(), e);
    }
    return dataList;
  }
}
