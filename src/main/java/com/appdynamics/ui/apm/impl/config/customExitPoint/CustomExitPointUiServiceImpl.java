/*
 * Reads and changes the custom exit point definitions held by the backend match point
 * configuration manager, which every method here fetches from the injector when it runs rather
 * than keeping it in a field. Reads address definitions either by a UI hierarchical config key,
 * converted to the controller's key, or by a tier id, for which a key is built from the tier's
 * agent type. Creates and updates pass definitions through unchanged, and deletions go one id per
 * manager call. The summary method reduces the application's configurations to a list of their
 * ids.
 */
package com.appdynamics.ui.apm.impl.config.customExitPoint;

import com.appdynamics.ui.api.apm.config.customExitPoint.CustomExitPointUiService;
import com.appdynamics.ui.apm.impl.util.UiConfigDtoUtil;
import com.appdynamics.ui.common.api.config.UiHierarchicalConfigKey;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.CustomExitPointDefinition;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendMatchPointConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IBackendMatchPointConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The custom exit points of the backend match point configuration of an application or a tier.
 */
public class CustomExitPointUiServiceImpl extends AUiService implements CustomExitPointUiService {

    /**
     * The definitions kept at the key itself, not those inherited from its ancestors.
     */
    @Override
    public CustomExitPointDefinition[] getAllCustomExitPointDefinitions(UiHierarchicalConfigKey configKey) throws ServerException {
        // Passing false keeps ancestors out, while the tier lookup below lets the caller choose.
        return getBackendMatchPointConfigManager().getAllCustomExitPointDefinitions(
                UiConfigDtoUtil.toHierarchicalConfigKey(configKey), false);
    }

    /**
     * The definitions of the tier for the agent type of the tier's component type.
     */
    @Override
    public CustomExitPointDefinition[] getCustomExitPointDefinition(long tierId, boolean checkAncestors) throws ServerException {
        ApplicationComponent tier = getApplicationComponentById(tierId);
        // A tier without a component type is looked up under APP_AGENT, the same default the call
        // graph settings use when no agent type is given.
        AgentType agentType = tier.getComponentType() == null ? AgentType.APP_AGENT : tier.getComponentType().getAgentType();
        // The key names the tier as an APPLICATION_COMPONENT entity, so the same tier id under a
        // different agent type addresses different definitions.
        HierarchicalConfigKey key = new HierarchicalConfigKey(new EntityDefinition(EntityType.APPLICATION_COMPONENT, tierId), agentType);
        return getBackendMatchPointConfigManager().getAllCustomExitPointDefinitions(key, checkAncestors);
    }

    @Override
    public void deleteCustomExitPointDefinitions(long[] idArray) throws ServerException {
        // A null array does nothing, just as an empty one runs no loop.
        if (idArray == null) {
            return;
        }
        // Each id takes its own manager call, so if one throws, the ids before it have already
        // been passed on and the rest are not.
        for (long id : idArray) {
            getBackendMatchPointConfigManager().deleteCustomExitPointDefinition(id);
        }
    }

    @Override
    public CustomExitPointDefinition createCustomExitPointDefinition(CustomExitPointDefinition definition) throws ServerException {
        // The definition goes to the manager as given, and callers get back what the manager
        // returns.
        return getBackendMatchPointConfigManager().createCustomExitPointDefinition(definition);
    }

    @Override
    public CustomExitPointDefinition updateCustomExitPointDefinition(CustomExitPointDefinition definition) throws ServerException {
        return getBackendMatchPointConfigManager().updateCustomExitPointDefinition(definition);
    }

    /**
     * The ids of the application's backend match point configurations; with checkOverride only of
     * those that override the configuration they inherit.
     */
    @Override
    public List<Long> getAllSummaryBackendMatchPointConfigsUnderApplication(long applicationId, boolean checkOverride) throws ServerException {
        // Without checkOverride every id is kept; with it, configs 7 (override) and 8 (not) give
        // [7]. Order follows the manager's array, and a null array yields an empty list.
        List<Long> ids = new ArrayList<Long>();
        BackendMatchPointConfig[] configs = getBackendMatchPointConfigManager().getAllSummaryBackendMatchPointConfigsUnderApplication(applicationId);
        if (configs != null) {
            for (BackendMatchPointConfig config : configs) {
                if (!checkOverride || config.isOverride()) {
                    ids.add(config.getId());
                }
            }
        }
        return ids;
    }

    /**
     * Looked up on every call, not cached.
     */
    private IBackendMatchPointConfigManager getBackendMatchPointConfigManager() {
        return AdInjector.getBean(IBackendMatchPointConfigManager.class);
    }
}
