/*
 * Serves the current account's network agents. Agents are read from the metadata store by account
 * id, then wrapped with their application names and latest configuration actions from the agent
 * manager. Listing ids filters the wrapped agents by a case-insensitive text search and sorts them
 * by a column. The lookup, configure and packet-capture methods first narrow the requested ids to
 * agents the account owns, so ids of other accounts are never read or sent actions.
 */
package com.appdynamics.netviz.ui.impl.resource.agent;

import com.appdynamics.netviz.api.config.INetVizAgentManager;
import com.appdynamics.netviz.api.config.column.NetVizAgentColumn;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgent;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigAction;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigActionState;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentWrapper;
import com.appdynamics.netviz.api.dto.pcap.PacketCaptureSettings;
import com.appdynamics.netviz.api.service.agent.NetworkAgentResource;
import com.appdynamics.netviz.impl.metadata.NetVizMetadataStore;
import com.appdynamics.netviz.ui.impl.resource.NetVizResourceSupport;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * The network agents of the current account as they registered and reported their info, with the
 * applications whose nodes they report through and the newest configuration action of each type
 * sent to them. Configuration actions go to the agents of the account only.
 */
@Singleton
public class NetworkAgentResourceImpl implements NetworkAgentResource {

    private final NetVizMetadataStore store;
    private final INetVizAgentManager agentManager;
    private final NetVizResourceSupport support;

    @Inject
    public NetworkAgentResourceImpl(NetVizMetadataStore store, INetVizAgentManager agentManager,
                                    NetVizResourceSupport support) {
        this.store = store;
        this.agentManager = agentManager;
        this.support = support;
    }

    @Override
    public List<NetVizAgentWrapper> getAgents() throws ServerException {
        return wrap(store.findAgentsByAccount(support.currentAccountId()));
    }

    /**
     * The ids of the agents whose host id, host name, version, operating system or applications
     * contain the query (ignoring case), sorted by the column (by id when none is given).
     */
    @Override
    public List<Long> getNetVizAgentIds(NetVizAgentColumn column, SortDirection direction, String query)
            throws ServerException {
        // The full wrapped list is built first, because both the search text and the applications
        // sort key need each agent's application names.
        List<NetVizAgentWrapper> agents = getAgents();
        // A null or blank query gives an empty needle that matches every agent; the needle is
        // lower-cased with the root locale like the search text, so "WEB" matches host name
        // "web-01".
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<NetVizAgentWrapper> matching = new ArrayList<>();
        for (NetVizAgentWrapper agent : agents) {
            if (needle.isEmpty() || searchText(agent).contains(needle)) {
                matching.add(agent);
            }
        }
        // Agents whose key is null sort before the others; with no column every key is null, so
        // the id tiebreak alone decides the order.
        Comparator<NetVizAgentWrapper> order = Comparator.comparing(sortKey(column),
                Comparator.nullsFirst(Comparator.<String>naturalOrder()));
        // The id tiebreak fixes the order of equal keys; reversing afterwards flips both parts, so
        // DESC gives descending ids among equal keys.
        order = order.thenComparingLong(agent -> agent.getNetVizAgent().getId());
        // Any direction other than DESC, null included, sorts ascending.
        if (direction == SortDirection.DESC) {
            order = order.reversed();
        }
        matching.sort(order);
        List<Long> ids = new ArrayList<>();
        for (NetVizAgentWrapper agent : matching) {
            ids.add(agent.getNetVizAgent().getId());
        }
        return ids;
    }

    @Override
    public List<NetVizAgentWrapper> getNetVizAgents(String ids) throws ServerException {
        // Ids are looked up among the account's own agents, so an unknown id or one of another
        // account is dropped rather than failing; the result follows the order parseIds returns.
        Map<Long, NetVizAgent> agentsById = ownAgents();
        List<NetVizAgent> agents = new ArrayList<>();
        for (Long id : NetVizResourceSupport.parseIds(ids)) {
            NetVizAgent agent = agentsById.get(id);
            if (agent != null) {
                agents.add(agent);
            }
        }
        return wrap(agents);
    }

    /**
     * Stores the action for each of the given agents of the account (others are left out) and
     * returns its state per agent; it goes to each agent with its next configuration reply.
     */
    @Override
    public Map<Long, NetVizAgentConfigActionState> configureByIds(String agentIds, NetVizAgentConfigAction configAction)
            throws ServerException {
        if (configAction == null) {
            throw NetVizResourceSupport.badRequest("No configuration action");
        }
        // The linked set drops repeated ids but keeps their first order, and retainAll removes
        // every id the account does not own before the manager is called.
        Set<Long> ids = new LinkedHashSet<>(NetVizResourceSupport.parseIds(agentIds));
        ids.retainAll(ownAgents().keySet());
        // When the manager returns an empty Optional the caller gets an empty map, not null.
        return agentManager.configureAgentActionByAgentIds(ids, configAction)
                .orElse(Collections.<Long, NetVizAgentConfigActionState>emptyMap());
    }

