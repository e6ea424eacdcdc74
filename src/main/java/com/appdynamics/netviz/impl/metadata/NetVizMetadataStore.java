/*
 * Persists in the controller database, with one JDBC connection per call, what the network agents
 * report: flow groups, call chain segments, the mapping of flow groups to segments through a node,
 * active flow groups, IP metadata, the agent behind each node, the agents themselves and the
 * configuration actions sent to them. Saves that return an id upsert on the table's unique key and
 * then read the id back by the same key columns in the same connection, so the id comes back
 * whether the row was inserted or refreshed. Configuration actions are written unreported,
 * returned oldest first by findUnreportedConfigActions and marked reported by
 * updateConfigActionStatus. Enums are stored by name and read with valueOf, and SQL failures
 * become IllegalStateException.
 */
package com.appdynamics.netviz.impl.metadata;

import com.appdynamics.netviz.api.dto.agentconfig.AgentState;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgent;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigAction;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigActionState;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigActionStatus;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigActionType;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizDMMMode;
import com.appdynamics.netviz.api.dto.metadata.CallChain;
import com.appdynamics.netviz.api.dto.metadata.CallChainSegment;
import com.appdynamics.netviz.api.dto.metadata.FlowGroup;
import com.appdynamics.netviz.api.dto.metadata.FlowGroupType;
import com.appdynamics.netviz.api.dto.metadata.NetVizIPMetadata;
import com.appdynamics.netviz.api.dto.metadata.NetworkLink;
import com.appdynamics.netviz.api.dto.pcap.PacketCaptureSettings;
import com.appdynamics.platform.ControllerDataSource;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.sql.DataSource;

/**
 * Keeps what the network agents report in the controller database: the flow groups, the call chain
 * segments they are mapped to through a node, the flow groups a node reports active, the IP
 * metadata, and the node each network agent reports through; and the network agents themselves with
 * the configuration actions sent to them. Every value goes in as a statement parameter.
 */
@Singleton
public class NetVizMetadataStore {

    /**
     * On a duplicate only the type and modified_on change; created_on keeps the time of the first
     * save, so the row carries both its first and its latest report time.
     */
    private static final String UPSERT_FLOW_GROUP =
            "INSERT INTO netviz_flow_group (application_id, src_ip, dest_ip, dest_port, protocol, flow_group_type,"
            + " created_on, modified_on) VALUES (?, ?, ?, ?, ?, ?, ?, ?)"
            + " ON DUPLICATE KEY UPDATE flow_group_type = VALUES(flow_group_type), modified_on = VALUES(modified_on)";
    /**
     * Looks up the same five columns the insert binds other than the type and times, which is how
     * saveFlowGroup finds the row it just wrote or refreshed.
     */
    private static final String SELECT_FLOW_GROUP_ID =
            "SELECT id FROM netviz_flow_group WHERE application_id = ? AND src_ip = ? AND dest_ip = ?"
            + " AND dest_port = ? AND protocol = ?";

    /**
     * As with flow groups, created_on stays at the first save while the interconnect type, the
     * unmapped flag and modified_on follow the latest report.
     */
    private static final String UPSERT_CALL_CHAIN_SEGMENT =
            "INSERT INTO netviz_call_chain_segment (application_id, source_entity_type, source_entity_id,"
            + " dest_entity_type, dest_entity_id, direction, interconnect_type, unmapped, created_on, modified_on)"
            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
            + " ON DUPLICATE KEY UPDATE interconnect_type = VALUES(interconnect_type), unmapped = VALUES(unmapped),"
            + " modified_on = VALUES(modified_on)";
    /**
     * Direction is part of the lookup, so the same source and destination entities reported in two
     * directions give two segments with two ids.
     */
    private static final String SELECT_CALL_CHAIN_SEGMENT_ID =
            "SELECT id FROM netviz_call_chain_segment WHERE application_id = ? AND source_entity_type = ?"
            + " AND source_entity_id = ? AND dest_entity_type = ? AND dest_entity_id = ? AND direction = ?";

    /**
     * On a duplicate the node is replaced, so when a flow group is mapped to a segment again
     * through another node only the latest node is kept; the delete below matches the same pair of
     * ids.
     */
    private static final String UPSERT_FLOW_GROUP_SEGMENT =
            "INSERT INTO netviz_flow_group_segment (flow_group_id, call_chain_segment_id, node_id, modified_on)"
            + " VALUES (?, ?, ?, ?) ON DUPLICATE KEY UPDATE node_id = VALUES(node_id), modified_on = VALUES(modified_on)";
    private static final String DELETE_FLOW_GROUP_SEGMENT =
            "DELETE FROM netviz_flow_group_segment WHERE flow_group_id = ? AND call_chain_segment_id = ?";

    /**
     * On a duplicate only last_active_on moves, so repeated reports of the same flow group by the
     * same node refresh the time instead of adding rows.
     */
    private static final String UPSERT_ACTIVE_FLOW_GROUP =
            "INSERT INTO netviz_active_flow_group (node_id, flow_group_id, last_active_on) VALUES (?, ?, ?)"
            + " ON DUPLICATE KEY UPDATE last_active_on = VALUES(last_active_on)";

    /**
     * fqdn is overwritten even with NULL, so a report without a host name clears a stored one, and
     * findFqdnByIp then skips that row.
     */
    private static final String UPSERT_IP_METADATA =
            "INSERT INTO netviz_ip_metadata (application_id, ip, fqdn, flag, entity_type, entity_id, created_on,"
            + " modified_on) VALUES (?, ?, ?, ?, ?, ?, ?, ?)"
            + " ON DUPLICATE KEY UPDATE fqdn = VALUES(fqdn), flag = VALUES(flag), modified_on = VALUES(modified_on)";
    /**
     * The lookup leaves out fqdn and flag, which the upsert may change, and matches on the columns
     * it keeps.
     */
    private static final String SELECT_IP_METADATA_ID =
            "SELECT id FROM netviz_ip_metadata WHERE application_id = ? AND ip = ? AND entity_type = ? AND entity_id = ?";

