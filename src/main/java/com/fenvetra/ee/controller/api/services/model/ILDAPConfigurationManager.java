/*
 * Contract for one LDAP configuration; no method takes an id, so create, read, update and delete
 * act on the single stored configuration.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.dto.LDAPConfiguration;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface ILDAPConfigurationManager
{
    LDAPConfiguration createLDAPConfiguration(LDAPConfiguration configuration) throws ServerException;

    void deleteLDAPConfiguration() throws ServerException;

    LDAPConfiguration getLDAPConfiguration() throws ServerException;

    /**
     * IllegalStateException is unchecked, so listing it only documents that case for callers.
     */
    LDAPConfiguration updateLDAPConfiguration(LDAPConfiguration configuration) throws IllegalStateException,
            ServerException;
}
