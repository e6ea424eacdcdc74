package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.dto.LDAPGroup;
import com.fenvetra.ee.controller.api.dto.LDAPUser;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.ILDAPConnector;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The account id is a boxed Long in getUsers and getAllGroupsByAccount, but a primitive long in
 * rebuildGroupsCache.
 */
public interface ILDAPConnectorInternal extends ILDAPConnector {

  /**
   * This returns a fresh collection of users from AD
   * for the userNames specified. It doesn't store the results anywhere,
   * so calling this multiple times with the same list of user names will hit AD
   * multiple times and should be used with caution.
   *
   * @param accountId
   * @param userNames
   * @return  map with key = userName, value = LDAPUser
   * @throws ServerException
   */
  Map<String, LDAPUser> getUsers(Long accountId, Collection<String> userNames) throws ServerException;
  
  /**
   * Gets all the groups in LDAP for this account
   * 
   * @param accountId
   * @throws ServerException
   */
  List<LDAPGroup> getAllGroupsByAccount(Long accountId) throws ServerException;
  
  /**
   * This rebuilds the map used for checking if groups are valid or not in LDAP.
   * Useful to get a fresh copy of valid ldap groups outside a user sync.
   * 
   * @param accountId
   * @throws ServerException
   */
  void rebuildGroupsCache(long accountId) throws ServerException;

}
