/*
 * Handles a database agent's request for its monitor configurations. It parses an agent id, or a
 * machine id if no agent id is given, and resolves the agent's name. It returns the licensed,
 * enabled configs assigned to that agent only when the agent is the authoritative one for its
 * name. It then adds custom metrics, pending transient operations for each config's servers, and
 * JSON property data to the response. License events are throttled per account through a static
 * timestamp map and a replaceable static clock shared by every handler instance. Any failure while
 * resolving configs is logged, and the agent receives an empty config list.
 */
package com.fenvetra.ee.controller.servlet.handlers;

import com.appdynamics.dbmon.api.CustomMetricStore;
import com.appdynamics.dbmon.api.DBWaitStateStore;
import com.appdynamics.dbmon.api.dtos.CustomMetric;
import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.dbmon.api.dtos.DBWaitState;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Lists;
import com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IAccountManager;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.api.util.dbmon.DBMonServiceUtil;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.dbmon.license.DBMonLicenseManager;
import com.fenvetra.ee.controller.beans.dbmon.synchronizer.DBMonServiceSynchronizer;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.IAgentManagerInternal;
import com.fenvetra.ee.events.ResponsePiggyBackObject;
import com.fenvetra.ee.events.TransientEventData;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.DBMonitorConfigRequest;
import com.fenvetra.ee.util.logging.ILogger;

import java.io.IOException;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

public class DBMonitorConfigRequestHandler extends AControllerAgentServletHandler<DBMonitorConfigRequest>
{
    private static final Logger log = LoggerFactory.getLogger(DBMonitorConfigRequestHandler.class);
    /**
     * Minimum gap between license event runs for one account: ten seconds, so 10,000 ms.
     */
    public static final long LICENSE_EVENT_GENERATION_INTERVAL_MS = TimeUnit.SECONDS.toMillis(10);
    /**
     * Used only for errors in _handleRequest, so repeated config-request failures go through
     * RepetitiveMessageLogManager rather than the plain logger.
     */
    private static final Logger REPETITIVE_LOGGER = RepetitiveMessageLogManager.getLogger(
            "com.appdynamics.DB_AGENT.REQUEST_CONFIGS", 1, TimeUnit.MINUTES.toMillis(5), new Marker[]{
                    Markers.DB_MONITOR_CONFIG_REQUEST_CONFIGS });

    /** license event timestamps for account ids. */
    private static final Map<Long, Long> lastLicenseEventGeneratedMap = new ConcurrentHashMap<Long, Long>();
    
    /** This is a clock instance. <i>modifiable for testing</i> */
    private static Clock clock = Clock.systemUTC();
    
    
    private final IDBMonService dbmonService;
    private final IAgentManagerInternal agentMgr;
    private final IAccountManager accMgr;
    private final IEventManagerInternal eventMgr;
    /**
     * Created per handler instance and handed to the static method, which also accepts a generator
     * from other callers.
     */
    private final DBMonitorConfigEventGenerator eventGenerator = new DBMonitorConfigEventGenerator();

    /**
     * Each collaborator is looked up once from the context's global beans and kept for the
     * handler's lifetime.
     */
    public DBMonitorConfigRequestHandler(Context context)
    {
        super(context);
        dbmonService = context.getGlobalBeanInstance(IDBMonService.class);
        agentMgr = context.getGlobalBeanInstance(IAgentManagerInternal.class);
        accMgr = context.getGlobalBeanInstance(IAccountManager.class);
        eventMgr = context.getGlobalBeanInstance(IEventManagerInternal.class);
    }

    @Override
    public String getURIIdentifier()
    {
        return DBMonitorConfigRequest.DB_MONITOR_CONFIG_URL_SUFFIX;
    }

