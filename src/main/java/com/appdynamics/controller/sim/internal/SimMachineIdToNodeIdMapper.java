/*
 * Resolves which node of an account's sim application runs on a given machine instance, and caches
 * the answer in a map of maps keyed first by account and then by machine instance. Single and
 * batch lookups serve hits from the cache and send misses to one SQL query, whose results are
 * cached. Absent results are not cached, so an unmapped machine is queried again on each miss.
 * Entry points that take sim machine ids first translate them to machine instance ids through the
 * sim machine DAO, and translate the results back. One variant leaves the misses to a background
 * task. Other components push changes with updateSimMachineIdToNodeIdCache and
 * invalidateSimMachineId.
 */
package com.appdynamics.controller.sim.internal;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.appdynamics.sim.controller.biz.background.ISimBackgroundTaskManager;
import com.appdynamics.sim.controller.biz.background.SimBackgroundTaskType;
import com.appdynamics.sim.controller.db.machines.ISimMachineDao;
import com.appdynamics.sim.controller.db.machines.SimMachineEntity;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.beans.IUserAccountManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps machine instances to the node that stands for them in the sim application of their
 * account (the node of that application that runs on the machine). Mappings are cached per
 * account; a miss is read from the node tables.
 */
@Singleton
public class SimMachineIdToNodeIdMapper implements ISimMachineIdToNodeIdMapper {

    private static final Logger log = LoggerFactory.getLogger(SimMachineIdToNodeIdMapper.class);

    /**
     * Non-historical nodes sort last, so for a machine with several sim nodes the live one, then
     * the newest, is kept.
     */
    private static final String FIND_SIM_NODES_FOR_MACHINES = "SELECT n.id, n.machine_instance_id FROM application_component_node n"
            + " JOIN application_component c ON c.id = n.application_component_id"
            + " JOIN application a ON a.id = c.application_id"
            + " WHERE a.account_id = :accountId AND a.name = :simApplicationName AND n.machine_instance_id IN (";

    private final DBI dbi;
    private final IMetadataCache metadataCache;
    private final IUserAccountManager userAccountManager;
    private final ISimMachineDao simMachineDao;
    private final ISimBackgroundTaskManager backgroundTaskManager;

    /**
     * Sim node id by machine instance id, per account.
     */
    private final Map<Long, Map<Long, Long>> simNodeIdByMachineIdByAccount = new ConcurrentHashMap<>();

    @Inject
    public SimMachineIdToNodeIdMapper(DBI dbi, IMetadataCache metadataCache, IUserAccountManager userAccountManager,
                                      ISimMachineDao simMachineDao, ISimBackgroundTaskManager backgroundTaskManager) {
        this.dbi = dbi;
        this.metadataCache = metadataCache;
        this.userAccountManager = userAccountManager;
        this.simMachineDao = simMachineDao;
        this.backgroundTaskManager = backgroundTaskManager;
    }

    @Override
    public Optional<Long> getSimNodeIdForMachineInstanceId(long machineInstanceId) throws ServerException {
        // The account comes from the cached machine. A machine unknown to the metadata cache gives
        // an absent result without a query.
        MachineInstanceProto.MachineInstance machine = metadataCache.getMachineById(machineInstanceId);
        if (machine == null) {
            return Optional.absent();
        }
        return getSimNodeIdForMachineInstanceId(machine.getAccount(), machineInstanceId);
    }

    @Override
    public Map<Long, Long> getSimNodeIdForMachineInstanceIdsBatch(Set<Long> machineInstanceIds) throws UnauthorizedAccessException, ServerException {
        // This uses the account of the current request user, so it must run where a current
        // account is set.
        long accountId = userAccountManager.getCurrentAccount().getId();
        return getSimNodeIdForMachineInstanceIdsBatch(accountId, machineInstanceIds);
    }

    @Override
    public Optional<Long> getSimNodeIdForMachineInstanceId(long simAccountId, long machineInstanceId) {
        Long simNodeId = getAccountCache(simAccountId).get(machineInstanceId);
        if (simNodeId != null) {
            return Optional.of(simNodeId);
        }
        // On a miss, one row is queried for this machine. When a sim node is found, it is cached
        // by loadSimNodeIds.
        return loadSimNodeIdForMachineInstanceId(simAccountId, machineInstanceId);
    }

