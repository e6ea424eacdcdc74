/*
 * Moves stored server infrastructure machines, and the links from nodes to machine instances,
 * between SQL rows and Java objects with JDBI. Each method opens its own handle in
 * try-with-resources, so no connection spans two calls. Batch lookups write one named placeholder
 * per value with appendParameters and then bind the same names in the same list order. Null or
 * empty inputs return an empty result before any SQL runs. Rows read with COLUMNS become
 * SimMachineEntity objects through toEntity.
 */
package com.appdynamics.sim.controller.db.machines;

import com.appdynamics.sim.controller.rest.applications.AppTierNodeIdTuple;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.Query;
import org.skife.jdbi.v2.Update;
import org.skife.jdbi.v2.util.LongMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads and stores the machines of server infrastructure monitoring in the sim_machine table.
 */
@Singleton
public class SimMachineDao implements ISimMachineDao {

    /**
     * Package-private, so classes in this package can refer to the same table name.
     */
    static final String TABLE = "sim_machine";
    /**
     * The columns read by every query whose rows go through toEntity, which looks up exactly these
     * names.
     */
    private static final String COLUMNS = "id, account_id, host_id, name, type, machine_instance_id";

    private final DBI dbi;

    @Inject
    public SimMachineDao(DBI dbi) {
        this.dbi = dbi;
    }

    @Override
    public SimMachineEntity findById(long id) {
        try (Handle handle = dbi.open()) {
            List<Map<String, Object>> rows = handle.createQuery("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE id = :id")
                    .bind("id", id)
                    .list();
            // Returns null when no row has the id; otherwise the first row is mapped.
            return rows.isEmpty() ? null : toEntity(rows.get(0));
        }
    }

    @Override
    public long insert(SimMachineEntity machine) {
        try (Handle handle = dbi.open()) {
            // The id is not bound, so the entity's own id is ignored. The database generates it,
            // and LongMapper.FIRST reads it from the first column of the generated keys. The type
            // is stored by enum name (null stays null), which toEntity reads back with valueOf.
            return handle.createStatement("INSERT INTO " + TABLE + " (account_id, host_id, name, type, machine_instance_id)"
                    + " VALUES (:accountId, :hostId, :name, :type, :machineInstanceId)")
                    .bind("accountId", machine.getAccountId())
                    .bind("hostId", machine.getHostId())
                    .bind("name", machine.getName())
                    .bind("type", machine.getType() == null ? null : machine.getType().name())
                    .bind("machineInstanceId", machine.getMachineInstanceId())
                    .executeAndReturnGeneratedKeys(LongMapper.FIRST)
                    .first();
        }
    }

    @Override
    public SimMachineEntity findByMachineInstanceId(long machineInstanceId) {
        try (Handle handle = dbi.open()) {
            // If several rows share the machine instance, only the first is used. The query has no
            // ORDER BY, so which row comes first is up to the database.
            List<Map<String, Object>> rows = handle.createQuery("SELECT " + COLUMNS + " FROM " + TABLE
                    + " WHERE machine_instance_id = :machineInstanceId")
                    .bind("machineInstanceId", machineInstanceId)
                    .list();
            return rows.isEmpty() ? null : toEntity(rows.get(0));
        }
    }

    @Override
    public List<SimMachineEntity> findBySimMachineIds(Collection<Long> simMachineIds) {
        return findWhereIn("id", simMachineIds);
    }

    @Override
    public long countByAccountId(long accountId) {
        try (Handle handle = dbi.open()) {
            Map<String, Object> row = handle.createQuery("SELECT COUNT(*) AS machine_count FROM " + TABLE
                    + " WHERE account_id = :accountId")
                    .bind("accountId", accountId)
                    .first();
            // COUNT without GROUP BY yields one row, so an account with no machines gives 0. The
            // alias lets the value be read by a fixed key.
            return row == null ? 0L : ((Number) row.get("machine_count")).longValue();
        }
    }