    /**
     * Returns the enabled, licensed configs assigned to the specified db agent. License events are
     * generated at most once per {@link #LICENSE_EVENT_GENERATION_INTERVAL_MS} per account.
     * 
     * @param machineOrAgentId - db agent id or machine id
     * @param isAgentId - if machineOrAgentId is actually agent id
     * @param generatedEventIds - if not null, receives the ids of the generated events
     * @return the configs for the agent, empty if it is not the authoritative agent for its name
     */
    public static DBMonitorConfig[] requestConfigsForDbAgentMachine(long machineOrAgentId, boolean isAgentId,
            DBMonitorConfigEventGenerator eventGenerator, long accountId, long dbmonApplicationId,
            IEventManagerInternal eventMgr, IAgentManagerInternal agentMgrInternal, Set<Long> generatedEventIds)
            throws ServerException
    {
        // -1 acts as a sentinel, so a machine lookup that returns null fails the id check below.
        long dbAgentId = -1;
        String dbAgentName = null;
        if (isAgentId)
        {
            dbAgentId = machineOrAgentId;
            dbAgentName = agentMgrInternal.getAgentNameByAgentId(dbAgentId);
        }
        else
        {
            // Expects element 0 to be the numeric agent id and element 1 the name. A non-numeric
            // id makes Long.parseLong throw NumberFormatException.
            String[] dbAgentIdAndName = agentMgrInternal.getAgentIdAndNameByMachineId(machineOrAgentId);
            if (dbAgentIdAndName != null)
            {
                dbAgentId = Long.parseLong(dbAgentIdAndName[0]);
                dbAgentName = dbAgentIdAndName[1];
            }
        }

        // Rejects any id below 1, including the sentinel. For example, machine 42 with no agent
        // gives "Invalid db agent id -1 for machine id 42".
        if (dbAgentId < 1)
        {
            String msg = "Invalid db agent id " + dbAgentId;
            if (!isAgentId)
            {
                msg += " for machine id " + machineOrAgentId;
            }
            throw new IllegalArgumentException(msg);
        }

        // Only the agent-id path tries to register an existing agent and then re-reads its name.
        // On the machine path a null name goes straight to the check below.
        if (dbAgentName == null)
        {
            if (isAgentId)
            {
                if (!agentMgrInternal.registerExistingDBAgent(dbAgentId, accountId))
                {
                    throw new IllegalArgumentException(String.format(
                            "Could not find database agent %d in account %d", dbAgentId, accountId));
                }

                dbAgentName = agentMgrInternal.getAgentNameByAgentId(dbAgentId);
            }
        }

        if (dbAgentName == null)
        {
            throw new IllegalArgumentException(String.format("Database agent name not found for %s id %d",
                    isAgentId ? "agent" : "machine", machineOrAgentId));
        }

        // record that this agent has requested its dbmon configs
        agentMgrInternal.recordAgentConfigRequestTime(dbAgentId);
        
        // Comparing through Long.valueOf(...).equals makes a null authoritative id count as a
        // mismatch, so the agent gets an empty array.
        Long authoritativeId = agentMgrInternal.getAuthoritativeDBAgentId(dbAgentName);
        if (!Long.valueOf(dbAgentId).equals(authoritativeId))
        {
            return new DBMonitorConfig[0];
        }
        
        // dbmon configs
        Collection<com.appdynamics.dbmon.api.dtos.DBMonitorConfig> licensedConfigs = getLicensedConfigs(accountId);
        // The licensed configs are fetched before the throttle check because they are needed both
        // for event generation and for the filtering below.
        long currentTimestamp = clock.millis();
        // putIfAbsent returns the stored time, or null on an account's first request, which is
        // mapped to 0. A first request therefore always passes the interval test.
        long lastLicenseEventTimestamp = Optional.ofNullable(
                lastLicenseEventGeneratedMap.putIfAbsent(accountId, 0L)).orElse(0L);
        
        // replace succeeds only if the map still holds the value just read, so among concurrent
        // requests for one account only one runs generation per interval. Example: last 1,000 and
        // now 8,000 gives 7,000, which is below 10,000, so generation is skipped; now 11,000
        // passes, and the stored value becomes 11,000.
        if ((currentTimestamp - lastLicenseEventTimestamp) >= LICENSE_EVENT_GENERATION_INTERVAL_MS
                && lastLicenseEventGeneratedMap.replace(accountId, lastLicenseEventTimestamp, currentTimestamp))
        {
            // The generator receives both the full config list and the licensed subset.
            List<com.appdynamics.dbmon.api.dtos.DBMonitorConfig> allConfigs = getAllConfigs(accountId);
            Collection<Long> eventIds = generateEvents(allConfigs, licensedConfigs, eventGenerator, accountId,
                    dbmonApplicationId, eventMgr);
            if (generatedEventIds != null)
            {
                generatedEventIds.addAll(eventIds);
            }
        }
        
        // Keeps configs whose agent name equals this agent's and that are enabled, in
        // licensed-collection order. dbAgentName is non-null here because of the check above.
        List<DBMonitorConfig> relevantConfigs = new ArrayList<DBMonitorConfig>(licensedConfigs.size());
        for (com.appdynamics.dbmon.api.dtos.DBMonitorConfig config : licensedConfigs)
        {
            String configAgent = config.getAgentName();
            boolean enabled = config.isEnabled();
            if (dbAgentName.equals(configAgent) && enabled)
            {
                DBMonitorConfig controllerConfig = DBMonServiceUtil.dbMonToController(config);
                relevantConfigs.add(controllerConfig);
            }
        }

        DBMonitorConfig[] configs = relevantConfigs.toArray(new DBMonitorConfig[relevantConfigs.size()]);

      return configs;
    }
    
