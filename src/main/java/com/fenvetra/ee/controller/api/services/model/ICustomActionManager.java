/*
 * Declares the local EJB contract for custom actions: it lists the action types, creates, updates,
 * deletes, lists and tests AzureAction records, and manages the AzureConfiguration and password
 * kept per account. The methods named for the current account take no account id, so the
 * implementation decides which account applies. Only testAzureAction declares no checked
 * exception; it reports its outcome as a boolean.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.dto.AzureAction;
import com.fenvetra.ee.controller.api.dto.AzureConfiguration;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

@Local
public interface ICustomActionManager {

    /**
     * Get all available action types.  
     * 
     * @return      An array of Strings representing all possible action types.
     * @throws ServerException if an unexpected error occurred during processing.
     */
    public String[] getAllCustomActionTypes()
            throws IllegalObjectStateException, ServerException;

    public AzureConfiguration createAzureConfiguration(AzureConfiguration configuration) throws ServerException;

    public AzureAction createAzureAction(AzureAction azureAction) throws ServerException;

    /**
     * Varargs takes zero or more action identifiers as strings in one call, and a call with none
     * passes an empty array.
     */
    public void deleteAzureAction(String... azureActions) throws ServerException;

    public AzureAction updateAzureAction(AzureAction currentRunbookAction) throws ServerException;

    public AzureAction[] getAllAzureActionsforCurrentAccount() throws ServerException;

    public String[] getAllAzureActionNamesforCurrentAccount() throws ServerException;

    public AzureConfiguration getAzureConfigurationforCurrentAccount() throws ServerException;

    /**
     * Takes the action as a String, not an AzureAction, unlike createAzureAction and
     * updateAzureAction.
     */
    public boolean testAzureAction(String currentRunbookAction);

    public void updateAzurePassword(String displayName, String password) throws ServerException;
    
}
