/*
 * Creates, looks up, lists, updates and deletes service endpoint definitions on a tier, and
 * switches endpoint auto-discovery match configs on or off at application or tier level. Most
 * public methods first resolve the tier from the application and tier names through the component
 * manager. They then wrap its id in an APPLICATION_COMPONENT entity and, for config calls, pair
 * that entity with APP_AGENT as the key for the remote call. The fields are set once in the
 * constructor and never reassigned. Create, both deletes and the servlet naming update are
 * synchronized on the instance, while the lookups and toggles are not. A tier that cannot be found
 * raises a RuntimeException, not a ServerException.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticDataFilter;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinition;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointMatchConfig;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.DiscoveryNamingConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IApplicationDiagnosticDataManager;
import com.fenvetra.ee.controller.api.services.manage.IServiceEndpointConfigManager;
import com.fenvetra.ee.controller.api.services.manage.IServiceEndpointManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * Manage Service End Points in application creating, deleting, updating and obtaining
 * information about them in particular application and tier.
 *
 * </p>
 *
 *
 */

public class ServiceEndPointConfigManager extends ControllerManager {

    /**
     * Remote service behind every definition create, update, delete and lookup here, and every
     * match-config read and save.
     */
    private final IServiceEndpointConfigManager sepConfigManager;
    /**
     * Used only by getKPIsforTier, for performance summaries.
     */
    private final IServiceEndpointManager sepManager;
    /**
     * Turns an application name into its id, both for the diagnostic-data filter and for the
     * application-level match-config key.
     */
    private final ApplicationManager applicationManager;
    /**
     * Resolves an application and tier name pair to the tier component or its id; this is the
     * first step of most methods.
     */
    private final ApplicationComponentManager applicationComponentManager;
    /**
     * Source of SERVICE_ENDPOINT diagnostic data; only getServiceEndpointADDs reads it.
     */
    private final IApplicationDiagnosticDataManager applicationDiagnosticDataManager;

    /**
     * Constructor
     */

