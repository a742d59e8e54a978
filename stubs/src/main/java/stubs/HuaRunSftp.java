package stubs;

import com.talvofen.core.config.ConfigManager;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.sftp.server.FileHandle;
import org.apache.sshd.sftp.server.Handle;
import org.apache.sshd.sftp.server.SftpEventListener;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * Stand-in for the HuaRun bank's SFTP server (not the real bank), an embedded Apache MINA SSHD at
 * settlement.huarun.sftp.remoteip / .remoteport with the login settlement.huarun.sftp.user / .password. Its folder is
 * <assets.file.storage.bucket.temp>/sftp-huarun with an "upload" folder in it. When a settlement file
 * upload/<yyyyMMdd>/ulo.<yyyyMMdd>.<ally>.<type>.rsp has been written (first line "count,totalAmount", then rows
 * "<id>_<retry>,settDate,payerName,payerAcct,merchantName,actName,bankCardNo,bankBranchNo,amount,,"), it writes the
 * result file upload/<yyyyMMdd>/crb.<yyyyMMdd>.rsp from the rows of every ulo file of that day, one line a row:
 * "<id>_<retry>,settDate,actName,bankCardNo,amount,status,statusText" with status 1 paid (account of 6-32 digits, a
 * name, a positive amount, and a first line that matches the rows) or 2 failed. Files use the platform charset, as
 * the program does.
 */
public class HuaRunSftp {

  private static SshServer sshd;

  private static Path root;

  static synchronized void start() throws IOException {
    if (sshd != null) {
      return;
    }
    root = new File(ConfigManager.getStr("assets.file.storage.bucket.temp", "temp"), "sftp-huarun").getAbsoluteFile().toPath();
    Files.createDirectories(root.resolve("upload"));
    final String user = ConfigManager.getStr("settlement.huarun.sftp.user");
    final String password = ConfigManager.getStr("settlement.huarun.sftp.password");
    SftpSubsystemFactory sftp = new SftpSubsystemFactory();
    sftp.addSftpEventListener(new SftpEventListener() {
      @Override
      public void closed(ServerSession session, String remoteHandle, Handle localHandle, Throwable thrown) throws IOException {
        if (thrown == null && localHandle instanceof FileHandle
            && ((FileHandle) localHandle).getOpenOptions().contains(StandardOpenOption.WRITE)) {
          uploaded(localHandle.getFile());
        }
      }
    });
    sshd = SshServer.setUpDefaultServer();
    sshd.setHost(ConfigManager.getStr("settlement.huarun.sftp.remoteip"));
    sshd.setPort(ConfigManager.getInt("settlement.huarun.sftp.remoteport"));
    sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
    sshd.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
    sshd.setFileSystemFactory(new VirtualFileSystemFactory(root));
    sshd.setSubsystemFactories(Collections.singletonList(sftp));
    sshd.start();
  }

  /** The folder the SFTP stand-in serves. */
  public static Path root() {
    return root;
  }

  private static void uploaded(Path file) throws IOException {
    String name = file.getFileName().toString();
    String[] parts = name.split("\\.");
    if (!name.startsWith("ulo.") || !name.endsWith(".rsp") || parts.length < 3) {
      return;
    }
    String day = parts[1];
    Path dir = file.getParent();
    List<String> result = new ArrayList<String>();
    try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "ulo." + day + ".*.rsp")) {
      for (Path upload : files) {
        result.addAll(results(Files.readAllLines(upload, Charset.defaultCharset())));
      }
    }
    Files.write(dir.resolve("crb." + day + ".rsp"), result, Charset.defaultCharset());
    System.out.println("[huarun sftp stand-in] " + name + " taken; crb." + day + ".rsp has " + result.size() + " rows");
  }

  /** The result lines of one uploaded file. */
  private static List<String> results(List<String> lines) {
    List<String[]> rows = new ArrayList<String[]>();
    BigDecimal total = BigDecimal.ZERO;
    for (String line : lines.subList(Math.min(1, lines.size()), lines.size())) {
      if (StringUtils.isNotBlank(line)) {
        String[] f = line.split(",", -1);
        rows.add(f);
        total = total.add(f.length > 8 ? amount(f[8]) : BigDecimal.ZERO);
      }
    }
    String[] title = lines.isEmpty() ? new String[0] : lines.get(0).split(",");
    boolean titleOk = title.length == 2 && String.valueOf(rows.size()).equals(title[0].trim())
        && amount(title[1]).compareTo(total) == 0;
    List<String> result = new ArrayList<String>();
    for (String[] f : rows) {
      String status;
      String text;
      if (!titleOk) {
        status = "2";
        text = "文件汇总与明细不符";
      } else if (f.length < 9 || !f[6].matches("\\d{6,32}") || StringUtils.isBlank(f[5]) || amount(f[8]).signum() <= 0) {
        status = "2";
        text = "收款账号、户名或金额无效";
      } else {
        status = "1";
        text = "入账成功";
      }
      result.add(StringUtils.join(new String[] {f[0], at(f, 1), at(f, 5), at(f, 6), at(f, 8), status, text}, ","));
    }
    return result;
  }

  private static String at(String[] f, int i) {
    return i < f.length ? f[i] : "";
  }

  private static BigDecimal amount(String text) {
    try {
      return new BigDecimal(StringUtils.trimToEmpty(text));
    } catch (NumberFormatException e) {
      return BigDecimal.ZERO;
    }
  }
}
