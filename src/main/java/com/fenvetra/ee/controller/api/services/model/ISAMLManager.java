/*
 * Declares create, read, update and delete of SAML authentication configurations. Each operation
 * has two overloads, one without an account and one that takes the account name. It also declares
 * a summary getter and a call that disables SAML for an account given by numeric id rather than by
 * name. Every method may throw ServerException.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.dto.SAMLAuthenticationConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface ISAMLManager
{
    SAMLAuthenticationConfig createSAMLAuthenticationConfig(SAMLAuthenticationConfig authenticationConfig) throws ServerException;

    SAMLAuthenticationConfig createSAMLAuthenticationConfig(String accountName, SAMLAuthenticationConfig authenticationConfig) throws ServerException;

    void deleteSAMLAuthenticationConfig() throws ServerException;

    void deleteSAMLAuthenticationConfig(String accountName) throws ServerException;

    SAMLAuthenticationConfig getSAMLAuthenticationConfig() throws ServerException;

    SAMLAuthenticationConfig getSAMLAuthenticationConfig(String accountName) throws ServerException;

    /**
     * Returns the same type as the full getter; which fields a summary fills is left to the
     * implementation.
     */
    SAMLAuthenticationConfig getSAMLAuthenticationConfigSummary() throws ServerException;

    SAMLAuthenticationConfig updateSAMLAuthenticationConfig(SAMLAuthenticationConfig authenticationConfig) throws ServerException;

    SAMLAuthenticationConfig updateSAMLAuthenticationConfig(String accountName, SAMLAuthenticationConfig authenticationConfig) throws ServerException;

    /**
     * Turns SAML authentication off for the account with the given id.
     */
    void disableSAMLAuthenticationForAccount(long accountId) throws ServerException;
}