    /**
     * populates {@link CustomMetric} within given {@link DBMonitorConfig}
     */
    private void populateCustomMetricsInDBMonConfig(DBMonitorConfig[] configs) throws ServerException 
    {
        // A null or empty array returns before any store access.
        if (ArrayUtils.isEmpty(configs))
        {
            return;
        }
        CustomMetricStore store = dbmonService.customMetricStore();
        List<Long> configIds = new ArrayList<Long>();
        for (DBMonitorConfig config : configs) 
        {
            configIds.add(config.getId());
        }

        // One batch lookup for all ids. A config with no entry, or an empty entry, is left without
        // setCustomMetrics being called.
        Map<Long, Collection<CustomMetric>> customMetricMap = store.getByConfigs(configIds);
        
        for (DBMonitorConfig config : configs) 
        {
            Collection<CustomMetric> metrics = customMetricMap.get(config.getId());
            if (CollectionUtils.isEmpty(metrics)) 
            {
                continue;
            }
            // Sized to the collection and filled in its iteration order.
            com.fenvetra.ee.controller.api.dto.dbmon.CustomMetric [] customMetrics = new com.fenvetra.ee.controller.api.dto.dbmon.CustomMetric[metrics.size()];
            int i = 0;
            for (CustomMetric metric : metrics) 
            {
                customMetrics[i++] = dbMonToController(metric);
            }
            config.setCustomMetrics(customMetrics);
        }
    }

    /**
     * Replaces the shared static clock; it affects throttling for all accounts.
     */
    @VisibleForTesting
    public static void setClock(Clock clk)
    {
        DBMonitorConfigRequestHandler.clock = clk;
    }
    
    /**
     * Returns null when the store yields null or nothing. Otherwise it groups wait-state names by
     * their converted server type, keeping store order within each type.
     */
    private Map<DBServerType, List<String>> getExcludedWaitStates() throws ServerException
    {
            DBWaitStateStore store = dbmonService.dbWaitStateStore();
            List<DBWaitState> excluded = store.getExcludedWaitStates();
            if (excluded == null || excluded.size() == 0)
            {
                return null;
            }
            Map<DBServerType, List<String>> excludedWaitStates = new HashedMap();
            int i = 0;
            for (DBWaitState state : excluded)
            {
                DBServerType type = DBMonServiceUtil.dbMonToController(state.getDbType());
                // Each type's list is created when the first state of that type is seen.
                if (!excludedWaitStates.containsKey(type))
                {
                    excludedWaitStates.put(type, new ArrayList<String>());
                }
                excludedWaitStates.get(type).add(state.getName());
            }
            return excludedWaitStates;
    }
    
    /**
     * Returns null for null input. Otherwise it copies every field, converting only the server
     * type.
     */
    private static com.fenvetra.ee.controller.api.dto.dbmon.CustomMetric dbMonToController(CustomMetric customMetric)
    {
        if (customMetric == null)
        {
            return null;
        }
        com.fenvetra.ee.controller.api.dto.dbmon.CustomMetric metric = new com.fenvetra.ee.controller.api.dto.dbmon.CustomMetric(customMetric.getId(), customMetric.getName(),
                customMetric.getQueryText(), customMetric.getTimeIntervalInMin(), customMetric.getIsDBTypeMetric(), 
                DBMonServiceUtil.dbMonToController(customMetric.getDbServerType()), customMetric.getConfigIds(), customMetric.getIsEvent());
        return metric;
    }

