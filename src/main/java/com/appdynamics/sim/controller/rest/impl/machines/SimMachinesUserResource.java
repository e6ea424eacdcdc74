/*
 * Answers the machine queries of the current account from the stored machine rows and from the
 * application, tier and node ids of the nodes on their machine instances. It also passes restart
 * requests on to the single and bulk restart managers. List reads load all of the account's
 * machines and narrow them in memory with filter, search, sort and page. They then turn them into
 * DTOs with toDtos, which asks the node id mapper once for the whole batch. Lookups by id go
 * through findOwnMachine, so a machine of another account behaves as absent. A failure to read the
 * request's account becomes 401, and an id list that does not parse becomes 400.
 */
package com.appdynamics.sim.controller.rest.impl.machines;

import com.appdynamics.controller.sim.internal.ISimMachineIdToNodeIdMapper;
import com.appdynamics.platform.IControllerRequestContextService;
import com.appdynamics.sim.common.rest.machines.GenericConfig;
import com.appdynamics.sim.common.rest.machines.SimCpuFullDto;
import com.appdynamics.sim.common.rest.machines.SimDeleteMachineStatusDto;
import com.appdynamics.sim.common.rest.machines.SimMachineTypeDto;
import com.appdynamics.sim.common.rest.machines.SimMemoryFullDto;
import com.appdynamics.sim.common.rest.machines.SimNetworkInterfaceFullDto;
import com.appdynamics.sim.common.rest.machines.SimVolumeFullDto;
import com.appdynamics.sim.controller.biz.machines.ISimMachineManager;
import com.appdynamics.sim.controller.biz.machines.SimMachineBulkRestartManager;
import com.appdynamics.sim.controller.biz.machines.SimMachineRestartContext;
import com.appdynamics.sim.controller.biz.machines.SimMachineRestartManager;
import com.appdynamics.sim.controller.db.machines.ISimMachineDao;
import com.appdynamics.sim.controller.db.machines.SimMachineEntity;
import com.appdynamics.sim.controller.rest.applications.AppTierNodeIdTuple;
import com.appdynamics.sim.controller.rest.dmm.DynamicMonitoringModeUser;
import com.appdynamics.sim.controller.rest.machines.SimMachineExtendedDto;
import com.appdynamics.sim.controller.rest.machines.SimMachineFullUserDto;
import com.appdynamics.sim.controller.rest.machines.SimMachineIdsRequestDto;
import com.appdynamics.sim.controller.rest.machines.SimMachineIdsResponseDto;
import com.appdynamics.sim.controller.rest.machines.SimMachineKey;
import com.appdynamics.sim.controller.rest.machines.SimMachineKeysResponseDto;
import com.appdynamics.sim.controller.rest.machines.SimMachinesFilterDto;
import com.appdynamics.sim.controller.rest.machines.SimMachinesRequestDto;
import com.appdynamics.sim.controller.rest.machines.SimMachinesResponseDto;
import com.appdynamics.sim.controller.rest.machines.SimMachinesService;
import com.appdynamics.sim.controller.rest.machines.SimSearchCriteriaDto;
import com.appdynamics.sim.controller.rest.machines.SimSortCriteriaDto;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import javax.ws.rs.WebApplicationException;

/**
 * The machines of server infrastructure monitoring of the current account, read from the stored
 * machines (id, host id, name, kind, machine instance) and the nodes that run on their machine
 * instances. Hardware, properties, tags and agent configuration of a machine are not stored, so
 * they are returned empty; the dynamic monitoring mode is returned as unknown. A machine counts as
 * SIM enabled when it has a node in the SIM application.
 */
@Singleton
public class SimMachinesUserResource implements SimMachinesService {

    private static final Logger log = LoggerFactory.getLogger(SimMachinesUserResource.class);

    /**
     * Splits comma lists, trimming each part and skipping empty ones, so " 3, ,5 " gives 3 and 5.
     */
    private static final Splitter COMMA_SPLITTER = Splitter.on(",").trimResults().omitEmptyStrings();

    private final ISimMachineDao simMachineDao;
    private final ISimMachineManager simMachineManager;
    private final SimMachineRestartManager restartManager;
    private final SimMachineBulkRestartManager bulkRestartManager;
    private final ISimMachineIdToNodeIdMapper machineIdToNodeIdMapper;
    private final IControllerRequestContextService requestContextService;

