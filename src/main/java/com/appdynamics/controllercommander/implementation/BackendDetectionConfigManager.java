/*
 * Turns application and tier names into controller entity keys, then reads, changes, creates or
 * deletes backend discovery rules, custom exit points, information points and backend call
 * records. Most methods first resolve a name to a numeric id through ApplicationManager or
 * ApplicationComponentManager. They wrap that id in an EntityDefinition and, for scoped reads, in
 * a HierarchicalConfigKey with the agent type, then call the backend match point or info point
 * service. The modify methods fetch the full list of discovery configs for that key, edit the
 * first one whose type and name match, and send it back whole as an update. The info point edit
 * methods change the fetched config object in place and return it without storing it.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AgentSpecificInfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.CustomExitPointDefinition;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.InfoPointMetricDefinition;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendIdentityOption;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataMatchCondition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.services.model.IBackendMatchPointConfigManager;
import com.fenvetra.ee.controller.api.services.model.IInfoPointGathererConfigManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds its services as final fields set once in the constructor, so each instance works against
 * one ControllerClient for its whole life. The protected helpers are meant to be reached from
 * subclasses.
 */
public class BackendDetectionConfigManager extends ControllerManager {

    /**
     * Service for backend discovery configs and custom exit points; every read, create, update and
     * delete of those goes through this handle.
     */
    protected final IBackendMatchPointConfigManager backendMatchPointConfigManager;
    /**
     * Service for information point configs, used only by the info point methods further down.
     */
    protected final IInfoPointGathererConfigManager infoPointGathererConfigManager;

    /**
     * Turns application names into ids; both getApplicationByName(...).getId() and
     * getApplicationId are used across the methods.
     */
    protected final ApplicationManager applicationManager;
    /**
     * Turns application and tier names into component ids, and lists and deletes backend call
     * records.
     */
    protected final ApplicationComponentManager applicationComponentManager;