    /**
     * On a duplicate the agent id is replaced, so a node maps to only the latest agent saved for
     * it.
     */
    private static final String UPSERT_AGENT_NODE =
            "INSERT INTO netviz_agent_node (node_id, agent_id, modified_on) VALUES (?, ?, ?)"
            + " ON DUPLICATE KEY UPDATE agent_id = VALUES(agent_id), modified_on = VALUES(modified_on)";
    private static final String SELECT_AGENT_ID_BY_NODE =
            "SELECT agent_id FROM netviz_agent_node WHERE node_id = ?";

    /**
     * Shared column list of the single and account-wide agent queries; findAgents reads every one
     * of these columns by name.
     */
    private static final String SELECT_AGENT =
            "SELECT id, unique_host_id, last_update_ts, host_name, version, os_name, os_version, last_start,"
            + " install_dir, install_time, process_id, ip_addresses, dmm_mode, state, configuration_settings"
            + " FROM netviz_agent";
    private static final String SELECT_AGENT_BY_ID = SELECT_AGENT + " WHERE id = ?";
    private static final String SELECT_AGENT_BY_HOST_ID = SELECT_AGENT + " WHERE unique_host_id = ?";

    /**
     * The thirteen columns are listed here in the order bindAgentColumns binds them, and
     * UPSERT_AGENT_BY_HOST_ID lists them in that same order after account_id and unique_host_id,
     * so a new column has to be added in all three places in the same position.
     */
    private static final String AGENT_COLUMNS_SET =
            "last_update_ts = ?, host_name = ?, version = ?, os_name = ?, os_version = ?, last_start = ?,"
            + " install_dir = ?, install_time = ?, process_id = ?, ip_addresses = ?, dmm_mode = ?, state = ?,"
            + " configuration_settings = ?";
    /**
     * Parameters: account id at 1, unique host id at 2, the thirteen agent columns at 3 to 15, and
     * the agent id of the WHERE at 16, the index bindAgentColumns returns.
     */
    private static final String UPDATE_AGENT =
            "UPDATE netviz_agent SET account_id = ?, unique_host_id = ?, " + AGENT_COLUMNS_SET + " WHERE id = ?";
    /**
     * unique_host_id is the one inserted column not in the update list, so a host that reports
     * again keeps its agent row and id while every other column, including the account, takes the
     * new values.
     */
    private static final String UPSERT_AGENT_BY_HOST_ID =
            "INSERT INTO netviz_agent (account_id, unique_host_id, last_update_ts, host_name, version, os_name,"
            + " os_version, last_start, install_dir, install_time, process_id, ip_addresses, dmm_mode, state,"
            + " configuration_settings) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
            + " ON DUPLICATE KEY UPDATE account_id = VALUES(account_id), last_update_ts = VALUES(last_update_ts),"
            + " host_name = VALUES(host_name), version = VALUES(version), os_name = VALUES(os_name),"
            + " os_version = VALUES(os_version), last_start = VALUES(last_start), install_dir = VALUES(install_dir),"
            + " install_time = VALUES(install_time), process_id = VALUES(process_id),"
            + " ip_addresses = VALUES(ip_addresses), dmm_mode = VALUES(dmm_mode), state = VALUES(state),"
            + " configuration_settings = VALUES(configuration_settings)";
    /**
     * Read after the upsert to get the agent's id whether the row was just created or already
     * there.
     */
    private static final String SELECT_AGENT_ID_BY_HOST_ID = "SELECT id FROM netviz_agent WHERE unique_host_id = ?";

    /**
     * The app agent nodes of the account on the machine with the given name.
     */
    private static final String SELECT_NODE_IDS_ON_HOST =
            "SELECT acn.id FROM application_component_node acn"
            + " JOIN machine_instance mi ON mi.id = acn.machine_instance_id"
            + " WHERE mi.account_id = ? AND mi.name = ?";
    /**
     * %s receives one placeholder per agent id; DISTINCT and the ordering give each agent every
     * application name once, sorted by name.
     */
    private static final String SELECT_APPLICATION_NAMES_BY_AGENT =
            "SELECT DISTINCT n.agent_id, a.name FROM netviz_agent_node n"
            + " JOIN application_component_node acn ON acn.id = n.node_id"
            + " JOIN application_component ac ON ac.id = acn.application_component_id"
            + " JOIN application a ON a.id = ac.application_id"
            + " WHERE n.agent_id IN (%s) ORDER BY n.agent_id, a.name";

    /**
     * INSERT ... SELECT inserts only when an agent with the bound id exists and takes the account
     * from that agent row; with no such agent no row is inserted. Parameters in order: action
     * type, agent state, DMM mode, pcap settings JSON, action state, recent_ts, created_on, agent
     * id; the error message starts NULL and status_reported 0.
     */
    private static final String INSERT_CONFIG_ACTION =
            "INSERT INTO netviz_agent_config_action (account_id, agent_id, action_type, agent_state, dmm_mode,"
            + " pcap_settings, action_state, error_message, recent_ts, status_reported, created_on)"
            + " SELECT a.account_id, a.id, ?, ?, ?, ?, ?, NULL, ?, 0, ? FROM netviz_agent a WHERE a.id = ?";
    /**
     * The columns findConfigActions reads by name; status_reported is not among them.
     */
    private static final String SELECT_CONFIG_ACTION =
            "SELECT id, agent_id, action_type, agent_state, dmm_mode, pcap_settings, action_state, error_message,"
            + " recent_ts FROM netviz_agent_config_action";
    /**
     * %s receives one placeholder per agent id; ordering by id descending puts the highest id
     * first.
     */
    private static final String SELECT_CONFIG_ACTIONS_BY_AGENTS =
            SELECT_CONFIG_ACTION + " WHERE agent_id IN (%s) ORDER BY id DESC";
    /**
     * Only actions still marked unreported, lowest id first, so a caller that keeps one action per
     * type by overwriting ends with the highest id of each type.
     */
    private static final String SELECT_UNREPORTED_CONFIG_ACTIONS_BY_AGENT =
            SELECT_CONFIG_ACTION + " WHERE agent_id = ? AND status_reported = 0 ORDER BY id";
    /**
     * Matching the account as well as the id means an action id that belongs to another account
     * updates no row.
     */
    private static final String UPDATE_CONFIG_ACTION_STATUS =
            "UPDATE netviz_agent_config_action SET action_state = ?, error_message = ?, recent_ts = ?,"
            + " status_reported = 1 WHERE id = ? AND account_id = ?";
    /**
     * Run after the update, this answers whether the action exists under the account, whether or
     * not the update changed anything.
     */
    private static final String SELECT_CONFIG_ACTION_AGENT_ID =
            "SELECT agent_id FROM netviz_agent_config_action WHERE id = ? AND account_id = ?";