    @Inject
    public SimMachinesUserResource(ISimMachineDao simMachineDao, ISimMachineManager simMachineManager,
                                   SimMachineRestartManager restartManager,
                                   SimMachineBulkRestartManager bulkRestartManager,
                                   ISimMachineIdToNodeIdMapper machineIdToNodeIdMapper,
                                   IControllerRequestContextService requestContextService) {
        this.simMachineDao = simMachineDao;
        this.simMachineManager = simMachineManager;
        this.restartManager = restartManager;
        this.bulkRestartManager = bulkRestartManager;
        this.machineIdToNodeIdMapper = machineIdToNodeIdMapper;
        this.requestContextService = requestContextService;
    }

    /**
     * Null when the current account has no machine with the id.
     */
    @Override
    public SimMachineFullUserDto getMachine(long id) {
        // findOwnMachine also returns null for another account's machine, so such ids give null
        // here as well.
        SimMachineEntity machine = findOwnMachine(id);
        if (machine == null) {
            return null;
        }
        // toDtos runs with a single machine so this path maps fields exactly like the list calls;
        // its map is keyed by machine id.
        return toDtos(Collections.singletonList(machine)).get(machine.getId());
    }

    @Override
    public SimMachineExtendedDto getExtendedMachine(long id) {
        SimMachineEntity machine = findOwnMachine(id);
        if (machine == null) {
            return null;
        }
        // Starts from the full DTO, then adds the id sets of the nodes on the machine's instance.
        SimMachineFullUserDto full = toDtos(Collections.singletonList(machine)).get(machine.getId());
        Set<Long> appIds = new HashSet<>();
        Set<Long> tierIds = new HashSet<>();
        Set<Long> nodeIds = new HashSet<>();
        // The sets merge repeats, e.g. two nodes of one tier add that tier, and its application,
        // once each.
        for (AppTierNodeIdTuple tuple : nodesOf(machine)) {
            appIds.add(tuple.getAppId());
            tierIds.add(tuple.getTierId());
            nodeIds.add(tuple.getNodeId());
        }
        // Copies every field of the full DTO and inserts the three id sets partway through the
        // argument list, so the argument order must match the constructor's parameter order.
        return new SimMachineExtendedDto(full.getId(), full.getHostId(), full.getName(), full.getHierarchy(),
                full.getProperties(), full.getTags(), full.getMemory(), full.getVolumes(), full.getCpus(),
                full.getNetworkInterfaces(), full.getAgentConfig(), full.getControllerConfig(), appIds, tierIds, nodeIds,
                full.getDynamicMonitoringMode(), full.isSimEnabled(), full.getSimNodeId(), full.getType(),
                full.isHistorical());
    }

    @Override
    public int countMachines(String types) {
        // An empty type set counts every machine of the account; otherwise only machines whose
        // converted type is in the set are counted.
        Set<SimMachineTypeDto> typeSet = SimMachineTypeDto.convertToSet(types);
        int count = 0;
        // All of the account's machines are read and counted in memory.
        for (SimMachineEntity machine : simMachineDao.findByAccountId(currentAccountId())) {
            if (typeSet.isEmpty() || typeSet.contains(typeOf(machine))) {
                count++;
            }
        }
        return count;
    }

    /**
     * The LITE and FULL formats give the same DTOs, since only the fields of the LITE form are
     * stored.
     */
    @Override
    public List<SimMachineFullUserDto> getMachines(String appIds, String tierIds, String nodeIds, String format,
                                                   String tags, String types, int offset, int limit) {
        SimMachinesFilterDto filter = new SimMachinesFilterDto();
        filter.setAppIds(toIdSet(appIds));
        filter.setTierIds(toIdSet(tierIds));
        filter.setNodeIds(toIdSet(nodeIds));
        filter.setTypes(SimMachineTypeDto.convertToSet(types));
        // Any tag given here makes filter return no machines, since machines have no stored tags.
        filter.setTags(toTagMap(tags));
        // Filtering happens before paging, so offset and limit count matching machines only.
        List<SimMachineEntity> machines = filter(simMachineDao.findByAccountId(currentAccountId()), filter);
        machines = page(machines, offset, limit);
        // The map from toDtos keeps insertion order, so the returned list keeps the paged order.
        return new ArrayList<>(toDtos(machines).values());
    }

