/*
 * Builds one zip archive from a list of files. It first keeps only entries that are existing
 * regular files, fails if none remain and makes sure the target directory exists. It then streams
 * each file into its own entry. A set of names already used keeps entry names unique within the
 * archive.
 */
package com.talvofen.commons;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具。
 */
public class ZipUtils {

  /**
   * 把多个文件打成 zip：写到 dir/baseName.zip（覆盖已有文件，目录不存在时创建）。
   * 每个文件在包内以文件名存放（不带目录）；同名的第二个起在名字前加序号，如 "2_a.csv"；不存在的文件跳过，一个都没有时抛 IOException。
   *
   * @param files    要压缩的文件
   * @param dir      zip 所在目录
   * @param baseName zip 文件名（不含 .zip）
   */
  public static void fileToZip(List<File> files, String dir, String baseName) throws IOException {
    List<File> existing = new ArrayList<>();
    if (files != null) {
      for (File f : files) {
        // Directories, missing paths and null elements are dropped here, so only regular files get
        // entries.
        if (f != null && f.isFile()) {
          existing.add(f);
        }
      }
    }
    if (existing.isEmpty()) {
      throw new IOException("没有可压缩的文件:" + baseName);
    }
    File zipDir = new File(dir);
    if (!zipDir.exists() && !zipDir.mkdirs()) {
      throw new IOException("创建目录失败:" + zipDir.getAbsolutePath());
    }
    File zipFile = new File(zipDir, baseName + ".zip");
    Set<String> names = new HashSet<>();
    // FileOutputStream truncates an existing zip. try-with-resources closes the archive, writing
    // its central directory, even when a copy throws.
    try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
      for (File f : existing) {
        String name = f.getName();
        int n = 1;
        // The counter starts at 2 and grows until a free name is found: three a.csv files become
        // a.csv, 2_a.csv and 3_a.csv. If a file named 2_a.csv was already added, the next a.csv
        // skips to 3_a.csv.
        while (!names.add(name)) {
          name = (++n) + "_" + f.getName();
        }
        zos.putNextEntry(new ZipEntry(name));
        Files.copy(f.toPath(), zos);
        zos.closeEntry();
      }
    }
  }
}