    @Override
    public Map<Long, String> batchFindByAccountIdAndHostIds(long accountId, Collection<String> hostIds) {
        // The early return prevents building the invalid SQL "IN ()", since appendParameters would
        // then write only the closing parenthesis.
        if (hostIds == null || hostIds.isEmpty()) {
            return Collections.emptyMap();
        }
        // The values are copied to a list so that placeholder index i names the i-th value. For
        // hosts [a, b], the SQL ends "host_id IN (:hostId0, :hostId1)" and bindAll sets hostId0=a,
        // hostId1=b.
        List<String> hosts = new ArrayList<>(hostIds);
        StringBuilder sql = new StringBuilder("SELECT id, host_id FROM " + TABLE
                + " WHERE account_id = :accountId AND host_id IN (");
        appendParameters(sql, "hostId", hosts.size());
        try (Handle handle = dbi.open()) {
            Query<Map<String, Object>> query = handle.createQuery(sql.toString()).bind("accountId", accountId);
            bindAll(query, "hostId", hosts);
            Map<Long, String> hostIdsByMachineId = new HashMap<>();
            for (Map<String, Object> row : query.list()) {
                // The map is keyed by machine id, so several machines with the same host id each
                // get an entry. A host id with no machine is simply absent.
                hostIdsByMachineId.put(((Number) row.get("id")).longValue(), (String) row.get("host_id"));
            }
            return hostIdsByMachineId;
        }
    }

    @Override
    public Map<Long, Set<Long>> getSimMachineIdsByAccountIds(Collection<Long> accountIds) {
        if (accountIds == null || accountIds.isEmpty()) {
            return Collections.emptyMap();
        }
        List<Long> accounts = new ArrayList<>(accountIds);
        StringBuilder sql = new StringBuilder("SELECT id, account_id FROM " + TABLE + " WHERE account_id IN (");
        appendParameters(sql, "accountId", accounts.size());
        try (Handle handle = dbi.open()) {
            Query<Map<String, Object>> query = handle.createQuery(sql.toString());
            bindAll(query, "accountId", accounts);
            Map<Long, Set<Long>> machineIdsByAccountId = new HashMap<>();
            for (Map<String, Object> row : query.list()) {
                long accountId = ((Number) row.get("account_id")).longValue();
                // computeIfAbsent creates an account's set when its first machine is seen. For
                // rows (machine 5, account 1) and (machine 7, account 1), the result is {1=[5,
                // 7]}. Accounts without machines get no entry, not an empty set.
                machineIdsByAccountId.computeIfAbsent(accountId, k -> new HashSet<>())
                        .add(((Number) row.get("id")).longValue());
            }
            return machineIdsByAccountId;
        }
    }

    @Override
    public Collection<Long> getAllSimMachineIdsForAllAccounts() {
        try (Handle handle = dbi.open()) {
            List<Long> ids = new ArrayList<>();
            // Reads every row of the table with no account filter and holds all ids in memory.
            for (Map<String, Object> row : handle.createQuery("SELECT id FROM " + TABLE).list()) {
                ids.add(((Number) row.get("id")).longValue());
            }
            return ids;
        }
    }

    @Override
    public List<SimMachineEntity> findByAccountId(long accountId) {
        try (Handle handle = dbi.open()) {
            List<SimMachineEntity> machines = new ArrayList<>();
            // Ordering by id keeps the returned list stable from call to call.
            for (Map<String, Object> row : handle.createQuery("SELECT " + COLUMNS + " FROM " + TABLE
                    + " WHERE account_id = :accountId ORDER BY id")
                    .bind("accountId", accountId)
                    .list()) {
                machines.add(toEntity(row));
            }
            return machines;
        }
    }

