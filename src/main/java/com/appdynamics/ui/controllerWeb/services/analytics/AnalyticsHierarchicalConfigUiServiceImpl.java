/*
 * Converts analytics hierarchical configurations between their UI form and the manager's DTO form,
 * and hands each read, update, copy, push-to-children and delete to the manager bean. Incoming
 * keys pass through toKey, which rejects a missing key or entity. Stored configurations come back
 * through toUi, which copies the id, override flag, timestamp, entity, agent type and appenders.
 * getAppTierNodesData builds a separate application, tier and node tree from the application
 * component manager. The class holds no state between calls; the manager is looked up from the
 * global bean context on every call.
 */
package com.appdynamics.ui.controllerWeb.services.analytics;

import com.appdynamics.ui.api.analytics.config.logAnalytics.AnalyticsHierarchicalConfigUiService;
import com.appdynamics.ui.api.analytics.config.logAnalytics.CopyAnalyticsHcRequestData;
import com.appdynamics.ui.api.analytics.config.logAnalytics.UiAppTierNodeTreeData;
import com.appdynamics.ui.common.api.config.UiAgentType;
import com.appdynamics.ui.common.api.config.UiAnalyticsHierarchicalConfiguration;
import com.appdynamics.ui.common.api.config.UiAppenderConfiguration;
import com.appdynamics.ui.common.api.config.UiHierarchicalConfigKey;
import com.appdynamics.ui.common.api.entity.UiEntityDefinition;
import com.appdynamics.ui.common.api.entity.UiEntityType;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AnalyticsHierarchicalConfiguration;
import com.fenvetra.ee.controller.api.dto.AppenderConfiguration;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IAnalyticsHierarchicalConfigManager;
import com.fenvetra.ee.controller.beans.ContextImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The log analytics configurations of the hierarchy of an application (application, tiers, nodes,
 * per agent type): the log appenders whose logs are collected, read, changed, copied, pushed down to
 * the children and deleted through the analytics hierarchical config manager.
 */
public class AnalyticsHierarchicalConfigUiServiceImpl extends AUiService implements AnalyticsHierarchicalConfigUiService {

    /**
     * Converts every summary configuration the manager returns; a null array from the manager
     * gives an empty array here, never null.
     */
    @Override
    public UiAnalyticsHierarchicalConfiguration[] getAllSummaryAnalyticsHierarchicalConfigurationsUnderApplication(long parentObjectId)
            throws Exception {
        AnalyticsHierarchicalConfiguration[] configs = manager().getAllSummaryAnalyticsHierarchicalConfigurationsUnderApplication(
                parentObjectId);
        List<UiAnalyticsHierarchicalConfiguration> uiConfigs = new ArrayList<>();
        if (configs != null) {
            for (AnalyticsHierarchicalConfiguration config : configs) {
                uiConfigs.add(toUi(config));
            }
        }
        return uiConfigs.toArray(new UiAnalyticsHierarchicalConfiguration[uiConfigs.size()]);
    }

    /**
     * The configuration at the key, or the one it inherits.
     */
    @Override
    public UiAnalyticsHierarchicalConfiguration getAnalyticsHierarchicalConfiguration(UiHierarchicalConfigKey configKey) throws Exception {
        // A null from the manager is passed back as null instead of being converted.
        AnalyticsHierarchicalConfiguration config = manager().getAnalyticsHierarchicalConfiguration(toKey(configKey), true);
        return config == null ? null : toUi(config);
    }