    public ServiceEndPointConfigManager() {
        // Delegates to the client-taking constructor with the client's default instance.
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    /**
     * @param controllerClient @ControllerClient
     */

    public ServiceEndPointConfigManager(ControllerClient controllerClient) {

        super(controllerClient);

        // The helper managers get the same client, so their name lookups query the same controller
        // as the remote managers.
        applicationManager = new ApplicationManager(controllerClient);
        applicationComponentManager = new ApplicationComponentManager(controllerClient);
        // These three remote managers come from inherited getters; super has already been called
        // with the client before they run.
        applicationDiagnosticDataManager = getApplicationDiagnosticDataManager();
        sepConfigManager = getServiceEndPointConfigManager();
        sepManager = getServiceEndPointManager();
    }

    /**
     * Creates a Service End Point for a tier.
     *
     * @param applicationName @String
     * @param tierName        @String
     * @return ServiceEndpointDefinition
     * @throws ServerException
     */

    public synchronized ServiceEndpointDefinition createServiceEndPointDefinition(String applicationName,
                                                                                  String tierName,
                                                                                  ServiceEndpointDefinition sepDefinition) throws ServerException {

        // A null component means the names matched no tier, and the method throws before anything
        // is sent.
        ApplicationComponent component = applicationComponentManager.getApplicationComponent(applicationName, tierName);

        if (component != null) {
            // The tier id becomes the entity that the new definition is attached to.
            EntityDefinition entityDef = new EntityDefinition(EntityType.APPLICATION_COMPONENT, component.getId());

            /**
             * adds the service end point to the applications application tier.
             */
            sepDefinition.setAttachedEntity(entityDef);

            // The caller's definition object is changed in place by setAttachedEntity before it is
            // sent, so it still carries the tier attachment after the call; the return value is
            // whatever the config manager gives back.
            return sepConfigManager.createServiceEndpointDefinition(sepDefinition);

        } else {
            throw new RuntimeException("Application Component with tier name " + tierName + " not found");
        }
    }


    /**
     * Delete a Service End Point with name for tier for an application.
     *
     * @param applicationName     @String
     * @param tierName            @String
     * @param serviceEndPointName @String
     * @throws ServerException
     */

    public synchronized void deleteServiceEndPointDefinition(String applicationName, String tierName, String serviceEndPointName) throws ServerException {

        // Deletion needs the tier's current definitions, because the remote delete takes an id,
        // not a name.
        ApplicationComponent component = applicationComponentManager.getApplicationComponent(applicationName, tierName);

        if (component != null) {
            EntityDefinition entityDef = new EntityDefinition(EntityType.APPLICATION_COMPONENT, component.getId());
            // The same tier-plus-APP_AGENT key is built by the name lookup and the listing method;
            // the true flag is passed through unchanged.
            HierarchicalConfigKey key = new HierarchicalConfigKey(entityDef, AgentType.APP_AGENT);

           /**
            * get all service end points and find the one with matching name.
            */
            ServiceEndpointDefinition[] sepDefinitions = sepConfigManager.getServiceEndpointDefinitions(key, true);

            /**
             * delete the service end point with the matching name to the one passed in.
             */
            for (ServiceEndpointDefinition sepDefinition : sepDefinitions) {
                // Matching is by exact, case-sensitive definition name. If no name matches,
                // nothing is deleted and no error is raised.
                if (sepDefinition.getDefinitionName().equals(serviceEndPointName)) {
                    sepConfigManager.deleteServiceEndpointDefinitions(sepDefinition.getId());
                    // Stops after one deletion, so when several definitions share the name only
                    // the first one returned is removed.
                    break;
                }
            }
        } else {
            throw new RuntimeException("Application Component with tier name " + tierName + " not found");
        }
    }

    /**
     * Deletes by id directly, with no tier lookup or name check.
     */
    public synchronized void deleteServiceEndPointDefinition(long serviceEndPointId) throws ServerException {
        sepConfigManager.deleteServiceEndpointDefinitions(serviceEndPointId);
    }



    /**
     * Gets information about a Service End Point with serviceEndPointName for a particular tier
     * and application.
     *
     * @param applicationName     @String
     * @param tierName            @String
     * @param serviceEndPointName @String
     * @return ServiceEndpointDefinition
     * @throws ServerException
     */

    public ServiceEndpointDefinition getServiceEndPointByName(String applicationName, String tierName, String serviceEndPointName) throws ServerException {

        // Same tier resolution as delete; a missing tier throws rather than returning null.
        ApplicationComponent component = applicationComponentManager.getApplicationComponent(applicationName, tierName);

        if (component != null) {
            EntityDefinition entityDef = new EntityDefinition(EntityType.APPLICATION_COMPONENT, component.getId());

            HierarchicalConfigKey key = new HierarchicalConfigKey(entityDef, AgentType.APP_AGENT);

            ServiceEndpointDefinition[] sepDefinitions = sepConfigManager.getServiceEndpointDefinitions(key, true);

            for (ServiceEndpointDefinition sepDefinition : sepDefinitions) {

                // The first definition whose definition name matches exactly, in the order the
                // config manager returns them, wins.
                if (sepDefinition.getDefinitionName().equals(serviceEndPointName)) {
                    return sepDefinition;
                }
            }
        } else {
            throw new RuntimeException("Application Component with tier name " + tierName + " not found");
        }

        // Reached when the tier exists but no name matches, so callers must treat null as not
        // found.
        return null;
    }


    /**
     * Replaces only the match-point rule on the passed definition, changing the caller's object,
     * then sends the whole object as the update; no tier lookup is done, so all other fields go
     * out as given.
     */
    public ServiceEndpointDefinition updateServiceEndPointDefinition(ServiceEndpointDefinition sepDefinition, IMatchPointRule newMatchPointRule) throws ServerException {
        sepDefinition.setMatchPointRule(newMatchPointRule);
        return sepConfigManager.updateServiceEndpointDefinition(sepDefinition);
    }

    /**
     * Obtains the Service End Point Performance Summary for tier.
     *
     * @param applicationName @String
     * @param tierName        @String
     * @param durationInMins  @int
     * @return ServiceEndpointPerformanceSummary[]
     * @throws ServerException
     */
    private ServiceEndpointPerformanceSummary[] getKPIsforTier(String applicationName,
                                                               String tierName, int durationInMins) throws ServerException {
        // Reached only through getServiceEndPointsThatContains, which always passes five minutes.
        ApplicationComponent component = applicationComponentManager.getApplicationComponent(applicationName, tierName);

        if (component != null) {
            EntityDefinition entityDef = new EntityDefinition(EntityType.APPLICATION_COMPONENT, component.getId());
            // The window ends now and starts durationInMins minutes earlier.
            TimeRangeSpecifier range = getTimeRangeSpecifier(durationInMins);
            // Summaries are requested for the whole tier entity, not for one endpoint.
            return sepManager.getServiceEndpointPerformanceSummaries(entityDef, range);

        } else {
            throw new RuntimeException("Application Component with tier name " + tierName + " not found");

        }

    }


    /**
     * Obtains all the service end points for an application and tier.
     *
     * @param applicationName @String
     * @param tierName        @String
     * @return @List<String> with all the service end point names.
     * @throws ServerException
     */

    public List<String> getAllServiceEndPoints(String applicationName, String tierName) throws ServerException {
        ApplicationComponent component = applicationComponentManager.getApplicationComponent(applicationName, tierName);

        // Unlike the name lookups, this checks for null first and throws before any list is built.
        if (component == null) {
            throw new RuntimeException("Application Component with tier name " + tierName + " not found");
        }

        List<String> serviceEndPoints = new ArrayList<String>();
        EntityDefinition entityDef = new EntityDefinition(EntityType.APPLICATION_COMPONENT, component.getId());
        HierarchicalConfigKey key = new HierarchicalConfigKey(entityDef, AgentType.APP_AGENT);
        ServiceEndpointDefinition[] sepDefinitions = sepConfigManager.getServiceEndpointDefinitions(key, true);

        for (ServiceEndpointDefinition sepDefinition : sepDefinitions) {
            // Collects each definition's getName(); a tier with no definitions gives an empty
            // list.
            serviceEndPoints.add(sepDefinition.getName());
        }

        return serviceEndPoints;
    }


    /**
     * Obtains a list of service end point names that contains the subSEP name for a tier an application
     *
     * @param applicationName @String
     * @param tierName        @String
     * @param serviceEndPoint @String
     * @return @List<String> with service end point names.
     * @throws ServerException
     */
    public List<String> getServiceEndPointsThatContains(String applicationName, String tierName, String serviceEndPoint) throws ServerException {
        // allSEPs holds the diagnostic-entry names that have a matching performance summary;
        // serviceEndPoints is the subset returned after the substring filter.
        List<String> allSEPs = new ArrayList<String>();
        List<String> serviceEndPoints = new ArrayList<String>();

        // SERVICE_ENDPOINT diagnostic entries for the tier; each entry's id is compared with the
        // endpoint ids in the summaries.
        ApplicationDiagnosticData[] addData = getServiceEndpointADDs(applicationName, tierName);

        for (ApplicationDiagnosticData add : addData) {
            // Fetched once per diagnostic entry with the same five-minute window, so n entries
            // make n summary requests, and each request repeats the tier lookup.
            ServiceEndpointPerformanceSummary[] summaries = getKPIsforTier(applicationName, tierName, 5);
            for (ServiceEndpointPerformanceSummary summary : summaries) {
                // A name is added once per summary carrying its id. Example: entry 7 checked
                // against summaries for ids 7 and 9 adds its name once; with two summaries for id
                // 7 it would be added twice.
                if (summary.getServiceEndpointId() == add.getId()) {
                    allSEPs.add(add.getName());
                }
            }
        }

        for (String sep : allSEPs) {
            // Case-sensitive substring test, e.g. a name "OrderService" is kept for the search
            // "Order" but not for "order".
            if (sep.contains(serviceEndPoint)) {
                serviceEndPoints.add(sep);
            }
        }

        return serviceEndPoints;

    }


    /**
     * Combines the application id and the tier id into a SERVICE_ENDPOINT filter; throws when the
     * tier is not found.
     */
    private ApplicationDiagnosticData[] getServiceEndpointADDs(final String applicationName, final String tierName)
            throws ServerException {

        ApplicationComponent component = applicationComponentManager.getApplicationComponent(applicationName, tierName);
        if (component != null) {
            // The application id comes from a second lookup by name; the tier component is not
            // used for it here.
            long applicationId = applicationManager.getApplicationId(applicationName);
            long applicationComponentId = component.getId();
            ApplicationDiagnosticDataFilter filter = getServiceEndpointFilter(applicationId, applicationComponentId);
            return applicationDiagnosticDataManager.getApplicationDiagnosticDatas(filter);
        } else {
            throw new RuntimeException("Application Component with tier name " + tierName + " not found");
        }
    }


    private ApplicationDiagnosticDataFilter getServiceEndpointFilter(long applicationId, long applicationComponentId) {
        ApplicationDiagnosticDataFilter filter = new ApplicationDiagnosticDataFilter();
        filter.setApplicationId(applicationId);
        filter.setType(ApplicationDiagnosticDataType.SERVICE_ENDPOINT);
        // A one-element array limits the query to this single tier.
        filter.setApplicationComponentIds(new long[]{applicationComponentId});
        return filter;
    }


    /**
     * Gets a Time Range Specifier for a duration in miniutes.
     *
     * @param durationInMin @long
     * @return TimeRangeSpecifier
     */

    private TimeRangeSpecifier getTimeRangeSpecifier(long durationInMin) {

        long end = System.currentTimeMillis();
        // Minutes to milliseconds, e.g. 5 minutes gives 300000 ms before now; the parameter is
        // long, so the product is computed in long arithmetic.
        long start = end - (durationInMin * 60 * 1000);

        Date startTime = new Date(start);
        Date endTime = new Date(end);

        TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
        timeRangeSpecifier.setStartTime(startTime);
        timeRangeSpecifier.setEndTime(endTime);
        // BETWEEN_TIMES makes the start and end dates set above the query window.
        timeRangeSpecifier.setType(TimeRangeSpecifierType.BETWEEN_TIMES);

        return timeRangeSpecifier;
    }




    /**
     * Takes the first application-level APP_AGENT match config whose entry point type string
     * equals entryPointType exactly, sets its enabled flag, and saves it. If no config matches,
     * the variable stays null and that null is what gets passed to the update call.
     */
    public ServiceEndpointMatchConfig toggleEnableDisableSEPAutoDiscoveryForType(String applicationName, String entryPointType, boolean enable) throws ServerException {

        ServiceEndpointMatchConfig[] SEPMatchPointConfigs = getSEPMatchPointConfigs(applicationName,
                AgentType.APP_AGENT);
        ServiceEndpointMatchConfig serviceEndpointMatchConfig = null;

        for (ServiceEndpointMatchConfig SEPMatchPointConfig : SEPMatchPointConfigs) {
            if (SEPMatchPointConfig.getEntryPointTypeString().equals(entryPointType)) {
                serviceEndpointMatchConfig = SEPMatchPointConfig;
                break;
            }
        }

        if (serviceEndpointMatchConfig != null) {
            serviceEndpointMatchConfig.setEnabled(enable);
        }

        return sepConfigManager.updateServiceEndpointMatchConfig(serviceEndpointMatchConfig);
    }


    /**
     * Only configs that are currently enabled are changed, each with its own update call; configs
     * already disabled cost no remote call.
     */
    public void disableAllSEPAutoDiscovery(String applicationName) throws ServerException {

        ServiceEndpointMatchConfig[] SEPMatchPointConfigs = getSEPMatchPointConfigs(applicationName, AgentType.APP_AGENT);

        for (ServiceEndpointMatchConfig SEPMatchPointConfig : SEPMatchPointConfigs) {
            if (SEPMatchPointConfig.isEnabled()) {
                SEPMatchPointConfig.setEnabled(false);
                sepConfigManager.updateServiceEndpointMatchConfig(SEPMatchPointConfig);
            }
        }
    }


    /**
     * Match configs are read at APPLICATION level, using the id of the application found by name;
     * the false flag is passed through unchanged.
     */
    private final ServiceEndpointMatchConfig[] getSEPMatchPointConfigs(String applicationName, AgentType agentType) throws ServerException {

        long applicationId = applicationManager.getApplicationByName(applicationName).getId();

        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, applicationId);
        HierarchicalConfigKey key = new HierarchicalConfigKey(entityDefinition, agentType);

        return sepConfigManager.getServiceEndpointMatchConfigs(key, false);
    }


