package com.fenvetra.ee.controller.beans.model;
import com.appdynamics.controller.audit.AuditManager;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.OptimisticLockRecoveryHelper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.MapDifference;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.AAppDynamicsAgent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.beans.AEntityUpdateStrategy;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.agent.event.IEventReceiver;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.shared.SkippingExecutor;
import com.fenvetra.ee.controller.entity.AgentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.events.AgentEventData;
import com.fenvetra.ee.events.EventMessage;
import com.fenvetra.ee.util.JavaLogging.JavaLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

/**
 * Stateless EJB for application component nodes. It updates node agent info and turns agent
 * runtime-state changes into archived config-change events.
 */
@Stateless
@Local({IApplicationComponentManager.class, IApplicationComponentManagerInternal.class})
@Interceptors({GuiceInterceptor.class})
public class ApplicationComponentManagerBean extends AAppConfigObjectPersistorBean<ApplicationComponent, ApplicationComponentEntity>
        implements IApplicationComponentManager, IApplicationComponentManagerInternal {
    private static final Logger log = LoggerFactory.getLogger(ApplicationComponentManagerBean.class);
    private static final Logger repetitiveMessageLogger = RepetitiveMessageLogManager.getLogger(
            "com.appdynamics.APPLICATION_COMPONENT_MANAGER_BEAN",
            10, TimeUnit.MINUTES.toMillis(1L),
            new Marker[]{Markers.APPLICATION_COMPONENT_MANAGER_BEAN});

    @EJB
    private IEventReceiver eventReceiver;

    @EJB
    private IApplicationComponentManagerInternal myself;

    @Inject
    private OptimisticLockRecoveryHelper optimisticLockRecoveryHelper;

    @Override
    @TransactionAttribute (TransactionAttributeType.NEVER)
    public ApplicationComponentNodeEntity updateNodeWithNewAgent(String agentRuntime, AgentType agentType, String agentInstallDir, String agentVersion,
                                                                 int noOfLicenseUnits, long nodeId,
                                                                 boolean optimisticLockingRecovery, boolean flush)
            throws ServerException {
        ApplicationComponentNodeEntity alienNodeEntity = getApplicationComponentNodeEntity(nodeId, true, true);

        return updateNodeAgent(agentRuntime, agentType, agentInstallDir, agentVersion, noOfLicenseUnits,
                alienNodeEntity, true, true);
    }

    private ApplicationComponentNodeEntity updateNodeAgent(String agentRuntime, AgentType agentType, String agentInstallDir, String agentVersion,
                                                           int noOfLicenseUnits, ApplicationComponentNodeEntity node,
                                                           boolean optimisticLockingRecovery, boolean flush)
            throws ServerException {
        AAppDynamicsAgent appAgent = new AAppDynamicsAgent();
        appAgent.setAgentVersion(agentVersion);
        appAgent.setType(agentType);
        appAgent.setInstallDir(agentInstallDir);
        appAgent.setLatestAgentRuntime(agentRuntime);
        AgentEntity appAgentEntity = node.getAppAgent();
        // Disable flags are carried over from the current agent, so a new agent keeps them. With
        // no current agent, both are false.
        boolean isDisabled = false, isMonitoringDisabled = false;
        if (appAgentEntity != null) {
            isDisabled = appAgentEntity.isDisable();
            isMonitoringDisabled = appAgentEntity.isDisableMonitoring();
        }
        appAgent.setDisable(isDisabled);
        appAgent.setDisableMonitoring(isMonitoringDisabled);

        // Flush with recovery returns the node from the update. Without flush, only recovery is
        // allowed, and the node passed in is returned. Neither flag throws.
        if (flush) {
            node = optimisticLockingRecovery ?
                    getUpdatedApplicationComponentNodeAgentInfo(node.getId(), appAgent, noOfLicenseUnits, true)
                    : updateApplicationComponentNodeAgentInfo(node.getId(), appAgent, noOfLicenseUnits, false);
        }
        else {
            if (optimisticLockingRecovery) {
                updateApplicationComponentNodeAgentInfoNoFlush(node.getId(), appAgent, noOfLicenseUnits, true);
            }
            else throw new IllegalObjectStateException("Should never be trying to update node agent with neither flush nor recovery.");
        }
        return node;
    }

    // Runs with no transaction so that each retry calls the REQUIRED method through the EJB proxy
    // in a fresh transaction. A call on this would bypass the container and its transaction
    // attribute.
    @Override
    @TransactionAttribute (TransactionAttributeType.NEVER)
    public void updateApplicationComponentNodeAgentRuntimeStateOptimisticLockingRecovery(final long nodeId,
                                                                        final String[] latestVmStartupOptions,
                                                                        final NameValuePair[] latestVmSystemProperties,
                                                                        final NameValuePair[] latestEnvironmentVariables,
                                                                        final NameValuePair[] nodeMetaInfo)
            throws ServerException {
        // Permission is checked once, before any retry.
        checkPermission(EntityType.APPLICATION_COMPONENT_NODE, nodeId, PermissionAction.EDIT, true);

        optimisticLockRecoveryHelper.doEntityUpdate(new AEntityUpdateStrategy<AgentEntity>(
                "Optimistic locking error while updating agent runtime state for node id:" +
                nodeId) {
            @Override
            public AgentEntity doEntityUpdate()
                    throws ServerException {
                return myself.updateApplicationComponentNodeAgentRuntimeState(nodeId, latestVmStartupOptions, latestVmSystemProperties, latestEnvironmentVariables, nodeMetaInfo);
            }
        });

    }

    @Override
    @TransactionAttribute (TransactionAttributeType.NEVER)
    public void updateApplicationComponentNodeAgentRuntimeStateOptimisticLockingRecovery(final long nodeId,
                                                                        final String[] latestVmStartupOptions,
                                                                        final NameValuePair[] latestVmSystemProperties,
                                                                        final NameValuePair[] latestEnvironmentVariables,
                                                                        final NameValuePair[] nodeMetaInfo,
                                                                        boolean enableAudit)
            throws ServerException {
        // The audit flag is thread-local and is restored in finally, so the caller's setting comes
        // back even when the update throws.
        boolean oldEnabledValue = AuditManager.setEnabledThreadLocal(enableAudit);
        try {
            checkPermission(EntityType.APPLICATION_COMPONENT_NODE, nodeId, PermissionAction.EDIT, true);

            optimisticLockRecoveryHelper.doEntityUpdate(new AEntityUpdateStrategy<AgentEntity>(
                    "Optimistic locking error while updating agent runtime state for node id:" +
                    nodeId) {
                @Override
                public AgentEntity doEntityUpdate()
                        throws ServerException {
                    return myself.updateApplicationComponentNodeAgentRuntimeState(nodeId, latestVmStartupOptions, latestVmSystemProperties, latestEnvironmentVariables, nodeMetaInfo);
                }
            });

        }
        finally {
            AuditManager.setEnabledThreadLocal(oldEnabledValue);
        }

    }

    private static MapDifference<String, String> nameValuePairArraysDifference(NameValuePair[] left, NameValuePair[] right) {

        // If a converted map holds a null key or value, ImmutableMap.copyOf throws
        // NullPointerException.
        Map<String, String> leftMap = ImmutableMap.copyOf(NameValuePair.convertNameValuePairsToOrderedMap(left));
        Map<String, String> rightMap = ImmutableMap.copyOf(NameValuePair.convertNameValuePairsToOrderedMap(right));
        // Left is old and right is new. For example, with {a=1, b=2} and {b=3, c=4}, a=1 is only
        // on the left, c=4 is only on the right, and b differs (2 vs 3).
        MapDifference<String, String> difference = Maps.difference(leftMap, rightMap);
        return difference;
    }

    @Override
    @TransactionAttribute (TransactionAttributeType.REQUIRED)
    public AgentEntity updateApplicationComponentNodeAgentRuntimeState(long nodeId,
                                                                       String[] latestVmStartupOptions,
                                                                       NameValuePair[] latestVmSystemProperties,
                                                                       NameValuePair[] latestEnvironmentVariables,
                                                                       NameValuePair[] nodeMetaInfo)
            throws ServerException {
        ApplicationComponentNodeEntity node = getEntityManager().find(ApplicationComponentNodeEntity.class, nodeId);
        if (node == null) {
            throw new ObjectNotFoundException("Application component node id:" + nodeId + " does not exist");
        }

        // Meta info is written even when the node has no app agent or no runtime state is given.
        // The write lock is taken before the change.
        if (nodeMetaInfo != null) {
            node.setEntityWriteLock();
            node.setMetaInfo(nodeMetaInfo);
        }

        // Returns null when the node has no app agent. Meta info may already have been changed at
        // this point.
        if (!node.isAppAgentPresent()) {
            return null;
        }

        AgentEntity agent = node.getAppAgent();
        // With no runtime state given, the agent is returned without taking a lock or making
        // events.
        if (latestVmStartupOptions == null && latestVmSystemProperties == null &&
                latestEnvironmentVariables == null) {
            return agent;
        }

        agent.setEntityWriteLock();
        LinkedList<AgentEventData> configChangeEvents = new LinkedList<AgentEventData>();
        // The last agent start time keys every history entry and event from this call, so all of
        // them share one timestamp.
        long timestamp = agent.getLastAgentStartTimestamp();
        // Startup option changes are not tracked for .NET agents
        if (latestVmStartupOptions != null && agent.getType() != AgentType.DOT_NET_APP_AGENT) {
            List<AgentChangeEventRules.Rule> rules = AgentChangeEventRules.Rules.getRules(agent.getType(),
                    AgentChangeEventRules.PropertyType.STARTUP_OPTIONS, AgentChangeEventRules.RuleType.EXCLUDE);
            // Exclusion runs before the history comparison, so a change only in excluded options
            // never counts as a change.
            latestVmStartupOptions = applyRules(latestVmStartupOptions, rules);
            String [] oldVmStartupOptions =
                    agent.addStartupOptionsToHistoryIfChanged(latestVmStartupOptions, timestamp);

            // A non-null result means the history recorded a change. Null means nothing changed,
            // and no event is made.
            if (oldVmStartupOptions != null) {
                // The comparison uses sets, so order and duplicates are ignored. If the options
                // differ only in order, the event has no details.
                ImmutableSet<String> oldVmStartupOptionsSet = ImmutableSet.copyOf(oldVmStartupOptions);
                ImmutableSet<String> latestVmStartupOptionsSet = ImmutableSet.copyOf(latestVmStartupOptions);
                Map<String, String> eventDetails = new LinkedHashMap<String, String>();
                Set<String> addedElements = Sets.difference(latestVmStartupOptionsSet, oldVmStartupOptionsSet);
                // Each section restarts its counter. "Added Option 1:" and "Removed Option 1:" are
                // different keys, so both stay, and the LinkedHashMap keeps added entries before
                // removed ones.
                int counter = 1;
                for (String addedElement: addedElements) {
                    eventDetails.put("Added Option " + counter++ + ":", addedElement);
                }
                Set<String> removedElements = Sets.difference(oldVmStartupOptionsSet, latestVmStartupOptionsSet);
                counter = 1;
                for (String removedElement: removedElements) {
                    eventDetails.put("Removed Option " + counter++ + ":", removedElement);
                }
                AgentEventData agentEventData = new AgentEventData(timestamp,
                        NotificationSeverity.INFO, EventType.APPLICATION_CONFIG_CHANGE,
                        eventDetails,
                        EventMessage.SERVER_VM_STARTUP_OPTIONS_CHANGED);
                agentEventData.setArchived(true);
                configChangeEvents.add(agentEventData);
            }
        }

        if (latestVmSystemProperties != null) {
            List<AgentChangeEventRules.Rule> rules = AgentChangeEventRules.Rules.getRules(agent.getType(),
                AgentChangeEventRules.PropertyType.SYSTEM_PROP, AgentChangeEventRules.RuleType.EXCLUDE);
            latestVmSystemProperties = applyRules(latestVmSystemProperties, rules);
            NameValuePair[] oldVmSystemProperties =
                    agent.addSystemPropertiesToHistoryIfChanged(latestVmSystemProperties, timestamp);

            if (oldVmSystemProperties != null) {
                MapDifference<String, String> propertiesDifference = nameValuePairArraysDifference(oldVmSystemProperties,
                        latestVmSystemProperties);
                Map<String, String> eventDetails = new LinkedHashMap<String, String>();

                Map<String,String> addedEntries = propertiesDifference.entriesOnlyOnRight();
                int counter = 1;
                for (Map.Entry<String, String> addedEntry : addedEntries.entrySet()) {
                    eventDetails.put("Added Property " + counter++ + ":",
                            addedEntry.getKey() + "=" + addedEntry.getValue());
                }
                Map<String, String> removedEntries = propertiesDifference.entriesOnlyOnLeft();
                counter = 1;
                for (Map.Entry<String, String> removedEntry : removedEntries.entrySet()) {
                    eventDetails.put("Removed Property " + counter++ + ":",
                            removedEntry.getKey() + "=" + removedEntry.getValue());
                }
                Map<String, MapDifference.ValueDifference<String>> modifiedEntries = propertiesDifference.entriesDiffering();
                counter = 1;
                for (Map.Entry<String, MapDifference.ValueDifference<String>> modifiedEntry : modifiedEntries.entrySet()) {
                    // For example, key k changing from 1 to 2 gives "k=1 (changed to) k=2".
                    eventDetails.put("Modified Property " + counter++ + ":",
                            modifiedEntry.getKey() + "=" + modifiedEntry.getValue().leftValue() + " (changed to) "
                            + modifiedEntry.getKey() + "=" + modifiedEntry.getValue().rightValue());
                }
                AgentEventData agentEventData = new AgentEventData(timestamp,
                        NotificationSeverity.INFO, EventType.APPLICATION_CONFIG_CHANGE,
                        eventDetails,
                        EventMessage.SERVER_VM_SYSTEM_PROPERTIES_CHANGED);
                agentEventData.setArchived(true);
                configChangeEvents.add(agentEventData);
            }
        }

        if (latestEnvironmentVariables != null) {
            List<AgentChangeEventRules.Rule> rules = AgentChangeEventRules.Rules.getRules(agent.getType(),
                AgentChangeEventRules.PropertyType.ENV_PROP, AgentChangeEventRules.RuleType.REPLACE);
            latestEnvironmentVariables = applyRules(latestEnvironmentVariables, rules);
            NameValuePair[] oldEnvironmentVariables =
                    agent.addEnvironmentVariablesToHistoryIfChanged(latestEnvironmentVariables, timestamp);

            if (oldEnvironmentVariables != null) {
                MapDifference<String, String> environmentVariablesDifference =
                        nameValuePairArraysDifference(oldEnvironmentVariables, latestEnvironmentVariables);
                Map<String, String> eventDetails = new LinkedHashMap<String, String>();

                Map<String,String> addedEntries = environmentVariablesDifference.entriesOnlyOnRight();
                int counter = 1;
                for (Map.Entry<String, String> addedEntry : addedEntries.entrySet()) {
                    eventDetails.put("Added Variable " + counter++ + ":",
                            addedEntry.getKey() + "=" + addedEntry.getValue());
                }
                Map<String, String> removedEntries = environmentVariablesDifference.entriesOnlyOnLeft();
                counter = 1;
                for (Map.Entry<String, String> removedEntry : removedEntries.entrySet()) {
                    eventDetails.put("Removed Variable " + counter++ + ":",
                            removedEntry.getKey() + "=" + removedEntry.getValue());
                }
                Map<String, MapDifference.ValueDifference<String>> modifiedEntries = environmentVariablesDifference.entriesDiffering();
                counter = 1;
                for (Map.Entry<String, MapDifference.ValueDifference<String>> modifiedEntry : modifiedEntries.entrySet()) {
                    eventDetails.put("Modified Variable " + counter++ + ":",
                            modifiedEntry.getKey() + "=" + modifiedEntry.getValue().leftValue() + " (changed to) "
                            + modifiedEntry.getKey() + "=" + modifiedEntry.getValue().rightValue());
                }
                AgentEventData agentEventData = new AgentEventData(timestamp,
                        NotificationSeverity.INFO, EventType.APPLICATION_CONFIG_CHANGE,
                        eventDetails,
                        EventMessage.SERVER_ENV_VARS_CHANGED);
                agentEventData.setArchived(true);
                configChangeEvents.add(agentEventData);
            }
        }

        // Events are saved on another thread and are not part of this transaction.
        saveEventsAsync(configChangeEvents, nodeId, node);
        optimisticLockRecoveryHelper.beforeReturn();
        return agent;
    }

    @VisibleForTesting
    SkippingExecutor getApplicationComponentManagerExecutor() {
        return APPLICATION_COMPONENT_MANAGER_EXECUTOR;
    }

    @VisibleForTesting
    void saveEventsAsync(final List<AgentEventData> configChangeEvents, final long nodeId, ApplicationComponentNodeEntity node) {
        // An empty list submits nothing. An unmanaged node only logs a warning, and its events are
        // not saved.
        if (!configChangeEvents.isEmpty()) {
            if (!node.isUnmanaged()) {
                // The machine id is read here on the caller's thread, so the task captures only
                // ids and never touches the entity.
                final Long machineId = node.getMachine().getId();
                getApplicationComponentManagerExecutor()
                        .submit(() -> saveEvents(configChangeEvents, nodeId, machineId))
                        .exceptionally(throwable -> {
                                    // exceptionally receives the failure wrapped, so the cause is
                                    // inspected. A SkippedException means the executor did not run
                                    // the save.
                                    if (throwable.getCause() instanceof SkippingExecutor.SkippedException) {
                                        repetitiveMessageLogger.warn(Markers.APPLICATION_COMPONENT_MANAGER_BEAN,
                                                "ID000486 Skipping of saving {} events [node:{}, machine:{}]. {}",
                                                configChangeEvents.size(), nodeId, machineId,
                                                throwable.getCause().getLocalizedMessage());

                                    } else {
                                        repetitiveMessageLogger.warn(Markers.APPLICATION_COMPONENT_MANAGER_BEAN,
                                                "ID000487 Failed to execute of saving {} events because of unexpected error. [node:{}, machine:{}].",
                                                configChangeEvents.size(), nodeId, machineId, throwable);
                                    }
                                    // Returning null completes the future normally, so the failure
                                    // goes no further than this log.
                                    return null;
                                }
                        );
            } else {
                log.warn("Encountered node id:" + nodeId + " that should be assigned to a machine but is not.");
            }
        }
    }

    private void saveEvents(List<AgentEventData> configChangeEvents, long nodeId, long machineId) {
        try {
            eventReceiver.saveEvents(configChangeEvents, 0, nodeId, machineId,
                    new JavaLogger(java.util.logging.Logger.getLogger("com.appdynamics.AGENT.EVENTS_UPLOAD")));
        } catch (ServerException e) {
            // The lambda cannot throw a checked exception. Wrapping it lets it reach the
            // exceptionally handler above.
            throw new RuntimeException("Unexpected exception while saving events: " + e.getLocalizedMessage(), e);
        }
    }

    private String[] applyRules(String[] values, List<AgentChangeEventRules.Rule> rules) {
        // With no rules, the same array is returned. Otherwise a new, possibly shorter array is
        // built without the dropped values.
        if (rules.isEmpty()) return values;
        List<String> newValues = new ArrayList<String>();
        for (String value: values) {
            String newValue = applyRule(value, rules);
            if (newValue != null) {
                newValues.add(newValue);
            }
        }
        return newValues.toArray(new String[newValues.size()]);
    }

    // Rules apply in list order, and later rules see the value an earlier REPLACE produced. The
    // first matching EXCLUDE returns null, which drops the value. For example, with STARTS_WITH
    // "-Da" REPLACE "X" followed by EQUALS "X" EXCLUDE, the value "-Dab" is dropped.
    private String applyRule(String value, List<AgentChangeEventRules.Rule> rules) {
        for (AgentChangeEventRules.Rule rule: rules) {
            switch (rule.matchType) {
                case STARTS_WITH:
                    switch (rule.ruleType) {
                        case EXCLUDE:
                            if (value.startsWith(rule.getRuleMatchString())) return null;
                            break;
                        case REPLACE:
                            try {
                                // The cast runs before the match test. A REPLACE rule that is not
                                // a ReplaceRule is logged for every value and otherwise has no
                                // effect.
                                AgentChangeEventRules.ReplaceRule replaceRule = ((AgentChangeEventRules.ReplaceRule)rule);
                                if (value.startsWith(rule.getRuleMatchString())) value = replaceRule.getReplaceWith();
                            } catch (ClassCastException ce) {
                                log.warn("Incompatible rule: " + rule.ruleMatchString + " and ruleType REPLACE.");
                            }
                            break;
                        default:
                            log.warn("Invalid rule type:" + rule.ruleType);
                    }
                    break;
                case EQUALS:
                    switch (rule.ruleType) {
                        case EXCLUDE:
                            if (value.equals(rule.getRuleMatchString())) return null;
                            break;
                        case REPLACE:
                            try {
                                AgentChangeEventRules.ReplaceRule replaceRule = ((AgentChangeEventRules.ReplaceRule)rule);
                                if (value.equals(rule.getRuleMatchString())) value = replaceRule.getReplaceWith();
                            } catch (ClassCastException ce) {
                                log.warn("Incompatible rule: " + rule.ruleMatchString + " and ruleType REPLACE.");
                            }
                            break;
                        default:
                            log.warn("Invalid rule type:" + rule.ruleType);
                    }
                    break;
                default:
                    log.warn("Invalid match type:" + rule.matchType);
            }
        }
        return value;
    }

    // Static, so one executor is shared by all instances of this bean.
    private static final SkippingExecutor APPLICATION_COMPONENT_MANAGER_EXECUTOR = createApplicationComponentManagerExecutor();

}