    private static final String SELECT_AGENT_IDS_BY_ACCOUNT = "SELECT id FROM netviz_agent WHERE account_id = ?";
    /**
     * Run in this order: the actions and node mappings go before the agents, and the node mapping
     * delete finds the account through a join on netviz_agent, so it would match nothing once the
     * agents were gone.
     */
    private static final String[] DELETE_ACCOUNT = {
            "DELETE FROM netviz_agent_config_action WHERE account_id = ?",
            "DELETE n FROM netviz_agent_node n JOIN netviz_agent a ON a.id = n.agent_id WHERE a.account_id = ?",
            "DELETE FROM netviz_agent WHERE account_id = ?"};

    /**
     * Ordered by id, so findAgentsByAccount returns the agents in the same order on each call.
     */
    private static final String SELECT_AGENTS_BY_ACCOUNT = SELECT_AGENT + " WHERE account_id = ? ORDER BY id";

    /**
     * The call chain segments, flow groups, node mappings, active flow groups, IP metadata and app
     * agent nodes of the applications of an account.
     */
    private static final String SELECT_SEGMENTS_BY_ACCOUNT =
            "SELECT s.id, s.application_id, s.source_entity_type, s.source_entity_id, s.dest_entity_type,"
            + " s.dest_entity_id, s.unmapped, s.created_on, s.modified_on FROM netviz_call_chain_segment s"
            + " JOIN application a ON a.id = s.application_id WHERE a.account_id = ? ORDER BY s.id";
    /**
     * Ordered by segment and then flow group id, which the LinkedHashMap in
     * findFlowGroupNodesBySegment keeps for each segment's flow groups.
     */
    private static final String SELECT_FLOW_GROUP_SEGMENTS_BY_ACCOUNT =
            "SELECT fs.call_chain_segment_id, fs.flow_group_id, fs.node_id FROM netviz_flow_group_segment fs"
            + " JOIN netviz_flow_group f ON f.id = fs.flow_group_id JOIN application a ON a.id = f.application_id"
            + " WHERE a.account_id = ? ORDER BY fs.call_chain_segment_id, fs.flow_group_id";
    /**
     * Reaches the account through the flow group's application, like the other account-wide
     * queries.
     */
    private static final String SELECT_FLOW_GROUPS_BY_ACCOUNT =
            "SELECT f.id, f.application_id, f.src_ip, f.dest_ip, f.dest_port, f.protocol, f.flow_group_type,"
            + " f.created_on, f.modified_on FROM netviz_flow_group f JOIN application a ON a.id = f.application_id"
            + " WHERE a.account_id = ? ORDER BY f.id";
    /**
     * No ORDER BY: the rows go into sets by node, so their order does not matter.
     */
    private static final String SELECT_ACTIVE_FLOW_GROUPS_BY_ACCOUNT =
            "SELECT af.node_id, af.flow_group_id FROM netviz_active_flow_group af"
            + " JOIN netviz_flow_group f ON f.id = af.flow_group_id JOIN application a ON a.id = f.application_id"
            + " WHERE a.account_id = ?";
    /**
     * Rows without a host name are left out, so findFqdnByIp maps only addresses that have one.
     */
    private static final String SELECT_IP_METADATA_BY_ACCOUNT =
            "SELECT m.ip, m.fqdn FROM netviz_ip_metadata m JOIN application a ON a.id = m.application_id"
            + " WHERE a.account_id = ? AND m.fqdn IS NOT NULL";
    /**
     * Every IP metadata row of the account, with or without a host name.
     */
    private static final String SELECT_IP_ENTITIES_BY_ACCOUNT =
            "SELECT m.ip, m.entity_type, m.entity_id FROM netviz_ip_metadata m JOIN application a ON a.id = m.application_id"
            + " WHERE a.account_id = ?";
    /**
     * The tier name and id come from application_component and the application id from its
     * application; findNodes reads the aliased columns by name.
     */
    private static final String SELECT_NODES_BY_ACCOUNT =
            "SELECT acn.id, acn.name, ac.id AS tier_id, ac.name AS tier_name, a.id AS application_id"
            + " FROM application_component_node acn"
            + " JOIN application_component ac ON ac.id = acn.application_component_id"
            + " JOIN application a ON a.id = ac.application_id WHERE a.account_id = ? ORDER BY acn.id";

    /**
     * Unknown properties are ignored, so stored pcap JSON with fields that PacketCaptureSettings
     * lacks still reads; one configured mapper instance is shared by every call.
     */
    private static final ObjectMapper PCAP_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Each call borrows a connection from this source and closes it before returning.
     */
    private final DataSource dataSource;