    /**
     * Same steps as the application-level toggle, but the configs are read from the tier, so the
     * change is saved against the tier's match config; an unmatched type again sends null to the
     * update.
     */
    public ServiceEndpointMatchConfig toggleEnableDisableSEPAutoDiscoveryForTierType(String applicationName, String tierName, String entryPointType, boolean enable) throws ServerException {

        ServiceEndpointMatchConfig[] SEPMatchPointConfigs = getSEPMatchPointConfigsForTier(applicationName, tierName,
                AgentType.APP_AGENT);
        ServiceEndpointMatchConfig serviceEndpointMatchConfig = null;

        for (ServiceEndpointMatchConfig SEPMatchPointConfig : SEPMatchPointConfigs) {
            if (SEPMatchPointConfig.getEntryPointTypeString().equals(entryPointType)) {
                serviceEndpointMatchConfig = SEPMatchPointConfig;
                break;
            }
        }

        if (serviceEndpointMatchConfig != null) {
            serviceEndpointMatchConfig.setEnabled(enable);
        }

        return sepConfigManager.updateServiceEndpointMatchConfig(serviceEndpointMatchConfig);
    }


    private final ServiceEndpointMatchConfig[] getSEPMatchPointConfigsForTier(String applicationName,
                                                                              String tierName, AgentType agentType) throws ServerException {

        // Only the tier id is needed here, so an id lookup stands in for fetching the whole
        // component.
        long tierId = applicationComponentManager.getTierIdByApplicationComponentName(applicationName, tierName);

        // match configs are looked up at tier level
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION_COMPONENT, tierId);