    @Override
    public Map<Long, Long> getSimNodeIdForMachineInstanceIdsBatch(long simAccountId, Set<Long> machineInstanceIds) {
        Map<Long, Long> accountCache = getAccountCache(simAccountId);
        Map<Long, Long> result = new HashMap<>();
        Set<Long> missing = new HashSet<>();
        // This splits the input into hits and misses, so the database is queried once for all
        // misses. For example, ids {1, 2, 3} with 1→10 cached give 1→10 plus whatever the query
        // finds for 2 and 3. Machines without a sim node are simply missing from the result.
        for (Long machineInstanceId : machineInstanceIds) {
            Long simNodeId = accountCache.get(machineInstanceId);
            if (simNodeId != null) {
                result.put(machineInstanceId, simNodeId);
            } else {
                missing.add(machineInstanceId);
            }
        }
        result.putAll(loadSimNodeIds(simAccountId, missing));
        return result;
    }

    @Override
    public void invalidateSimMachineId(long simAccountId, long machineInstanceId) {
        // Only the cache entry is removed, so the next lookup goes to the database again.
        getAccountCache(simAccountId).remove(machineInstanceId);
    }

    @Override
    public void updateSimMachineIdToNodeIdCache(long simAccountId, long machineInstanceId, long simNodeId) {
        getAccountCache(simAccountId).put(machineInstanceId, simNodeId);
    }

    @Override
    public Optional<Long> loadSimNodeIdForMachineInstanceId(long simAccountId, long machineInstanceId) throws IllegalStateException {
        // This always queries, even when the machine is cached, and the cache is refreshed with
        // the result.
        return Optional.fromNullable(loadSimNodeIds(simAccountId, Collections.singleton(machineInstanceId)).get(machineInstanceId));
    }

    @Override
    public Map<Long, Long> getSimNodeIdsForSimMachineIds(Long simAccountId, Set<Long> simMachineIds) {
        // Sim machines without a machine instance, or belonging to another account, are dropped
        // here and never appear in the result.
        Map<Long, Long> simMachineIdByMachineInstanceId = getSimMachineIdByMachineInstanceId(simAccountId, simMachineIds);
        Map<Long, Long> simNodeIdByMachineInstanceId = getSimNodeIdForMachineInstanceIdsBatch(simAccountId,
                simMachineIdByMachineInstanceId.keySet());
        return toSimMachineIdKeys(simMachineIdByMachineInstanceId, simNodeIdByMachineInstanceId);
    }

    /**
     * Answers from the cache only; the machines not cached yet are read by a background task, so
     * a later call finds them.
     */
    @Override
    public Map<Long, Long> getSimNodeIdsForSimMachineIdsLoadMissingIdsInBackground(final Long simAccountId, Set<Long> simMachineIds) throws ObjectNotFoundException {
        if (simAccountId == null) {
            // A null account is rejected here, although the helper below would accept it as
            // meaning any account.
            throw new ObjectNotFoundException("No account given for the sim machines " + simMachineIds);
        }
        Map<Long, Long> simMachineIdByMachineInstanceId = getSimMachineIdByMachineInstanceId(simAccountId, simMachineIds);
        Map<Long, Long> accountCache = getAccountCache(simAccountId);
        Map<Long, Long> cached = new HashMap<>();
        final Set<Long> missing = new HashSet<>();
        for (Long machineInstanceId : simMachineIdByMachineInstanceId.keySet()) {
            Long simNodeId = accountCache.get(machineInstanceId);
            if (simNodeId != null) {
                cached.put(machineInstanceId, simNodeId);
            } else {
                missing.add(machineInstanceId);
            }
        }
        // No task is submitted when everything is cached. The set is not changed after submission,
        // so the task sees exactly the missing ids.
        if (!missing.isEmpty()) {
            backgroundTaskManager.submit(Optional.of(simAccountId), SimBackgroundTaskType.LOAD_SIM_NODE_IDS, new Runnable() {
                @Override
                public void run() {
                    // The task's result is discarded. Its only effect is filling the cache through
                    // loadSimNodeIds.
                    loadSimNodeIds(simAccountId, missing);
                }
            });
        }
        // Only cached mappings are returned, so the result can be smaller than the input until the
        // background load has run.
        return toSimMachineIdKeys(simMachineIdByMachineInstanceId, cached);
    }

