/*
 * Declares the internal contract for entry match points, transaction match points and custom match
 * point definitions, extending the public IEntryMatchPointConfigManager and the config object
 * listener contract. Most methods address a configuration by HierarchicalConfigKey, sometimes
 * narrowed by a name. getHierarchicalConfigKeyByComponentId maps a component id to such a key. The
 * two ById lookups take numeric ids and declare ObjectNotFoundException rather than
 * ServerException.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.EntryMatchPointConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IEntryMatchPointConfigManager;
import com.fenvetra.ee.controller.beans.IConfigObjectListener;
import com.fenvetra.ee.controller.beans.batchimport.datawrapper.EntryMatchPointConfigDataWrapper;
import com.fenvetra.ee.controller.entity.EntryMatchPointConfigEntity;

import java.util.Set;

public interface IEntryMatchPointConfigManagerInternal extends IEntryMatchPointConfigManager, IConfigObjectListener {
    /**
     * Returns nothing, whereas the batch-import default lookup takes the same EntityDefinition
     * plus a set of agent types and fills a supplied wrapper.
     */
    void createDefaultConfigurationInternal(EntityDefinition entityDefinition) throws ServerException;

    /**
     * Each create method returns a value of the same type it receives, so callers should use the
     * returned object rather than the argument.
     */
    EntryMatchPointConfig createEntryMatchPointConfiguration(EntryMatchPointConfig entryMatchPointConfig) throws ServerException;

    TransactionMatchPointConfig createTransactionMatchPointConfiguration(TransactionMatchPointConfig transactionMatchPointConfig) throws ServerException;

    /**
     * Deletion is keyed by the HierarchicalConfigKey alone, while the ByName lookups need both a
     * key and a name.
     */
    void deleteEntryMatchPointConfig(HierarchicalConfigKey hierarchicalConfigKey) throws ServerException;

    /**
     * Takes a boxed Long, while getHierarchicalConfigKeyByComponentId and
     * updateEntryMatchPointConfigTimestampForComponent take a primitive long.
     */
    CustomMatchPointDefinition[] getCustomMatchPointDefinitionEntitiesByComponentId(Long componentId) throws ServerException;

    /**
     * Has the same signature as the method above; only the Internal suffix tells them apart.
     */
    CustomMatchPointDefinition[] getCustomMatchPointDefinitionEntitiesByComponentIdInternal(Long componentId) throws ServerException;

    /**
     * Name lookups are scoped to a key, so the same name can be looked up under different keys.
     */
    CustomMatchPointDefinition getCustomMatchPointDefinitionByName(HierarchicalConfigKey hierarchicalConfigKey, String name) throws ServerException;

    /**
     * Entity form of the lookup on the next method; both take the same createIfMissing flag.
     */
    EntryMatchPointConfigEntity getEntryMatchPointConfigurationEntity(HierarchicalConfigKey hierarchicalConfigKey, boolean createIfMissing) throws ServerException;

    EntryMatchPointConfig getEntryMatchPointConfigurationInternal(HierarchicalConfigKey hierarchicalConfigKey, boolean createIfMissing) throws ServerException;

    /**
     * The only method in this interface that declares no checked exception.
     */
    HierarchicalConfigKey getHierarchicalConfigKeyByComponentId(long componentId);

    /**
     * Returns void, so the supplied wrapper is the only channel for a result.
     */
    void getDefaultConfigurationOfAgentTypeForBatchImport(EntityDefinition entityDefinition, Set<String> agentTypes, EntryMatchPointConfigDataWrapper entryMatchPointConfigDataWrapper) throws ServerException;

    TransactionMatchPointConfig getTransactionMatchPointConfigByName(HierarchicalConfigKey hierarchicalConfigKey, String name) throws ServerException;

    /**
     * Returns an array, and takes createIfMissing like the single-config lookups.
     */
    TransactionMatchPointConfig[] getTransactionMatchPointConfigsInternal(HierarchicalConfigKey hierarchicalConfigKey, boolean createIfMissing) throws ServerException;

    /**
     * Works from a component id instead of a HierarchicalConfigKey.
     */
    void updateEntryMatchPointConfigTimestampForComponent(long componentId) throws ServerException;

    /**
     * Declares no checked exception and looks up by EntityDefinition rather than by
     * HierarchicalConfigKey.
     */
    EntryMatchPointConfig[] getEntryMatchPointConfigsByEntityDef(EntityDefinition entityDef);

    TransactionMatchPointConfig getTransactionMatchPointConfigById(long id) throws ObjectNotFoundException;

    CustomMatchPointDefinition getCustomMatchPointDefinitionById(long id) throws ObjectNotFoundException;
}