    /**
     * Builds a new DTO from the UI fields instead of loading the stored one. Only the id, key,
     * override flag, timestamp and appenders are set, and the caller gets the manager's returned
     * configuration converted back through toUi.
     */
    @Override
    public UiAnalyticsHierarchicalConfiguration updateAnalyticsHierarchicalConfiguration(UiAnalyticsHierarchicalConfiguration uiAnalyticsHcData)
            throws Exception {
        AnalyticsHierarchicalConfiguration config = new AnalyticsHierarchicalConfiguration();
        config.setId(uiAnalyticsHcData.id);
        // Unlike toKey, a null attachedEntity is not rejected here; it becomes a null entity
        // inside the key, and a null agent type stays null.
        config.setHierarchicalConfigKey(new HierarchicalConfigKey(toEntity(uiAnalyticsHcData.attachedEntity),
                toAgentType(uiAnalyticsHcData.agentType)));
        config.setOverride(uiAnalyticsHcData.isOverride);
        config.setTimestamp(uiAnalyticsHcData.timestamp);
        List<AppenderConfiguration> appenders = new ArrayList<>();
        // With no appender list from the UI, the configuration is sent with an empty appender
        // array rather than a null one.
        if (uiAnalyticsHcData.logAppenderConfigurations != null) {
            for (UiAppenderConfiguration appender : uiAnalyticsHcData.logAppenderConfigurations) {
                AppenderConfiguration configuration = new AppenderConfiguration();
                configuration.setFrameworkName(appender.frameworkName);
                configuration.setAppenderName(appender.appenderName);
                configuration.setAppenderPattern(appender.appenderPattern);
                appenders.add(configuration);
            }
        }
        config.setLogAppenderConfigurations(appenders.toArray(new AppenderConfiguration[appenders.size()]));
        return toUi(manager().updateAnalyticsHierarchicalConfiguration(config));
    }

    @Override
    public void copyAnalyticsHierarchicalConfiguration(CopyAnalyticsHcRequestData copyHcReqData) throws Exception {
        // toKey validates both keys before the manager is called, so a missing source or
        // destination throws ServerException and nothing is copied.
        manager().copyAnalyticsHierarchicalConfiguration(toKey(copyHcReqData.srcHcKey), toKey(copyHcReqData.destHcKey));
    }

    @Override
    public void overrideChildrenAnalyticsHierarchicalConfiguration(UiHierarchicalConfigKey configKey) throws Exception {
        // An invalid key throws ServerException from toKey before the manager is reached.
        manager().overrideChildrenAnalyticsHierarchicalConfiguration(toKey(configKey));
    }

    @Override
    public void deleteAnalyticsHierarchicalConfigurationByKey(UiHierarchicalConfigKey configKey) throws Exception {
        manager().deleteAnalyticsHierarchicalConfigurationByKey(toKey(configKey));
    }

    /**
     * The application with its tiers under it and each tier's nodes (with their agent type) under
     * the tier.
     */
    @Override
    public UiAppTierNodeTreeData[] getAppTierNodesData(long appId) throws Exception {
        Application application = getApplicationById(appId);
        UiAppTierNodeTreeData app = new UiAppTierNodeTreeData(application.getName(), application.getId(), UiEntityType.APPLICATION,
                null, null, null, null);
        app.children = new ArrayList<>();
        // Tiers are keyed by component id so that each node can find its tier in one lookup, and
        // LinkedHashMap keeps them in the order the manager listed them.
        Map<Long, UiAppTierNodeTreeData> tiers = new LinkedHashMap<>();
        ApplicationComponent[] components = getUIServiceLocator().getApplicationComponentManager().getAllApplicationComponents(appId);
        if (components != null) {
            for (ApplicationComponent component : components) {
                // Tiers carry no agent type; their parent fields are the application's name, id
                // and type.
                UiAppTierNodeTreeData tier = new UiAppTierNodeTreeData(component.getName(), component.getId(),
                        UiEntityType.APPLICATION_COMPONENT, null, application.getName(), application.getId(), UiEntityType.APPLICATION);
                tier.children = new ArrayList<>();
                tiers.put(component.getId(), tier);
                app.children.add(tier);
            }
        }
        ApplicationComponentNode[] nodes = getUIServiceLocator().getApplicationComponentManager()
                .getApplicationComponentNodesByApplicationId(appId);
        if (nodes != null) {
            for (ApplicationComponentNode node : nodes) {
                UiAppTierNodeTreeData tier = tiers.get(node.getComponentId());
                // A node whose component id matches none of the listed tiers is left out of the
                // tree.
                if (tier == null) {
                    continue;
                }
                // The agent type is mapped by enum name, so a node agent type with no same-named
                // UiAgentType makes valueOf throw IllegalArgumentException. A node with no app
                // agent, or an agent with no type, gets null.
                UiAgentType agentType = node.getAppAgent() == null || node.getAppAgent().getType() == null ? null
                        : UiAgentType.valueOf(node.getAppAgent().getType().name());
                tier.children.add(new UiAppTierNodeTreeData(node.getName(), node.getId(), UiEntityType.APPLICATION_COMPONENT_NODE,
                        agentType, tier.name, tier.id, UiEntityType.APPLICATION_COMPONENT));
            }
        }
        // The result always holds exactly one root, the application, with tiers and nodes nested
        // beneath it.
        return new UiAppTierNodeTreeData[]{app};
    }

