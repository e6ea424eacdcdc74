package com.appdynamics.alerting.actions.impl;

import com.appdynamics.alerting.actions.api.internal.ICustomActionManagerInternal;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.AzureAction;
import com.fenvetra.ee.controller.api.dto.AzureConfiguration;

import java.util.List;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;

/**
 * Custom actions kept in the custom_action table: the custom action types are those of the custom
 * actions the controller holds. Azure runbook actions run only through the Azure automation
 * service, which this controller has no connection to and no table for: every Azure operation is
 * refused.
 */
@Singleton
public class CustomActionManagerInternalImpl implements ICustomActionManagerInternal {

    static final String AZURE_NOT_AVAILABLE =
            "Azure runbook actions are not available: this controller has no connection to the Azure automation service";

    private static final String GET_CUSTOM_TYPES =
            "select distinct e.customType from CustomActionEntity e where e.customType is not null order by e.customType";

    private final Provider<EntityManager> entityManagerProvider;

    @Inject
    public CustomActionManagerInternalImpl(Provider<EntityManager> entityManagerProvider) {
        this.entityManagerProvider = entityManagerProvider;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String[] getAllCustomActionTypes() {
        List<String> types = entityManagerProvider.get().createQuery(GET_CUSTOM_TYPES, String.class).getResultList();
        return types.toArray(new String[types.size()]);
    }

    @Override
    public AzureConfiguration createAzureConfiguration(AzureConfiguration azureConfiguration) {
        throw new UnsupportedOperationException(AZURE_NOT_AVAILABLE);
    }

    @Override
    public AzureAction createAzureAction(AzureAction azureAction) {
        throw new UnsupportedOperationException(AZURE_NOT_AVAILABLE);
    }

    @Override
    public void deleteAzureAction(String[] azureActionNames) {
        throw new UnsupportedOperationException(AZURE_NOT_AVAILABLE);
    }

    @Override
    public AzureAction updateAzureAction(AzureAction azureAction) {
        throw new UnsupportedOperationException(AZURE_NOT_AVAILABLE);
    }

    @Override
    public AzureAction[] getAllAzureActionsforCurrentAccount() {
        throw new UnsupportedOperationException(AZURE_NOT_AVAILABLE);
    }

    @Override
    public String[] getAllAzureActionNamesforCurrentAccount() {
        throw new UnsupportedOperationException(AZURE_NOT_AVAILABLE);
    }

    @Override
    public AzureConfiguration getAzureConfigurationforCurrentAccount() {
        throw new UnsupportedOperationException(AZURE_NOT_AVAILABLE);
    }

    @Override
    public boolean testAzureAction(String actionName) {
        throw new UnsupportedOperationException(AZURE_NOT_AVAILABLE);
    }

    @Override
    public void updateAzurePassword(String displayName, String applicationPassword) {
        throw new UnsupportedOperationException(AZURE_NOT_AVAILABLE);
    }
}
