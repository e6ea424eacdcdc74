/*
 * Implements agent registration as an upsert keyed by account and name. It looks the name up
 * through the agent DAO, then inserts a new row when none exists or updates the first match by id.
 * Finally it reads the row back and converts it to a DTO. The write runs on its own handle,
 * separate from the two lookups made through the DAO.
 */
package com.appdynamics.ua.controller.rest.impl.agents;

import com.appdynamics.ua.controller.db.agents.IUaAgentDao;
import com.appdynamics.ua.controller.db.agents.UaAgentEntity;
import com.appdynamics.ua.controller.rest.agents.UaAgentFullDto;
import com.appdynamics.ua.controller.rest.agents.UaAgentsAgentService;
import com.appdynamics.ua.controller.rest.agents.UaAgentsDtoFactory;
import com.appdynamics.ua.controller.rest.impl.UaAgentSupport;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;

import java.util.Collections;
import java.util.List;

/**
 * Registers a universal agent of the calling account under its name: a new name is stored, a known
 * one gets the version, rule book and environment the agent reports. Answers the stored agent.
 */
@Singleton
public class UaAgentsAgentResource implements UaAgentsAgentService {

    private static final String INSERT_AGENT = "INSERT INTO ua_agent (account_id, name, agent_version, book_name, environment)"
            + " VALUES (:accountId, :name, :version, :bookName, :environment)";
    /**
     * Touches only the three reported columns; name and account_id stay as stored.
     */
    private static final String UPDATE_AGENT = "UPDATE ua_agent SET agent_version = :version, book_name = :bookName,"
            + " environment = :environment WHERE account_id = :accountId AND id = :id";

    private final DBI dbi;
    private final IUaAgentDao agentDao;
    private final UaAgentSupport support;

    @Inject
    public UaAgentsAgentResource(DBI dbi, IUaAgentDao agentDao, UaAgentSupport support) {
        this.dbi = dbi;
        this.agentDao = agentDao;
        this.support = support;
    }

    @Override
    public UaAgentFullDto registerAgent(String name, UaAgentFullDto agent) {
        long accountId = support.currentAccountId();
        // A missing body counts as an empty report. A new agent is then stored with null version,
        // book name and environment, and a known one has those columns overwritten with null.
        UaAgentFullDto reported = agent == null ? new UaAgentFullDto() : agent;
        // The name from the call is the only key; it is wrapped as a one-element collection for
        // the DAO.
        List<UaAgentEntity> known = agentDao.findByAccountIdAndAgentNames(accountId, Collections.singleton(name));
        try (Handle handle = dbi.open()) {
            if (known.isEmpty()) {
                handle.createStatement(INSERT_AGENT).bind("accountId", accountId).bind("name", name)
                        .bind("version", reported.getVersion()).bind("bookName", reported.getBookName())
                        .bind("environment", reported.getEnvironment()).execute();
            } else {
                // If several rows share the name, only the first one the DAO returns is updated.
                handle.createStatement(UPDATE_AGENT).bind("accountId", accountId).bind("id", known.get(0).getId())
                        .bind("version", reported.getVersion()).bind("bookName", reported.getBookName())
                        .bind("environment", reported.getEnvironment()).execute();
            }
        }
        // Reads the row back instead of echoing the input, so the answer shows stored values such
        // as the generated id; get(0) relies on the row just written being found by name.
        return UaAgentsDtoFactory.fromEntityToFullDto(
                agentDao.findByAccountIdAndAgentNames(accountId, Collections.singleton(name)).get(0));
    }
}
