/*
 * Builds the paged list of cluster agents for the current account. Machine instances from the
 * metadata cache are narrowed to live, agent-bearing, non-database machines in that account whose
 * sim machine record, when present, is of CLUSTER type, and each survivor becomes a row with host
 * name, agent version, Kubernetes version and status. There are two entry points that share that
 * lookup: fetchDataByKeys resolves a given list of machine ids, while the registered strategy
 * loads every machine id of the account and then filters and sorts in memory. Search filters
 * become case-insensitive literal substring patterns, and sorting ends with an ascending machine
 * id tiebreak.
 */
package com.appdynamics.platform.apm.paging.service.agent;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto.MachineInstance;
import com.appdynamics.metadata.protobuf.generated.SimMachineProto.SimMachine;
import com.appdynamics.platform.IControllerRequestContextService;
import com.appdynamics.platform.apm.paging.FetchFilterAndSortStrategy;
import com.appdynamics.platform.apm.paging.FilterStrategyContext;
import com.appdynamics.platform.apm.paging.PageStrategyRegistry;
import com.appdynamics.platform.apm.paging.PaginationService;
import com.appdynamics.platform.apm.paging.SortStrategyContext;
import com.appdynamics.platform.apm.paging.metadata.PageMetadata;
import com.appdynamics.platform.apm.paging.metadata.page.ClusterAgentPageMetadata;
import com.appdynamics.sim.controller.db.machines.SimMachineTypeDb;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.MachineInstanceStatus;
import com.fenvetra.ee.controller.api.dto.pages.agents.ClusterAgentDetailsController;
import com.fenvetra.ee.controller.api.dto.pages.agents.ClusterAgentFieldsController;
import com.fenvetra.ee.controller.api.dto.pages.agents.ClusterAgentPaginationDetails;
import com.fenvetra.ee.controller.api.dto.pages.common.filter.PageFilterCriteria;
import com.fenvetra.ee.controller.api.dto.pages.shared.ColumnSort;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.ValidationException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.ejb.TransactionAttribute;

