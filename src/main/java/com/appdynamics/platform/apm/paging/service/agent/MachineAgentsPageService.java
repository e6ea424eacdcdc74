/*
 * Builds paged lists of machine agents for the current account from the metadata cache and
 * container data. Requests arrive either as an explicit list of machine ids (fetchDataByKeys) or
 * through the strategy registered in setupPageStrategies, which loads every machine id of the
 * account. Both paths feed getMachineAgentDetailsByKeys. It drops machines that belong to another
 * account, are historical, stopped, agentless, database-agent, container or cluster machines, then
 * attaches the applications seen on each machine and on containers it hosts, plus whether its
 * agent is enabled. The all-ids path then filters rows by substring patterns and an
 * application-association choice, and sorts them by the requested columns with machine id as the
 * final tie-breaker. The account id is read from the request context service on every call, and
 * the injected fields are set only in the constructor.
 */
package com.appdynamics.platform.apm.paging.service.agent;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AgentProto;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.appdynamics.metadata.protobuf.generated.SimMachineProto;
import com.appdynamics.platform.IControllerRequestContextService;
import com.appdynamics.platform.apm.paging.FetchFilterAndSortStrategy;
import com.appdynamics.platform.apm.paging.FilterStrategyContext;
import com.appdynamics.platform.apm.paging.PageStrategyRegistry;
import com.appdynamics.platform.apm.paging.PaginationService;
import com.appdynamics.platform.apm.paging.SortStrategyContext;
import com.appdynamics.platform.apm.paging.metadata.PageMetadata;
import com.appdynamics.platform.apm.paging.metadata.page.MachineAgentsPageMetadata;
import com.appdynamics.sim.controller.biz.docker.ISimDockerManager;
import com.appdynamics.sim.controller.biz.machines.ISimMachine;
import com.appdynamics.sim.controller.biz.machines.SimMachineType;
import com.appdynamics.sim.controller.db.machines.SimMachineTypeDb;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.MachineInstanceStatus;
import com.fenvetra.ee.controller.api.dto.pages.agents.ApplicationAssociationType;
import com.fenvetra.ee.controller.api.dto.pages.agents.MachineAgentDetailsController;
import com.fenvetra.ee.controller.api.dto.pages.agents.MachineAgentPaginationDetails;
import com.fenvetra.ee.controller.api.dto.pages.agents.MachineServerAgentsFieldsController;
import com.fenvetra.ee.controller.api.dto.pages.common.filter.PageFilterCriteria;
import com.fenvetra.ee.controller.api.dto.pages.shared.ColumnSort;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.ValidationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.ejb.TransactionAttribute;

/**
 * Guice singleton, so one instance serves all requests and keeps no per-request state in fields.
 */