    /**
     * Delegates to the other constructor with ControllerClient.DEFAULT_CONTROLLER_CLIENT.
     */
    public BackendDetectionConfigManager() {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public BackendDetectionConfigManager(ControllerClient controllerClient) {
        super(controllerClient);
        // Both name resolvers are built on the same client that is passed to the superclass.
        applicationManager = new ApplicationManager(controllerClient);
        applicationComponentManager = new ApplicationComponentManager(controllerClient);
        // The two service handles come from superclass accessors and are read once here, after
        // super() has run; every later call reuses them.
        backendMatchPointConfigManager = getBackendMatchPointConfigManager();
        infoPointGathererConfigManager = getInfoPointGathererConfigManager();
    }

    /**
     * This method sets discovery of a particular backend on and off.
     */
    protected BackendDiscoveryConfig setBackendMonitoring(String applicationName, TransactionExitPointType exitPointType, String backendName, boolean enableMonitoring, AgentType agentType) throws ServerException {
        // Correlation is passed as true, so turning monitoring on or off also leaves correlation
        // enabled on the matched config.
        return this.modifyBackendDetection(applicationName, exitPointType, backendName, enableMonitoring, true, agentType);
    }

    protected BackendDiscoveryConfig setBackendMonitoring(String applicationName, String exitTypeQualifier, String backendName, boolean enableMonitoring, AgentType agentType) throws ServerException {
        // In this String form the qualifier is matched against each config's exit point subtype,
        // not its type.
        return this.modifyBackendDetection(applicationName, exitTypeQualifier, backendName, enableMonitoring, true, agentType);
    }

    protected BackendDiscoveryConfig setBackendMonitoring(String applicationName, String tierName, TransactionExitPointType exitPointType, String backendName, boolean enableMonitoring, AgentType agentType) throws ServerException {
        // Tier form: it searches the tier's configs, matches by exit point type and again forces
        // correlation to true.
        return this.modifyBackendDetection(applicationName, tierName, exitPointType, backendName, enableMonitoring, true, agentType);
    }

    /**
     * This method sets correlation of a particular backend on and off.
     */
    protected BackendDiscoveryConfig setBackendCorrelation(String applicationName, TransactionExitPointType exitPointType, String backendName, boolean enableCorrelation, AgentType agentType) throws ServerException {
        // Discovery is passed as true, so a call that only means to change correlation also
        // enables discovery on the matched backend.
        return this.modifyBackendDetection(applicationName, exitPointType, backendName, true, enableCorrelation, agentType);
    }

    protected BackendDiscoveryConfig setBackendCorrelation(String applicationName, String exitPointIdentifier, String backendName, boolean enableCorrelation, AgentType agentType) throws ServerException {
        // exitPointIdentifier is compared with the exit point subtype, as in the String overload
        // of setBackendMonitoring.
        return this.modifyBackendDetection(applicationName, exitPointIdentifier, backendName, true, enableCorrelation, agentType);
    }

    /**
     * This method modifies the way the backend/exit point is identified and monitored.
     */
    public BackendDiscoveryConfig setBackendMonitoringAndNaming(
            String applicationName,
            TransactionExitPointType exitPointType,
            String backendName,
            boolean enableMonitoring,
            AgentType agentType,
            BackendIdentityOption[] backendIdentityOption
    ) throws ServerException {
        // Besides the two flags, this replaces the whole identity option array of the matched
        // config, with correlation forced to true.
        return this.modifyBackendDetectionAndNaming(applicationName, exitPointType, backendName, enableMonitoring, true, agentType, backendIdentityOption);
    }

    /**
     * Sets monitoring and correlation, matching the exit point type by its name.
     */
    protected final BackendDiscoveryConfig modifyBackendDetection(String applicationName, TransactionExitPointType exitPointType, String backendName, boolean enableMonitoring, boolean enableCorrelation, AgentType agentType) throws ServerException {
        // Passes the enum constant's name() to the String overload, so the match is made against
        // getExitPointSubType. The private enum overloads below instead compare getExitPointType
        // with toString().
        return this.modifyBackendDetection(applicationName, exitPointType.name(), backendName, enableMonitoring, enableCorrelation, agentType);
    }

    protected final BackendDiscoveryConfig modifyBackendDetection(String applicationName, String exitTypeIdentifier, String backendName, boolean enableMonitoring, boolean enableCorrelation, AgentType agentType) throws ServerException {
        // Reads every discovery config attached to the application for this agent type; this list
        // is the only place the match below looks.
        BackendDiscoveryConfig[] configs = this.getBackendDiscoveryConfigs(applicationName, agentType);
        BackendDiscoveryConfig backendDiscoveryConfig = null;
        for (BackendDiscoveryConfig config : configs) {
            // Subtype and name must both be equal, case-sensitively. The first matching config is
            // edited and the loop stops, so any later config with the same pair is left as it is.
            if (config.getExitPointSubType().equals(exitTypeIdentifier) && config.getName().equals(backendName)) {
                backendDiscoveryConfig = config;
                backendDiscoveryConfig.setDiscoveryEnabled(enableMonitoring);
                backendDiscoveryConfig.setCorrelationEnabled(enableCorrelation);
                break;
            }
        }
        // The matched object, edited in place, is sent back whole as the update. If no config
        // matched, the variable is still null when it is passed here.
        return backendMatchPointConfigManager.updateBackendDiscoveryConfig(backendDiscoveryConfig);
    }

    /**
     * For backends which belong to tiers.
     */
    private final BackendDiscoveryConfig modifyBackendDetection(String applicationName, String tierName, TransactionExitPointType exitPointType, String backendName, boolean enableMonitoring, boolean enableCorrelation, AgentType agentType) throws ServerException {
        // The key names the tier's application component rather than the application.
        BackendDiscoveryConfig[] configs = this.getBackendDiscoveryConfigs(applicationName, tierName, agentType);
        BackendDiscoveryConfig backendDiscoveryConfig = null;
        for (BackendDiscoveryConfig config : configs) {
            // Matches on exit point type via the enum's toString(), unlike the String overload
            // below, which matches the subtype.
            if (config.getExitPointType().equals(exitPointType.toString()) && config.getName().equals(backendName)) {
                backendDiscoveryConfig = config;
                backendDiscoveryConfig.setDiscoveryEnabled(enableMonitoring);
                backendDiscoveryConfig.setCorrelationEnabled(enableCorrelation);
                break;
            }
        }
        return backendMatchPointConfigManager.updateBackendDiscoveryConfig(backendDiscoveryConfig);
    }

    /**
     * Same tier-scoped search as above but keyed by subtype string. It is protected, while the
     * enum form is private and reached only through setBackendMonitoring.
     */
    protected final BackendDiscoveryConfig modifyBackendDetection(String applicationName, String tierName, String exitTypeIdentifier, String backendName, boolean enableMonitoring, boolean enableCorrelation, AgentType agentType) throws ServerException {
        BackendDiscoveryConfig[] configs = this.getBackendDiscoveryConfigs(applicationName, tierName, agentType);
        BackendDiscoveryConfig backendDiscoveryConfig = null;
        for (BackendDiscoveryConfig config : configs) {
            if (config.getExitPointSubType().equals(exitTypeIdentifier) && config.getName().equals(backendName)) {
                backendDiscoveryConfig = config;
                backendDiscoveryConfig.setDiscoveryEnabled(enableMonitoring);
                backendDiscoveryConfig.setCorrelationEnabled(enableCorrelation);
                break;
            }
        }
        return backendMatchPointConfigManager.updateBackendDiscoveryConfig(backendDiscoveryConfig);
    }

    /**
     * Runs the same application-level search as the enum path but matches on exit point type. It
     * also overwrites the identity options before the discovery and correlation flags are set, and
     * passes null to the update when nothing matches.
     */
    private final BackendDiscoveryConfig modifyBackendDetectionAndNaming(String applicationName, TransactionExitPointType exitPointType, String backendName, boolean enableMonitoring, boolean enableCorrelation, AgentType agentType, BackendIdentityOption[] backendIdentityOption) throws ServerException {
        BackendDiscoveryConfig[] configs = this.getBackendDiscoveryConfigs(applicationName, agentType);
        BackendDiscoveryConfig backendDiscoveryConfig = null;
        for (BackendDiscoveryConfig config : configs) {
            if (config.getExitPointType().equals(exitPointType.toString()) && config.getName().equals(backendName)) {
                backendDiscoveryConfig = config;
                // The caller's array replaces the existing options outright; options left out of
                // it are no longer on the config passed to the update.
                backendDiscoveryConfig.setIdentityOptions(backendIdentityOption);
                backendDiscoveryConfig.setDiscoveryEnabled(enableMonitoring);
                backendDiscoveryConfig.setCorrelationEnabled(enableCorrelation);
                break;
            }
        }
        return backendMatchPointConfigManager.updateBackendDiscoveryConfig(backendDiscoveryConfig);
    }

    /**
     * Resolves the application by name, builds an APPLICATION entity key with the agent type and
     * returns what the service lists for it; the second argument is false in every call in this
     * class.
     */
    public final BackendDiscoveryConfig[] getBackendDiscoveryConfigs(String applicationName, AgentType agentType) throws ServerException {
        long applicationId = applicationManager.getApplicationByName(applicationName).getId();
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, applicationId);
        HierarchicalConfigKey key = new HierarchicalConfigKey(entityDefinition, agentType);
        return backendMatchPointConfigManager.getBackendDiscoveryConfigs(key, false);
    }

