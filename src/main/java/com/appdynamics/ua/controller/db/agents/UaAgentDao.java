/*
 * Builds an IN query with one named parameter per agent name, binds them, and maps each returned
 * row to a new entity; each call opens its own handle and closes it when done. A null or empty
 * name collection returns an empty list without touching the database.
 */
package com.appdynamics.ua.controller.db.agents;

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
 * Reads universal agents from the ua_agent table.
 */
@Singleton
public class UaAgentDao implements IUaAgentDao {

    static final String TABLE = "ua_agent";
    private static final String SELECT = "SELECT id, account_id, name, agent_version, book_name, environment FROM " + TABLE
            + " WHERE account_id = :accountId AND name IN (";

    private final DBI dbi;

    @Inject
    public UaAgentDao(DBI dbi) {
        this.dbi = dbi;
    }

    @Override
    public List<UaAgentEntity> findByAccountIdAndAgentNames(long accountId, Collection<String> agentNames) {
        if (agentNames == null || agentNames.isEmpty()) {
            return Collections.emptyList();
        }
        // Copied to a list so names are indexed in the same order when building and when binding
        // the placeholders.
        List<String> names = new ArrayList<>(agentNames);
        StringBuilder sql = new StringBuilder(SELECT);
        for (int i = 0; i < names.size(); i++) {
            // For two names this appends ":name0, :name1", giving IN (:name0, :name1) once the
            // next line closes it.
            sql.append(i == 0 ? "" : ", ").append(":name").append(i);
        }
        sql.append(")");
        try (Handle handle = dbi.open()) {
            Query<Map<String, Object>> query = handle.createQuery(sql.toString()).bind("accountId", accountId);
            for (int i = 0; i < names.size(); i++) {
                query.bind("name" + i, names.get(i));
            }
            List<UaAgentEntity> agents = new ArrayList<>();
            for (Map<String, Object> row : query.list()) {
                UaAgentEntity agent = new UaAgentEntity();
                // Numeric columns are read through Number, so any integral type the driver returns
                // converts to long.
                agent.setId(((Number) row.get("id")).longValue());
                agent.setAccountId(((Number) row.get("account_id")).longValue());
                agent.setName((String) row.get("name"));
                agent.setAgentVersion((String) row.get("agent_version"));
                agent.setBookName((String) row.get("book_name"));
                agent.setEnvironment((String) row.get("environment"));
                agents.add(agent);
            }
            return agents;
        }
    }
}
