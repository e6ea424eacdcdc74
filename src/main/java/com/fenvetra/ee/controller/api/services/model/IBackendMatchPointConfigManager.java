/*
 * Contract for backend detection settings stored per HierarchicalConfigKey: backend discovery
 * configs and custom exit point definitions are created, read, updated and deleted, and a key's
 * whole backend match point config can be copied, overridden, deleted or summarised per
 * application.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.dto.CustomExitPointDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendMatchPointConfig;

public interface IBackendMatchPointConfigManager
{
    void copyBackendMatchPointConfig(HierarchicalConfigKey src, HierarchicalConfigKey dest) throws ServerException;

    BackendDiscoveryConfig createBackendDiscoveryConfig(BackendDiscoveryConfig dto) throws ServerException;

    /**
     * Declares IllegalObjectStateException beside ServerException so callers can handle that state
     * problem on its own.
     */
    CustomExitPointDefinition createCustomExitPointDefinition(CustomExitPointDefinition object) throws IllegalObjectStateException, ServerException;

    /**
     * Takes varargs ids, so one call may delete zero, one or many discovery configs, while
     * deleteCustomExitPointDefinition takes a single id.
     */
    void deleteBackendDiscoveryConfigById(long... ids) throws ServerException;

    void deleteCustomExitPointDefinition(long id) throws ObjectNotFoundException, ServerException;

    CustomExitPointDefinition[] getAllCustomExitPointDefinitions(HierarchicalConfigKey key, boolean checkAncestors) throws ServerException;

    BackendDiscoveryConfig[] getBackendDiscoveryConfigs(HierarchicalConfigKey key, boolean checkAncestors) throws ServerException;

    BackendDiscoveryConfig updateBackendDiscoveryConfig(BackendDiscoveryConfig config) throws ServerException;

    CustomExitPointDefinition updateCustomExitPointDefinition(CustomExitPointDefinition object) throws ServerException;

    CustomExitPointDefinition[] getAllCustomExitPointDefinitionsInternal(HierarchicalConfigKey key, boolean checkAncestors) throws ServerException;

    /**
     * Fetches definitions for several varargs ids in one call.
     */
    CustomExitPointDefinition[] getCustomExitPointDefinitionsByIdErrorsOK(long... ids) throws ServerException;

    CustomExitPointDefinition getCustomExitPointDefinitionByName(HierarchicalConfigKey key, String name) throws ServerException;

    void overrideBackendMatchPointConfig(HierarchicalConfigKey key) throws ServerException;

    /**
     * A backend match point config can be deleted either by its id here or by the
     * HierarchicalConfigKey it belongs to below.
     */
    void deleteBackendMatchPointConfigById(long id) throws ServerException;

    void deleteBackendMatchPointConfigByKey(HierarchicalConfigKey key) throws ServerException;

    /**
     * Declares only ObjectNotFoundException, a ServerException subclass, so any other failure it
     * raises must be unchecked.
     */
    BackendDiscoveryConfig getBackendDiscoveryConfigById(long id) throws ObjectNotFoundException;

    BackendMatchPointConfig[] getAllSummaryBackendMatchPointConfigsUnderApplication(long applicationId) throws ServerException;
}