// Service for fetching cluster agent details.
// Provides paginated view of data, with support for column sorting & filtering
@AS3CodeGen(exclude = true)
@Singleton
public class ClusterAgentPageService
        extends PaginationService<ClusterAgentPaginationDetails, ClusterAgentFieldsController, Long, ClusterAgentDetailsController> {

    private static final Logger logger = Logger.getLogger(ClusterAgentPageService.class.getName());

    // Field for providing metadata needed for filtering & sorting pages
    private final ClusterAgentPageMetadata clusterAgentPageMetadata;

    // Service for fetching current logged in account ID
    private final IControllerRequestContextService controllerRequestContextService;

    // Cache for fetching cluster agent data
    private final IMetadataCache metadataCache;

    // constants
    private final String KUBERNETES_VERSION_PROPERTY_KEY = "K8S_VERSION";
    /**
     * Key looked up in the sim machine property map to fill the status column; the Kubernetes
     * version key above is read the same way.
     */
    private final String STATUS_PROPERTY_KEY = "STATUS";
    /**
     * Agent version shown when there is no sim machine record, or when the machine instance
     * reports an empty agent version string.
     */
    static final String DEFAULT_AGENT_VERSION_VALUE = "Cluster Agent v0.0";
    /**
     * Status shown when the sim machine record is missing or has no STATUS property.
     */
    static final String DEFAULT_STATUS_VALUE = "unknown";
    /**
     * Kubernetes version shown when the sim machine record is missing or has no K8S_VERSION
     * property.
     */
    static final String DEFAULT_KUBERNETES_VERSION_VALUE = "Kubernetes version 0.0";

    /**
     * All collaborators come from Guice; the strategy registry is handed on to the superclass as a
     * Provider rather than as an instance.
     */
    @Inject
    public ClusterAgentPageService(Provider<PageStrategyRegistry> pageStrategyRegistryProvider,
                                   ClusterAgentPageMetadata clusterAgentPageMetadata,
                                   IControllerRequestContextService controllerRequestContextService,
                                   IMetadataCache metadataCache) {
        super(pageStrategyRegistryProvider);
        this.clusterAgentPageMetadata = clusterAgentPageMetadata;
        this.controllerRequestContextService = controllerRequestContextService;
        this.metadataCache = metadataCache;
    }

    @Override
    public void setupPageStrategies(PageStrategyRegistry pageStrategyRegistry) {
        // The strategy is a non-static inner class, so it can reach this service's
        // fetchAllKeysInner together with the injected cache and request context.
        pageStrategyRegistry.registerFetchFilterAndSort(new ClusterAgentFetchFilterAndSortStrategy());
    }

    @Override
    public PageMetadata<ClusterAgentFieldsController, String> providePageMetadata() {
        // Returns the injected instance unchanged, so every call shares one metadata object.
        return clusterAgentPageMetadata;
    }

    /**
     * Resolves an explicit list of machine ids. Rows are produced only for ids that pass the same
     * account, state and cluster-type checks as the full listing, and the input order is kept.
     */
    @Override
    @TransactionAttribute
    public PaginatedResult<ClusterAgentDetailsController> fetchDataByKeys(PaginatedRequest<List<Long>, ClusterAgentFieldsController> request) throws ServerException {
        validateRequestKey(request);
        PaginatedResult<ClusterAgentDetailsController> response = new PaginatedResult<>();
        response.data = getClusterAgentDetailsByKeys(request.requestFilter);
        // totalCount is the length of the requested key list, taken without regard to how many
        // rows survived the checks.
        response.totalCount = request.requestFilter.size();
        return response;
    }

    /**
     * Backs the registered strategy: it loads every machine id of the current account, turns them
     * into cluster agent rows, then filters and sorts them in memory. result.data holds every row
     * that passes the search filters.
     */
    private PaginatedResult<ClusterAgentDetailsController> fetchAllKeysInner(PaginatedRequest<RequestFilter<ClusterAgentPaginationDetails, ClusterAgentFieldsController>, ClusterAgentFieldsController> request,
                                                                             SortStrategyContext<ClusterAgentFieldsController> sortStrategyContext,
                                                                             FilterStrategyContext<ClusterAgentFieldsController, String> filterStrategyContext) throws ServerException {
        // Rejects the request before any cache access when its filter or query params are null.
        validateClusterAgentRequestFilter(request);
        long accountId = controllerRequestContextService.getCurrentAccountId();
        PaginatedResult<ClusterAgentDetailsController> result = new PaginatedResult<>();

        Set<Long> machineInstanceIdsForAccount = metadataCache.getMachineIdsForAccount(accountId);
        // A set has no meaningful iteration order, so this list only gets a fixed order from the
        // sort step below.
        List<ClusterAgentDetailsController> clusterAgentsDetailsUnfilteredAndUnsorted = getClusterAgentDetailsByKeys(new ArrayList<>(machineInstanceIdsForAccount));
        // totalCount counts cluster agents before the search filters run, so it can be larger than
        // the size of data.
        result.totalCount = clusterAgentsDetailsUnfilteredAndUnsorted.size();

        List<ClusterAgentDetailsController> clusterAgentDetailsfilteredAndSorted = filterAndSortClusterAgentDetails(request, clusterAgentsDetailsUnfilteredAndUnsorted,
                sortStrategyContext, filterStrategyContext);
        result.data = clusterAgentDetailsfilteredAndSorted;
        return result;
    }

    /**
     * Turns machine ids into rows in four steps: batch-load machine instances, drop those that
     * fail the account and state checks, batch-load sim machines for the rest, then drop those
     * whose sim machine is not CLUSTER type. Output follows the order of the input list.
     */
    private List<ClusterAgentDetailsController> getClusterAgentDetailsByKeys(List<Long> filter) throws ServerException {
        long accountId = controllerRequestContextService.getCurrentAccountId();
        // The set only removes duplicates from the cache lookup. Filtering below streams over the
        // original list, so a repeated id yields a repeated row.
        Set<Long> machineInstanceIds = new HashSet<>(filter);
        Map<Long, MachineInstance> machineIdToProto = metadataCache.getMachinesById(machineInstanceIds);
        List<MachineInstance> machineInstancesFilteredAndOrdered = filterMachineInstancesHistoricalStoppedNoAgentOrDbType(accountId, filter, machineIdToProto);
        // Sim machines are fetched only for machines that survived the first filter, which keeps
        // the second cache call to the smaller set.
        Map<Long, SimMachine> machineIdToSimMachine = metadataCache.getSimMachineForMachines(accountId, machineInstancesFilteredAndOrdered);
        List<MachineInstance> clusterTypeMachineInstances = filterNonClusterTypeMachineInstances(machineInstancesFilteredAndOrdered, machineIdToSimMachine);
        return clusterTypeMachineInstances.stream().map(machineInstance -> {
            SimMachine simMachineForMachineInstance = machineIdToSimMachine.get(machineInstance.getId());
            String k8sVersion = DEFAULT_KUBERNETES_VERSION_VALUE;
            String status = DEFAULT_STATUS_VALUE;
            String agentVersion = DEFAULT_AGENT_VERSION_VALUE;
            // With no sim machine record all three values keep their defaults, and that includes
            // the agent version even when the machine instance carries one.
            if (simMachineForMachineInstance != null) {
                if (simMachineForMachineInstance.getPropertiesMap().containsKey(KUBERNETES_VERSION_PROPERTY_KEY)) {
                    k8sVersion = simMachineForMachineInstance.getPropertiesMap().get(KUBERNETES_VERSION_PROPERTY_KEY);
                }
                if (simMachineForMachineInstance.getPropertiesMap().containsKey(STATUS_PROPERTY_KEY)) {
                    status = simMachineForMachineInstance.getPropertiesMap().get(STATUS_PROPERTY_KEY);
                }
                // An empty agent version string counts as absent: "" keeps the default, while any
                // non-empty value replaces it.
                if (!machineInstance.getAgentVersion().isEmpty()) {
                    agentVersion = machineInstance.getAgentVersion();
                }
            }
            ClusterAgentDetailsController.ClusterAgentDetailsControllerBuilder clusterAgentDetailsControllerBuilder = ClusterAgentDetailsController.builder()
                    .machineId(machineInstance.getId())
                    .hostName(machineInstance.getInternalName())
                    .agentVersion(agentVersion)
                    .k8sVersion(k8sVersion)
                    .status(status);
            return clusterAgentDetailsControllerBuilder.build();
        }).collect(Collectors.toList());
    }

    // Filters machines instances in the account by the following conditions:
    // isMachineHistorical() => false
    // hasMachineAgent() => true
    // status != STOPPED
    // agentType != DB_AGENT
    // agentType != DB_COLLECTOR
    private static List<MachineInstance> filterMachineInstancesHistoricalStoppedNoAgentOrDbType(long accountId, List<Long> machineInstanceIdsOrdered, Map<Long, MachineInstance> machineIdToProto) {
        // Ids missing from the cache map are dropped, as are machines of another account. Only ids
        // present in the map reach the map step, so the resulting list holds no null entries.
        return machineInstanceIdsOrdered.stream().filter(machineInstanceId -> {
            MachineInstance machineInstance = machineIdToProto.get(machineInstanceId);
            if (machineInstance == null)
                return false;
            if (machineInstance.getAccount() != accountId) {
                return false;
            }
            if (isMachineInstanceHistoricalStoppedNoAgentOrDBType(machineInstance)) {
                return false;
            }
            return true;
        }).map(machineInstanceId -> {
            return machineIdToProto.get(machineInstanceId);
        }).collect(Collectors.toList());
    }

    // Filters only agent running on CLUSTER Type machines.
    private List<MachineInstance> filterNonClusterTypeMachineInstances
    (List<MachineInstance> machineInstancesFilteredAndOrdered,
     Map<Long, SimMachine> machineIdToSimMachine) {
        // Machines with no sim machine record are kept and show default values; only a record
        // whose type is not CLUSTER removes a machine.
        return machineInstancesFilteredAndOrdered.stream().filter(machineInstance -> {
                    SimMachine simMachineForMachineInstance = machineIdToSimMachine.get(machineInstance.getId());
                    if (simMachineForMachineInstance == null) {
                        return true;
                    }
                    // The stored type name is converted with Enum.valueOf, so a name that is not a
                    // SimMachineTypeDb constant throws IllegalArgumentException and fails the
                    // whole request.
                    SimMachineTypeDb simMachineTypeDb = SimMachineTypeDb.valueOf(simMachineForMachineInstance.getType());
                    if (!simMachineTypeDb.equals(SimMachineTypeDb.CLUSTER)) {
                        return false;
                    }
                    return true;
                }
        ).collect(Collectors.toList());
    }

    /**
     * Applies the search filters first and then the multi-column sort, so only rows that pass are
     * compared.
     */
    @VisibleForTesting
    List<ClusterAgentDetailsController> filterAndSortClusterAgentDetails(PaginatedRequest<RequestFilter<ClusterAgentPaginationDetails, ClusterAgentFieldsController>, ClusterAgentFieldsController> request,
                                                                         List<ClusterAgentDetailsController> clusterAgentDetails,
                                                                         SortStrategyContext<ClusterAgentFieldsController> sortStrategyContext,
                                                                         FilterStrategyContext<ClusterAgentFieldsController, String> filterStrategyContext) {
        // Patterns are compiled once per request here rather than once per row.
        Map<ClusterAgentFieldsController, Pattern> filterFieldToQueryPattern = getFilterFieldToValueFromContext(filterStrategyContext);
        List<ColumnSort<ClusterAgentFieldsController>> sortColumns = getSortColumnsFromContext(sortStrategyContext);
        return clusterAgentDetails.stream().filter(clusterAgentDetail -> {
            // Starts as true, so an empty filter map lets every row through. With filters, it ends
            // as the result of the last field tried unless an earlier field matched and broke the
            // loop.
            boolean matches = true;
            // In case there are multiple filters, any one should match
            for (Map.Entry<ClusterAgentFieldsController, Pattern> clusterAgentFieldAndQueryPattern : filterFieldToQueryPattern.entrySet()) {
                ClusterAgentFieldsController clusterAgentField = clusterAgentFieldAndQueryPattern.getKey();
                Pattern queryPattern = clusterAgentFieldAndQueryPattern.getValue();
                matches = fieldMatchesFilter(clusterAgentField, queryPattern, clusterAgentDetail);
                if (matches) {
                    break;
                }
            }
            if (!matches)
                return false;
            return true;
        }).sorted((clusterAgentDetail1, clusterAgentDetail2) -> compareClusterAgentDetails(clusterAgentDetail1, clusterAgentDetail2, sortColumns)).collect(Collectors.toList());
    }

    /**
     * Walks the requested sort columns in order and returns the first non-zero result. If all
     * columns tie, or none were requested, it falls back to ascending machine id so tied rows
     * still get a fixed order. For example, with STATUS ASC and two rows both "running" with ids 7
     * and 3, the row with id 3 comes first.
     */
    private int compareClusterAgentDetails(ClusterAgentDetailsController x,
                                           ClusterAgentDetailsController y,
                                           List<ColumnSort<ClusterAgentFieldsController>> sortColumns) {
        int comparison = 0;
        for (ColumnSort<ClusterAgentFieldsController> sortColumn : sortColumns) {
            ClusterAgentFieldsController column = sortColumn.column;
            SortDirection direction = sortColumn.direction;
            comparison = compareClusterAgentField(x, y, column, direction);
            if (comparison != 0) {
                // We have found a conclusive comparison
                return comparison;
            }
        }
        return compareClusterAgentField(x, y, ClusterAgentFieldsController.MACHINE_ID, SortDirection.ASC);
    }

    /**
     * Compares one field; DESC swaps the operands instead of negating the result. String fields
     * use String.compareTo, which is case-sensitive and character by character, so "Cluster Agent
     * v10" sorts before "Cluster Agent v9" because '1' is less than '9'.
     */
    private int compareClusterAgentField(ClusterAgentDetailsController x, ClusterAgentDetailsController y, ClusterAgentFieldsController clusterAgentField, SortDirection direction) {
        switch (clusterAgentField) {
            case HOST_NAME: {
                if (direction == SortDirection.ASC) {
                    return x.getHostName().compareTo(y.getHostName());
                } else {
                    return y.getHostName().compareTo(x.getHostName());
                }
            }
            case AGENT_VERSION: {
                if (direction == SortDirection.ASC) {
                    return x.getAgentVersion().compareTo(y.getAgentVersion());
                } else {
                    return y.getAgentVersion().compareTo(x.getAgentVersion());
                }
            }
            case K8S_VERSION: {
                if (direction == SortDirection.ASC) {
                    return x.getK8sVersion().compareTo(y.getK8sVersion());
                } else {
                    return y.getK8sVersion().compareTo(x.getK8sVersion());
                }
            }
            case STATUS: {
                if (direction == SortDirection.ASC) {
                    return x.getStatus().compareTo(y.getStatus());
                } else {
                    return y.getStatus().compareTo(x.getStatus());
                }
            }
            // Machine id is the only numeric column and is compared with Long.compare. It is also
            // the column compareClusterAgentDetails uses for its final tiebreak.
            case MACHINE_ID: {
                if (direction == SortDirection.ASC) {
                    return Long.compare(x.getMachineId(), y.getMachineId());
                } else {
                    return Long.compare(y.getMachineId(), x.getMachineId());
                }
            }
            // Any other column named in a sort request throws here, which aborts the whole stream
            // sort.
            default: {
                throw new UnsupportedOperationException("Sorting on field " + clusterAgentField + " is not supported");
            }
        }
    }

    /**
     * Matches one row field against a compiled search pattern. There is no MACHINE_ID case, so a
     * filter on machine id reaches the default branch and throws.
     */
    private boolean fieldMatchesFilter(ClusterAgentFieldsController clusterAgentField,
                                       Pattern filterStringPattern, ClusterAgentDetailsController clusterAgentDetails) throws UnsupportedOperationException {
        switch (clusterAgentField) {
            case HOST_NAME: {
                String hostName = clusterAgentDetails.getHostName();
                java.util.regex.Matcher matcher = filterStringPattern.matcher(hostName);
                // Only matching not find as we have added '.*' as regex instead of '.' and '.*'
                return matcher.matches();
            }
            case AGENT_VERSION: {
                String agentVersion = clusterAgentDetails.getAgentVersion();
                java.util.regex.Matcher matcher = filterStringPattern.matcher(agentVersion);
                // Only matching not find as we have added '.*' as regex instead of '.' and '.*'
                return matcher.matches();
            }
            case K8S_VERSION: {
                String k8sVersion = clusterAgentDetails.getK8sVersion();
                java.util.regex.Matcher matcher = filterStringPattern.matcher(k8sVersion);
                // Only matching not find as we have added '.*' as regex instead of '.' and '.*'
                return matcher.matches();
            }
            case STATUS: {
                String status = clusterAgentDetails.getStatus();
                java.util.regex.Matcher matcher = filterStringPattern.matcher(status);
                // Only matching not find as we have added '.*' as regex instead of '.' and '.*'
                return matcher.matches();
            }
            // The thrown exception escapes the filter lambda and fails the whole request rather
            // than skipping the row.
            default: {
                throw new UnsupportedOperationException("Filtering on field " + clusterAgentField + " is not supported");
            }
        }
    }

    private Map<ClusterAgentFieldsController, Pattern> getFilterFieldToValueFromContext(FilterStrategyContext<ClusterAgentFieldsController, String> filterStrategyContext) {
        ImmutableMap.Builder<ClusterAgentFieldsController, Pattern> filterFieldToValueBuilder = ImmutableMap.builder();
        List<PageFilterCriteria<ClusterAgentFieldsController, String>> searchFilters = filterStrategyContext.getContext();
        // Each criterion becomes one pattern. For example, criteria "1.2" becomes .*\Q1.2\E.* and
        // matches "Cluster Agent v1.2.0" but not "v1x2", because the dot is quoted. A null
        // criteria turns into the literal text "null" through String.valueOf.
        for (PageFilterCriteria<ClusterAgentFieldsController, String> searchFilter : searchFilters) {
            // The search text is matched literally as a case-insensitive substring
            Pattern pattern = Pattern.compile(".*" + Pattern.quote(String.valueOf(searchFilter.getCriteria())) + ".*", Pattern.CASE_INSENSITIVE);
            // Guava's ImmutableMap.Builder.build throws IllegalArgumentException on duplicate
            // keys, so two criteria on the same field make this method fail.
            filterFieldToValueBuilder.put(searchFilter.getField(), pattern);
        }
        return filterFieldToValueBuilder.build();
    }

    /**
     * Returns the context's own list when it has entries, otherwise a fresh empty list. Callers
     * never receive null, and with no columns the order falls back to machine id alone.
     */
    private List<ColumnSort<ClusterAgentFieldsController>> getSortColumnsFromContext(SortStrategyContext<ClusterAgentFieldsController> sortStrategyContext) {
        if (sortStrategyContext.getContext() != null && !sortStrategyContext.getContext().isEmpty())
            return sortStrategyContext.getContext();
        return new ArrayList<>();
    }

    /**
     * Returns true when a machine must be excluded. The checks run in order and stop at the first
     * hit, so the enum conversions below only run for non-historical machines that have an agent.
     */
    private static boolean isMachineInstanceHistoricalStoppedNoAgentOrDBType(MachineInstance machineInstance) {
        boolean machineHistorical = machineInstance.getHistorical();
        if (machineHistorical)
            return true;

        boolean hasMachineAgent = machineInstance.hasAgent();
        if (!hasMachineAgent)
            return true;

        // Enum.valueOf on the stored status and agent names throws IllegalArgumentException for
        // any name that is not among the constants.
        MachineInstanceStatus machineInstanceStatus = MachineInstanceStatus.valueOf(machineInstance.getStats());
        if (machineInstanceStatus.equals(MachineInstanceStatus.STOPPED))
            return true;

        AgentType agentType = AgentType.valueOf(machineInstance.getAgent());
        // Both database agent kinds are excluded; any other agent type passes this last check.
        if (agentType.equals(AgentType.DB_AGENT) || agentType.equals(AgentType.DB_COLLECTOR))
            return true;

        return false;
    }

    /**
     * Public and static, so it needs no service instance; it rejects only null values, before any
     * data is loaded.
     */
    public static void validateClusterAgentRequestFilter(PaginatedRequest<RequestFilter<ClusterAgentPaginationDetails, ClusterAgentFieldsController>, ClusterAgentFieldsController> request) throws ValidationException {
        if (request.requestFilter == null || request.requestFilter.queryParams == null)
            throw new ValidationException("RequestFilter is not expected to be null or empty");

    }

    /**
     * Adapter handed to the strategy registry. It only forwards to fetchAllKeysInner, so all
     * filtering and sorting logic lives in the enclosing service.
     */
    public class ClusterAgentFetchFilterAndSortStrategy extends FetchFilterAndSortStrategy<ClusterAgentPaginationDetails, ClusterAgentFieldsController, ClusterAgentDetailsController, String> {
        @Override
        public PaginatedResult<ClusterAgentDetailsController> fetchFilterAndSortKeys(PaginatedRequest<RequestFilter<ClusterAgentPaginationDetails, ClusterAgentFieldsController>, ClusterAgentFieldsController> request, SortStrategyContext<ClusterAgentFieldsController> sortStrategyContext, FilterStrategyContext<ClusterAgentFieldsController, String> filterStrategyContext) throws ServerException {
            return fetchAllKeysInner(request, sortStrategyContext, filterStrategyContext);
        }
    }
}
