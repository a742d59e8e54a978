/*
 * Stores an institution's RSA public key as an Ebean entity. The key is held as large text, and
 * the class neither encrypts nor decrypts it, so the getter returns whatever was stored.
 */
package com.talvofen.domain.systems;

import com.avaje.ebean.Model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;

/**
 * 机构 RSA 公钥配置
 */
@Entity
public class SystemRsakeyConfig extends Model {

  @Id
  private Integer id;

  /** 机构号 */
  private String orgNo;

  /** RSA 公钥（AES 加密后存储） */
  @Lob
  private String rsaPublicKey;

  private Date createDate;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getOrgNo() {
    return orgNo;
  }

  public void setOrgNo(String orgNo) {
    this.orgNo = orgNo;
  }

  public String getRsaPublicKey() {
    return rsaPublicKey;
  }

  /**
   * The value is stored as given; if plain key text is passed here, it is saved without
   * encryption.
   */
  public void setRsaPublicKey(String rsaPublicKey) {
    this.rsaPublicKey = rsaPublicKey;
  }

  public Date getCreateDate() {
    return createDate;
  }

  /**
   * The creation date is kept by hand; no annotation fills it in.
   */
  public void setCreateDate(Date createDate) {
    this.createDate = createDate;
  }
}
