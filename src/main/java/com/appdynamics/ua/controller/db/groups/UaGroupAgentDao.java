/*
 * Fetches the group memberships of a set of agents within one account and maps each returned row
 * into a UaGroupAgentEntity. It builds an IN list with one named parameter per agent id. Each call
 * opens and closes its own JDBI handle.
 */
package com.appdynamics.ua.controller.db.groups;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.Query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Reads which groups universal agents belong to from the ua_group_agent table.
 */
@Singleton
public class UaGroupAgentDao implements IUaGroupAgentDao {

    static final String TABLE = "ua_group_agent";
    /**
     * Left open after "IN (" so the placeholder list and the closing parenthesis can be appended
     * per call.
     */
    private static final String SELECT = "SELECT id, account_id, group_id, agent_id FROM " + TABLE
            + " WHERE account_id = :accountId AND agent_id IN (";

    private final DBI dbi;

    @Inject
    public UaGroupAgentDao(DBI dbi) {
        this.dbi = dbi;
    }

    @Override
    public List<UaGroupAgentEntity> findByAccountIdAndAgentIds(long accountId, Collection<Long> agentIds) {
        // An empty IN () is not valid SQL, so null or empty input returns an empty list without
        // querying.
        if (agentIds == null || agentIds.isEmpty()) {
            return Collections.emptyList();
        }
        // Copied into a list so that ids have fixed indexes, shared by the placeholder loop and
        // the bind loop. For example, ids {7, 9} give "agent_id IN (:agentId0, :agentId1)" bound
        // to 7 and 9. A duplicate id gets its own placeholder but still matches each row only
        // once.
        List<Long> idList = new ArrayList<>(agentIds);
        StringBuilder sql = new StringBuilder(SELECT);
        for (int i = 0; i < idList.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(":agentId").append(i);
        }
        sql.append(")");
        try (Handle handle = dbi.open()) {
            Query<Map<String, Object>> query = handle.createQuery(sql.toString()).bind("accountId", accountId);
            for (int i = 0; i < idList.size(); i++) {
                query.bind("agentId" + i, idList.get(i));
            }
            List<UaGroupAgentEntity> memberships = new ArrayList<>();
            // An agent in several groups yields one entity per membership, and an agent in none
            // yields nothing, so the result size need not match the input size.
            for (Map<String, Object> row : query.list()) {
                UaGroupAgentEntity membership = new UaGroupAgentEntity();
                membership.setId(((Number) row.get("id")).longValue());
                membership.setAccountId(((Number) row.get("account_id")).longValue());
                membership.setGroupId(((Number) row.get("group_id")).longValue());
                membership.setAgentId(((Number) row.get("agent_id")).longValue());
                memberships.add(membership);
            }
            return memberships;
        }
    }
}