        HierarchicalConfigKey key = new HierarchicalConfigKey(entityDefinition, agentType);
        return sepConfigManager.getServiceEndpointMatchConfigs(key, false);
    }


    /**
     * Puts the naming config on the first application-level APP_AGENT config whose type string is
     * exactly SERVLET, saves it, and returns the saved config. Unlike the toggles, a missing
     * SERVLET config raises IllegalArgumentException instead of sending null.
     */
    public synchronized ServiceEndpointMatchConfig createCustomSEPServletNaming(String applicationName,
                                                                                DiscoveryNamingConfig discoveryNamingConfig) throws ServerException, IllegalArgumentException {

        ServiceEndpointMatchConfig[] SEPMatchPointConfigs = getSEPMatchPointConfigs(applicationName, AgentType.APP_AGENT);

        for (ServiceEndpointMatchConfig SEPMatchPointConfig : SEPMatchPointConfigs) {
            if (SEPMatchPointConfig.getEntryPointTypeString().equals("SERVLET")) {
                SEPMatchPointConfig.setDiscoveryConfig(discoveryNamingConfig);
                return sepConfigManager.updateServiceEndpointMatchConfig(SEPMatchPointConfig);
            }
        }

        throw new IllegalArgumentException("Could not find a corresponding Transaction Match Point Configuration");
    }


}
