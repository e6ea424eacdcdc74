/*
 * A Guice singleton that persists a randomly generated account through the account DAO and returns
 * the id the account holds afterwards. It offers that one operation under three javax.ejb
 * transaction-attribute settings, plus a pass-through that creates an application via the injected
 * application manager. The three public account methods differ only in their annotation, so any
 * difference in their outcome comes from how the surrounding transaction handling treats it.
 */
package com.fenvetra.ee.controller.beans;

import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.platform.model.AccountFactory;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.AccountEntity;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Singleton
public class PersistenceLayerTester {

  private final AccountDao accountDao;
  private final IApplicationManagerInternal applicationManager;

  @Inject
  public PersistenceLayerTester(AccountDao accountDao, IApplicationManagerInternal applicationManager) {
    this.accountDao = accountDao;
    this.applicationManager = applicationManager;
  }

  /**
   * Create an AccountEntity without a transaction attribute on the method.
   */
  public long createAccountEntityNoTxn() {
    return createAccountEntity();
  }

  /**
   * Create an AccountEntity within a required transaction.
   */
  @TransactionAttribute(TransactionAttributeType.REQUIRED)
  public long createAccountEntityTxn() {
    return createAccountEntity();
  }

  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public long createAccountEntityTxnNotSupported() {
    return createAccountEntity();
  }

  /**
   * Persist a random AccountEntity and return its id.
   */
  private long createAccountEntity() {
    AccountEntity account = AccountFactory.createRandom();
    accountDao.create(account);
    // The id is read only after create returns, so this depends on the DAO having set it on the
    // entity during persistence.
    return account.getId();
  }

  public Application createApplicationDelegatedToEJB(Application app) throws ServerException {
    return applicationManager.createApplication(app);
  }
}
