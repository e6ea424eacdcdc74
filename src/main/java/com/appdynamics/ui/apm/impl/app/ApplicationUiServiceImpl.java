/*
 * Serves application-level reads and changes to the UI, mostly as one-line delegations. The calls
 * go to the application manager, the application component manager, the UI manager and the
 * business transaction manager, all reached through the service locator on each call, and to the
 * dev-mode manager, which comes from the global bean context. Four results are computed here
 * instead of passed through. The tier summary tallies tiers by agent type and counts nodes, and
 * the backend count groups backends by exit point type. The server home summary combines those
 * two, and the configuration tree keeps tiers by an agent type set and sorts siblings at both
 * levels.
 */
package com.appdynamics.ui.apm.impl.app;

import com.appdynamics.ui.api.apm.app.ApplicationComponentInfo;
import com.appdynamics.ui.api.apm.app.ApplicationUiService;
import com.appdynamics.ui.api.apm.app.ServerSummary;
import com.appdynamics.ui.api.apm.backend.BackendInfo;
import com.appdynamics.ui.api.apm.tree.ConfigTreeEntry;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.InstrumentationLevel;
import com.fenvetra.ee.controller.api.dto.AllApplications;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.controller.api.dto.CallGraphConfiguration;
import com.fenvetra.ee.controller.api.dto.DevModeConfigEntry;
import com.fenvetra.ee.controller.api.dto.ErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceSummary;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.manage.devmode.IDevModeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Reads and changes applications, their tiers, nodes and backends, and their configuration, by
 * delegating to the application, tier, business transaction and UI managers of the controller.
 */
public class ApplicationUiServiceImpl extends AUiService implements ApplicationUiService {

    /**
     * Agent-type sets for the tree builders: the Java-only set keeps tiers whose agent type is
     * APP_AGENT, and the other set also keeps .NET tiers.
     */
    private static final Set<AgentType> JAVA_TIERS = EnumSet.of(AgentType.APP_AGENT);
    private static final Set<AgentType> JAVA_AND_DOT_NET_TIERS = EnumSet.of(AgentType.APP_AGENT, AgentType.DOT_NET_APP_AGENT);

    @Override
    public void deleteApplicationByName(final String name) throws ServerException {
        // The name is looked up first because deletion goes by id; an unknown name becomes a
        // ServerException that carries the name, instead of a null dereference.
        Application application = getApplicationManager().getApplicationByName(name);
        if (application == null) {
            throw new ServerException("No application named " + name);
        }
        getApplicationManager().deleteApplication(application.getId());
    }

    @Override
    public ApplicationComponentNode[] getApplicationComponentNodesThatDoNotSupportDevMode(final long applicationId)
            throws ServerException {
        return getUIServiceLocator().getUIManager().getApplicationComponentNodesThatDoNotSupportDevMode(applicationId);
    }