    private Map<Long, Long> getAccountCache(long accountId) {
        // computeIfAbsent keeps concurrent first calls for an account from installing two
        // different inner maps.
        return simNodeIdByMachineIdByAccount.computeIfAbsent(accountId, k -> new ConcurrentHashMap<Long, Long>());
    }

    /**
     * The machine instance of each given sim machine of the account (of any account when none is
     * given), mapped to the sim machine id.
     */
    private Map<Long, Long> getSimMachineIdByMachineInstanceId(Long simAccountId, Set<Long> simMachineIds) {
        Map<Long, Long> simMachineIdByMachineInstanceId = new HashMap<>();
        if (simMachineIds == null || simMachineIds.isEmpty()) {
            return simMachineIdByMachineInstanceId;
        }
        // The DAO is queried by sim machine ids. Filtering by account happens here, in memory.
        for (SimMachineEntity machine : simMachineDao.findBySimMachineIds(simMachineIds)) {
            if (machine.getMachineInstanceId() != null
                    && (simAccountId == null || machine.getAccountId() == simAccountId)) {
                simMachineIdByMachineInstanceId.put(machine.getMachineInstanceId(), machine.getId());
            }
        }
        return simMachineIdByMachineInstanceId;
    }

    /**
     * This re-keys node ids from machine instance id to sim machine id. For example, instance
     * 7→node 40 with instance 7 belonging to sim machine 3 gives 3→40. Every key of the second map
     * must be a key of the first, or the result gets a null key.
     */
    private static Map<Long, Long> toSimMachineIdKeys(Map<Long, Long> simMachineIdByMachineInstanceId,
                                                      Map<Long, Long> simNodeIdByMachineInstanceId) {
        Map<Long, Long> simNodeIdBySimMachineId = new HashMap<>();
        for (Map.Entry<Long, Long> entry : simNodeIdByMachineInstanceId.entrySet()) {
            simNodeIdBySimMachineId.put(simMachineIdByMachineInstanceId.get(entry.getKey()), entry.getValue());
        }
        return simNodeIdBySimMachineId;
    }

    /**
     * Reads the sim nodes of the given machines of the account and caches what is found.
     */
    private Map<Long, Long> loadSimNodeIds(long accountId, Collection<Long> machineInstanceIds) {
        if (machineInstanceIds == null || machineInstanceIds.isEmpty()) {
            return Collections.emptyMap();
        }
        // The ids are copied to a list so each index ties one placeholder to one id. Three ids
        // produce "IN (:machineInstanceId0, :machineInstanceId1, :machineInstanceId2)".
        List<Long> ids = new ArrayList<>(machineInstanceIds);
        StringBuilder sql = new StringBuilder(FIND_SIM_NODES_FOR_MACHINES);
        for (int i = 0; i < ids.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(":machineInstanceId").append(i);
        }
        // Rows are put into the map in this order and later rows overwrite earlier ones, which is
        // how the existing ordering rule picks the node.
        sql.append(") ORDER BY n.historical DESC, n.id");
        Map<Long, Long> simNodeIdByMachineInstanceId = new HashMap<>();
        // The handle is closed by try-with-resources even when the query throws. The cache is then
        // left unchanged.
        try (Handle handle = dbi.open()) {
            Query<Map<String, Object>> query = handle.createQuery(sql.toString())
                    .bind("accountId", accountId)
                    .bind("simApplicationName", SimApplicationManager.SIM_APPLICATION_NAME);
            for (int i = 0; i < ids.size(); i++) {
                query.bind("machineInstanceId" + i, ids.get(i));
            }
            for (Map<String, Object> row : query.list()) {
                // Row values are read as Number, so an integral column converts whatever Java type
                // the driver returns.
                simNodeIdByMachineInstanceId.put(((Number) row.get("machine_instance_id")).longValue(),
                        ((Number) row.get("id")).longValue());
            }
        }
        // Only found mappings are cached, and this happens after the handle is closed.
        getAccountCache(accountId).putAll(simNodeIdByMachineInstanceId);
        log.trace("Loaded sim nodes {} for machines {} of account {}", simNodeIdByMachineInstanceId, ids, accountId);
        return simNodeIdByMachineInstanceId;
    }
}