    @Override
    @Deprecated
    public SimMachineIdsResponseDto getMachineIds(SimMachineIdsRequestDto idsRequestDto) {
        List<Long> ids = new ArrayList<>();
        // select applies filter, search and sort but no paging, so every match is returned.
        for (SimMachineEntity machine : select(idsRequestDto)) {
            ids.add(machine.getId());
        }
        return new SimMachineIdsResponseDto(ids);
    }

    @Override
    public SimMachineKeysResponseDto getMachineKeys(SimMachineIdsRequestDto idsRequestDto) {
        List<SimMachineKey> keys = new ArrayList<>();
        for (SimMachineEntity machine : select(idsRequestDto)) {
            keys.add(new SimMachineKey(machine.getId(), machine.getName()));
        }
        return new SimMachineKeysResponseDto(keys);
    }

    @Override
    public SimMachinesResponseDto getBulkMachines(SimMachinesRequestDto idsRequestDto) {
        // A missing or empty id list answers an empty map without reading the account.
        if (idsRequestDto == null || idsRequestDto.getMachineIds() == null || idsRequestDto.getMachineIds().isEmpty()) {
            return new SimMachinesResponseDto(new HashMap<Long, SimMachineFullUserDto>());
        }
        long accountId = currentAccountId();
        List<SimMachineEntity> machines = new ArrayList<>();
        for (SimMachineEntity machine : simMachineDao.findBySimMachineIds(idsRequestDto.getMachineIds())) {
            // Ids of other accounts' machines are dropped from the answer rather than refused.
            if (machine.getAccountId() == accountId) {
                machines.add(machine);
            }
        }
        return new SimMachinesResponseDto(toDtos(machines));
    }

    @Override
    public Set<AppTierNodeIdTuple> getAppTierNodeIdsForSimMachine(long id) {
        SimMachineEntity machine = findOwnMachine(id);
        if (machine == null) {
            return Collections.emptySet();
        }
        // A machine without a machine instance or without nodes gives an empty set.
        return nodesOf(machine);
    }

    /**
     * Machines are given by id or by machine instance id; those of other accounts are left alone.
     */
    @Override
    public SimDeleteMachineStatusDto deleteMachines(String ids, String instanceIds) {
        long accountId = currentAccountId();
        Set<Long> machineIds = toIdSet(ids);
        // Instance ids are resolved to machine ids here without an account check; the delete call
        // is the one given the account id.
        for (Long machineInstanceId : toIdSet(instanceIds)) {
            SimMachineEntity machine = simMachineDao.findByMachineInstanceId(machineInstanceId);
            if (machine != null) {
                machineIds.add(machine.getId());
            }
        }
        // This is checked after both lists are merged, so it applies only when neither list gave
        // an id.
        if (machineIds.isEmpty()) {
            return new SimDeleteMachineStatusDto(false, "No machine ids given");
        }
        // The success flag is true when at least one row was deleted, so a partial delete still
        // reports true, e.g. 3 requested and 2 deleted gives "Deleted 2 of 3 machines".
        int deleted = simMachineDao.deleteByAccountIdAndIds(accountId, machineIds);
        log.info("Deleted {} of {} requested machines of account {}", deleted, machineIds.size(), accountId);
        return new SimDeleteMachineStatusDto(deleted > 0, "Deleted " + deleted + " of " + machineIds.size() + " machines");
    }

    @Override
    public long getMachineInstanceIdForSimMachineId(long id) {
        // The ownership check comes first, so another account's machine gets the same 404 as a
        // missing one.
        if (findOwnMachine(id) == null) {
            throw new WebApplicationException(404);
        }
        try {
            return simMachineManager.getMachineInstanceIdSimMachineId(id);
        } catch (ServerException e) {
            // A manager failure is also reported as 404, with the cause kept.
            throw new WebApplicationException(e, 404);
        }
    }

    @Override
    public void addRestartRequestForMachine(long machineInstanceId) {
        // The argument is a machine instance id, not a machine id; it is queued with the
        // MACHINE_AGENT_RESET context.
        restartManager.addRestartRequest(machineInstanceId, SimMachineRestartContext.MACHINE_AGENT_RESET);
    }

    @Override
    public Optional<Queue<Long>> getRemainingRestartQueueByAccount(long acctId) {
        // These bulk calls take the account id as an argument instead of reading it from the
        // request context.
        return bulkRestartManager.getRemainingRestartQueueByAccount(acctId);
    }

