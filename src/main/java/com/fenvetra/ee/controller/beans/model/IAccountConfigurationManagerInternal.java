/*
 * Extends the public account configuration contract with in-server operations that work on account
 * entities and account ids. Some methods are Internal counterparts of public property methods, as
 * their @see links show, and every method declares ServerException for failures.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IAccountConfigurationManager;
import com.fenvetra.ee.controller.entity.AccountConfigurationEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;

public interface IAccountConfigurationManagerInternal extends IAccountConfigurationManager {

    /**
     * Takes the account entity rather than its id and hands back the configuration entity it
     * creates.
     */
    AccountConfigurationEntity createAccountConfigurationForAccount(AccountEntity account) throws ServerException;

    boolean isCrossAppResolutionEnabledForAccount(long accountId) throws ServerException;

    /**
     * Keyed by the account id alone; it returns nothing, so failure surfaces only as
     * ServerException.
     */
    void handleAccountDelete(long accountId) throws ServerException;

    /**
     * @see com.fenvetra.ee.controller.api.services.model.IAccountConfigurationManager#createConfigurationPropertiesForAccount(long, NameValuePair[])
     */
    NameValuePair[] createConfigurationPropertiesForAccountInternal(
            long accountId,
            NameValuePair[] accountConfigProperties
            ) throws ServerException;

    /**
     * @see com.fenvetra.ee.controller.api.services.model.IAccountConfigurationManager#updateConfigurationPropertyForAccount(long, com.fenvetra.ee.controller.api.dto.NameValuePair)
     */
    NameValuePair updateConfigurationPropertyForAccountInternal(long accountId, NameValuePair configPropertyToUpdate) throws ServerException;
}
