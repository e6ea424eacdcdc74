/*
 * Bridges two stores. Match point and discovery configurations go to the backend match point
 * config manager as controller DTOs, and private toUi and toDto pairs convert them field by field;
 * UiConfigDtoUtil converts the hierarchical keys. Backend configs of the metadata service go
 * unchanged to a pass-through resource, scoped by account, with string scope ids parsed to UUIDs
 * first. Both collaborators come from the injector on each call, and nothing is kept between
 * calls.
 */
package com.appdynamics.ui.apm.impl.config.backend;

import com.appdynamics.controller.mds.config.backend.BackendConfigIdentifyingPropertiesMap;
import com.appdynamics.controller.mds.config.backend.UiBackendConfigRuleResourcePassThrough;
import com.appdynamics.platform.services.config.ui.model.BackendConfig;
import com.appdynamics.ui.api.apm.config.backend.BackendConfigUiService;
import com.appdynamics.ui.api.apm.config.backend.UiBackendDiscoveryCondition;
import com.appdynamics.ui.api.apm.config.backend.UiBackendDiscoveryConfig;
import com.appdynamics.ui.api.apm.config.backend.UiBackendIdentityOption;
import com.appdynamics.ui.api.apm.config.backend.UiBackendMatchPointConfig;
import com.appdynamics.ui.api.apm.config.shared.UiNameValuePair;
import com.appdynamics.ui.apm.impl.util.UiConfigDtoUtil;
import com.appdynamics.ui.common.api.config.UiHierarchicalConfigKey;
import com.appdynamics.ui.common.api.config.UiHierarchicalConfigKeysDto;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryCondition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendIdentityOption;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendMatchPointConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IBackendMatchPointConfigManagerInternal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The backend detection configuration: the backend match point configurations of an application
 * and its tiers with their discovery configurations, and the backend configs the metadata
 * service keeps per scope.
 */
public class BackendConfigUiServiceImpl extends AUiService implements BackendConfigUiService {

    /**
     * A null array from the manager gives an empty list; each summary config is converted with
     * toUi.
     */
    @Override
    public List<UiBackendMatchPointConfig> getAllSummaryBackendMatchPointConfigsUnderApplication(long applicationId) throws ServerException {
        List<UiBackendMatchPointConfig> result = new ArrayList<UiBackendMatchPointConfig>();
        BackendMatchPointConfig[] configs = getBackendMatchPointConfigManager().getAllSummaryBackendMatchPointConfigsUnderApplication(applicationId);
        if (configs != null) {
            for (BackendMatchPointConfig config : configs) {
                result.add(toUi(config));
            }
        }
        return result;
    }

    @Override
    public UiBackendMatchPointConfig createBackendMatchPointConfig(UiBackendMatchPointConfig config) throws ServerException {
        // The UI config becomes a DTO, and the DTO the manager returns is converted back; a null
        // return comes out as null.
        return toUi(getBackendMatchPointConfigManager().createBackendMatchPointConfig(toDto(config)));
    }

    @Override
    public UiBackendMatchPointConfig updateBackendMatchPointConfig(UiBackendMatchPointConfig config) throws ServerException {
        return toUi(getBackendMatchPointConfigManager().updateBackendMatchPointConfig(toDto(config)));
    }

    @Override
    public void copyBackendMatchPointConfig(UiHierarchicalConfigKeysDto keys) throws ServerException {
        // Source and destination keys are converted separately and handed to the manager in that
        // order.
        getBackendMatchPointConfigManager().copyBackendMatchPointConfig(UiConfigDtoUtil.toHierarchicalConfigKey(keys.src),
                UiConfigDtoUtil.toHierarchicalConfigKey(keys.dest));
    }

    @Override
    public void overrideBackendMatchPointConfig(UiHierarchicalConfigKey key) throws ServerException {
        getBackendMatchPointConfigManager().overrideBackendMatchPointConfig(UiConfigDtoUtil.toHierarchicalConfigKey(key));
    }

    /**
     * The discovery configurations in force at the key, inherited ones included.
     */
    @Override
    public List<UiBackendDiscoveryConfig> getBackendDiscoveryConfigs(UiHierarchicalConfigKey key) throws ServerException {
        List<UiBackendDiscoveryConfig> result = new ArrayList<UiBackendDiscoveryConfig>();
        // A null result from the manager gives an empty list, as with the match point summaries.
        BackendDiscoveryConfig[] configs = getBackendMatchPointConfigManager().getBackendDiscoveryConfigs(
                UiConfigDtoUtil.toHierarchicalConfigKey(key), true);
        if (configs != null) {
            for (BackendDiscoveryConfig config : configs) {
                result.add(toUi(config));
            }
        }
        return result;
    }