    @Override
    public Optional<List<Long>> getCompletedMachinesListByAccount(long acctId) {
        return bulkRestartManager.getCompletedMachinesListByAccount(acctId);
    }

    /**
     * An empty batch queues all machines at once; a batch that is not a number is refused.
     */
    @Override
    public long addBatchRestartRequestForAllMachinesByAccount(long acctId, String batch) throws ServerException {
        // Absent means no batch size is given to the manager. Blank text stays absent, e.g. "  "
        // gives absent and " 50 " gives 50.
        Optional<Long> batchSize = Optional.absent();
        if (!batch.trim().isEmpty()) {
            try {
                batchSize = Optional.of(Long.parseLong(batch.trim()));
            } catch (NumberFormatException e) {
                // Text that is not a long, e.g. "ten" or "5.5", is refused, and the message keeps
                // the raw input.
                throw new ServerException("Batch size is not a number: " + batch);
            }
        }
        return bulkRestartManager.addBatchRestartRequestForAllMachinesByAccount(acctId, batchSize);
    }

    @Override
    public boolean removeRestartRequestForAllMachinesByAccount(long acctId) {
        return bulkRestartManager.removeRestartRequestForAllMachinesByAccount(acctId);
    }

    @Override
    public void immediateRestartOneBatchForAllAccounts() {
        // Delegates straight to the bulk manager's processBatch, with no account argument.
        bulkRestartManager.processBatch();
    }

    private long currentAccountId() {
        try {
            return requestContextService.getCurrentAccountId();
        } catch (Exception e) {
            throw new WebApplicationException(e, 401);
        }
    }

    private SimMachineEntity findOwnMachine(long id) {
        SimMachineEntity machine = simMachineDao.findById(id);
        // Costs one account lookup per call. The result is null when the id is unknown or the
        // machine belongs to another account.
        return machine == null || machine.getAccountId() != currentAccountId() ? null : machine;
    }

    private Set<AppTierNodeIdTuple> nodesOf(SimMachineEntity machine) {
        // A machine with no machine instance can have no nodes.
        if (machine.getMachineInstanceId() == null) {
            return Collections.emptySet();
        }
        // The batch lookup is used with a single instance id, and the entry for that id is read
        // back; a missing entry becomes an empty set.
        Set<AppTierNodeIdTuple> nodes = simMachineDao.findAppTierNodeIdsByMachineInstanceIds(
                Collections.singleton(machine.getMachineInstanceId())).get(machine.getMachineInstanceId());
        return nodes == null ? Collections.<AppTierNodeIdTuple>emptySet() : nodes;
    }

    private List<SimMachineEntity> select(SimMachineIdsRequestDto request) {
        List<SimMachineEntity> machines = simMachineDao.findByAccountId(currentAccountId());
        // A null request means all of the account's machines, in the order the DAO returns them.
        if (request == null) {
            return machines;
        }
        machines = filter(machines, request.getFilter());
        machines = search(machines, request.getSearch());
        // Sorting runs last, in place, on the list left after filter and search.
        sort(machines, request.getSorter());
        return machines;
    }

    /**
     * Application, tier and node ids select the machines that run such nodes. Tags are not stored
     * for machines, so a tag filter matches none. The liveness and time range of a machine are not
     * stored either and do not narrow the list.
     */
    private List<SimMachineEntity> filter(List<SimMachineEntity> machines, SimMachinesFilterDto filter) {
        if (filter == null) {
            return machines;
        }
        // Any tag filter empties the result before any other criterion is looked at.
        if (filter.getTags() != null && !filter.getTags().isEmpty()) {
            return new ArrayList<>();
        }
        // Node criteria trigger the node lookup only when at least one of the three id sets is
        // non-empty.
        boolean byNodes = notEmpty(filter.getAppIds()) || notEmpty(filter.getTierIds()) || notEmpty(filter.getNodeIds());
        Map<Long, Set<AppTierNodeIdTuple>> nodesByInstance = Collections.emptyMap();
        if (byNodes) {
            Set<Long> instanceIds = new HashSet<>();
            for (SimMachineEntity machine : machines) {
                // Machines without an instance are left out of the lookup, so they get no node set
                // and fail the node test below.
                if (machine.getMachineInstanceId() != null) {
                    instanceIds.add(machine.getMachineInstanceId());
                }
            }
            nodesByInstance = simMachineDao.findAppTierNodeIdsByMachineInstanceIds(instanceIds);
        }
        List<SimMachineEntity> result = new ArrayList<>();
        for (SimMachineEntity machine : machines) {
            // The type test comes first and needs no lookup. A null or empty type set lets every
            // type through.
            if (notEmpty(filter.getTypes()) && !filter.getTypes().contains(typeOf(machine))) {
                continue;
            }
            if (byNodes && !runsMatchingNode(nodesByInstance.get(machine.getMachineInstanceId()), filter)) {
                continue;
            }
            result.add(machine);
        }
        return result;
    }