    @Inject
    public NetVizMetadataStore(@ControllerDataSource DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Stores the flow group, or refreshes the stored one with the same application, addresses, port
     * and protocol, and returns its id.
     */
    public long saveFlowGroup(FlowGroup flowGroup, long now) {
        // The upsert and the id lookup share one connection, so the lookup sees the row the upsert
        // just wrote.
        try (Connection connection = dataSource.getConnection()) {
            try (PreparedStatement statement = connection.prepareStatement(UPSERT_FLOW_GROUP)) {
                statement.setLong(1, flowGroup.getApplicationId());
                statement.setString(2, flowGroup.getSrcIP());
                statement.setString(3, flowGroup.getDestIP());
                statement.setLong(4, flowGroup.getDestPort());
                statement.setString(5, flowGroup.getProtocol());
                // A missing flow group type goes in as NULL and findFlowGroups reads it back as
                // null.
                setName(statement, 6, flowGroup.getFlowGroupType());
                // The same time goes into created_on and modified_on; on a duplicate the upsert
                // only applies modified_on.
                statement.setLong(7, now);
                statement.setLong(8, now);
                statement.executeUpdate();
            }
            // The upsert is prepared without generated keys, so the id is read back by the key
            // columns; a refreshed row and a new one are found alike.
            return selectId(connection, SELECT_FLOW_GROUP_ID, flowGroup.getApplicationId(), flowGroup.getSrcIP(),
                    flowGroup.getDestIP(), flowGroup.getDestPort(), flowGroup.getProtocol());
        } catch (SQLException e) {
            throw new IllegalStateException("NetViz: failed to store flow group " + flowGroup, e);
        }
    }

    /**
     * Stores the call chain segment (its source and destination entities and direction), or
     * refreshes the stored one, and returns its id.
     */
    public long saveCallChainSegment(CallChainSegment segment, long now) {
        // The segment's interconnect and call chain are dereferenced here, before any connection
        // is opened.
        CallChain callChain = segment.getInterconnect().getCallChain();
        EntityDefinition source = callChain.getSourceEntity();
        EntityDefinition dest = callChain.getDestEntity();
        // The direction name is computed once and used for both the insert and the lookup, so they
        // match.
        String direction = segment.getDirection().name();
        try (Connection connection = dataSource.getConnection()) {
            try (PreparedStatement statement = connection.prepareStatement(UPSERT_CALL_CHAIN_SEGMENT)) {
                statement.setLong(1, segment.getApplicationId());
                statement.setString(2, source.getEntityType().name());
                statement.setLong(3, source.getEntityId());
                statement.setString(4, dest.getEntityType().name());
                statement.setLong(5, dest.getEntityId());
                statement.setString(6, direction);
                setName(statement, 7, segment.getInterconnect().getType());
                // Stored as reported; findNetworkLinks inverts it, so a segment stored unmapped
                // reads back as an unmonitored link.
                statement.setBoolean(8, segment.isUnmapped());
                statement.setLong(9, now);
                statement.setLong(10, now);
                statement.executeUpdate();
            }
            return selectId(connection, SELECT_CALL_CHAIN_SEGMENT_ID, segment.getApplicationId(),
                    source.getEntityType().name(), source.getEntityId(), dest.getEntityType().name(),
                    dest.getEntityId(), direction);
        } catch (SQLException e) {
            throw new IllegalStateException("NetViz: failed to store call chain segment " + segment, e);
        }
    }

    /**
     * Maps the flow group to the call chain segment, as reported through the given node.
     */
    public void mapFlowGroupToSegment(long flowGroupId, long callChainSegmentId, long nodeId, long now) {
        // Parameters follow the insert's column order: flow group id, segment id, node id, time.
        update(UPSERT_FLOW_GROUP_SEGMENT, "map flow group " + flowGroupId + " to segment " + callChainSegmentId,
                flowGroupId, callChainSegmentId, nodeId, now);
    }

    /**
     * Removes the mapping of the flow group to the call chain segment.
     */
    public void unmapFlowGroupFromSegment(long flowGroupId, long callChainSegmentId) {
        update(DELETE_FLOW_GROUP_SEGMENT, "unmap flow group " + flowGroupId + " from segment " + callChainSegmentId,
                flowGroupId, callChainSegmentId);
    }

    /**
     * Records that the node reported the given flow groups active at the given time.
     */
    public void saveActiveFlowGroups(long nodeId, Collection<Long> flowGroupIds, long now) {
        // One statement, rebound for each flow group id and run as a batch; an empty collection
        // writes nothing.
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(UPSERT_ACTIVE_FLOW_GROUP)) {
            for (Long flowGroupId : flowGroupIds) {
                statement.setLong(1, nodeId);
                statement.setLong(2, flowGroupId);
                statement.setLong(3, now);
                statement.addBatch();
            }
            statement.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException("NetViz: failed to store active flow groups " + flowGroupIds
                    + " of node " + nodeId, e);
        }
    }

    /**
     * Stores the IP metadata (the entity an IP address belongs to), or refreshes the stored one, and
     * returns its id.
     */
    public long saveIpMetadata(NetVizIPMetadata ipMetadata, long now) {
        EntityDefinition entity = ipMetadata.getEntity();
        try (Connection connection = dataSource.getConnection()) {
            try (PreparedStatement statement = connection.prepareStatement(UPSERT_IP_METADATA)) {
                statement.setLong(1, ipMetadata.getApplicationId());
                statement.setString(2, ipMetadata.getIp());
                statement.setString(3, ipMetadata.getFqdn());
                // The flag is false when the metadata has no properties, so a report without
                // properties clears a stored flag.
                statement.setBoolean(4, ipMetadata.getProperties() != null && ipMetadata.getProperties().isFlag());
                statement.setString(5, entity.getEntityType().name());
                statement.setLong(6, entity.getEntityId());
                statement.setLong(7, now);
                statement.setLong(8, now);
                statement.executeUpdate();
            }
            return selectId(connection, SELECT_IP_METADATA_ID, ipMetadata.getApplicationId(), ipMetadata.getIp(),
                    entity.getEntityType().name(), entity.getEntityId());
        } catch (SQLException e) {
            throw new IllegalStateException("NetViz: failed to store IP metadata " + ipMetadata, e);
        }
    }

    /**
     * Makes the network agent the one the node reports through.
     */
    public void saveAgentNode(long agentId, long nodeId, long now) {
        // The node id goes first to match the insert's column order, the reverse of this method's
        // parameters.
        update(UPSERT_AGENT_NODE, "map node " + nodeId + " to network agent " + agentId, nodeId, agentId, now);
    }