    @Override
    public UiBackendDiscoveryConfig getBackendDiscoveryConfigById(long id) throws ServerException {
        // If the manager returns null, the result is null, since toUi maps null to null.
        return toUi(getBackendMatchPointConfigManager().getBackendDiscoveryConfigById(id));
    }

    @Override
    public UiBackendDiscoveryConfig updateBackendDiscoveryConfig(UiBackendDiscoveryConfig config) throws ServerException {
        return toUi(getBackendMatchPointConfigManager().updateBackendDiscoveryConfig(toDto(config)));
    }

    @Override
    public UiBackendDiscoveryConfig createBackendDiscoveryConfig(UiBackendDiscoveryConfig config) throws ServerException {
        // Create returns the manager's result converted back, not the object that was sent in.
        return toUi(getBackendMatchPointConfigManager().createBackendDiscoveryConfig(toDto(config)));
    }

    @Override
    public void deleteBackendDiscoveryConfigById(long id) throws ServerException {
        getBackendMatchPointConfigManager().deleteBackendDiscoveryConfigById(id);
    }

    @Override
    public Map<String, Collection<String>> getAllBackendProperties() throws ServerException {
        // The property map is read from the injector-provided holder and passed on without
        // conversion.
        return AdInjector.getGuiceClass(BackendConfigIdentifyingPropertiesMap.class).get();
    }

    @Override
    public Collection<BackendConfig> getBackendConfigsByApplicationId(long applicationId, long accountId) throws ServerException {
        // Unlike the match point methods, these pass the account id along with the application or
        // tier id.
        return getBackendConfigResource().getByApplicationId(applicationId, accountId);
    }

    @Override
    public Collection<BackendConfig> getBackendConfigsByTierId(long tierId, long accountId) throws ServerException {
        return getBackendConfigResource().getByTierId(tierId, accountId);
    }

    @Override
    public Collection<BackendConfig> getBackendConfigsByScopeIds(Collection<String> scopeIds, long accountId) throws ServerException {
        // Each scope id must be a UUID string; UUID.fromString throws IllegalArgumentException for
        // any other text.
        return getBackendConfigResource().getByScopes(toUuids(scopeIds), accountId);
    }

    @Override
    public void createOrUpdateBackendConfig(BackendConfig backendConfig, long accountId, long applicationId) throws ServerException {
        // The single config is wrapped in a one-element list for the batch call, which takes the
        // application id before the account id.
        getBackendConfigResource().createOrUpdateMany(Collections.singletonList(backendConfig), applicationId, accountId);
    }

    /**
     * The ids given are those of the backend configs to delete.
     */
    @Override
    public void deleteBackendConfigs(Collection<String> scopeIds, long accountId) throws IllegalAccessException {
        // All ids are parsed before deleteMany is called, so a malformed one throws before
        // anything is deleted.
        getBackendConfigResource().deleteMany(toUuids(scopeIds), accountId);
    }

    /**
     * Keeps the input order and any duplicates; null input gives an empty list.
     */
    private static Collection<UUID> toUuids(Collection<String> ids) {
        List<UUID> uuids = new ArrayList<UUID>();
        if (ids != null) {
            for (String id : ids) {
                uuids.add(UUID.fromString(id));
            }
        }
        return uuids;
    }

    /**
     * Copies only the id, version, override flag, timestamp, agent type and attached entity; a
     * null config gives null.
     */
    private static UiBackendMatchPointConfig toUi(BackendMatchPointConfig config) {
        if (config == null) {
            return null;
        }
        UiBackendMatchPointConfig ui = new UiBackendMatchPointConfig();
        ui.id = config.getId();
        ui.version = config.getVersion();
        ui.override = config.isOverride();
        ui.timestamp = config.getTimestamp();
        ui.agentType = UiConfigDtoUtil.toUiAgentType(config.getAgentType());
        ui.attachedEntity = UiConfigDtoUtil.toUiEntityDefinition(config.getAttachedEntity());
        return ui;
    }