    /**
     * Example: a key whose entity is APPLICATION_COMPONENT 5 and whose agent type is null gives a
     * HierarchicalConfigKey of that component with a null agent type. A null key or a null entity
     * throws instead.
     */
    static HierarchicalConfigKey toKey(UiHierarchicalConfigKey key) throws ServerException {
        if (key == null || key.attachedEntity == null) {
            throw new ServerException("No configuration key given");
        }
        return new HierarchicalConfigKey(toEntity(key.attachedEntity), toAgentType(key.agentType));
    }

    private static EntityDefinition toEntity(UiEntityDefinition entity) {
        // Entity types are mapped by name, so every UiEntityType passed in needs a same-named
        // EntityType; otherwise valueOf throws IllegalArgumentException.
        return entity == null ? null : new EntityDefinition(EntityType.valueOf(entity.entityType.name()), entity.entityId);
    }

    private static AgentType toAgentType(UiAgentType agentType) {
        return agentType == null ? null : AgentType.valueOf(agentType.name());
    }

    /**
     * The appender list in the result is never null; it is empty when the DTO has no appenders.
     */
    private static UiAnalyticsHierarchicalConfiguration toUi(AnalyticsHierarchicalConfiguration config) {
        UiAnalyticsHierarchicalConfiguration uiConfig = new UiAnalyticsHierarchicalConfiguration();
        uiConfig.id = config.getId();
        uiConfig.isOverride = config.isOverride();
        uiConfig.timestamp = config.getTimestamp();
        // When the DTO has no attached entity, the UI entity field is left unset.
        if (config.getAttachedEntity() != null) {
            uiConfig.attachedEntity = new UiEntityDefinition();
            uiConfig.attachedEntity.entityType = UiEntityType.valueOf(config.getAttachedEntity().getEntityType().name());
            uiConfig.attachedEntity.entityId = config.getAttachedEntity().getEntityId();
        }
        uiConfig.agentType = config.getAgentType() == null ? null : UiAgentType.valueOf(config.getAgentType().name());
        uiConfig.logAppenderConfigurations = new ArrayList<>();
        if (config.getLogAppenderConfigurations() != null) {
            for (AppenderConfiguration appender : config.getLogAppenderConfigurations()) {
                UiAppenderConfiguration uiAppender = new UiAppenderConfiguration();
                uiAppender.frameworkName = appender.getFrameworkName();
                uiAppender.appenderName = appender.getAppenderName();
                uiAppender.appenderPattern = appender.getAppenderPattern();
                uiConfig.logAppenderConfigurations.add(uiAppender);
            }
        }
        return uiConfig;
    }

    private static IAnalyticsHierarchicalConfigManager manager() {
        // The bean is looked up by name on every call and is not cached in this class.
        return ContextImpl.getInstance().getGlobalBeanInstanceByName("AnalyticsConfigManagerBean", IAnalyticsHierarchicalConfigManager.class);
    }
}