    @Override
    protected void _handleRequest(String uri, HttpServletRequest request, HttpServletResponse servletResponse)
            throws IOException, ServerException, RequestReadException
    {
        ILogger logger = getLegacyLogger();
        DBMonitorConfigRequest dbMonitorConfigRequest = new DBMonitorConfigRequest(request, logger);

        // An agent id is preferred; a blank one falls back to the machine id. A value that is not
        // a valid long makes Long.parseLong throw before the try below, so the error is not caught
        // there.
        boolean isAgentId = false;
        long machineOrAgentId;
        // prefer agent id if available
        String agentIdAsString = dbMonitorConfigRequest.getAgentId();
        if (StringUtils.isNotBlank(agentIdAsString))
        {
            machineOrAgentId = Long.parseLong(agentIdAsString);
            isAgentId = true;
        }
        else
        {
            String machineIdAsString = dbMonitorConfigRequest.getMachineId();
            machineOrAgentId = Long.parseLong(machineIdAsString);
        }

        // supplemental data for monitor license and event generation
        long accountId = accMgr.getCurrentAccountSummary().getId();
        
        DBMonitorConfig[] configs;
        // db request db config
        try
        {
            // Passes null for generatedEventIds, so the ids of any generated events are discarded.
            configs = requestConfigsForDbAgentMachine(machineOrAgentId, isAgentId, eventGenerator, accountId,
                    appMgr.getDBMonitoringApplication().getId(), eventMgr, agentMgr, null);
        }
        catch (Exception e)
        {
            REPETITIVE_LOGGER.error(Markers.DB_MONITOR_CONFIG_REQUEST_CONFIGS, "Error requesting dbmon configs", e);
            configs = new DBMonitorConfig[0];
        }

        populateCustomMetricsInDBMonConfig(configs);

        // The level guard avoids building the message when debug is off.
        if (log.isDebugEnabled())
        {
            log.debug("Returning " + configs.length + " to the DB Agent");
        }

        if (log.isTraceEnabled())
        {
            log.trace("[");
            for (DBMonitorConfig c : configs)
            {
                log.trace("\tconfig = " + c);
            }
            log.trace("]");
        }

        DBMonitorConfigRequest response = new DBMonitorConfigRequest(logger);
        response.setDBMonitorConfig(configs);
        // May set null when there are no configs or no pending operations.
        response.setPiggyBackObject(getTransientSessionRequests(configs, accountId));
        response.setDBMonPropertyData(getDBMonPropertyData());
        response.writeToResponse(servletResponse);
    }

    private ResponsePiggyBackObject getTransientSessionRequests(DBMonitorConfig[] configs, long accountId)
    {
        // With no configs the synchronizer lookup is skipped entirely.
        if (configs.length == 0)
        {
            return null;
        }
        List<Long> dbMonitorConfigIds = new ArrayList<Long>(configs.length);
        for (DBMonitorConfig config : configs)
        {
            dbMonitorConfigIds.add(config.getId());
        }
        List<TransientEventData> tedList = new ArrayList<>();
        
        // Each server of the returned configs is queried for new operations on its node, and each
        // operation is stamped with that node id. A server linked to several of the configs
        // appears once per config. The checked ServerException is rethrown as RuntimeException
        // because the lambda cannot throw it, so it leaves _handleRequest unchecked.
        getDBServersForGivenConfigIds(accountId, dbMonitorConfigIds).forEach (dbServer -> {
            try
            {
                long nodeId = dbServer.getNodeId();
                transientEventMgr.getNewOperations(nodeId, false).forEach(transientEventData -> {
                    transientEventData.setNodeId(nodeId);
                    tedList.add(transientEventData);
                });
            }
            catch (ServerException e)
            {
                throw new RuntimeException(e);
            }
        });

        if (!tedList.isEmpty())
        {
            ResponsePiggyBackObject object = new ResponsePiggyBackObject();
            object.setTransientOperationSessions(tedList);
            return object;
        }
        
        return null;
    }