    /**
     * Counts the tiers of the application by the kind of agent they run, and the nodes of the
     * application.
     */
    @Override
    public ApplicationComponentInfo getApplicationComponentInfo(final long applicationId) throws ServerException {
        ApplicationComponent[] components = getAllApplicationComponents(applicationId);
        ApplicationComponentInfo info = new ApplicationComponentInfo();
        HashMap<String, Integer> componentTypeMap = new HashMap<String, Integer>();
        // Each tier lands in exactly one of these seven counters through the if/else chain below,
        // so together they add up to the number of tiers; database agents and database collectors
        // share one counter.
        long java = 0, dotNet = 0, php = 0, nodeJs = 0, db = 0, webServer = 0, other = 0;
        if (components != null) {
            for (ApplicationComponent component : components) {
                AgentType agentType = getAgentType(component);
                // A tier whose component type or agent type is missing is keyed as "UNKNOWN" in
                // the map and falls through to the other counter below.
                String typeName = agentType == null ? "UNKNOWN" : agentType.name();
                Integer count = componentTypeMap.get(typeName);
                // The map counts tiers by enum name: for example, two APP_AGENT tiers and one
                // PHP_APP_AGENT tier give {APP_AGENT=2, PHP_APP_AGENT=1}.
                componentTypeMap.put(typeName, count == null ? 1 : count + 1);
                if (agentType == AgentType.APP_AGENT) {
                    java++;
                } else if (agentType == AgentType.DOT_NET_APP_AGENT) {
                    dotNet++;
                } else if (agentType == AgentType.PHP_APP_AGENT) {
                    php++;
                } else if (agentType == AgentType.NODEJS_APP_AGENT) {
                    nodeJs++;
                } else if (agentType == AgentType.DB_AGENT || agentType == AgentType.DB_COLLECTOR) {
                    db++;
                } else if (agentType == AgentType.NATIVE_WEB_SERVER) {
                    webServer++;
                } else {
                    other++;
                }
            }
            // The tier total is set only when the manager returned an array. On null it keeps
            // whatever value the info object starts with, while the seven per-type counters are
            // still set to zero.
            info.setNumberOfComponents(components.length);
        }
        info.setNumberOfJavaComponents(java);
        info.setNumberOfDotNetComponents(dotNet);
        info.setNumberOfPhpComponents(php);
        info.setNumberOfNodeJSComponents(nodeJs);
        info.setNumberOfDBComponents(db);
        info.setNumberOfWebServerComponents(webServer);
        info.setNumberOfOtherComponents(other);
        // Nodes are counted across the whole application with one manager call rather than summed
        // per tier; a null result counts as zero.
        ApplicationComponentNode[] nodes = getApplicationComponentManager().getApplicationComponentNodesByApplicationId(applicationId);
        info.setNumberOfNodes(nodes == null ? 0 : nodes.length);
        info.setComponentTypeMap(componentTypeMap);
        return info;
    }

    @Override
    public ApplicationComponent[] getAllApplicationComponents(final long applicationId) throws ServerException {
        return getApplicationComponentManager().getAllApplicationComponents(applicationId);
    }

    @Override
    public Application[] getApmApplications() throws ServerException {
        // Only the APM part of the all-types result is returned; the other kinds of application it
        // holds are dropped.
        return getApplicationsAllTypes().getApmApplications();
    }

    @Override
    public AllApplications getApplicationsAllTypes() throws ServerException {
        return getApplicationManager().getApplicationsAllTypes();
    }

    /**
     * Counts the backends of the application by their exit point type.
     */
    @Override
    public BackendInfo getBackendInfo(final long applicationId) throws ServerException {
        HashMap<String, Integer> backendTypeCount = new HashMap<String, Integer>();
        // Reuses getBackends, so the counts cover exactly the unresolved backend call infos that
        // method returns for the application.
        UnresolvedBackendCallInfo[] backends = getBackends(applicationId);
        if (backends != null) {
            for (UnresolvedBackendCallInfo backend : backends) {
                // A backend with no resolution info, or no exit point type, is counted under
                // "UNKNOWN". For example, two backends sharing one exit point type plus one
                // without resolution info give 2 under that type's name and 1 under UNKNOWN.
                String type = backend.getResolutionInfo() == null || backend.getResolutionInfo().getExitPointType() == null
                        ? "UNKNOWN" : backend.getResolutionInfo().getExitPointType().name();
                Integer count = backendTypeCount.get(type);
                backendTypeCount.put(type, count == null ? 1 : count + 1);
            }
        }
        BackendInfo backendInfo = new BackendInfo();
        backendInfo.setBackendTypeCount(backendTypeCount);
        return backendInfo;
    }

    @Override
    public UnresolvedBackendCallInfo[] getBackends(final long applicationId) throws ServerException {
        return getApplicationComponentManager().getAllUnresolvedBackendCallInfos(applicationId);
    }

    @Override
    public UnresolvedBackendCallInfo getBackend(final long backendId) throws ServerException {
        return getApplicationComponentManager().getUnresolvedBackendCallInfoById(backendId);
    }