    /**
     * The packet capture settings of the newest action sent to each of the given agents of the
     * account that carried any; agents never sent such settings are left out.
     */
    @Override
    public Map<Long, PacketCaptureSettings> getPCAPSettingsByIds(String agentIds) throws ServerException {
        Set<Long> ids = new LinkedHashSet<>(NetVizResourceSupport.parseIds(agentIds));
        ids.retainAll(ownAgents().keySet());
        Map<Long, PacketCaptureSettings> settingsByAgentId = new LinkedHashMap<>();
        // Newest first, so the first settings of an agent are its newest.
        for (NetVizAgentConfigAction action : store.findConfigActions(ids)) {
            if (action.getPcapSettings() != null) {
                // Actions without settings are skipped so they never hide older settings, and
                // putIfAbsent keeps only the first, newest, settings of each agent.
                settingsByAgentId.putIfAbsent(action.getAgentId(), action.getPcapSettings());
            }
        }
        return settingsByAgentId;
    }

    /**
     * Builds the account's agents keyed by id in store order; if two agents shared an id, the
     * later one would replace the earlier.
     */
    private Map<Long, NetVizAgent> ownAgents() {
        Map<Long, NetVizAgent> agents = new LinkedHashMap<>();
        for (NetVizAgent agent : store.findAgentsByAccount(support.currentAccountId())) {
            agents.put(agent.getId(), agent);
        }
        return agents;
    }

    private List<NetVizAgentWrapper> wrap(List<NetVizAgent> agents) throws ServerException {
        Set<Long> ids = new LinkedHashSet<>();
        for (NetVizAgent agent : agents) {
            ids.add(agent.getId());
        }
        // With no ids the manager is not called and empty maps are used, so an account without
        // agents yields an empty list.
        Map<Long, List<String>> applications = ids.isEmpty() ? new HashMap<>() : agentManager.getApplicationsByAgentId(ids);
        Map<Long, List<NetVizAgentConfigAction>> actions = ids.isEmpty() ? new HashMap<>()
                : agentManager.getLastAgentConfigActionStatus(ids);
        List<NetVizAgentWrapper> wrappers = new ArrayList<>();
        for (NetVizAgent agent : agents) {
            // An agent absent from either map gets a new empty list, so wrappers never carry null
            // names or actions.
            List<String> names = applications.get(agent.getId());
            List<NetVizAgentConfigAction> agentActions = actions.get(agent.getId());
            wrappers.add(new NetVizAgentWrapper(agent, names == null ? new ArrayList<>() : names,
                    agentActions == null ? new ArrayList<>() : agentActions));
        }
        return wrappers;
    }

    private static String searchText(NetVizAgentWrapper wrapper) {
        NetVizAgent agent = wrapper.getNetVizAgent();
        // Fields are joined with newlines, so a needle without a newline matches inside one field
        // only; String.valueOf turns a null field into the text "null", which is searched like any
        // other.
        return String.join("\n", String.valueOf(agent.getUniqueHostId()), String.valueOf(agent.getHostName()),
                String.valueOf(agent.getVersion()), String.valueOf(agent.getOsName()),
                String.valueOf(agent.getOsVersion()), String.join("\n", wrapper.getApplicationNames()))
                .toLowerCase(Locale.ROOT);
    }

    /**
     * A null column or one not listed here yields a null key for every agent, leaving only the id
     * tiebreak to order them.
     */
    private static Function<NetVizAgentWrapper, String> sortKey(NetVizAgentColumn column) {
        if (column == null) {
            return agent -> null;
        }
        switch (column) {
            case UNIQUE_HOST_ID:
                return agent -> agent.getNetVizAgent().getUniqueHostId();
            case HOST_NAME:
                return agent -> agent.getNetVizAgent().getHostName();
            case APPLICATIONS:
                // Names are joined with commas in list order, so agents compare by their first
                // application name, then the next.
                return agent -> String.join(",", agent.getApplicationNames());
            case AGENT_VERSION:
                return agent -> agent.getNetVizAgent().getVersion();
            case OS_NAME:
                return agent -> agent.getNetVizAgent().getOsName();
            case OS_VERSION:
                return agent -> agent.getNetVizAgent().getOsVersion();
            case DMM_MODE:
                // Enum columns sort by constant name rather than declaration order; a missing
                // value gives a null key, which sorts first.
                return agent -> agent.getNetVizAgent().getNetVizDmmMode() == null ? null
                        : agent.getNetVizAgent().getNetVizDmmMode().name();
            case AGENT_STATE:
                return agent -> agent.getNetVizAgent().getState() == null ? null
                        : agent.getNetVizAgent().getState().name();
            default:
                return agent -> null;
        }
    }
}
