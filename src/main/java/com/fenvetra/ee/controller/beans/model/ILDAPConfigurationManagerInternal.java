/*
 * Extends the public LDAP configuration manager with per-account configuration lookups, overloaded
 * by account name and by boxed account id, and with a per-account encryption scheme upgrade that
 * returns a boolean.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.dto.LDAPConfiguration;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.ILDAPConfigurationManager;

public interface ILDAPConfigurationManagerInternal extends ILDAPConfigurationManager {

  LDAPConfiguration getLDAPConfigurationForAccount(String accountName) throws ServerException;

  LDAPConfiguration getLDAPConfigurationForAccount(Long accountId) throws ServerException;

  boolean upgradeEncryptionScheme(String accountName) throws ServerException;
}