    @Override
    public int deleteByAccountIdAndIds(long accountId, Collection<Long> simMachineIds) {
        // Returns 0 for no ids without touching the database. The account id is part of the WHERE
        // clause, so ids that belong to another account are neither deleted nor counted in the
        // returned row count.
        if (simMachineIds == null || simMachineIds.isEmpty()) {
            return 0;
        }
        List<Long> ids = new ArrayList<>(simMachineIds);
        StringBuilder sql = new StringBuilder("DELETE FROM " + TABLE + " WHERE account_id = :accountId AND id IN (");
        appendParameters(sql, "id", ids.size());
        try (Handle handle = dbi.open()) {
            Update update = handle.createStatement(sql.toString()).bind("accountId", accountId);
            // Bound in a loop because bindAll accepts only a Query and this is an Update. The
            // names must still match those appendParameters wrote for "id".
            for (int i = 0; i < ids.size(); i++) {
                update.bind("id" + i, ids.get(i));
            }
            return update.execute();
        }
    }

    @Override
    public Map<Long, Set<AppTierNodeIdTuple>> findAppTierNodeIdsByMachineInstanceIds(Collection<Long> machineInstanceIds) {
        if (machineInstanceIds == null || machineInstanceIds.isEmpty()) {
            return Collections.emptyMap();
        }
        List<Long> ids = new ArrayList<>(machineInstanceIds);
        // Joins each node to its application_component row to get the tier and application ids.
        // Only nodes whose machine instance is in the list are read.
        StringBuilder sql = new StringBuilder("SELECT n.machine_instance_id, n.id AS node_id, c.id AS tier_id,"
                + " c.application_id FROM application_component_node n"
                + " JOIN application_component c ON c.id = n.application_component_id"
                + " WHERE n.machine_instance_id IN (");
        appendParameters(sql, "machineInstanceId", ids.size());
        try (Handle handle = dbi.open()) {
            Query<Map<String, Object>> query = handle.createQuery(sql.toString());
            bindAll(query, "machineInstanceId", ids);
            Map<Long, Set<AppTierNodeIdTuple>> nodesByMachineInstanceId = new HashMap<>();
            for (Map<String, Object> row : query.list()) {
                // Each machine instance maps to a set of application, tier and node tuples,
                // created when its first node is seen. A machine instance that runs no node gets
                // no entry.
                nodesByMachineInstanceId.computeIfAbsent(((Number) row.get("machine_instance_id")).longValue(), k -> new HashSet<>())
                        .add(new AppTierNodeIdTuple(((Number) row.get("application_id")).longValue(),
                                ((Number) row.get("tier_id")).longValue(), ((Number) row.get("node_id")).longValue()));
            }
            return nodesByMachineInstanceId;
        }
    }

    @Override
    public Map<Long, Long> findMachineInstanceIdsByNodeIds(Collection<Long> nodeIds) {
        if (nodeIds == null || nodeIds.isEmpty()) {
            return Collections.emptyMap();
        }
        List<Long> ids = new ArrayList<>(nodeIds);
        // Nodes without a machine instance are filtered out in SQL. They are absent from the map
        // rather than mapped to null, which the longValue call below could not handle.
        StringBuilder sql = new StringBuilder("SELECT id, machine_instance_id FROM application_component_node"
                + " WHERE machine_instance_id IS NOT NULL AND id IN (");
        appendParameters(sql, "nodeId", ids.size());
        try (Handle handle = dbi.open()) {
            Query<Map<String, Object>> query = handle.createQuery(sql.toString());
            bindAll(query, "nodeId", ids);
            Map<Long, Long> machineInstanceIdByNodeId = new HashMap<>();
            for (Map<String, Object> row : query.list()) {
                machineInstanceIdByNodeId.put(((Number) row.get("id")).longValue(),
                        ((Number) row.get("machine_instance_id")).longValue());
            }
            return machineInstanceIdByNodeId;
        }
    }