    /**
     * Get all backend match rules for a particular tier.
     */
    public final BackendDiscoveryConfig[] getBackendDiscoveryConfigs(String applicationName, String tierName, AgentType agentType) throws ServerException {
        // The component is looked up from both the application name and the tier name.
        ApplicationComponent appComponent = applicationComponentManager.getApplicationComponentByTierName(applicationName, tierName);
        long appComponentId = appComponent.getId();
        // The APPLICATION_COMPONENT entity type makes this key tier-scoped; otherwise the method
        // mirrors the application-level one above.
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION_COMPONENT, appComponentId);
        HierarchicalConfigKey key = new HierarchicalConfigKey(entityDefinition, agentType);
        return backendMatchPointConfigManager.getBackendDiscoveryConfigs(key, false);
    }

    /**
     * This method creates an enabled custom exit point attached to the application.
     */
    protected CustomExitPointDefinition createCustomExitPoint(AgentType agentType, String applicationName, CustomExitPointDefinition definition) throws ServerException {
        long applicationId = applicationManager.getApplicationByName(applicationName).getId();
        EntityDefinition entity = new EntityDefinition(EntityType.APPLICATION, applicationId);
        // The passed definition is changed in place before creation: it is attached to the
        // application, enabled and tagged with the agent type. Any values the caller had set for
        // these three are overwritten.
        definition.setAttachedEntity(entity);
        definition.setEnabled(true);
        definition.setAgentType(agentType);
        return backendMatchPointConfigManager.createCustomExitPointDefinition(definition);
    }

    protected void deleteCustomExitPoint(CustomExitPointDefinition definition) throws ServerException {
        // Only the id is used, so the definition must carry the id it received from creation or
        // from a lookup.
        backendMatchPointConfigManager.deleteCustomExitPointDefinition(definition.getId());
    }

    protected CustomExitPointDefinition updateCustomExitPoint(AgentType agentType, String applicationName, CustomExitPointDefinition definition) throws ServerException {
        // Re-attaches the definition to the application and sets enabled to true on every update,
        // so this path never stores a disabled exit point.
        long applicationId = applicationManager.getApplicationByName(applicationName).getId();
        EntityDefinition entity = new EntityDefinition(EntityType.APPLICATION, applicationId);
        definition.setAttachedEntity(entity);
        definition.setEnabled(true);
        definition.setAgentType(agentType);
        return backendMatchPointConfigManager.updateCustomExitPointDefinition(definition);
    }

    protected CustomExitPointDefinition getCustomExitPoint(AgentType agentType, String applicationName, String exitPointName) throws ServerException {
        // Resolves the id with getApplicationId, then lists definitions under an application key
        // for the agent type.
        long applicationId = applicationManager.getApplicationId(applicationName);
        EntityDefinition srcEntity = new EntityDefinition(EntityType.APPLICATION, applicationId);
        HierarchicalConfigKey key = new HierarchicalConfigKey(srcEntity, agentType);
        CustomExitPointDefinition[] definitions = backendMatchPointConfigManager.getAllCustomExitPointDefinitions(key, false);
        for (CustomExitPointDefinition definition : definitions) {
            // The name match ignores case and the first match wins; for example, asking for
            // "myqueue" returns a definition named "MyQueue". When nothing matches, null is
            // returned, so callers must check the result.
            if (definition.getName().equalsIgnoreCase(exitPointName)) {
                return definition;
            }
        }
        return null;
    }

    /**
     * This method copies the backend match point configuration from the app level config to the tier configuration.
     */
    protected void copyAppConfigToTier(AgentType agentType, String applicationName, String tierName) throws ServerException {
        long applicationId = applicationManager.getApplicationByName(applicationName).getId();
        EntityDefinition srcEntity = new EntityDefinition(EntityType.APPLICATION, applicationId);
        // The source key is the application and the destination key is the tier; both keys carry
        // the same agent type.
        HierarchicalConfigKey srcKey = new HierarchicalConfigKey(srcEntity, agentType);
        // This local shadows the applicationComponentManager field. It is the superclass's service
        // interface, which finds the tier by application id and component name.
        IApplicationComponentManager applicationComponentManager = getAppComponentManager();
        EntityDefinition destEntity = new EntityDefinition(EntityType.APPLICATION_COMPONENT, applicationComponentManager.getApplicationComponentByName(applicationId, tierName).getId());
        HierarchicalConfigKey destKey = new HierarchicalConfigKey(destEntity, agentType);
        backendMatchPointConfigManager.copyBackendMatchPointConfig(srcKey, destKey);
    }

    protected CustomExitPointDefinition createCustomExitPointForTier(AgentType agentType, String applicationName, String tierName, CustomExitPointDefinition definition) throws ServerException {
        // Same as createCustomExitPoint, except the definition is attached to the tier's
        // component, found by application and tier name.
        long componentId = applicationComponentManager.getApplicationComponentByTierName(applicationName, tierName).getId();
        EntityDefinition entity = new EntityDefinition(EntityType.APPLICATION_COMPONENT, componentId);
        definition.setAttachedEntity(entity);
        definition.setEnabled(true);
        definition.setAgentType(agentType);
        return backendMatchPointConfigManager.createCustomExitPointDefinition(definition);
    }

    /**
     * Public id-based delete for callers that kept only the id.
     */
    public void deleteCustomExitPoint(long customExitPointConfigId) throws ServerException {
        backendMatchPointConfigManager.deleteCustomExitPointDefinition(customExitPointConfigId);
    }

    /**
     Custom backend match rules
    */
    protected BackendDiscoveryConfig createCustomBackendMatchRule(AgentType agentType, String applicationName, BackendDiscoveryConfig config) throws ServerException {
        long applicationId = applicationManager.getApplicationByName(applicationName).getId();
        // Attaches the passed rule to the application and sets its agent type before creating it;
        // all its other fields are sent as the caller set them.
        config.setAttachedEntity(new EntityDefinition(EntityType.APPLICATION, applicationId));
        config.setAgentType(agentType);
        return backendMatchPointConfigManager.createBackendDiscoveryConfig(config);
    }

    protected BackendDiscoveryConfig createCustomBackendMatchRule(AgentType agentType, String applicationName, String tierName, BackendDiscoveryConfig config) throws ServerException {
        // The tier id comes from getTierIdByApplicationComponentName here, a different lookup from
        // the getApplicationComponentByTierName used elsewhere.
        long applicationComponentId = applicationComponentManager.getTierIdByApplicationComponentName(applicationName, tierName);
        config.setAttachedEntity(new EntityDefinition(EntityType.APPLICATION_COMPONENT, applicationComponentId));
        config.setAgentType(agentType);
        return backendMatchPointConfigManager.createBackendDiscoveryConfig(config);
    }

    protected void deleteBackendWithName(String applicationName, String backendDiscoveryConfigName, AgentType agentType) throws ServerException {
        // Searches only the application-level configs for the agent type.
        BackendDiscoveryConfig[] configs = this.getBackendDiscoveryConfigs(applicationName, agentType);
        for (BackendDiscoveryConfig config : configs) {
            // This is a substring match, so a name of "Cache" would select a config named
            // "RedisCache-1". Only the first config whose name contains the text is deleted, in
            // the order the service returned them; if none match, nothing is deleted.
            if (config.getName().contains(backendDiscoveryConfigName)) {
                backendMatchPointConfigManager.deleteBackendDiscoveryConfigById(config.getId());
                break;
            }
        }
    }

    /**
     Info points
    */
    protected AgentSpecificInfoPointGathererConfig createInformationPointDefinition(AgentType agentType, String applicationName, AgentSpecificInfoPointGathererConfig config) throws ServerException {
        // Sets the agent type and the owning application id on the passed config itself before
        // creating it.
        config.setAgentType(agentType);
        config.setApplicationId(applicationManager.getApplicationByName(applicationName).getId());
        return infoPointGathererConfigManager.createInfoPointGathererConfig(config);
    }

    protected void deleteInformationPointDefinition(String applicationName, String infoPointName) throws ServerException {
        long applicationId = applicationManager.getApplicationId(applicationName);
        // The lookup may return null, and then nothing is deleted, so deleting an info point that
        // does not exist does nothing.
        AgentSpecificInfoPointGathererConfig infoPointGathererConfig = infoPointGathererConfigManager.getInfoPointGathererConfigByNameForApplication(applicationId, infoPointName);
        if (infoPointGathererConfig != null) {
            infoPointGathererConfigManager.deleteInfoPointGathererConfig(infoPointGathererConfig.getId());
        }
    }

    protected void deleteInformationPointDefinition(long infoPointId) throws ServerException {
        infoPointGathererConfigManager.deleteInfoPointGathererConfig(infoPointId);
    }

    public AgentSpecificInfoPointGathererConfig getInformationPointConfig(String applicationName, String name) throws ServerException {
        // May return null when no info point has that name, as the null check in
        // deleteInformationPointDefinition allows for.
        long applicationId = applicationManager.getApplicationId(applicationName);
        return infoPointGathererConfigManager.getInfoPointGathererConfigByNameForApplication(applicationId, name);
    }

    public AgentSpecificInfoPointGathererConfig updateInformationPointMethodParameters(String applicationName, String infoPointName, String... methodParameters) throws ServerException {
        // The result is dereferenced on the next line, so the info point must exist.
        AgentSpecificInfoPointGathererConfig config = getInformationPointConfig(applicationName, infoPointName);
        POJOMethodDefinition definition = config.getMethodDefinition();
        // Replaces the parameter type list on the fetched object only; nothing is sent to the
        // service. A caller that wants the change stored passes the returned config to
        // updateInfoPointGathererConfig.
        definition.setMethodParameterTypes(methodParameters);
        return config;
    }

    public AgentSpecificInfoPointGathererConfig updateInformationPointMatchCondition(String applicationName, String infoPointName, String matchConditionName, MethodInvocationDataGathererConfig newConfig) throws ServerException {
        AgentSpecificInfoPointGathererConfig config = getInformationPointConfig(applicationName, infoPointName);
        MethodInvocationDataMatchCondition[] conditions = config.getMethodDefinition().getMatchConditions();
        // There is no break, so every condition whose gatherer name matches is updated.
        for (MethodInvocationDataMatchCondition condition : conditions) {
            if (condition.getMethodDataGathererConfig().getName().contentEquals(matchConditionName)) {
                MethodInvocationDataGathererConfig dataGathererConfig = condition.getMethodDataGathererConfig();
                // Only the gatherer type, position and object data transformer are copied from
                // newConfig; its name and its other fields are not used. As above, the change
                // stays on the returned object.
                dataGathererConfig.setGathererType(newConfig.getGathererType());
                dataGathererConfig.setPosition(newConfig.getPosition());
                dataGathererConfig.setObjectDataTransformer(newConfig.getObjectDataTransformer());
            }
        }
        return config;
    }

    public AgentSpecificInfoPointGathererConfig deleteInformationPointMatchCondition(String applicationName, String infoPointName, String matchConditionName) throws ServerException {
        AgentSpecificInfoPointGathererConfig config = getInformationPointConfig(applicationName, infoPointName);
        POJOMethodDefinition definition = config.getMethodDefinition();
        MethodInvocationDataMatchCondition[] conditions = config.getMethodDefinition().getMatchConditions();
        // Arrays.asList gives a fixed-size view that cannot remove elements, so it is copied into
        // an ArrayList first.
        List<MethodInvocationDataMatchCondition> matchConditions = Arrays.asList(conditions);
        List<MethodInvocationDataMatchCondition> updatedConditions = new ArrayList<MethodInvocationDataMatchCondition>(matchConditions);
        int index = 0;
        // index counts the conditions before the first name match. With names A, B, C and
        // matchConditionName B, the loop breaks at index 1 and B is removed.
        for (MethodInvocationDataMatchCondition condition : updatedConditions) {
            if (condition.getMethodDataGathererConfig().getName().equals(matchConditionName)) {
                break;
            }
            index++;
        }
        // If no name matched, index equals the list size and remove throws
        // IndexOutOfBoundsException; the same happens for an empty list.
        updatedConditions.remove(index);
        // The shorter array is put back on the method definition held by config, and the config is
        // returned without being stored.
        definition.setMatchConditions(updatedConditions.toArray(new MethodInvocationDataMatchCondition[updatedConditions.size()]));
        return config;
    }

    public AgentSpecificInfoPointGathererConfig deleteInformationPointCustomMetric(String applicationName, String infoPointName, String customMetricName) throws ServerException {
        AgentSpecificInfoPointGathererConfig config = getInformationPointConfig(applicationName, infoPointName);
        InfoPointMetricDefinition[] definitions = config.getMetricDefinitions();
        List<InfoPointMetricDefinition> metricDefinitions = Arrays.asList(definitions);
        List<InfoPointMetricDefinition> updatedDefinitions = new ArrayList<InfoPointMetricDefinition>(metricDefinitions);
        int index = 0;
        // Uses the same locate-then-remove pattern as the match condition delete, matching metric
        // names with contentEquals. With no match, remove(index) throws IndexOutOfBoundsException.
        for (InfoPointMetricDefinition definition : updatedDefinitions) {
            if (definition.getName().contentEquals(customMetricName)) {
                break;
            }
            index++;
        }
        updatedDefinitions.remove(index);
        // Writes the shortened array back on the fetched config and returns it without storing it.
        config.setMetricDefinitions(updatedDefinitions.toArray(new InfoPointMetricDefinition[updatedDefinitions.size()]));
        return config;
    }

    public final BackendDiscoveryConfig disableBackendIdentityOption(String appName, TransactionExitPointType type, String backendDiscoveryConfigName, AgentType agentType, String backendIdentityOptionName) throws ServerException {
        long applicationId = applicationManager.getApplicationByName(appName).getId();
        // Builds inline the same application key that getBackendDiscoveryConfigs(applicationName,
        // agentType) builds.
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, applicationId);
        HierarchicalConfigKey key = new HierarchicalConfigKey(entityDefinition, agentType);
        BackendDiscoveryConfig[] configs = backendMatchPointConfigManager.getBackendDiscoveryConfigs(key, false);
        BackendDiscoveryConfig backendDiscoveryConfig = null;
        for (BackendDiscoveryConfig config : configs) {
            // Matches the exit point type by toString() and the name exactly; only the first
            // matching config is edited.
            if (config.getExitPointType().equals(type.toString()) && config.getName().equals(backendDiscoveryConfigName)) {
                backendDiscoveryConfig = config;
                BackendIdentityOption[] identityOptions = backendDiscoveryConfig.getIdentityOptions();
                // Every identity option with that name is disabled and none are enabled, so the
                // other options keep their flags.
                for (BackendIdentityOption identityOption : identityOptions) {
                    if (identityOption.getName().equals(backendIdentityOptionName)) {
                        identityOption.setEnabled(false);
                    }
                }
                break;
            }
        }
        // Sends the edited config as the update; if no config matched, null is passed.
        return backendMatchPointConfigManager.updateBackendDiscoveryConfig(backendDiscoveryConfig);
    }

    public AgentSpecificInfoPointGathererConfig updateInfoPointGathererConfig(AgentSpecificInfoPointGathererConfig config) throws ServerException {
        // Stores a config, such as one returned by the info point edit methods above.
        return infoPointGathererConfigManager.updateInfoPointGathererConfig(config);
    }

    /**
     Deletes all unresolved backends of the given exit point type in the application.
     */
    public void deleteAllUnResolvedBackendConfigsOfType(String applicationName, TransactionExitPointType exitPointType) throws ServerException {
        // Lists the unresolved backend call records for the whole application by name, not per
        // agent type or tier.
        UnresolvedBackendCallInfo[] unresolvedBackendCallInfos = applicationComponentManager.getAllUnresolvedBackendCallInfos(applicationName);
        for (UnresolvedBackendCallInfo unresolvedBackendCallInfo : unresolvedBackendCallInfos) {
            // This enum form compares the resolution info's exit point type with the enum. Each
            // matching record is deleted by its id, one call per record.
            if (unresolvedBackendCallInfo.getResolutionInfo().getExitPointType().equals(exitPointType)) {
                applicationComponentManager.deleteBackendCallInfos(unresolvedBackendCallInfo.getId());
            }
        }
    }

    public void deleteAllUnResolvedBackendConfigsOfType(String applicationName, String exitTypeIdentifier) throws ServerException {
        UnresolvedBackendCallInfo[] unresolvedBackendCallInfos = applicationComponentManager.getAllUnresolvedBackendCallInfos(applicationName);
        for (UnresolvedBackendCallInfo unresolvedBackendCallInfo : unresolvedBackendCallInfos) {
            // This String form compares the exit point subtype instead of the type.
            if (unresolvedBackendCallInfo.getResolutionInfo().getExitPointSubtype().equals(exitTypeIdentifier)) {
                applicationComponentManager.deleteBackendCallInfos(unresolvedBackendCallInfo.getId());
            }
        }
    }

    public Long[] getUnresolvedBackendIdsForType(String applicationName, String exitTypeQualifier) throws ServerException {
        // Collects matching ids in list order, then copies them into a Long array; an empty array
        // is returned when nothing matches.
        List<Long> backendIds = new ArrayList<Long>();
        UnresolvedBackendCallInfo[] unresolvedBackendCallInfos = applicationComponentManager.getAllUnresolvedBackendCallInfos(applicationName);
        for (UnresolvedBackendCallInfo unresolvedBackendCallInfo : unresolvedBackendCallInfos) {
            if (unresolvedBackendCallInfo.getResolutionInfo().getExitPointSubtype().equals(exitTypeQualifier)) {
                backendIds.add(unresolvedBackendCallInfo.getId());
            }
        }
        return backendIds.toArray(new Long[backendIds.size()]);
    }

    public Long[] getResolvedBackendIdsForType(String applicationName, String tierName, String exitTypeQualifier) throws ServerException {
        List<Long> backendIds = new ArrayList<Long>();
        long componentId = applicationComponentManager.getApplicationComponentByTierName(applicationName, tierName).getId();
        // Lists the resolved call records for one tier component, in the same record type as the
        // unresolved ones, and filters them by exit point subtype.
        UnresolvedBackendCallInfo[] unresolvedBackendCallInfos = applicationComponentManager.getResolvedBackendCallInfosForApplicationComponent(componentId);
        for (UnresolvedBackendCallInfo unresolvedBackendCallInfo : unresolvedBackendCallInfos) {
            if (unresolvedBackendCallInfo.getResolutionInfo().getExitPointSubtype().equals(exitTypeQualifier)) {
                backendIds.add(unresolvedBackendCallInfo.getId());
            }
        }
        return backendIds.toArray(new Long[backendIds.size()]);
    }

}
