/*
 * Wraps tier and node calls on an application component service so callers can work with
 * application, tier and node names instead of ids. Each public method first turns the application
 * name into an id through an ApplicationManager built on the same client, then looks up a tier or
 * node by name, then calls the service. Lookups return null for a missing tier or node. The
 * "...Id..." getters turn that null into a RuntimeException, while several node operations call
 * getId() on the lookup result directly. Backend methods read the unresolved backend call infos of
 * an application, filter them by resolution info, and then resolve, rename or delete matching
 * entries.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.AAppDynamicsAgent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ComponentType;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class has implementations that pertain to app tiers and app tier node-level APIs.
 *
 */

public class ApplicationComponentManager extends ControllerManager
{
    /**
     * Service obtained from the inherited getAppComponentManager(); it performs every tier, node
     * and backend call in this class.
     */
    private final IApplicationComponentManager applicationComponentManager;
    /**
     * Used only to map application names to ids before each service call.
     */
    private final ApplicationManager applicationManager;

    public ApplicationComponentManager()
    {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public ApplicationComponentManager(ControllerClient controllerClient)
    {
        super(controllerClient);
        this.applicationManager = new ApplicationManager(controllerClient);
        this.applicationComponentManager = getAppComponentManager();
    }

    /**
     * Does no null check itself; getTierIdByApplicationComponentName is the variant that throws
     * when the tier is missing.
     */
    public ApplicationComponent getApplicationComponentByTierName(String applicationName, String tierName) throws ServerException
    {
        return applicationComponentManager.getApplicationComponentByName(applicationManager.getApplicationId(applicationName), tierName);
    }

    /**
     * Uses the first component type whose agent type matches. If no type matches, the tier is
     * still created, just without a component type. The tier name doubles as its description.
     */
    public void createTier(String applicationName, String tierName, AgentType agentType) throws ServerException
    {
        ComponentType componentType = null;
        ComponentType[] componentTypes = getComponentTypeManager().getAllComponentTypes();
        for (ComponentType component : componentTypes)
        {
            if (component.getAgentType() == agentType)
            {
                componentType = component;
                break;
            }
        }

        ApplicationComponent component = new ApplicationComponent();
        if (null != componentType)
        {
            component.setComponentType(componentType);
        }
        component.setName(tierName);
        component.setApplicationId(applicationManager.getApplicationId(applicationName));
        component.setDescription(tierName);

        applicationComponentManager.createApplicationComponent(component);
    }

    public void createNode(String applicationName, String tierName, String nodeName, AgentType agentType) throws ServerException
    {
        // Throws RuntimeException before anything is created if the tier does not exist.
        long tierId = getTierIdByApplicationComponentName(applicationName, tierName);

        ApplicationComponentNode componentNode = new ApplicationComponentNode();
        componentNode.setName(nodeName);
        componentNode.setComponentId(tierId);
        AAppDynamicsAgent appDAgent = new AAppDynamicsAgent();
        appDAgent.setType(agentType);

        componentNode.setAppAgent(appDAgent);
        applicationComponentManager.createApplicationComponentNode(componentNode);

    }

    /**
     * Returns a fixed-size list view over the array the service returned, so callers cannot add or
     * remove entries.
     */
    public List<ApplicationComponentNode> getApplicationComponentsByNodeName(String applicationName, String nodeName) throws ServerException
    {
        ApplicationComponentNode[] applicationComponentNodes = applicationComponentManager
                .getApplicationComponentNodesByName(applicationManager.getApplicationId(applicationName), nodeName);
        return Arrays.asList(applicationComponentNodes);
    }

    /**
     * Returns the first node whose name equals nodeName exactly (case-sensitive) among the service
     * results, or null when none does.
     */
    public ApplicationComponentNode getApplicationComponentByNodeName(String applicationName, String nodeName) throws ServerException
    {
        List<ApplicationComponentNode> applicationComponents = getApplicationComponentsByNodeName(applicationName, nodeName);
        for (ApplicationComponentNode applicationComponentNode : applicationComponents)
        {
            if (applicationComponentNode.getName().equals(nodeName))
            {
                return applicationComponentNode;
            }
        }
        return null;
    }

    /**
     * Turns the null from a missing node into a RuntimeException that names the node.
     */
    public long getNodeIdByApplicationComponentNodeName(String applicationName, String nodeName) throws ServerException
    {
        ApplicationComponentNode appCompNode = getApplicationComponentByNodeName(applicationName, nodeName);

        if (null == appCompNode)
        {
            throw new RuntimeException("Application Component Node with name " + nodeName + " does not exist.");
        }

        return appCompNode.getId();
    }

    public long getTierIdByApplicationComponentName(String applicationName, String tierName) throws ServerException
    {
        ApplicationComponent applicationComponent = getApplicationComponentByTierName(applicationName, tierName);
        if (null == applicationComponent)
        {
            throw new RuntimeException("Application Component with name " + tierName + " does not exist.");
        }

        return applicationComponent.getId();
    }

    /**
     * Nodes with the same name can sit in different tiers. This picks the first one whose tier
     * name equals tierName, e.g. node "n1" in tiers "A" and "B" with tierName "B" gives B's node,
     * and gives null if none matches.
     */
    public ApplicationComponentNode getNodeByApplicationComponentName(String applicationName, String nodeName, String tierName) throws ServerException
    {
        List<ApplicationComponentNode> nodes = getApplicationComponentsByNodeName(applicationName, nodeName);
        for (ApplicationComponentNode node : nodes)
        {
            if (node.getApplicationComponentName().equals(tierName))
            {
                return node;
            }
        }
        return null;
    }

    public ApplicationComponent[] getAllApplicationComponents(String applicationName) throws ServerException
    {
        return applicationComponentManager.getAllApplicationComponents(applicationManager.getApplicationId(applicationName));
    }

    /**
     * Scans all tiers of the application and returns the first with an exact name match, or null.
     */
    public ApplicationComponent getApplicationComponent(String applicationName, String componentName) throws ServerException
    {
        Long appId = applicationManager.getApplicationId(applicationName);
        ApplicationComponent[] applicationComponents = applicationComponentManager.getAllApplicationComponents(appId);
        for (ApplicationComponent applicationComponent : applicationComponents)
        {
            if (applicationComponent.getName().equals(componentName))
            {
                return applicationComponent;
            }
        }
        return null;
    }

    public UnresolvedBackendCallInfo[] getAllUnresolvedBackendCallInfos(String applicationName) throws ServerException
    {
        return applicationComponentManager.getAllUnresolvedBackendCallInfos(applicationManager.getApplicationId(applicationName));
    }

    public AAppDynamicsAgent getAppServerAgentByComponentNode(String applicationName, String nodeName) throws ServerException
    {
        // A missing node gives null from the lookup, so getId() throws NullPointerException here;
        // the same holds in the other node-by-name operations below.
        long applicationComponentNodeId = getApplicationComponentByNodeName(applicationName, nodeName).getId();
        return applicationComponentManager.getAppAgentByComponentNodeId(applicationComponentNodeId);
    }

    public UnresolvedBackendCallInfo[] getResolvedBackendCallInfosForApplicationComponent(long componentId) throws ServerException
    {
        return applicationComponentManager.getResolvedBackendCallInfosForApplicationComponent(componentId);
    }

    public void deleteBackendCallInfos(long ... callIds) throws ServerException
    {
        applicationComponentManager.deleteBackendCallInfos(callIds);
    }

    /**
     * Returns display names of the application's unresolved backends whose exit point subtype
     * equals type. An empty array is returned when none match.
     */
    public String[] getBackendNamesOfType(String applicationName, String type) throws ServerException
    {
        UnresolvedBackendCallInfo[] unresolvedBackendCallInfos = getAllUnresolvedBackendCallInfos(applicationName);
        List<String> unresolvedBackendNames = new ArrayList<String>();
        for (UnresolvedBackendCallInfo unresolvedBackendCallInfo : unresolvedBackendCallInfos)
        {
            // Entries with no resolution info or no subtype cannot be compared, so they are
            // skipped instead of dereferenced.
            if(null == unresolvedBackendCallInfo.getResolutionInfo() || null == unresolvedBackendCallInfo.getResolutionInfo().getExitPointSubtype())
                continue;
            if (unresolvedBackendCallInfo.getResolutionInfo().getExitPointSubtype().equals(type))
            {
                String backendName = unresolvedBackendCallInfo.getDisplayName();
                unresolvedBackendNames.add(backendName);
            }
        }
        return unresolvedBackendNames.toArray(new String[unresolvedBackendNames.size()]);
    }

    public UnresolvedBackendCallInfo setUnresolvedBackendCallInfoDisplayName(long callId, String displayName)
            throws ServerException
    {
        return applicationComponentManager.setUnresolvedBackendCallInfoDisplayName(callId, displayName);
    }

    public void requestAgentReregistration(String applicationName, String nodeName) throws ServerException
    {
        long applicationComponentNodeId = getApplicationComponentByNodeName(applicationName, nodeName).getId();
        applicationComponentManager.requestAgentReregistration(applicationComponentNodeId);
    }

    public void deleteApplicationComponentNode(String applicationName, String nodeName) throws ServerException
    {
        long applicationComponentNodeId = getApplicationComponentByNodeName(applicationName, nodeName).getId();
        applicationComponentManager.deleteApplicationComponentNode(applicationComponentNodeId);
    }

    /**
     * Returns true if a tier with that exact name was found and its deletion requested, false if
     * no tier matched.
     */
    public boolean deleteTier(String applicationName, String tierName) throws ServerException
    {
        return deleteApplicationComponent(applicationName, tierName);
    }

    public void resolveBackendCallInfoToApplicationComponent(long backendId, long componentId) throws ServerException
    {
        applicationComponentManager.resolveBackendCallInfoToApplicationComponent(backendId, componentId);
    }

    private boolean deleteApplicationComponent(String applicationName, String componentName) throws ServerException
    {
        ApplicationComponent[] applicationComponents = getAllApplicationComponents(applicationName);
        // Stops after the first name match, so at most one component is deleted per call.
        for (ApplicationComponent applicationComponent : applicationComponents)
        {
            if (applicationComponent.getName().equals(componentName))
            {
                applicationComponentManager.deleteApplicationComponent(applicationComponent.getId());
                return true;
            }
        }
        return false;
    }

    public ApplicationComponent updateApplicationComponent(ApplicationComponent component) throws ServerException
    {
        return applicationComponentManager.updateApplicationComponent(component);
    }

    public ApplicationComponentNode updateApplicationComponentNode(ApplicationComponentNode node) throws ServerException
    {
        return applicationComponentManager.updateApplicationComponentNode(node);
    }

    /**
     * Finds the unresolved backends matching the given name value pairs and resolves them to the given tier.
     */
    public void resolveBackendToTier(String applicationName, NameValuePair[] nameValuePairs, String tierName) throws ServerException
    {
        // The tier id is resolved first, so a missing tier throws before any backend is touched.
        // Every backend that passes the match below is resolved to this tier, which may be more
        // than one.
        long tierId = getTierIdByApplicationComponentName(applicationName, tierName);
        UnresolvedBackendCallInfo[] unresolvedBackendCallInfos = getAllUnresolvedBackendCallInfos(applicationName);
        for (UnresolvedBackendCallInfo unresolvedBackendCallInfo : unresolvedBackendCallInfos)
        {
            long backendId = unresolvedBackendCallInfo.getId();
            // Backends without resolution info have no properties to compare and are left
            // unresolved.
            if(null == unresolvedBackendCallInfo.getResolutionInfo())
                continue;
            NameValuePair[] nameValuePairsFromController = unresolvedBackendCallInfo.getResolutionInfo().getProperties();
            if (compareNameValuePairs(nameValuePairs, nameValuePairsFromController))
            {
                resolveBackendCallInfoToApplicationComponent(backendId, tierId);
            }
        }
    }

    /**
     * Returns false only when a name appears on both sides (case-insensitive) with a different
     * value (case-insensitive). Names missing on either side are ignored, so an empty array on
     * either side gives true. Example: given {host=A}, controller {HOST=a, port=1} is true,
     * {host=B} is false, and {port=1} is true.
     */
    private boolean compareNameValuePairs(NameValuePair[] nameValuePairs, NameValuePair[] nameValuePairsFromController)
    {
        for (NameValuePair nameValuePair : nameValuePairs)
        {
            for (NameValuePair nameValuePairFromController : nameValuePairsFromController)
            {
                if (nameValuePair.getName().equalsIgnoreCase(nameValuePairFromController.getName())
                    && !nameValuePair.getValue().equalsIgnoreCase(nameValuePairFromController.getValue()))
                {
                    return false;
                }
            }
        }
        return true;
    }

    public void startContextualLoggingSession(String applicationName, String nodeName, String[] requestType, int durationInMins) throws ServerException
    {
        // The session is started for the single node found by exact name; the request types and
        // duration go to the service unchanged.
        long applicationComponentNodeId = getApplicationComponentByNodeName(applicationName, nodeName).getId();
        applicationComponentManager.startContextualLoggingSession(applicationComponentNodeId, requestType, durationInMins);
    }

    public NameValuePair[] getLatestVmSystemProperties(String applicationName, String nodeName) throws ServerException
    {
        // Fails with NullPointerException inside the node lookup chain when the node does not
        // exist.
        AAppDynamicsAgent agent = getAppServerAgentByComponentNode(applicationName, nodeName);
        return agent.getLatestVmSystemProperties();
    }

    public NameValuePair[] getLatestEnvironmentVariables(String applicationName, String nodeName) throws ServerException
    {
        AAppDynamicsAgent agent = getAppServerAgentByComponentNode(applicationName, nodeName);
        return agent.getLatestEnvironmentVariables();
    }

    /**
     * Deletes only the first unresolved backend whose exit point type matches and that has a
     * property with exactly this name and value (case-sensitive, unlike compareNameValuePairs).
     * Returns true after that one deletion, false if nothing matched.
     */
    public boolean deleteUnResolvedBackendConfig(String applicationName, TransactionExitPointType exitPointType, String backendProperty, String backendPropertyValue) throws ServerException
    {
        UnresolvedBackendCallInfo[] unresolvedBackendCallInfos = getAllUnresolvedBackendCallInfos(applicationName);
        for (UnresolvedBackendCallInfo unresolvedBackendCallInfo : unresolvedBackendCallInfos)
        {
            if(null != unresolvedBackendCallInfo.getResolutionInfo() && unresolvedBackendCallInfo.getResolutionInfo().getExitPointType().equals(exitPointType)) {
                NameValuePair[] properties = unresolvedBackendCallInfo.getResolutionInfo().getProperties();
                for (NameValuePair property : properties) {
                    if (property.getName().equals(backendProperty) && property.getValue().equals(backendPropertyValue)) {
                        // The id is wrapped in a one-element array because the service takes an
                        // array of call ids.
                        applicationComponentManager.deleteBackendCallInfos(new long[] { unresolvedBackendCallInfo.getId() });
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