    /**
     * The reverse of toUi over the same six fields; ui must not be null, because its fields are
     * read directly.
     */
    private static BackendMatchPointConfig toDto(UiBackendMatchPointConfig ui) {
        BackendMatchPointConfig config = new BackendMatchPointConfig();
        config.setId(ui.id);
        config.setVersion(ui.version);
        config.setOverride(ui.override);
        config.setTimestamp(ui.timestamp);
        config.setAttachedEntity(UiConfigDtoUtil.toEntityDefinition(ui.attachedEntity));
        config.setAgentType(UiConfigDtoUtil.toAgentType(ui.agentType));
        return config;
    }

    private static UiBackendDiscoveryConfig toUi(BackendDiscoveryConfig config) {
        if (config == null) {
            return null;
        }
        UiBackendDiscoveryConfig ui = new UiBackendDiscoveryConfig();
        ui.id = config.getId();
        ui.version = config.getVersion();
        ui.name = config.getName();
        ui.attachedEntity = UiConfigDtoUtil.toUiEntityDefinition(config.getAttachedEntity());
        ui.agentType = UiConfigDtoUtil.toUiAgentType(config.getAgentType());
        // The lists are always created, so a config without conditions or options converts to
        // empty lists, never null.
        ui.discoveryConditions = new ArrayList<UiBackendDiscoveryCondition>();
        if (config.getDiscoveryConditions() != null) {
            for (BackendDiscoveryCondition condition : config.getDiscoveryConditions()) {
                UiBackendDiscoveryCondition uiCondition = new UiBackendDiscoveryCondition();
                uiCondition.id = condition.getId();
                uiCondition.version = condition.getVersion();
                uiCondition.identityName = condition.getIdentityName();
                uiCondition.match = UiConfigDtoUtil.toUiStringMatch(condition.getMatch());
                // Every stored condition is shown as enabled, because toDto drops disabled ones
                // before they reach the manager; unchecking a condition and saving therefore
                // removes it.
                uiCondition.enabled = true;
                ui.discoveryConditions.add(uiCondition);
            }
        }
        ui.identityOptions = new ArrayList<UiBackendIdentityOption>();
        if (config.getIdentityOptions() != null) {
            for (BackendIdentityOption option : config.getIdentityOptions()) {
                ui.identityOptions.add(toUi(option));
            }
        }
        ui.discoveryEnabled = config.isDiscoveryEnabled();
        ui.correlationEnabled = config.isCorrelationEnabled();
        ui.supportsCorrelation = config.isSupportsCorrelation();
        ui.priority = config.getPriority();
        ui.exitPointType = config.getExitPointType();
        ui.exitPointSubType = config.getExitPointSubType();
        return ui;
    }

    /**
     * Disabled discovery conditions are not kept.
     */
    private static BackendDiscoveryConfig toDto(UiBackendDiscoveryConfig ui) {
        BackendDiscoveryConfig config = new BackendDiscoveryConfig();
        config.setId(ui.id);
        config.setVersion(ui.version);
        config.setName(ui.name);
        config.setAttachedEntity(UiConfigDtoUtil.toEntityDefinition(ui.attachedEntity));
        config.setAgentType(UiConfigDtoUtil.toAgentType(ui.agentType));
        List<BackendDiscoveryCondition> conditions = new ArrayList<BackendDiscoveryCondition>();
        if (ui.discoveryConditions != null) {
            for (UiBackendDiscoveryCondition uiCondition : ui.discoveryConditions) {
                if (!uiCondition.enabled) {
                    continue;
                }
                // Each kept condition is rebuilt from its identity name and converted match, and
                // the UI id and version are put back on it.
                BackendDiscoveryCondition condition = new BackendDiscoveryCondition(uiCondition.identityName,
                        UiConfigDtoUtil.toStringMatch(uiCondition.match));
                condition.setId(uiCondition.id);
                condition.setVersion(uiCondition.version);
                conditions.add(condition);
            }
        }
        // The arrays are never null: with no UI conditions or options they are empty.
        config.setDiscoveryConditions(conditions.toArray(new BackendDiscoveryCondition[conditions.size()]));
        List<BackendIdentityOption> options = new ArrayList<BackendIdentityOption>();
        if (ui.identityOptions != null) {
            for (UiBackendIdentityOption uiOption : ui.identityOptions) {
                // Every option is kept with its enabled flag, disabled ones included. Only its
                // naming options and naming actions are sent, so the segment and regular
                // expression fields that toUi fills are not written back.
                BackendIdentityOption option = new BackendIdentityOption(uiOption.name, toNameValuePairs(uiOption.namingOptions),
                        toNameValuePairs(uiOption.namingActions), uiOption.enabled);
                // Ids and versions go back on each option, as they do on the conditions above.
                option.setId(uiOption.id);
                option.setVersion(uiOption.version);
                options.add(option);
            }
        }
        config.setIdentityOptions(options.toArray(new BackendIdentityOption[options.size()]));
        config.setDiscoveryEnabled(ui.discoveryEnabled);
        config.setCorrelationEnabled(ui.correlationEnabled);
        config.setSupportsCorrelation(ui.supportsCorrelation);
        config.setPriority(ui.priority);
        config.setExitPointType(ui.exitPointType);
        config.setExitPointSubType(ui.exitPointSubType);
        return config;
    }

