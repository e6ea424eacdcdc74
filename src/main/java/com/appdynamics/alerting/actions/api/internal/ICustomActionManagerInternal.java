/*
 * Manages the current account's custom action types, its Azure actions and its Azure
 * configuration. It creates, updates, lists and tests Azure actions and deletes them by name. It
 * also creates and reads the Azure configuration and updates its password by display name. Every
 * call except the type listing and the test can throw ServerException.
 */
package com.appdynamics.alerting.actions.api.internal;

import com.fenvetra.ee.controller.api.dto.AzureAction;
import com.fenvetra.ee.controller.api.dto.AzureConfiguration;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface ICustomActionManagerInternal {

    String[] getAllCustomActionTypes();

    AzureConfiguration createAzureConfiguration(AzureConfiguration azureConfiguration) throws ServerException;

    AzureAction createAzureAction(AzureAction azureAction) throws ServerException;

    void deleteAzureAction(String[] azureActionNames) throws ServerException;

    AzureAction updateAzureAction(AzureAction azureAction) throws ServerException;

    AzureAction[] getAllAzureActionsforCurrentAccount() throws ServerException;

    String[] getAllAzureActionNamesforCurrentAccount() throws ServerException;

    AzureConfiguration getAzureConfigurationforCurrentAccount() throws ServerException;

    /**
     * A test result comes back as a boolean rather than as an exception.
     */
    boolean testAzureAction(String actionName);

    void updateAzurePassword(String displayName, String applicationPassword) throws ServerException;
}
