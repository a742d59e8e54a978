/*
 * Wraps one JSch session and its SFTP channel. The setters fill in the connection fields, connect
 * opens the session and then the channel, the file methods work through the channel, and
 * disconnect closes both and clears them. cd, mkdir, uploadFile and retrieveFile need a successful
 * connect first, because channel is null before it and after disconnect.
 */
package com.talvofen.service.settlement.upload.libs.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;

/**
 * SFTP 客户端（JSch）：用户名密码登录，切换/创建远程目录，上传、下载文件。
 * 远程相对路径相对于当前目录（cd 之后）。
 */
public class SftpClient {

  /** 连接、读超时（毫秒） */
  private static final int TIMEOUT = 30 * 1000;

  private String server;

  /**
   * Defaults to the standard SSH port when setPort is not called.
   */
  private int port = 22;

  private String login;

  private String password;

  private Session session;

  private ChannelSftp channel;

  public void setServer(String server) {
    this.server = server;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public void setLogin(String login) {
    this.login = login;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  /**
   * 连接并登录，失败抛 IllegalStateException
   */
  public void connect() {
    try {
      session = new JSch().getSession(login, server, port);
      session.setPassword(password);
      // 服务器主机密钥不做 known_hosts 校验
      session.setConfig("StrictHostKeyChecking", "no");
      session.connect(TIMEOUT);
      channel = (ChannelSftp) session.openChannel("sftp");
      channel.connect(TIMEOUT);
    } catch (JSchException e) {
      // Closes whatever was opened before the failure, so a half-open session or channel does not
      // linger.
      disconnect();
      throw new IllegalStateException("SFTP 连接失败 " + login + "@" + server + ":" + port, e);
    }
  }

  public void cd(String dir) throws SftpException {
    channel.cd(dir);
  }

  public void mkdir(String dir) throws SftpException {
    channel.mkdir(dir);
  }

  /**
   * 上传本地文件到远程目录，文件名不变
   */
  public void uploadFile(String localPath, String remoteDir) throws SftpException {
    // The remote name is remoteDir plus "/" plus the local file name, for example /tmp/a.txt with
    // remoteDir "up" gives "up/a.txt". An existing remote file is overwritten.
    channel.put(localPath, remoteDir + "/" + new File(localPath).getName(), ChannelSftp.OVERWRITE);
  }

  /**
   * 下载远程文件到本地路径
   */
  public void retrieveFile(String remotePath, String localPath) throws SftpException {
    // The local parent folders are created first. If mkdirs fails, that is not checked here and
    // the failure surfaces when get tries to write.
    File parent = new File(localPath).getAbsoluteFile().getParentFile();
    if (parent != null) {
      parent.mkdirs();
    }
    channel.get(remotePath, localPath);
  }

  /**
   * 断开，可重复调用
   */
  public void disconnect() {
    if (channel != null) {
      channel.disconnect();
      channel = null;
    }
    if (session != null) {
      session.disconnect();
      session = null;
    }
  }
}