    /**
     * The network agent the node reports through, if any.
     */
    public Optional<Long> findAgentIdByNodeId(long nodeId) {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(SELECT_AGENT_ID_BY_NODE)) {
            statement.setLong(1, nodeId);
            try (ResultSet resultSet = statement.executeQuery()) {
                return resultSet.next() ? Optional.of(resultSet.getLong(1)) : Optional.empty();
            }
        } catch (SQLException e) {
            throw new IllegalStateException("NetViz: failed to read the network agent of node " + nodeId, e);
        }
    }

    /**
     * The stored network agent with the given id, if any.
     */
    public Optional<NetVizAgent> findAgentById(long agentId) {
        // The id is the table's key, so at most one agent matches.
        return findAgent(SELECT_AGENT_BY_ID, agentId);
    }

    /**
     * The stored network agent of the host with the given unique host id, if any.
     */
    public Optional<NetVizAgent> findAgentByHostId(String uniqueHostId) {
        return findAgent(SELECT_AGENT_BY_HOST_ID, uniqueHostId);
    }

    /**
     * Overwrites the stored agent with the given id with the reported agent info. Returns false when
     * no agent has that id.
     */
    public boolean updateAgent(long agentId, long accountId, NetVizAgent agent, long now) {
        // Replaces every stored column of the agent by id, the host id included, unlike
        // saveAgentByHostId, which finds the row by host id.
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(UPDATE_AGENT)) {
            statement.setLong(1, accountId);
            statement.setString(2, agent.getUniqueHostId());
            // bindAgentColumns fills parameters 3 to 15 and returns 16, the position of the agent
            // id in the WHERE clause.
            int index = bindAgentColumns(statement, 3, agent, now);
            statement.setLong(index, agentId);
            // True when the driver reports at least one affected row.
            return statement.executeUpdate() > 0;
        } catch (SQLException e) {
            throw new IllegalStateException("NetViz: failed to update network agent " + agentId, e);
        }
    }

    /**
     * Stores the reported agent info under its unique host id, creating the agent when the host is
     * new, and returns the agent's id.
     */
    public long saveAgentByHostId(long accountId, NetVizAgent agent, long now) {
        try (Connection connection = dataSource.getConnection()) {
            try (PreparedStatement statement = connection.prepareStatement(UPSERT_AGENT_BY_HOST_ID)) {
                statement.setLong(1, accountId);
                statement.setString(2, agent.getUniqueHostId());
                // The returned index is not needed, since the insert has no parameter after the
                // agent columns.
                bindAgentColumns(statement, 3, agent, now);
                statement.executeUpdate();
            }
            // Read back by unique host id, the column the upsert keeps, so a new host and a known
            // one both yield their row's id.
            return selectId(connection, SELECT_AGENT_ID_BY_HOST_ID, agent.getUniqueHostId());
        } catch (SQLException e) {
            throw new IllegalStateException("NetViz: failed to store network agent of host " + agent.getUniqueHostId(), e);
        }
    }

    /**
     * The ids of the account's app agent nodes that run on the machine with the given name.
     */
    public List<Long> findNodeIdsOnHost(long accountId, String hostName) {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(SELECT_NODE_IDS_ON_HOST)) {
            statement.setLong(1, accountId);
            // Matched exactly against the machine name within the account.
            statement.setString(2, hostName);
            List<Long> nodeIds = new ArrayList<>();
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    nodeIds.add(resultSet.getLong(1));
                }
            }
            return nodeIds;
        } catch (SQLException e) {
            throw new IllegalStateException("NetViz: failed to read the nodes on host " + hostName, e);
        }
    }

    /**
     * The names of the applications whose nodes report through each of the given agents.
     */
    public Map<Long, List<String>> findApplicationNamesByAgentIds(Set<Long> agentIds) {
        Map<Long, List<String>> namesByAgentId = new HashMap<>();
        // An empty set returns at once, because IN () with no placeholders is not valid SQL; the
        // returned map is mutable.
        if (agentIds.isEmpty()) {
            return namesByAgentId;
        }
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     String.format(SELECT_APPLICATION_NAMES_BY_AGENT, placeholders(agentIds.size())))) {
            // The ids are bound in the set's iteration order, which makes no difference to an IN
            // list.
            bind(statement, agentIds.toArray());
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    // Rows come ordered by agent and name, so each agent's list is built sorted.
                    namesByAgentId.computeIfAbsent(resultSet.getLong(1), id -> new ArrayList<>())
                            .add(resultSet.getString(2));
                }
            }
            return namesByAgentId;
        } catch (SQLException e) {
            throw new IllegalStateException("NetViz: failed to read the applications of network agents " + agentIds, e);
        }
    }

    /**
     * Stores a configuration action for the agent, under the agent's account, in the given state and
     * not yet answered by the agent. Returns its id, or empty when no agent has the given id.
     */
    public Optional<Long> saveConfigAction(long agentId, NetVizAgentConfigAction action,
                                           NetVizAgentConfigActionState state, long now) {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(INSERT_CONFIG_ACTION,
                     PreparedStatement.RETURN_GENERATED_KEYS)) {
            setName(statement, 1, action.getConfigurationActionType());
            setName(statement, 2, action.getAgentState());
            setName(statement, 3, action.getNetVizDmmMode());
            // Pcap settings are stored as JSON written by PCAP_MAPPER and read back by
            // findConfigActions with the same mapper; absent settings stay NULL.
            statement.setString(4, action.getPcapSettings() == null ? null
                    : PCAP_MAPPER.writeValueAsString(action.getPcapSettings()));
            statement.setString(5, state.name());
            // recent_ts and created_on both get the save time; parameter 8 is the agent id in the
            // SELECT's WHERE.
            statement.setLong(6, now);
            statement.setLong(7, now);
            statement.setLong(8, agentId);
            // Zero inserted rows means the INSERT ... SELECT found no agent with this id.
            if (statement.executeUpdate() == 0) {
                return Optional.empty();
            }
            try (ResultSet keys = statement.getGeneratedKeys()) {
                if (!keys.next()) {
                    // Thrown inside the try, so it reaches the caller wrapped like any other SQL
                    // failure.
                    throw new SQLException("No id generated for the configuration action");
                }
                return Optional.of(keys.getLong(1));
            }
        } catch (SQLException | JsonProcessingException e) {
            throw new IllegalStateException("NetViz: failed to store configuration action for agent " + agentId, e);
        }
    }

    /**
     * The configuration actions of the given agents, newest first.
     */
    public List<NetVizAgentConfigAction> findConfigActions(Set<Long> agentIds) {
        if (agentIds.isEmpty()) {
            // An empty set returns a new mutable list without a query, since IN () with no
            // placeholders is not valid SQL.
            return new ArrayList<>();
        }
        return findConfigActions(String.format(SELECT_CONFIG_ACTIONS_BY_AGENTS, placeholders(agentIds.size())),
                agentIds.toArray());
    }

    /**
     * The configuration actions of the agent whose status the agent has not reported yet, oldest
     * first.
     */
    public List<NetVizAgentConfigAction> findUnreportedConfigActions(long agentId) {
        return findConfigActions(SELECT_UNREPORTED_CONFIG_ACTIONS_BY_AGENT, agentId);
    }

    /**
     * Stores the status the agent reported for a configuration action of the account. Returns the
     * id of the action's agent, or empty when the account has no such action.
     */
    public Optional<Long> updateConfigActionStatus(long accountId, long configActionId,
                                                   NetVizAgentConfigActionStatus status) {
        try (Connection connection = dataSource.getConnection()) {
            try (PreparedStatement statement = connection.prepareStatement(UPDATE_CONFIG_ACTION_STATUS)) {
                // A null action state is bound as NULL; findConfigActions reads it back as a
                // status with a null state.
                setName(statement, 1, status.getNetVizAgentConfigActionState());
                statement.setString(2, status.getErrorMessage());
                statement.setLong(3, status.getRecentTimeStamp());
                statement.setLong(4, configActionId);
                statement.setLong(5, accountId);
                // The update count is not used; the lookup below alone decides the return value.
                statement.executeUpdate();
            }
            try (PreparedStatement statement = connection.prepareStatement(SELECT_CONFIG_ACTION_AGENT_ID)) {
                statement.setLong(1, configActionId);
                statement.setLong(2, accountId);
                try (ResultSet resultSet = statement.executeQuery()) {
                    // Example: action 42 of account 7 whose agent is 3 yields 3; if action 42
                    // belongs to account 8, both statements match nothing and the result is empty.
                    return resultSet.next() ? Optional.of(resultSet.getLong(1)) : Optional.empty();
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("NetViz: failed to store status of configuration action " + configActionId, e);
        }
    }

    /**
     * Removes the network agents of the account, their node mappings and configuration actions, and
     * returns the ids of the removed agents.
     */
    public Set<Long> deleteAccount(long accountId) {
        // The agent ids are collected before the deletes, since afterwards no row links them to
        // the account; the set has the form NetVizMetadataCache.removeAgents takes.
        Set<Long> agentIds = new HashSet<>();
        try (Connection connection = dataSource.getConnection()) {
            try (PreparedStatement statement = connection.prepareStatement(SELECT_AGENT_IDS_BY_ACCOUNT)) {
                statement.setLong(1, accountId);
                try (ResultSet resultSet = statement.executeQuery()) {
                    while (resultSet.next()) {
                        agentIds.add(resultSet.getLong(1));
                    }
                }
            }
            // The deletes run one statement at a time in the order of DELETE_ACCOUNT, all on this
            // one connection.
            for (String sql : DELETE_ACCOUNT) {
                try (PreparedStatement statement = connection.prepareStatement(sql)) {
                    statement.setLong(1, accountId);
                    statement.executeUpdate();
                }
            }
            return agentIds;
        } catch (SQLException e) {
            throw new IllegalStateException("NetViz: failed to delete the network agents of account " + accountId, e);
        }
    }

    /**
     * The network agents of the account, by id.
     */
    public List<NetVizAgent> findAgentsByAccount(long accountId) {
        return findAgents(SELECT_AGENTS_BY_ACCOUNT, accountId);
    }

    /**
     * The call chain segments of the account's applications as network links between their source
     * and destination entities; a link is monitored unless its segment was reported unmapped.
     */
    public List<NetworkLink> findNetworkLinks(long accountId) {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(SELECT_SEGMENTS_BY_ACCOUNT)) {
            statement.setLong(1, accountId);
            List<NetworkLink> links = new ArrayList<>();
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    // monitored is the negation of unmapped: a segment stored with unmapped true
                    // becomes a link that is not monitored.
                    NetworkLink link = new NetworkLink(rs.getLong("source_entity_id"),
                            EntityType.valueOf(rs.getString("source_entity_type")), rs.getLong("dest_entity_id"),
                            EntityType.valueOf(rs.getString("dest_entity_type")), !rs.getBoolean("unmapped"),
                            rs.getLong("application_id"));
                    link.setId(rs.getLong("id"));
                    link.setCreatedOn(rs.getLong("created_on"));
                    link.setModifiedOn(rs.getLong("modified_on"));
                    links.add(link);
                }
            }
            return links;
        } catch (SQLException e) {
            throw new IllegalStateException("NetViz: failed to read the call chain segments of account " + accountId, e);
        }
    }

    /**
     * The flow groups mapped to each call chain segment of the account's applications, each with
     * the node it was mapped through: segment id to (flow group id to node id).
     */
    public Map<Long, Map<Long, Long>> findFlowGroupNodesBySegment(long accountId) {
        Map<Long, Map<Long, Long>> result = new HashMap<>();
        // Example: rows (10, 5, 100) and (10, 6, 101) give {10: {5: 100, 6: 101}}, segment 10
        // mapped to flow groups 5 and 6 through nodes 100 and 101.
        for (long[] row : readLongRows(SELECT_FLOW_GROUP_SEGMENTS_BY_ACCOUNT, accountId, 3)) {
            // A flow group id seen twice for a segment would keep only the last node put.
            result.computeIfAbsent(row[0], id -> new LinkedHashMap<>()).put(row[1], row[2]);
        }
        return result;
    }

    /**
     * The flow groups of the account's applications.
     */
    public List<FlowGroup> findFlowGroups(long accountId) {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(SELECT_FLOW_GROUPS_BY_ACCOUNT)) {
            statement.setLong(1, accountId);
            List<FlowGroup> flowGroups = new ArrayList<>();
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    // A NULL type stays null, since valueOf(null) would throw
                    // NullPointerException.
                    String type = rs.getString("flow_group_type");
                    flowGroups.add(new FlowGroup(rs.getLong("id"), rs.getString("src_ip"), rs.getString("dest_ip"),
                            rs.getLong("dest_port"), rs.getString("protocol"),
                            type == null ? null : FlowGroupType.valueOf(type), rs.getLong("created_on"),
                            rs.getLong("modified_on"), rs.getLong("application_id")));
                }
            }
            return flowGroups;
        } catch (SQLException e) {
            throw new IllegalStateException("NetViz: failed to read the flow groups of account " + accountId, e);
        }
    }

    /**
     * The flow groups each node of the account's applications reported active, by node id.
     */
    public Map<Long, Set<Long>> findActiveFlowGroupIdsByNode(long accountId) {
        Map<Long, Set<Long>> result = new HashMap<>();
        // Node ids key the map and flow group ids go into sets, so a repeated pair is stored once.
        for (long[] row : readLongRows(SELECT_ACTIVE_FLOW_GROUPS_BY_ACCOUNT, accountId, 2)) {
            result.computeIfAbsent(row[0], id -> new HashSet<>()).add(row[1]);
        }
        return result;
    }

    /**
     * The host names the network agents reported for the IP addresses of the account's
     * applications, by address.
     */
    public Map<String, String> findFqdnByIp(long accountId) {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(SELECT_IP_METADATA_BY_ACCOUNT)) {
            statement.setLong(1, accountId);
            Map<String, String> fqdnByIp = new HashMap<>();
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    // When several rows share an address, say in two applications, put keeps the
                    // host name of the last row read, and the query sets no order.
                    fqdnByIp.put(rs.getString("ip"), rs.getString("fqdn"));
                }
            }
            return fqdnByIp;
        } catch (SQLException e) {
            throw new IllegalStateException("NetViz: failed to read the IP metadata of account " + accountId, e);
        }
    }

    /**
     * The entities the network agents reported the IP addresses of the account's applications to
     * belong to, by address.
     */
    public Map<String, Set<EntityDefinition>> findEntitiesByIp(long accountId) {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(SELECT_IP_ENTITIES_BY_ACCOUNT)) {
            statement.setLong(1, accountId);
            Map<String, Set<EntityDefinition>> entitiesByIp = new HashMap<>();
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    // One set per address collects every entity reported for it; a repeated entity
                    // is kept once.
                    entitiesByIp.computeIfAbsent(rs.getString("ip"), ip -> new HashSet<>()).add(
                            new EntityDefinition(EntityType.valueOf(rs.getString("entity_type")), rs.getLong("entity_id")));
                }
            }
            return entitiesByIp;
        } catch (SQLException e) {
            throw new IllegalStateException("NetViz: failed to read the IP metadata of account " + accountId, e);
        }
    }

    /**
     * The app agent nodes of the account's applications with their tier and application.
     */
    public List<NetVizNode> findNodes(long accountId) {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(SELECT_NODES_BY_ACCOUNT)) {
            statement.setLong(1, accountId);
            List<NetVizNode> nodes = new ArrayList<>();
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    nodes.add(new NetVizNode(rs.getLong("id"), rs.getString("name"), rs.getLong("tier_id"),
                            rs.getString("tier_name"), rs.getLong("application_id")));
                }
            }
            return nodes;
        } catch (SQLException e) {
            throw new IllegalStateException("NetViz: failed to read the nodes of account " + accountId, e);
        }
    }

    /**
     * Reads the first columns values of every row as longs, binding the account id as the only
     * parameter; getLong turns a NULL into 0.
     */
    private List<long[]> readLongRows(String sql, long accountId, int columns) {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setLong(1, accountId);
            List<long[]> rows = new ArrayList<>();
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    long[] row = new long[columns];
                    for (int i = 0; i < columns; i++) {
                        row[i] = rs.getLong(i + 1);
                    }
                    rows.add(row);
                }
            }
            return rows;
        } catch (SQLException e) {
            // The message carries the SQL text, since this helper serves several queries.
            throw new IllegalStateException("NetViz: failed to read " + sql + " for account " + accountId, e);
        }
    }

    /**
     * An app agent node with its tier and application.
     */
    public static final class NetVizNode {
        private final long id;
        private final String name;
        private final long tierId;
        private final String tierName;
        private final long applicationId;

        public NetVizNode(long id, String name, long tierId, String tierName, long applicationId) {
            this.id = id;
            this.name = name;
            this.tierId = tierId;
            this.tierName = tierName;
            this.applicationId = applicationId;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public long getTierId() {
            return tierId;
        }

        public String getTierName() {
            return tierName;
        }

        public long getApplicationId() {
            return applicationId;
        }
    }

    /**
     * Shared reader behind both findConfigActions overloads; the parameters are bound in order
     * with setObject.
     */
    private List<NetVizAgentConfigAction> findConfigActions(String sql, Object... params) {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            bind(statement, params);
            List<NetVizAgentConfigAction> actions = new ArrayList<>();
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    NetVizAgentConfigAction action = new NetVizAgentConfigAction();
                    action.setConfigActionId(rs.getLong("id"));
                    action.setAgentId(rs.getLong("agent_id"));
                    String type = rs.getString("action_type");
                    // A NULL type stays null here; the response handler logs such actions and
                    // leaves them out.
                    action.setConfigurationActionType(type == null ? null : NetVizAgentConfigActionType.valueOf(type));
                    String agentState = rs.getString("agent_state");
                    action.setAgentState(agentState == null ? null : AgentState.valueOf(agentState));
                    String dmmMode = rs.getString("dmm_mode");
                    action.setNetVizDmmMode(dmmMode == null ? null : NetVizDMMMode.valueOf(dmmMode));
                    String pcapSettings = rs.getString("pcap_settings");
                    action.setPcapSettings(pcapSettings == null ? null
                            : PCAP_MAPPER.readValue(pcapSettings, PacketCaptureSettings.class));
                    String actionState = rs.getString("action_state");
                    // The status is built from the action state, error message and recent_ts
                    // columns; a NULL recent_ts reads as 0.
                    action.setActionStatus(new NetVizAgentConfigActionStatus(
                            actionState == null ? null : NetVizAgentConfigActionState.valueOf(actionState),
                            rs.getString("error_message"), rs.getLong("recent_ts")));
                    actions.add(action);
                }
            }
            return actions;
        } catch (SQLException | JsonProcessingException e) {
            // Also covers a pcap JSON column that cannot be read as PacketCaptureSettings.
            throw new IllegalStateException("NetViz: failed to read configuration actions", e);
        }
    }

    /**
     * Takes the first row, for queries by id or unique host id where at most one row is looked
     * for.
     */
    private Optional<NetVizAgent> findAgent(String sql, Object key) {
        List<NetVizAgent> agents = findAgents(sql, key);
        return agents.isEmpty() ? Optional.empty() : Optional.of(agents.get(0));
    }

    private List<NetVizAgent> findAgents(String sql, Object... params) {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            bind(statement, params);
            List<NetVizAgent> agents = new ArrayList<>();
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    NetVizAgent agent = new NetVizAgent();
                    agent.setId(rs.getLong("id"));
                    agent.setUniqueHostId(rs.getString("unique_host_id"));
                    agent.setLastUpdateTimestamp(rs.getLong("last_update_ts"));
                    agent.setHostName(rs.getString("host_name"));
                    agent.setVersion(rs.getString("version"));
                    agent.setOsName(rs.getString("os_name"));
                    agent.setOsVersion(rs.getString("os_version"));
                    agent.setLastStart(rs.getLong("last_start"));
                    agent.setInstallDir(rs.getString("install_dir"));
                    agent.setInstallTime(rs.getLong("install_time"));
                    // getInt turns a NULL process id into 0.
                    agent.setProcessID(rs.getInt("process_id"));
                    String ipAddresses = rs.getString("ip_addresses");
                    agent.setIpAddresses(ipAddresses == null || ipAddresses.isEmpty()
                            ? Collections.emptyList() : Arrays.asList(ipAddresses.split(",")));
                    // Lombok's setters reject null for these two, so a column left empty is not set.
                    String dmmMode = rs.getString("dmm_mode");
                    if (dmmMode != null) {
                        agent.setNetVizDmmMode(NetVizDMMMode.valueOf(dmmMode));
                    }
                    String state = rs.getString("state");
                    if (state != null) {
                        agent.setState(AgentState.valueOf(state));
                    }
                    agent.setConfigurationSettings(rs.getString("configuration_settings"));
                    agents.add(agent);
                }
            }
            return agents;
        } catch (SQLException e) {
            // The message shows the bound parameters, as this helper serves several queries.
            throw new IllegalStateException("NetViz: failed to read network agents " + Arrays.toString(params), e);
        }
    }

    /**
     * Binds the columns of AGENT_COLUMNS_SET in their order, from the given index; returns the next
     * index.
     */
    private static int bindAgentColumns(PreparedStatement statement, int index, NetVizAgent agent, long now)
            throws SQLException {
        // Each call advances index by one, so the binding order has to match AGENT_COLUMNS_SET;
        // started at 3, the thirteen binds end with index at 16.
        statement.setLong(index++, now);
        statement.setString(index++, agent.getHostName());
        statement.setString(index++, agent.getVersion());
        statement.setString(index++, agent.getOsName());
        statement.setString(index++, agent.getOsVersion());
        statement.setLong(index++, agent.getLastStart());
        statement.setString(index++, agent.getInstallDir());
        statement.setLong(index++, agent.getInstallTime());
        statement.setInt(index++, agent.getProcessID());
        // A null list is stored as NULL and an empty list as an empty string; findAgents reads
        // both back as an empty list.
        statement.setString(index++, agent.getIpAddresses() == null ? null : String.join(",", agent.getIpAddresses()));
        setName(statement, index++, agent.getNetVizDmmMode());
        setName(statement, index++, agent.getState());
        statement.setString(index++, agent.getConfigurationSettings());
        return index;
    }

    /**
     * Example: 3 gives "?, ?, ?"; 0 gives an empty string, which callers avoid by returning early
     * on an empty set.
     */
    private static String placeholders(int count) {
        return Collections.nCopies(count, "?").stream().collect(Collectors.joining(", "));
    }

    /**
     * Runs one statement with its own connection; the what text names the operation in the
     * exception message.
     */
    private void update(String sql, String what, Object... params) {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            bind(statement, params);
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("NetViz: failed to " + what, e);
        }
    }

    /**
     * Runs on the caller's connection, so it sees the row the caller just wrote; a missing row is
     * reported as an SQLException that the caller wraps.
     */
    private static long selectId(Connection connection, String sql, Object... params) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            bind(statement, params);
            try (ResultSet resultSet = statement.executeQuery()) {
                if (!resultSet.next()) {
                    throw new SQLException("No row found after storing it: " + sql);
                }
                return resultSet.getLong(1);
            }
        }
    }

    /**
     * JDBC parameters are numbered from 1, hence i + 1; setObject leaves it to the driver to bind
     * each value by its Java type, such as Long or String.
     */
    private static void bind(PreparedStatement statement, Object... params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
    }

    /**
     * Same as in NetVizAciStore: an enum is stored by its name, which the readers turn back with
     * valueOf, and a null value becomes a VARCHAR NULL.
     */
    private static void setName(PreparedStatement statement, int index, Enum<?> value) throws SQLException {
        if (value == null) {
            statement.setNull(index, Types.VARCHAR);
        } else {
            statement.setString(index, value.name());
        }
    }
}
