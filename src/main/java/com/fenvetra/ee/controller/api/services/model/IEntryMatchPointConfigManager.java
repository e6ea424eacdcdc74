/*
 * Contract for entry match point settings per HierarchicalConfigKey: custom match point
 * definitions and transaction match point configs are created, read, updated, enabled or deleted,
 * and a key's entry configuration can be copied, overridden or summarised per application.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.EntryMatchPointConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface IEntryMatchPointConfigManager
{
    void copyEntryMatchPointConfiguration(HierarchicalConfigKey srcKey, HierarchicalConfigKey destKey) throws ServerException;

    /**
     * Lists java.lang.SecurityException in its throws clause; as an unchecked exception it only
     * documents the case and callers are not forced to catch it.
     */
    CustomMatchPointDefinition createCustomMatchPointDefinition(CustomMatchPointDefinition customMPD) throws SecurityException, ServerException;

    /**
     * Deletes the custom match point definitions for a key, taking the same checkAncestors flag as
     * the read methods.
     */
    void deleteAllCustomMatchPointDefinitions(HierarchicalConfigKey configKey, boolean checkAncestors) throws ServerException;


    /**
     * Takes a plain long array, unlike the varargs ids of
     * markCustomMatchPointDefinitionsAsBackground, so callers must build the array themselves.
     */
    void deleteCustomMatchPointDefinitionById(long[] ids) throws ServerException;

    CustomMatchPointDefinition[] getCustomMatchPointDefinitions(HierarchicalConfigKey key, boolean checkAncestors) throws ServerException;

    EntryMatchPointConfig getEntryMatchPointConfiguration(HierarchicalConfigKey key, boolean checkAncestors) throws ServerException;

    TransactionMatchPointConfig[] getTransactionMatchPointConfigs(HierarchicalConfigKey key, boolean checkAncestors) throws ServerException;

    CustomMatchPointDefinition updateCustomMatchPointDefinition(CustomMatchPointDefinition config) throws ServerException;

    EntryMatchPointConfig updateEntryMatchPointConfiguration(EntryMatchPointConfig dto) throws ServerException;

    TransactionMatchPointConfig updateTransactionMatchPointConfig(TransactionMatchPointConfig config) throws ServerException;

    void overrideEntryMatchPointConfigurations(HierarchicalConfigKey key) throws ServerException;

    EntryMatchPointConfig[] getAllSummaryEntryMatchConfigurationsUnderApplication(long applicationId) throws ServerException;

    /**
     * In both enable methods the flag comes before the transaction id, the reverse of the usual
     * id-first order.
     */
    void enableTransactionMatchPointConfig(boolean enable, long transactionId) throws ServerException;

    void enableMatchPointDiscoveryConfig(boolean enable, long transactionId) throws ServerException;

    /**
     * The background flag comes first because the ids are varargs and Java requires a varargs
     * parameter to be last.
     */
    void markCustomMatchPointDefinitionsAsBackground(boolean background, long... ids) throws ServerException;

    void deleteEntryMatchPointConfig(long id) throws ServerException;
}
