package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.security.auth.login.LoginException;

public interface ILDAPSyncManager {

  /**
   * Sync users and groups for all the accounts
   */
  void syncUsersGroupsForAllAccounts() throws ServerException;

  /**
   * Sync users and their groups for given account
   * @param accountId
   * @throws ServerException
   * @throws LoginException
   * @throws IllegalStateException
   */
  void syncUserGroupsForAccount(final long accountId) throws ServerException, IllegalStateException, LoginException;
}