    @Override
    public Map<Long, Long> findMachineInstanceIdsOfApplicationNodes(long applicationId, Long tierId) {
        // The tier filter is appended only when tierId is given, and :tierId is bound under the
        // same check below. Both checks must stay in step. With tierId null, every node of the
        // application that has a machine instance is returned.
        String sql = "SELECT n.id, n.machine_instance_id FROM application_component_node n"
                + " JOIN application_component c ON c.id = n.application_component_id"
                + " WHERE c.application_id = :applicationId AND n.machine_instance_id IS NOT NULL"
                + (tierId == null ? "" : " AND c.id = :tierId");
        try (Handle handle = dbi.open()) {
            Query<Map<String, Object>> query = handle.createQuery(sql).bind("applicationId", applicationId);
            if (tierId != null) {
                query.bind("tierId", tierId);
            }
            Map<Long, Long> machineInstanceIdByNodeId = new HashMap<>();
            for (Map<String, Object> row : query.list()) {
                machineInstanceIdByNodeId.put(((Number) row.get("id")).longValue(),
                        ((Number) row.get("machine_instance_id")).longValue());
            }
            return machineInstanceIdByNodeId;
        }
    }

    @Override
    public List<SimMachineEntity> findByMachineInstanceIds(Collection<Long> machineInstanceIds) {
        return findWhereIn("machine_instance_id", machineInstanceIds);
    }

    /**
     * The machines whose value of the given column is one of the values.
     */
    private List<SimMachineEntity> findWhereIn(String column, Collection<Long> values) {
        // Returns an empty list for null or empty values without running a query.
        if (values == null || values.isEmpty()) {
            return Collections.emptyList();
        }
        List<Long> ids = new ArrayList<>(values);
        // The column name is joined into the SQL text rather than bound. Only the fixed names
        // passed by findBySimMachineIds and findByMachineInstanceIds reach it.
        StringBuilder sql = new StringBuilder("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE " + column + " IN (");
        appendParameters(sql, "value", ids.size());
        try (Handle handle = dbi.open()) {
            Query<Map<String, Object>> query = handle.createQuery(sql.toString());
            bindAll(query, "value", ids);
            List<SimMachineEntity> machines = new ArrayList<>();
            for (Map<String, Object> row : query.list()) {
                machines.add(toEntity(row));
            }
            return machines;
        }
    }

    /**
     * Writes the placeholders and closing parenthesis of an IN list. Name "value" with count 3
     * gives ":value0, :value1, :value2)". With count 0, only ")" is written.
     */
    private static void appendParameters(StringBuilder sql, String name, int count) {
        for (int i = 0; i < count; i++) {
            sql.append(i == 0 ? "" : ", ").append(':').append(name).append(i);
        }
        sql.append(")");
    }

    /**
     * Binds values.get(i) to name+i, which matches the placeholders appendParameters wrote for the
     * same name and list size.
     */
    private static <T> void bindAll(Query<Map<String, Object>> query, String name, List<T> values) {
        for (int i = 0; i < values.size(); i++) {
            query.bind(name + i, values.get(i));
        }
    }

    /**
     * Maps one row read with COLUMNS. A null id or account_id would throw when unboxed.
     */
    private static SimMachineEntity toEntity(Map<String, Object> row) {
        SimMachineEntity machine = new SimMachineEntity();
        machine.setId(((Number) row.get("id")).longValue());
        machine.setAccountId(((Number) row.get("account_id")).longValue());
        machine.setHostId((String) row.get("host_id"));
        machine.setName((String) row.get("name"));
        Object type = row.get("type");
        if (type != null) {
            // A stored type that is not a SimMachineTypeDb constant name makes valueOf throw
            // IllegalArgumentException. A null type leaves the field null.
            machine.setType(SimMachineTypeDb.valueOf(type.toString()));
        }
        Object machineInstanceId = row.get("machine_instance_id");
        // A machine with no machine instance keeps a null id here instead of 0.
        machine.setMachineInstanceId(machineInstanceId == null ? null : ((Number) machineInstanceId).longValue());
        return machine;
    }
}