    /**
     * True when a single node meets all the given criteria together, and an empty criterion
     * matches any node. E.g. app 1 with tier 7 matches only a machine that has one node in both
     * app 1 and tier 7, not one node in each.
     */
    private static boolean runsMatchingNode(Set<AppTierNodeIdTuple> nodes, SimMachinesFilterDto filter) {
        if (nodes == null) {
            return false;
        }
        for (AppTierNodeIdTuple node : nodes) {
            if ((!notEmpty(filter.getAppIds()) || filter.getAppIds().contains(node.getAppId()))
                    && (!notEmpty(filter.getTierIds()) || filter.getTierIds().contains(node.getTierId()))
                    && (!notEmpty(filter.getNodeIds()) || filter.getNodeIds().contains(node.getNodeId()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks for the text, ignoring case, in the name or the host id of a machine, or in the fields
     * named.
     */
    private static List<SimMachineEntity> search(List<SimMachineEntity> machines, SimSearchCriteriaDto search) {
        // Blank or missing search text leaves the list unchanged, and the same list is returned.
        if (search == null || search.getSearchText() == null || search.getSearchText().trim().isEmpty()) {
            return machines;
        }
        // The text is trimmed and lowercased once, so each comparison only lowercases the
        // machine's field, in the default locale.
        String text = search.getSearchText().trim().toLowerCase();
        // When no fields are named, both name and host id are searched. Field names are matched
        // ignoring case, and host id is accepted as hostId or HOST_ID.
        boolean inName = search.getFields() == null || search.getFields().isEmpty() || containsIgnoreCase(search.getFields(), "name");
        boolean inHostId = search.getFields() == null || search.getFields().isEmpty() || containsIgnoreCase(search.getFields(), "hostId")
                || containsIgnoreCase(search.getFields(), "HOST_ID");
        List<SimMachineEntity> result = new ArrayList<>();
        for (SimMachineEntity machine : machines) {
            // A null name or host id never matches on that field.
            if ((inName && machine.getName() != null && machine.getName().toLowerCase().contains(text))
                    || (inHostId && machine.getHostId() != null && machine.getHostId().toLowerCase().contains(text))) {
                result.add(machine);
            }
        }
        return result;
    }

    private static void sort(List<SimMachineEntity> machines, SimSortCriteriaDto sorter) {
        if (sorter == null || sorter.getField() == null) {
            return;
        }
        Comparator<SimMachineEntity> comparator;
        String field = sorter.getField();
        if (field.equalsIgnoreCase("hostId") || field.equalsIgnoreCase("HOST_ID")) {
            // Null values sort first in ascending order and last after reversal.
            comparator = Comparator.comparing(SimMachineEntity::getHostId, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
        } else if (field.equalsIgnoreCase("name")) {
            comparator = Comparator.comparing(SimMachineEntity::getName, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
        } else if (field.equalsIgnoreCase("id")) {
            comparator = Comparator.comparingLong(SimMachineEntity::getId);
        } else {
            // An unknown field name leaves the order unchanged.
            return;
        }
        // List.sort is stable, so machines with equal keys keep their earlier order.
        machines.sort(sorter.isAscending() ? comparator : comparator.reversed());
    }

    private static List<SimMachineEntity> page(List<SimMachineEntity> machines, int offset, int limit) {
        // The offset is clamped into 0..size, e.g. size 10 with offset 15 gives from 10 and an
        // empty page.
        int from = Math.max(0, Math.min(offset, machines.size()));
        // A negative limit means no limit. E.g. size 10, offset 4 and limit 3 give indexes 4 to 7,
        // exclusive; limit 0 gives an empty page.
        int to = limit < 0 ? machines.size() : Math.min(machines.size(), from + limit);
        // The page is copied, so the result does not remain a view of the larger list.
        return new ArrayList<>(machines.subList(from, to));
    }

    /**
     * The DTOs of the machines in their order, by machine id.
     */
    private Map<Long, SimMachineFullUserDto> toDtos(List<SimMachineEntity> machines) {
        Map<Long, SimMachineFullUserDto> dtos = new LinkedHashMap<>();
        // Returning early skips the mapper call for an empty batch.
        if (machines.isEmpty()) {
            return dtos;
        }
        Set<Long> machineIds = new HashSet<>();
        for (SimMachineEntity machine : machines) {
            machineIds.add(machine.getId());
        }
        // One mapper call covers the whole batch. A machine that gets a SIM node id counts as SIM
        // enabled and carries that id; otherwise the id is 0.
        Map<Long, Long> simNodeIds = machineIdToNodeIdMapper.getSimNodeIdsForSimMachineIds(currentAccountId(), machineIds);
        for (SimMachineEntity machine : machines) {
            Long simNodeId = simNodeIds == null ? null : simNodeIds.get(machine.getId());
            // A null host id or name becomes an empty string. Every field the store lacks is an
            // empty collection, GenericConfig.EMPTY or the UNKNOWN mode, and historical is always
            // false.
            dtos.put(machine.getId(), new SimMachineFullUserDto(machine.getId(),
                    machine.getHostId() == null ? "" : machine.getHostId(),
                    machine.getName() == null ? "" : machine.getName(),
                    new ArrayList<String>(),
                    new HashMap<String, String>(),
                    new HashMap<String, List<String>>(),
                    new HashMap<String, SimMemoryFullDto>(),
                    new ArrayList<SimVolumeFullDto>(),
                    new ArrayList<SimCpuFullDto>(),
                    new ArrayList<SimNetworkInterfaceFullDto>(),
                    GenericConfig.EMPTY,
                    GenericConfig.EMPTY,
                    DynamicMonitoringModeUser.UNKNOWN,
                    simNodeId != null,
                    simNodeId == null ? 0L : simNodeId,
                    typeOf(machine),
                    false));
        }
        return dtos;
    }

    private static SimMachineTypeDto typeOf(SimMachineEntity machine) {
        // Converts by enum constant name, so every entity type constant needs a constant of the
        // same name in SimMachineTypeDto, or valueOf throws IllegalArgumentException. A null type
        // stays null.
        return machine.getType() == null ? null : SimMachineTypeDto.valueOf(machine.getType().name());
    }

    private static Set<Long> toIdSet(String ids) {
        Set<Long> result = new HashSet<>();
        // A null list gives an empty, mutable set, which deleteMachines can add to.
        if (ids == null) {
            return result;
        }
        for (String id : COMMA_SPLITTER.split(ids)) {
            try {
                // One bad part fails the whole list with 400, e.g. "1,x".
                result.add(Long.parseLong(id));
            } catch (NumberFormatException e) {
                throw new WebApplicationException(e, 400);
            }
        }
        return result;
    }

    /**
     * Tags come as comma separated category:name pairs.
     */
    private static Map<String, Set<String>> toTagMap(String tags) {
        Map<String, Set<String>> result = new HashMap<>();
        if (tags == null) {
            return result;
        }
        for (String tag : COMMA_SPLITTER.split(tags)) {
            // Splits at the first colon only, so a:b:c gives category a and name b:c. A tag with
            // no colon has an empty name.
            int colon = tag.indexOf(':');
            String category = colon < 0 ? tag : tag.substring(0, colon);
            String name = colon < 0 ? "" : tag.substring(colon + 1);
            // Names of one category are gathered into one set, e.g. "env:prod,env:qa" gives env
            // with prod and qa.
            result.computeIfAbsent(category, k -> new HashSet<>()).add(name);
        }
        return result;
    }

    private static boolean notEmpty(Collection<?> values) {
        return values != null && !values.isEmpty();
    }

    /**
     * Used for the field names of a search. A null entry in the list does not match.
     */
    private static boolean containsIgnoreCase(List<String> values, String value) {
        for (String candidate : values) {
            if (value.equalsIgnoreCase(candidate)) {
                return true;
            }
        }
        return false;
    }
}