    /**
     * Builds a map with up to two keys and serializes it with Jackson. When both sources are empty
     * it yields "{}".
     */
    private String getDBMonPropertyData() throws IOException, ServerException
    {
        Map<DBServerType, List<String>> excludedWaitStates = getExcludedWaitStates();
        Map<String, String> dbMonProperties = dbmonService.dbMonPropertyStore().getAll();

        Map<String, Object> dbMonPropertyData = new HashedMap();

        if (excludedWaitStates != null && excludedWaitStates.size() > 0)
        {
            dbMonPropertyData.put("EXCLUDED_WAIT_STATE", excludedWaitStates);
        }

        if (dbMonProperties != null && dbMonProperties.size() > 0)
        {
            dbMonPropertyData.put("DBMON_PROPERTY", dbMonProperties);
        }
        return new ObjectMapper().writeValueAsString(dbMonPropertyData);
    }

    @Override
    protected String getRequestProcessFailureMessage()
    {
        return "Failed handling DB monitor config request. ";
    }

    /**
     * Creates events around dbmon objects.
     * 
     * @return the ids of the generated events, empty if generation failed
     */
    private static Collection<Long> generateEvents(Collection<com.appdynamics.dbmon.api.dtos.DBMonitorConfig> allConfigs, Collection<com.appdynamics.dbmon.api.dtos.DBMonitorConfig> licensedDbmonConfigs,
            DBMonitorConfigEventGenerator eventGenerator, long accountId, long dbmonApplicationId, IEventManagerInternal eventMgr) throws ServerException
    {
        // Starts as null. Any exception from the generator is logged and swallowed, so a failure
        // in event generation never stops config delivery.
        Collection<Long> eventIds = null;
        try
        {
            eventIds = eventGenerator.generateEvents(accountId, allConfigs, licensedDbmonConfigs, dbmonApplicationId, eventMgr);
        }
        catch (Exception e)
        {
            log.error("Could not generate DBMonitorConfig events for account " + accountId, e);
        }
        // Covers both a thrown exception and a generator that returns null.
        if (eventIds == null)
        {
            eventIds = Collections.emptyList();
        }
        return eventIds;
    }

    private static Collection<com.appdynamics.dbmon.api.dtos.DBMonitorConfig> getLicensedConfigs(long accountId)
            throws ServerException
    {
        // The license manager comes from the Guice injector, not from the handler's context. This
        // lets the static path work without an instance.
        DBMonLicenseManager dbLicenseMgr = GuiceEJBInjectorHolder.getInjector().getInstance(
                DBMonLicenseManager.class);
        Collection<com.appdynamics.dbmon.api.dtos.DBMonitorConfig> licensedConfigs = dbLicenseMgr
                .getLicenseUsageSnapshot(accountId).getConfigs();
        return licensedConfigs;
    }

    private static List<com.appdynamics.dbmon.api.dtos.DBMonitorConfig> getAllConfigs(long accountId)
    {
        DBMonServiceSynchronizer synchronizer = GuiceEJBInjectorHolder.getInjector().getInstance(DBMonServiceSynchronizer.class);
        try
        {
            // Copies the values of the account's config map into a new list. Any failure, checked
            // or not, is rethrown as RuntimeException.
            List<com.appdynamics.dbmon.api.dtos.DBMonitorConfig> allConfigs = Lists.newArrayList(synchronizer.get(accountId).getDBMonConfigs().values());

            return allConfigs;
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }
    
    private static List<DBServer> getDBServersForGivenConfigIds(long accountId, List<Long> configIds)
    {
        DBMonServiceSynchronizer synchronizer = GuiceEJBInjectorHolder.getInjector().getInstance(DBMonServiceSynchronizer.class);
        // Servers are appended in configIds order. Guava's ImmutableMultimap.get returns an empty
        // collection for an id with no servers, so such ids add nothing.
        List<DBServer> allDBServersForGivenConfigIds = Lists.newLinkedList();
        try
        {
            // Any failure reading the account's server mapping is wrapped as RuntimeException,
            // which getTransientSessionRequests does not catch.
            ImmutableMultimap<Long, DBServer> allServersByAllConfigs = synchronizer.get(accountId).getServersByConfig();
            
            configIds.forEach(configId -> {
                allDBServersForGivenConfigIds.addAll(allServersByAllConfigs.get(configId)); 
            });
            return allDBServersForGivenConfigIds;
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }
}