@Singleton
@AS3CodeGen(exclude = true)
public class MachineAgentsPageService
        extends PaginationService<MachineAgentPaginationDetails/*fetch*/,
        MachineServerAgentsFieldsController/*Filter&Sort*/,
        Long/*key*/,
        MachineAgentDetailsController> {

    private static final Logger logger = Logger.getLogger(MachineAgentsPageService.class.getName());

    /**
     * Returned as-is by providePageMetadata.
     */
    private final MachineAgentsPageMetadata machineAgentsPageMetadata;

    private final IControllerRequestContextService controllerRequestContextService;

    private final IMetadataCache metadataCache;

    /**
     * Used only to list the container sim machines running on a container-aware host.
     */
    private final ISimDockerManager dockerManager;

    @Inject
    public MachineAgentsPageService(Provider<PageStrategyRegistry> pageStrategyRegistryProvider,
                                    MachineAgentsPageMetadata machineAgentsPageMetadata,
                                    IControllerRequestContextService controllerRequestContextService,
                                    IMetadataCache metadataCache,
                                    ISimDockerManager dockerManager)
    {
        super(pageStrategyRegistryProvider);
        this.machineAgentsPageMetadata = machineAgentsPageMetadata;
        this.controllerRequestContextService = controllerRequestContextService;
        this.metadataCache = metadataCache;
        this.dockerManager = dockerManager;
    }

    @Override
    public void setupPageStrategies(PageStrategyRegistry pageStrategyRegistry) {
        // The strategy is a non-static inner class, so its calls reach this instance's cache,
        // context service and docker manager through fetchAllKeysInner.
        pageStrategyRegistry.registerFetchFilterAndSort(new MachineAgentFetchFilterAndSortStrategy());
    }

    @Override
    public PageMetadata<MachineServerAgentsFieldsController, String> providePageMetadata() {
        return machineAgentsPageMetadata;
    }

    @Override
    @TransactionAttribute
    public PaginatedResult<MachineAgentDetailsController> fetchDataByKeys(PaginatedRequest<List<Long>, MachineServerAgentsFieldsController> request)
            throws ServerException
    {
        // Runs before request.requestFilter is read, so a rejected request never reaches the
        // cache.
        validateRequestKey(request);
        PaginatedResult<MachineAgentDetailsController> response = new PaginatedResult<>();
        // Rows come back in the order of the requested ids, and ids that fail the machine-level
        // checks are simply absent.
        response.data = getMachineAgentDetailsByKeys(request.requestFilter);
        // totalCount is the number of ids asked for, not the rows returned: for 5 ids of which 2
        // are historical, data holds 3 rows and totalCount is 5.
        response.totalCount = request.requestFilter.size();
        return response;
    }

    /**
     * Adapts the registry's fetch-filter-sort contract to this service by delegating straight to
     * fetchAllKeysInner.
     */
    public class MachineAgentFetchFilterAndSortStrategy extends FetchFilterAndSortStrategy<MachineAgentPaginationDetails, MachineServerAgentsFieldsController, MachineAgentDetailsController, String> {

        @Override
        public PaginatedResult<MachineAgentDetailsController> fetchFilterAndSortKeys(PaginatedRequest<RequestFilter<MachineAgentPaginationDetails, MachineServerAgentsFieldsController>, MachineServerAgentsFieldsController> request,
                                                                                     SortStrategyContext<MachineServerAgentsFieldsController> sortStrategyContext,
                                                                                     FilterStrategyContext<MachineServerAgentsFieldsController, String> filterStrategyContext)
                throws ServerException
        {
            return fetchAllKeysInner(request, sortStrategyContext, filterStrategyContext);
        }
    }

    private PaginatedResult<MachineAgentDetailsController> fetchAllKeysInner(PaginatedRequest<RequestFilter<MachineAgentPaginationDetails, MachineServerAgentsFieldsController>, MachineServerAgentsFieldsController> request,
                                                                             SortStrategyContext<MachineServerAgentsFieldsController> sortStrategyContext,
                                                                             FilterStrategyContext<MachineServerAgentsFieldsController, String> filterStrategyContext)
            throws ServerException
    {
        // Must run first because getMachineAgentPaginationDetailsFromRequestFilter dereferences
        // requestFilter.queryParams without its own null check.
        validateMachineAgentRequestFilter(request);
        long accountId = controllerRequestContextService.getCurrentAccountId();
        PaginatedResult<MachineAgentDetailsController> result = new PaginatedResult<>();
        Set<Long> machineInstanceIdsForAccount = metadataCache.getMachineIdsForAccount(accountId);
        // The ids come from a set, so this list has no defined order until the sort in
        // filterAndSortMachineAgentDetails.
        List<MachineAgentDetailsController> machineDetailsUnfilteredAndUnsorted = getMachineAgentDetailsByKeys(new ArrayList<>(machineInstanceIdsForAccount));
        // totalCount counts rows after the machine-level drops but before search and association
        // filtering: 10 surviving rows with 4 matching the search give totalCount 10 and 4 rows of
        // data.
        result.totalCount = machineDetailsUnfilteredAndUnsorted.size();
        List<MachineAgentDetailsController> machineAgentDetailsfilteredAndSorted = filterAndSortMachineAgentDetails(request, machineDetailsUnfilteredAndUnsorted,
                sortStrategyContext, filterStrategyContext);
        result.data = machineAgentDetailsfilteredAndSorted;
        return result;
    }

    private List<MachineAgentDetailsController> getMachineAgentDetailsByKeys(List<Long> filter) throws ServerException
    {
        long accountId = controllerRequestContextService.getCurrentAccountId();

        // The set only dedupes the cache lookup; the original list still drives iteration, so a
        // repeated id yields a repeated row.
        Set<Long> machineInstanceIds = new HashSet<>(filter);
        /*
        * Removing machines of other accounts as well as historical, stopped, agentless and database agent machines
        * */
        Map<Long, MachineInstanceProto.MachineInstance> machineIdToProto = metadataCache.getMachinesById(machineInstanceIds);
        // Keeps the caller's order, which the later steps preserve through to the returned list.
        List<MachineInstanceProto.MachineInstance> machineInstancesFilteredAndOrdered = filterMachineInstancesHistoricalStoppedNoAgentOrDbType(accountId, filter, machineIdToProto);

        // This one sim-machine map feeds both the container/cluster exclusion and the
        // host-to-container lookup below.
        Map<Long, SimMachineProto.SimMachine> machineIdToSimMachine = metadataCache.getSimMachineForMachines(accountId, machineInstancesFilteredAndOrdered);
        /*
        * Removing SIM container and cluster machines so that machine agents for these machines will not appear in the pages
        * */
        List<MachineInstanceProto.MachineInstance> allNonContainerOrClusterMachineInstances = filterContainerAndClusterTypeMachineInstances(machineInstancesFilteredAndOrdered, machineIdToSimMachine);
        // Ids of the surviving machines, used as keys for both application lookups.
        Set<Long> allNonContainerMachineInstanceIds = allNonContainerOrClusterMachineInstances.stream().map(MachineInstanceProto.MachineInstance::getId).collect(Collectors.toSet());

        // Keys are host machine instance ids; only container-aware hosts with at least one
        // resolved container appear.
        Map<Long, Set<Long>> hostMachineInstanceIdToContainerMachineInstanceIds = getHostMachineInstanceToContainerMachineInstancesMap(accountId, machineIdToSimMachine, allNonContainerOrClusterMachineInstances);

        // getMachineIdToApplicationsMap puts a fresh, possibly empty set for every surviving id,
        // so each surviving machine has an entry here.
        Map<Long, Set<ApplicationProto.Application>> machineIdToApplicationsOnContainer =
                getMachineIdToApplicationsMap(allNonContainerMachineInstanceIds, hostMachineInstanceIdToContainerMachineInstanceIds);
        Map<Long, Set<ApplicationProto.Application>> machineIdToApplicationsOnPhysicalHost =
                metadataCache.getApplicationsForMachines(allNonContainerMachineInstanceIds);
        // Copying the outer map lets the merge below add entries without touching the returned
        // map's owner, and the inner sets it mutates were created by
        // getMachineIdToApplicationsMap.
        Map<Long, Set<ApplicationProto.Application>> machineIdToApplications = new HashMap<>(machineIdToApplicationsOnContainer);
        // Merges the machine's own applications into the container ones: host 7 with app A on a
        // container and app B on itself ends with {A, B}, and an app seen in both places appears
        // once because the values are sets.
        for(Map.Entry<Long, Set<ApplicationProto.Application>> entry: machineIdToApplicationsOnPhysicalHost.entrySet()) {
            if(machineIdToApplications.containsKey(entry.getKey())) {
                machineIdToApplications.get(entry.getKey()).addAll(entry.getValue());
            } else {
                // Reached only for keys absent from the container map; the cache's set is stored
                // without being modified.
                machineIdToApplications.put(entry.getKey(), entry.getValue());
            }
        }

        Map<Long, AgentProto.Agent> machineIdToAgent = metadataCache.getAgentsForMachines(allNonContainerOrClusterMachineInstances);

        return allNonContainerOrClusterMachineInstances.stream()
                .map(machineInstance -> {
                    long machineInstanceId = machineInstance.getId();
                    // Null when no application entry exists; the builder then stays empty and the
                    // row shows no applications.
                    Set<ApplicationProto.Application> applicationsForMachine = machineIdToApplications.get(machineInstanceId);
                    ImmutableMap.Builder<Long, String> appIdToNameBuilder = ImmutableMap.builder();
                    if (applicationsForMachine != null && !applicationsForMachine.isEmpty()) {
                        for (ApplicationProto.Application applicationForMachine : applicationsForMachine) {
                            appIdToNameBuilder.put(applicationForMachine.getId(), applicationForMachine.getName());
                        }
                    }
                    // May be null when the cache has no agent for the machine;
                    // buildMachineAgentDetailsController then reports the agent as enabled.
                    AgentProto.Agent agentForMachine = machineIdToAgent.get(machineInstanceId);
                    return buildMachineAgentDetailsController(machineInstance, agentForMachine, appIdToNameBuilder.build());
                }).collect(Collectors.toList());
    }

    /**
     * For each host id, collects the applications running on the containers mapped to it, making
     * one cache call per host.
     */
    private Map<Long, Set<ApplicationProto.Application>> getMachineIdToApplicationsMap(Set<Long> machineInstanceIdsFiltered, Map<Long, Set<Long>> hostMachineInstanceIdToContainerMachineInstanceIds) {
        Map<Long, Set<ApplicationProto.Application>> hostMachineInstanceIdToApplications = new HashMap<>();
        for(Long hostMachineInstanceId: machineInstanceIdsFiltered) {
            // Hosts without containers look up an empty id set, so they end with an empty
            // application set.
            Set<Long> containerMachineInstanceIds = hostMachineInstanceIdToContainerMachineInstanceIds.getOrDefault(hostMachineInstanceId, new HashSet<>());
            // An entry is created for every host id even without containers, which is what lets
            // the caller's merge take its containsKey branch.
            hostMachineInstanceIdToApplications.put(hostMachineInstanceId, new HashSet<>());
            Map<Long, Set<ApplicationProto.Application>> containerMachineInstanceIdToApplicationsMap = metadataCache.getApplicationsForMachines(containerMachineInstanceIds);
            for (Long containerMachineInstanceId : containerMachineInstanceIds) {
                hostMachineInstanceIdToApplications.get(hostMachineInstanceId).addAll(containerMachineInstanceIdToApplicationsMap.get(containerMachineInstanceId));
            }
        }
        return hostMachineInstanceIdToApplications;
    }

    /*
    * The objective here is to get the relationship between a physical host and the containers running on it.
    * In order to get that information, we first find the containers' sim machine IDs using SIM.
    * We then map the sim ID to the appropriate internal name of the container (called hostId)
    * Next, we look up the hostId to get the corresponding machine instance ID.
    * We now have the instance ID of the physical host as well as the containers running on that host
    * */
    private Map<Long, Set<Long>> getHostMachineInstanceToContainerMachineInstancesMap(long accountId,
                                                                                      Map<Long, SimMachineProto.SimMachine> machineIdToSimMachine,
                                                                                      List<MachineInstanceProto.MachineInstance> machineInstancesFilteredAndOrdered) throws ServerException {
        Map<Long, Set<Long>> hostMachineInstanceIdToContainerMachineInstanceIds = new HashMap<>();

        for (MachineInstanceProto.MachineInstance machineInstance : machineInstancesFilteredAndOrdered) {
            SimMachineProto.SimMachine simMachine = machineIdToSimMachine.get(machineInstance.getId());
            // A machine with no sim record cannot be container-aware, so it contributes no
            // containers.
            if (simMachine == null) {
                continue;
            }
            // Type names are compared case-insensitively; every other sim type is skipped.
            if (!SimMachineType.CONTAINER_AWARE.name().equalsIgnoreCase(simMachine.getType())) {
                continue;
            }
            Set<ISimMachine> containerSimMachines = dockerManager.getDockerDataForMachine(simMachine.getId());
            Set<Long> containerSimMachineIds = containerSimMachines.stream().map(ISimMachine::getId).collect(Collectors.toSet());
            // One batched lookup for all containers of this host instead of one per container.
            Map<Long, SimMachineProto.SimMachine> simMachineIdToSimMachineMap = metadataCache.getSimMachinesById(containerSimMachineIds);
            Set<Long> containerMachineInstanceIds = containerSimMachineIds.stream().map(containerSimMachineId -> {
                try {
                    // If a container's sim record is missing, get returns null and the resulting
                    // exception lands in the catch below, so that container is logged and skipped
                    // instead of failing the whole page.
                    Optional<Long> containerMachineInstanceId = metadataCache.getMachineIdByAccountAndMachineInternalName(accountId, simMachineIdToSimMachineMap.get(containerSimMachineId).getHostId());
                    if (containerMachineInstanceId.isPresent()) {
                        return containerMachineInstanceId.get();
                    }
                    logger.log(Level.WARNING, "No Machine Instance found for container with SIM machine ID: " + containerSimMachineId);
                    return null;
                }
                catch (Exception e) {
                    logger.log(Level.WARNING, "Error while finding Machine Instance for container with SIM machine ID: " + containerSimMachineId, e);
                    return null;
                }
            }).filter(Objects::nonNull).collect(Collectors.toSet());
            // Hosts whose containers all failed to resolve are left out, and
            // getMachineIdToApplicationsMap then falls back to an empty set for them.
            if (!containerMachineInstanceIds.isEmpty()) {

                hostMachineInstanceIdToContainerMachineInstanceIds.put(machineInstance.getId(), containerMachineInstanceIds);
            }
        }

        return hostMachineInstanceIdToContainerMachineInstanceIds;
    }

    /**
     * Keeps input order and drops ids with no cached machine, machines of another account, and
     * machines rejected by isMachineInstanceHistoricalStoppedNoAgentOrDBType.
     */
    private static List<MachineInstanceProto.MachineInstance> filterMachineInstancesHistoricalStoppedNoAgentOrDbType(final long accountId,
                                                                                                                     List<Long> machineInstanceIdsOrdered,
                                                                                                                     Map<Long, MachineInstanceProto.MachineInstance> machineIdToProto) {
        return machineInstanceIdsOrdered.stream().filter(machineInstanceId -> {
                    MachineInstanceProto.MachineInstance machineInstance = machineIdToProto.get(machineInstanceId);
                    if (machineInstance == null) {
                        return false;
                    } else if (machineInstance.getAccount() != accountId) {
                        return false;
                    } else if (isMachineInstanceHistoricalStoppedNoAgentOrDBType(machineInstance)) {
                        return false;
                    }
                    return true;
                })
                .map(machineInstanceId -> machineIdToProto.get(machineInstanceId))
                .collect(Collectors.toList());
    }

    /**
     * Keeps machines with no sim record and drops those whose sim type is CONTAINER or CLUSTER,
     * preserving order.
     */
    private List<MachineInstanceProto.MachineInstance> filterContainerAndClusterTypeMachineInstances(List<MachineInstanceProto.MachineInstance> machineInstancesFilteredAndOrdered,
                                                                                                     Map<Long, SimMachineProto.SimMachine> machineIdToSimMachine) {
        return machineInstancesFilteredAndOrdered.stream()
            .filter(machineInstance -> {
                SimMachineProto.SimMachine simMachineForMachineInstance = machineIdToSimMachine.get(machineInstance.getId());
                if (simMachineForMachineInstance == null) {
                    return true;
                }

                SimMachineTypeDb simMachineTypeDb = SimMachineTypeDb.valueOf(simMachineForMachineInstance.getType());
                if (simMachineTypeDb.equals(SimMachineTypeDb.CONTAINER) ||
                        simMachineTypeDb.equals(SimMachineTypeDb.CLUSTER)) {
                    return false;
                }
                return true;
            }).collect(Collectors.toList());
    }

    /**
     * Applies the search filters, then the application-association filter, then sorts the
     * survivors with compareMachineAgentDetails.
     */
    @VisibleForTesting
    List<MachineAgentDetailsController> filterAndSortMachineAgentDetails(PaginatedRequest<RequestFilter<MachineAgentPaginationDetails, MachineServerAgentsFieldsController>, MachineServerAgentsFieldsController> request,
                                                                         List<MachineAgentDetailsController> machineAgentDetails,
                                                                         SortStrategyContext<MachineServerAgentsFieldsController> sortStrategyContext,
                                                                         FilterStrategyContext<MachineServerAgentsFieldsController, String> filterStrategyContext)
    {
        // One case-insensitive substring pattern per filtered field.
        Map<MachineServerAgentsFieldsController, Pattern> filterFieldToQueryPattern = getFilterFieldToValueFromContext(filterStrategyContext);
        List<ColumnSort<MachineServerAgentsFieldsController>> sortColumns = getSortColumnsFromContext(sortStrategyContext);
        // Null association resolves to ALL, which disables that filter.
        ApplicationAssociationType applicationAssociationType = getMachineAgentPaginationDetailsFromRequestFilter(request);

        return machineAgentDetails.stream()
                .filter(machineAgentDetail -> {
                    // a detail is kept when any of the filter fields matches
                    boolean matches = true;
                    // With no search filters the loop never runs, so matches stays true and every
                    // detail passes this step.
                    for (Map.Entry<MachineServerAgentsFieldsController, Pattern> machineAgentFieldAndQueryPattern : filterFieldToQueryPattern.entrySet()) {
                        MachineServerAgentsFieldsController machineAgentField = machineAgentFieldAndQueryPattern.getKey();
                        Pattern queryPattern = machineAgentFieldAndQueryPattern.getValue();
                        matches = fieldMatchesFilter(machineAgentField, queryPattern, machineAgentDetail);
                        if(matches) {
                            break;
                        }
                    }
                    if (!matches) {
                        return false;
                    }
                    // The association filter applies on top of the search result, so a row must
                    // pass both.
                    if(!machineAgentMatchesAppAssociationFilter(machineAgentDetail, applicationAssociationType)) {
                        return false;
                    }
                    return true;
                })
                .sorted((machineAgentDetail1, machineAgentDetail2) -> compareMachineAgentDetails(machineAgentDetail1, machineAgentDetail2, sortColumns))
                .collect(Collectors.toList());
    }

    /**
     * Any value other than ALL or ASSOCIATED_WITH_APPLICATION keeps only agents with no
     * applications.
     */
    private boolean machineAgentMatchesAppAssociationFilter(MachineAgentDetailsController machineAgentDetails, ApplicationAssociationType applicationAssociationType) {
        switch(applicationAssociationType) {
            case ALL:
                return true;
            case ASSOCIATED_WITH_APPLICATION:
                return machineAgentDetails.getAppIdToName().size() > 0;
            default:
                return machineAgentDetails.getAppIdToName().size() == 0;

        }
    }

    private ApplicationAssociationType getMachineAgentPaginationDetailsFromRequestFilter(PaginatedRequest<RequestFilter<MachineAgentPaginationDetails, MachineServerAgentsFieldsController>, MachineServerAgentsFieldsController> request) {
        MachineAgentPaginationDetails appAgentPaginationDetails = request.requestFilter.queryParams;
        // Treats a missing association type as ALL, so requests that omit it see every agent.
        return appAgentPaginationDetails.getApplicationAssociationType() == null ? ApplicationAssociationType.ALL : appAgentPaginationDetails.getApplicationAssociationType();
    }

    /**
     * Walks the sort columns in order and returns the first non-zero result: sorting by ENABLED
     * ascending puts a disabled agent before an enabled one, and two enabled agents with ids 9 and
     * 4 fall through to the machine id rule, giving 4 before 9.
     */
    private int compareMachineAgentDetails(MachineAgentDetailsController x, MachineAgentDetailsController y, List<ColumnSort<MachineServerAgentsFieldsController>> sortColumns) {
        int comparison = 0;
        for (ColumnSort<MachineServerAgentsFieldsController> sortColumn : sortColumns) {
            MachineServerAgentsFieldsController column = sortColumn.column;
            SortDirection direction = sortColumn.direction;
            comparison = compareMachineAgentField(x, y, column, direction);
            if (comparison != 0) {
                return comparison;
            }
        }
        // comparison is always 0 if all the provided columns are the same and equal
        // so break the tie using machine ID in this case
        return compareMachineAgentField(x, y, MachineServerAgentsFieldsController.MACHINE_ID, SortDirection.ASC);
    }

    /**
     * Any direction other than ASC sorts descending by swapping the operands; host names and
     * versions use case-sensitive String order.
     */
    private int compareMachineAgentField(MachineAgentDetailsController x,
                                         MachineAgentDetailsController y,
                                         MachineServerAgentsFieldsController machineAgentField,
                                         SortDirection direction)
    {
        switch (machineAgentField) {
            case HOST_NAME:
                if (direction == SortDirection.ASC) {
                    return x.getHostName().compareTo(y.getHostName());
                }
                return y.getHostName().compareTo(x.getHostName());
            case AGENT_VERSION:
                if (direction == SortDirection.ASC) {
                    return x.getAgentVersion().compareTo(y.getAgentVersion());
                }
                return y.getAgentVersion().compareTo(x.getAgentVersion());
            case ENABLED:
                if (direction == SortDirection.ASC) {
                    return Boolean.compare(x.isEnabled(), y.isEnabled());
                }
                return Boolean.compare(y.isEnabled(), x.isEnabled());
            case MACHINE_ID:
                if (direction == SortDirection.ASC) {
                    return Long.compare(x.getMachineId(), y.getMachineId());
                }
                return Long.compare(y.getMachineId(), x.getMachineId());
            default:
                // An unsupported sort column throws from inside the sort, failing the whole
                // request.
                throw new UnsupportedOperationException("Sorting on field " + machineAgentField + " is not supported");
        }
    }

    /**
     * matches() must cover the whole string, which works as a substring test only because the
     * patterns are wrapped in ".*".
     */
    private boolean fieldMatchesFilter(MachineServerAgentsFieldsController machineAgentField,
                                       Pattern filterStringPattern,
                                       MachineAgentDetailsController machineAgentDetails)
            throws UnsupportedOperationException
    {
        switch (machineAgentField) {
            case HOST_NAME: {
                String hostName = machineAgentDetails.getHostName();
                Matcher matcher = filterStringPattern.matcher(hostName);
                return matcher.matches();
            }
            case AGENT_VERSION: {
                String agentVersion = machineAgentDetails.getAgentVersion();
                Matcher matcher = filterStringPattern.matcher(agentVersion);
                return matcher.matches();
            }
            // True if any one application name matches; an agent with no applications never
            // matches this field.
            case APPLICATION_NAMES: {
                boolean matches = false;
                for (String applicationName : machineAgentDetails.getAppIdToName().values()) {
                    Matcher matcher = filterStringPattern.matcher(applicationName);
                    matches = matcher.matches();
                    if (matches) {
                        break;
                    }
                }
                return matches;
            }
            default:
                // An unsupported filter field throws from inside the stream filter, failing the
                // whole request.
                throw new UnsupportedOperationException("Filtering on field " + machineAgentField + " is not supported");
        }
    }

    /**
     * ImmutableMap.Builder rejects duplicate keys at build, so two criteria on the same field make
     * this throw IllegalArgumentException.
     */
    private Map<MachineServerAgentsFieldsController, Pattern> getFilterFieldToValueFromContext(FilterStrategyContext<MachineServerAgentsFieldsController, String> filterStrategyContext) {
        ImmutableMap.Builder<MachineServerAgentsFieldsController, Pattern> filterFieldToValueBuilder = ImmutableMap.builder();
        List<PageFilterCriteria<MachineServerAgentsFieldsController, String>> searchFilters = filterStrategyContext.getContext();
        for (PageFilterCriteria<MachineServerAgentsFieldsController, String> searchFilter : searchFilters) {
            // the criteria is matched literally as a case insensitive substring
            Pattern pattern = Pattern.compile(".*" + Pattern.quote(String.valueOf(searchFilter.getCriteria())) + ".*", Pattern.CASE_INSENSITIVE);
            filterFieldToValueBuilder.put(searchFilter.getField(), pattern);
        }
        return filterFieldToValueBuilder.build();
    }

    private List<ColumnSort<MachineServerAgentsFieldsController>> getSortColumnsFromContext(SortStrategyContext<MachineServerAgentsFieldsController> sortStrategyContext) {
        // A null or empty context yields an empty list, leaving ordering to the machine id
        // tie-break alone.
        if (sortStrategyContext.getContext() == null || sortStrategyContext.getContext().isEmpty()) {
            return new ArrayList<>();
        }
        return sortStrategyContext.getContext();
    }

    /**
     * The checks run in order and stop at the first hit; the agent type is read only after
     * hasAgent confirms an agent is set.
     */
    private static boolean isMachineInstanceHistoricalStoppedNoAgentOrDBType(MachineInstanceProto.MachineInstance machineInstance) {
        boolean machineHistorical = machineInstance.getHistorical();
        if (machineHistorical) {
            return true;
        }

        boolean hasMachineAgent = machineInstance.hasAgent();
        if(!hasMachineAgent) {
            return true;
        }

        MachineInstanceStatus machineInstanceStatus = MachineInstanceStatus.valueOf(machineInstance.getStats());
        if(machineInstanceStatus.equals(MachineInstanceStatus.STOPPED)) {
            return true;
        }

        AgentType agentType = AgentType.valueOf(machineInstance.getAgent());
        // Both database agent types are excluded, so their machines never appear as machine
        // agents.
        if (agentType.equals(AgentType.DB_AGENT) || agentType.equals(AgentType.DB_COLLECTOR)) {
            return true;
        }

        return false;
    }

    /**
     * Host name comes from the machine's internal name, and enabled defaults to true unless the
     * agent record explicitly sets its disabled flag.
     */
    private MachineAgentDetailsController buildMachineAgentDetailsController(MachineInstanceProto.MachineInstance machineInstance,
                                                                            AgentProto.Agent agentForMachine,
                                                                            Map<Long, String> appIdToName) {
        MachineAgentDetailsController.MachineAgentDetailsControllerBuilder machineAgentDetailsControllerBuilder = MachineAgentDetailsController.builder()
                .machineId(machineInstance.getId())
                .hostName(machineInstance.getInternalName());
        boolean enabled = true;
        if (agentForMachine != null && agentForMachine.hasIsDisabled()) {
            enabled = !agentForMachine.getIsDisabled();
        }
        machineAgentDetailsControllerBuilder.agentVersion(machineInstance.getAgentVersion())
                .appIdToName(appIdToName)
                .enabled(enabled);
        return machineAgentDetailsControllerBuilder.build();
    }

    /**
     * Rejects a request whose filter or query params are null with a ValidationException, before
     * any cache access.
     */
    public static void validateMachineAgentRequestFilter(PaginatedRequest<RequestFilter<MachineAgentPaginationDetails, MachineServerAgentsFieldsController>,MachineServerAgentsFieldsController> request) throws ValidationException {
        if( request.requestFilter == null ||
                request.requestFilter.queryParams == null) {
            throw new ValidationException("RequestFilter is not expected to be null or empty");
        }
    }


}
