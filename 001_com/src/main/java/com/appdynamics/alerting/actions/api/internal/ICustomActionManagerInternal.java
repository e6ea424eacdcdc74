package com.appdynamics.alerting.actions.api.internal;

import com.fenvetra.ee.controller.api.dto.AzureAction;
import com.fenvetra.ee.controller.api.dto.AzureConfiguration;

public interface ICustomActionManagerInternal {

    String[] getAllCustomActionTypes();

    AzureConfiguration createAzureConfiguration(AzureConfiguration azureConfiguration);

    AzureAction createAzureAction(AzureAction azureAction);

    void deleteAzureAction(String[] azureActionNames);

    AzureAction updateAzureAction(AzureAction azureAction);

    AzureAction[] getAllAzureActionsforCurrentAccount();

    String[] getAllAzureActionNamesforCurrentAccount();

    AzureConfiguration getAzureConfigurationforCurrentAccount();

    boolean testAzureAction(String actionName);

    void updateAzurePassword(String displayName, String applicationPassword);
}
