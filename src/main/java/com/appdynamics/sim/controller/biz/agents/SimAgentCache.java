/*
 * Serves batch lookups of agents by machine instance id. Each id is first looked up in a Guava
 * cache, and only the ids not found there go to the database, all in one query. Rows whose type
 * names no SimMachineType constant are skipped and not cached, and neither are ids without a row,
 * so such ids are queried again on every call. The result maps each found id to its SimAgent, and
 * the cache is shared by all callers of this singleton.
 */
package com.appdynamics.sim.controller.biz.agents;

import com.appdynamics.sim.controller.biz.machines.SimMachineType;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.Query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The machine agents of the sim machines: a machine instance has a sim agent when a sim machine
 * of a known kind belongs to it and an agent is mapped to it. Found agents are cached for a
 * minute; instances without one are read again on each call.
 */
@Singleton
public class SimAgentCache implements ISimAgentCache {

    /**
     * Entries expire a set time after they were written, not after they were last read. An agent
     * that is read constantly is therefore still reloaded every 60 seconds.
     */
    static final long EXPIRY_SECONDS = 60;

    /**
     * The statement is left open after "IN (". The placeholder list is appended to it, and the
     * closing parenthesis is added after the loop.
     */
    private static final String FIND_SIM_AGENTS = "SELECT m.machine_instance_id, m.agent_id, sm.type"
            + " FROM machine_instance_agent_mapping m JOIN sim_machine sm ON sm.machine_instance_id = m.machine_instance_id"
            + " WHERE m.agent_id IS NOT NULL AND sm.type IS NOT NULL AND m.machine_instance_id IN (";

    private final DBI dbi;
    private final Cache<Long, SimAgent> agentsByMachineInstanceId = CacheBuilder.newBuilder()
            .expireAfterWrite(EXPIRY_SECONDS, TimeUnit.SECONDS)
            .build();

    @Inject
    public SimAgentCache(DBI dbi) {
        this.dbi = dbi;
    }

    @Override
    public Map<Long, SimAgent> getByMachineInstanceIdsBatch(Collection<Long> machineInstanceIds) {
        Map<Long, SimAgent> result = new HashMap<>();
        List<Long> missing = new ArrayList<>();
        for (Long machineInstanceId : machineInstanceIds) {
            SimAgent agent = agentsByMachineInstanceId.getIfPresent(machineInstanceId);
            if (agent != null) {
                result.put(machineInstanceId, agent);
            } else {
                // A duplicate id that is not cached is added here once per occurrence and gets its
                // own placeholder. The result map still keeps one entry for it.
                missing.add(machineInstanceId);
            }
        }
        // Returning early means an empty input, or one fully served from the cache, never reaches
        // the database and never builds an empty "IN ()".
        if (missing.isEmpty()) {
            return result;
        }
        StringBuilder sql = new StringBuilder(FIND_SIM_AGENTS);
        for (int i = 0; i < missing.size(); i++) {
            // For example, three missing ids give "IN (:machineInstanceId0, :machineInstanceId1,
            // :machineInstanceId2)". Each value is bound below rather than written into the SQL
            // text.
            sql.append(i == 0 ? "" : ", ").append(":machineInstanceId").append(i);
        }
        sql.append(")");
        // Try-with-resources closes the handle even when the query throws, and a database
        // exception propagates to the caller.
        try (Handle handle = dbi.open()) {
            Query<Map<String, Object>> query = handle.createQuery(sql.toString());
            for (int i = 0; i < missing.size(); i++) {
                query.bind("machineInstanceId" + i, missing.get(i));
            }
            for (Map<String, Object> row : query.list()) {
                // The value is cast to Number because the JDBC driver may return an Integer, a
                // Long or a BigDecimal, depending on the column type.
                long machineInstanceId = ((Number) row.get("machine_instance_id")).longValue();
                SimMachineType type;
                try {
                    // valueOf needs an exact, case-sensitive constant name. A row with any other
                    // type is skipped, so its id stays out of both the result and the cache.
                    type = SimMachineType.valueOf(row.get("type").toString());
                } catch (IllegalArgumentException e) {
                    continue;
                }
                SimAgent agent = new SimAgent(((Number) row.get("agent_id")).longValue(), machineInstanceId,
                        type);
                // When two rows share a machine instance id, the later row overwrites the earlier
                // one in both the cache and the result.
                agentsByMachineInstanceId.put(machineInstanceId, agent);
                result.put(machineInstanceId, agent);
            }
        }
        return result;
    }
}