    @Override
    public ServerSummary getServerHomeData(final long applicationId) throws ServerException {
        // Both parts come from this class's own methods, so one call costs the manager lookups of
        // both: tiers and nodes, then backends.
        ServerSummary summary = new ServerSummary();
        summary.setComponentInfo(getApplicationComponentInfo(applicationId));
        summary.setBackendInfo(getBackendInfo(applicationId));
        return summary;
    }

    /**
     * Sets the property at application level, for no tier and no node in particular. The UI
     * manager takes neither the agent type nor the property type.
     */
    @Override
    public void setApplicationLevelAgentProperty(final String applicationName, final String agentTypeName,
                                                 final String name, final String value, final String type,
                                                 final String description) throws ServerException {
        getUIServiceLocator().getUIManager().setApplicationLevelAgentPropertyWithDescription(applicationName, null, null,
                name, value, description);
    }

    @Override
    public Application getApplicationById(final long applicationId) throws ServerException {
        return getApplicationManager().getApplicationById(applicationId);
    }

    @Override
    public Application[] getApplicationsByIds(long[] ids) throws ServerException {
        return getApplicationManager().getApplicationsByIds(ids);
    }

    @Override
    public Application getApplicationByName(String name) throws ServerException {
        return getApplicationManager().getApplicationByName(name);
    }

    @Override
    public ApplicationConfiguration getApplicationConfiguration(long applicationId) throws ServerException {
        return getApplicationManager().getApplicationConfiguration(applicationId);
    }

    @Override
    public ApplicationPerformanceSummary getBusinessTransactionAndNodeHealthSummary(long applicationId, String timeRange)
            throws ServerException {
        // The URL time range string is converted here before the business transaction manager
        // computes the business transaction and node health for the application.
        return getUIServiceLocator().getBusinessTransactionManager()
                .getBusinessTransactionAndNodeHealthSummary(applicationId, getTimeRangeFromUrlParam(timeRange));
    }

    @Override
    public ConfigTreeEntry buildAppTree(final long applicationId) throws ServerException {
        // A null agent type set makes buildTree keep every tier, including tiers with no agent
        // type.
        return buildTree(applicationId, null);
    }

    @Override
    public ConfigTreeEntry buildAppTreeJavaTiersOnly(final long applicationId) throws ServerException {
        return buildTree(applicationId, JAVA_TIERS);
    }

    @Override
    public ConfigTreeEntry buildAppTreeJavaAndDotNetTiersOnly(final long applicationId) throws ServerException {
        return buildTree(applicationId, JAVA_AND_DOT_NET_TIERS);
    }

    @Override
    public String getInstrumentationLevel(final long applicationId) throws ServerException {
        // The configuration is dereferenced directly. The level goes back as its enum name, or
        // null when the configuration holds no level.
        InstrumentationLevel level = getApplicationConfiguration(applicationId).getInstrumentationLevel();
        return level == null ? null : level.name();
    }

    @Override
    public void setInstrumentationLevel(final long applicationId, final InstrumentationLevel configLevel) throws ServerException {
        getApplicationManager().setApplicationInstrumentationLevel(applicationId, configLevel);
    }

    @Override
    public DevModeConfigEntry[] getDevModeConfig(final long appId) throws ServerException {
        // The dev-mode manager is fetched from the global bean context on each call, not from the
        // service locator like the other managers.
        return getDevModeManager().getAllBusinessTransactionDevModeConfigsForApp(appId);
    }

    /**
     * Makes the given nodes the business transaction's whole set of dev-mode nodes; an empty set
     * turns dev mode off for it.
     */
    @Override
    public void setdevModeConfig(final long[] nodeIds, final long appId, final long btId) throws ServerException {
        // The argument order differs: this method takes node ids, application id, business
        // transaction id, while the manager takes node ids, business transaction id, application
        // id. Keep the swap in mind when changing either signature.
        getDevModeManager().enableDevModeForBTAndNodes(nodeIds, btId, appId);
    }