    /**
     * The segment and regular expression fields are read from the naming actions of those names.
     */
    private static UiBackendIdentityOption toUi(BackendIdentityOption option) {
        UiBackendIdentityOption ui = new UiBackendIdentityOption();
        ui.id = option.getId();
        ui.version = option.getVersion();
        ui.name = option.getName();
        ui.enabled = option.isEnabled();
        ui.namingOptions = toUiNameValuePairs(option.getNamingOptions());
        ui.namingActions = toUiNameValuePairs(option.getNamingActions());
        // Each field holds the value of the first naming action with the given name, or null if
        // none matches; an option with an action named by NAMING_ACTION_REGEXP gets that action's
        // value in regex. segmentMergeDelimiter and regexMergeDelimiter read the same
        // MERGE_DELIMITER action and so always hold the same value.
        ui.segmentType = actionValue(option, BackendIdentityOption.NAMING_ACTION_SEGMENT_TYPE);
        ui.segmentCount = actionValue(option, BackendIdentityOption.NAMING_ACTION_SEGMENT_COUNT);
        ui.customSegment = actionValue(option, BackendIdentityOption.NAMING_ACTION_SEGMENT_NUMBERS);
        ui.segmentMergeDelimiter = actionValue(option, BackendIdentityOption.MERGE_DELIMITER);
        ui.splitDelimiter = actionValue(option, BackendIdentityOption.SPLIT_DELIMITER);
        ui.regexMergeDelimiter = actionValue(option, BackendIdentityOption.MERGE_DELIMITER);
        ui.regex = actionValue(option, BackendIdentityOption.NAMING_ACTION_REGEXP);
        ui.regexGroups = actionValue(option, BackendIdentityOption.NAMING_ACTION_REGEXP_GROUPS);
        return ui;
    }

    /**
     * Linear search in which the first action whose name equals the requested one wins; null comes
     * back when there are no actions or no match. Calling equals on the requested name skips
     * actions whose name is null.
     */
    private static String actionValue(BackendIdentityOption option, String name) {
        if (option.getNamingActions() != null) {
            for (NameValuePair action : option.getNamingActions()) {
                if (name.equals(action.getName())) {
                    return action.getValue();
                }
            }
        }
        return null;
    }

    /**
     * A null array gives an empty list; each pair keeps its id and version.
     */
    private static List<UiNameValuePair> toUiNameValuePairs(NameValuePair[] pairs) {
        List<UiNameValuePair> uis = new ArrayList<UiNameValuePair>();
        if (pairs != null) {
            for (NameValuePair pair : pairs) {
                UiNameValuePair ui = new UiNameValuePair();
                ui.id = pair.getId();
                ui.version = pair.getVersion();
                ui.name = pair.getName();
                ui.value = pair.getValue();
                uis.add(ui);
            }
        }
        return uis;
    }

    /**
     * A null list gives an empty array; each pair is built from its name and value and then given
     * the UI id and version.
     */
    private static NameValuePair[] toNameValuePairs(List<UiNameValuePair> uis) {
        if (uis == null) {
            return new NameValuePair[0];
        }
        NameValuePair[] pairs = new NameValuePair[uis.size()];
        for (int i = 0; i < pairs.length; i++) {
            pairs[i] = new NameValuePair(uis.get(i).name, uis.get(i).value);
            pairs[i].setId(uis.get(i).id);
            pairs[i].setVersion(uis.get(i).version);
        }
        return pairs;
    }

    /**
     * Looked up from the injector on each call.
     */
    private IBackendMatchPointConfigManagerInternal getBackendMatchPointConfigManager() {
        return AdInjector.getBean(IBackendMatchPointConfigManagerInternal.class);
    }

    /**
     * The pass-through resource also comes from the injector on each call, and its results reach
     * the caller unconverted.
     */
    private UiBackendConfigRuleResourcePassThrough getBackendConfigResource() {
        return AdInjector.getGuiceClass(UiBackendConfigRuleResourcePassThrough.class);
    }
}
