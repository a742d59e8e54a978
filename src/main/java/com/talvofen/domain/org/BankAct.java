package com.talvofen.domain.org;

import javax.persistence.Entity;

/**
 * 结算账户（正式表）
 */
@Entity
public class BankAct extends AbstractBankAct {

}