    @Override
    public void setErrorConfiguration(final long appId, final ErrorConfiguration ec) throws ServerException {
        getApplicationManager().setErrorConfiguration(appId, ec);
    }

    @Override
    public void setCallGraphConfiguration(final long appId, AgentType agentType, final CallGraphConfiguration cgc)
            throws ServerException {
        // The manager takes the call graph configuration before the agent type, the reverse of
        // this method's parameters.
        getApplicationManager().setCallGraphConfiguration(appId, cgc, agentType);
    }

    @Override
    public void useNewAsyncTracking(final long appId) throws ServerException {
        // Only ever sets the async activity flag to true; nothing in this class turns it back off.
        getApplicationManager().setAsyncActivitySupported(appId, true);
    }

    /**
     * The application with its tiers (only those running one of the given agent types, or all when
     * none are given) and, under each tier, its nodes; siblings are sorted by the entry order.
     */
    private ConfigTreeEntry buildTree(long applicationId, Set<AgentType> agentTypes) throws ServerException {
        // The application is fetched first, so the root entry exists even when the application has
        // no tiers or every tier is filtered out.
        Application application = getApplicationById(applicationId);
        ConfigTreeEntry root = ConfigTreeEntry.createEntry(application);
        List<ConfigTreeEntry> tiers = new ArrayList<ConfigTreeEntry>();
        ApplicationComponent[] components = getAllApplicationComponents(applicationId);
        if (components != null) {
            for (ApplicationComponent component : components) {
                // A tier with a null agent type is dropped by either filter set, since an EnumSet
                // never contains null; only the unfiltered tree keeps it.
                if (agentTypes != null && !agentTypes.contains(getAgentType(component))) {
                    continue;
                }
                ConfigTreeEntry tier = ConfigTreeEntry.createEntry(component);
                // One node lookup per kept tier, so the cost of building the tree grows with the
                // number of tiers kept.
                ApplicationComponentNode[] nodes = getApplicationComponentManager()
                        .getApplicationComponentNodesByComponentId(component.getId());
                List<ConfigTreeEntry> nodeEntries = new ArrayList<ConfigTreeEntry>();
                if (nodes != null) {
                    for (ApplicationComponentNode node : nodes) {
                        nodeEntries.add(ConfigTreeEntry.createEntry(node));
                    }
                }
                // Each tier's nodes are sorted before the tier joins the list, and the tiers
                // themselves are sorted after the loop, so both levels come out in the entry
                // ordering.
                tier.setChildren(sorted(nodeEntries));
                tiers.add(tier);
            }
        }
        root.setChildren(sorted(tiers));
        return root;
    }

    private static ConfigTreeEntry[] sorted(List<ConfigTreeEntry> entries) {
        // The list is copied into an array of exactly its size, since the tree entry takes arrays
        // of children.
        ConfigTreeEntry[] array = entries.toArray(new ConfigTreeEntry[entries.size()]);
        if (array.length > 1) {
            // The first entry serves as the comparator, so ConfigTreeEntry acts as its own
            // Comparator here. Arrays of zero or one entry are returned as they are, which also
            // avoids reading array[0] when the list is empty.
            Arrays.sort(array, array[0]);
        }
        return array;
    }

    private static AgentType getAgentType(ApplicationComponent component) {
        // Returns null when the tier has no component type; every caller here treats a null agent
        // type as unknown or unmatched.
        return component.getComponentType() == null ? null : component.getComponentType().getAgentType();
    }

    private IApplicationManager getApplicationManager() {
        return getUIServiceLocator().getApplicationManager();
    }

    private IApplicationComponentManager getApplicationComponentManager() {
        return getUIServiceLocator().getApplicationComponentManager();
    }

    private IDevModeManager getDevModeManager() {
        // Looked up from the global bean context on every call, so no instance is cached in this
        // service.
        return ContextImpl.getInstance().getGlobalBeanInstance(IDevModeManager.class);
    }
}
