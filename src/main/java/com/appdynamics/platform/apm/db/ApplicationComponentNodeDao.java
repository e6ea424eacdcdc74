/*
 * Looks up, counts and pages application component node rows through JPA, answering by node id,
 * name, tier, application, machine, agent type and meta info. Each method takes an EntityManager
 * from the injected provider and builds a query from a static JPQL or native SQL string. It then
 * binds named or positional parameters, sets flush-mode and cache hints, and maps the rows to
 * entities, id collections, maps or small DTOs. Native queries pass through
 * avoidLosing2ndLevelCache before their scalar column types are declared, and both steps must
 * happen before getResultList runs. The count and getCounts methods serve metered-entity counting,
 * and the monitored-node paging method builds its filter and order by clauses from the column map.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.appdynamics.limits.EntityState;
import com.appdynamics.limits.MeteredEntityDao;
import com.appdynamics.platform.RequestOrigin;
import com.appdynamics.platform.apm.paging.metadata.DomainColumn;
import com.appdynamics.platform.apm.paging.metadata.column.AppAgentColumn;
import com.appdynamics.platform.apm.paging.metadata.page.ApplicationComponentNodeIdPair;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.agent.resolver.AgentRegistrationInfo;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.NodeResourceData;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import lombok.NonNull;

import org.apache.commons.lang.StringUtils;
import org.elasticsearch.common.Strings;
import org.hibernate.SQLQuery;
import org.hibernate.type.IntegerType;
import org.hibernate.type.LongType;
import org.hibernate.type.StringType;

/**
 * Bound as a singleton, so one instance serves every caller. It holds no mutable state, only final
 * injected collaborators, and asks the provider for the EntityManager on each call instead of
 * keeping one.
 */
@Singleton
public class ApplicationComponentNodeDao
        extends JPADao<Long, ApplicationComponentNodeEntity>
        implements IApplicationComponentNodeDao, MeteredEntityDao {

    /**
     * Translates paging columns into JPQL path expressions that are pasted verbatim into the
     * sort-and-filter query. The prefixes a, ap, m, e and ac are the aliases declared in
     * FIND_MONITORED_REGISTERED_COMPONENT_NODE_IDS_SORT_FILTER, so renaming an alias there breaks
     * the matching entries here. A sort column with no entry falls back to the node name entry.
     */
    private static final Map<DomainColumn, String> APP_COMPONENT_NODE_COLUMN_MAP = ImmutableMap.<DomainColumn, String>builder()
            .put(AppAgentColumn.ALL_MONITORING_DISABLED, "a.disableMonitoring")
            .put(AppAgentColumn.APPLICATION, "ap.name")
            .put(AppAgentColumn.DISABLED, "a.disable")
            .put(AppAgentColumn.HOST_ID, "m.ipAddress")
            .put(AppAgentColumn.NODE, "e.name")
            .put(AppAgentColumn.TIER, "ac.name")
            .put(AppAgentColumn.VERSION, "a.agentVersion").build();

    // We use "e" as a variable in place of table name in our JPA query string. Please don't change it to long name.
    private static final String FIND_APP_COMPONENT_NODE_BY_NAME = "select e from " + ApplicationComponentNodeEntity.class.getSimpleName()
                                                                  + " e where e.applicationComponent.application.id = :applicationId and e.name = :name";

    // We use "e" as a variable in place of table name in our JPA query string. Please don't change it to long name.
    private static final String FIND_APP_COMPONENT_NODE_IDS_BY_NAME = "select e.id from " + ApplicationComponentNodeEntity.class.getSimpleName()
                                                                  + " e where e.applicationComponent.application.id = :applicationId and e.name = :name";

    // We use "e" as a variable in place of table name in our JPA query string. Please don't change it to long name.
    private static final String FIND_COMPONENT_NODE_BY_UNIQUE_LOCAL_ID =
            "select e from ApplicationComponentNodeEntity e where e.uniqueLocalId = :nodeUniqueLocalId and e.machine.id = :machineId";

    // We use "e" as a variable in place of table name in our JPA query string. Please don't change it to long name.
    private static final String FIND_APP_COMPONENT_NODE_BY_NODE_NAME_AND_MACHINE_INTERNAL_NAME =
            "select e from ApplicationComponentNodeEntity e where e.name = :name and e.machine.internalName = :internalName and e.machine.accountId = :accountId "
            + "and e.nodeType.name = 'DB Collector'";

    // We use "e" and "m" as a variable in place of table name in our JPA query string. Please don't change it to long name.
    private static final String FIND_COMPONENT_NODE_IDS_WITH_NAME_MATCHING_MACHINE_IN_APP =
            "select e.id from ApplicationComponentNodeEntity e, MachineInstanceEntity m where e.name = m.internalName and m.id = :machineId and "
                    + "e.applicationComponent.application.id = :applicationId";

    // We use "e" as a variable in place of table name in our JPA query string. Please don't change it to long name.
    private static final String FIND_APP_COMPONENT_NODES_BY_MACHINE_ID_AND_APP_ID =
            "select e from ApplicationComponentNodeEntity e where e.machine.id = :machineId and "
                    + "e.applicationComponent.application.id = :appId";

    /**
     * Adds an account check on the node's machine to the machine-and-application match, so a
     * machine id from another account yields no ids.
     */
    private static final String FIND_COMPONENT_NODE_IDS_BY_MACHINE_ID =
            "select e.id from ApplicationComponentNodeEntity e where e.machine.accountId = :accountId and "
                    + "e.machine.id = :machineId and e.applicationComponent.application.id = :applicationId";

    /**
     * Carries only an IN list, which getApplicationComponentNodeIdsByMachineIds fills through
     * findByIdInBatches. There is no account, application or historical condition, so historical
     * nodes are returned too.
     */
    private static final String FIND_COMPONENT_NODE_IDS_BY_MACHINE_IDS =
            "select e.id from ApplicationComponentNodeEntity e where e.machine.id in (:machineIds)";

    /**
     * Fetch-joins the agent and tier so callers can read them without further lazy loads, and
     * distinct keeps each node once in the result. The tier alias is constrained by t.id IN, so
     * nodes without a tier never match despite the left join.
     */
    private static final String FIND_NON_HISTORICAL_NODES_IN_TIERS_WITH_APP_AGENTS =
            "select distinct e from ApplicationComponentNodeEntity e left join fetch e.appAgent a left join fetch e.applicationComponent t WHERE t.id IN " +
                    "(:componentIds) AND e.historical = false";

    // We use "e" as a variable in place of table name in our JPA query string. Please don't change it to long name.
    private static final String FIND_MONITORED_COMPONENT_NODES = "select e from ApplicationComponentNodeEntity e " +
                    "join fetch e.appAgent " +
                    "join fetch e.machine m " +
                    "left join fetch e.applicationComponent ac " +
                    "left join fetch ac.application " +
                    "where m.accountId = :accountId and e.historical = false ";

    // We use "e" as a variable in place of table name in our JPA query string. Please don't change it to long name.
    private static final String FIND_MONITORED_REGISTERED_COMPONENT_NODE_IDS_SORT_FILTER = "select e.id, m.ipAddress from ApplicationComponentNodeEntity e " +
            "join e.appAgent a " +
            "join e.machine m " +
            "left join e.applicationComponent ac " +
            "left join ac.application ap " +
            "where m.accountId = :accountId and e.historical = false and a.type <> 'DB_COLLECTOR' " +
            "and ap.account.id = :accountId and ap.active = true and ap.template = false ";

    // We use "e" as a variable in place of table name in our JPA query string. Please don't change it to long name.
    private static final String FIND_COMPONENT_NODE_NAMES_FOR_COMPONENT = "select e.name from ApplicationComponentNodeEntity e where e.applicationComponent.id = :componentId";

    // We use "e" as a variable in place of table name in our JPA query string. Please don't change it to long name.
    private static final String FIND_HISTORICAL_COMPONENT_NODE_FOR_COMPONENT =
            "select e from ApplicationComponentNodeEntity e where e.applicationComponent.id = :componentId AND e.historical = true";

    /**
     * Binds the tier entity itself rather than its id. A node counts as monitored here only when
     * it is not historical and has an app agent attached.
     */
    private static final String FIND_MONITORED_COMPONENT_NODE_IDS_FOR_COMPONENT = "select e.id from ApplicationComponentNodeEntity e where e.applicationComponent = :component and e.historical = false and e.appAgent IS NOT NULL";

    // We use "e" as a variable in place of table name in our JPA query string. Please don't change it to long name.
    private static final String FIND_COMPONENT_NODES_WITH_NO_COMPONENT =
            "select e from ApplicationComponentNodeEntity e where e.machine.accountId = :accountId and e.historical = false and e.applicationComponent IS NULL";

    /**
     * Restricts the ids to the account through the node's machine, so ids from other accounts are
     * dropped from the result rather than raising an error.
     */
    private static final String FIND_NODES_BY_ID_PREFETCH_META_INFO =
            "select distinct e from ApplicationComponentNodeEntity e left join fetch e.metaInfo where e.machine.accountId = :accountId and e.id in (:nodeIds)";

    /**
     * indices() yields the keys of the metaInfo map, so this returns each distinct meta-info key
     * carried by any live node of the application.
     */
    private static final String FIND_ALL_META_INFO_KEYS_FOR_APPLICATION_NODES =
            "select distinct indices(e.metaInfo) from ApplicationComponentNodeEntity e "
            + "where e.applicationComponent.application.id = :applicationId and e.historical = false";

    /**
     * e.metaInfo[:name] indexes the map by key, so a node matches only when it carries that key
     * with exactly the given value.
     */
    private static final String FIND_ALL_NODES_MATCHING_META_INFO =
            "select distinct e from ApplicationComponentNodeEntity e "
            + "where e.applicationComponent.application.id = :applicationId and e.historical = false and e.metaInfo[:name] = :value";

    /**
     * Nodes without a tier can never match, because the path through applicationComponent to the
     * application is an implicit inner join.
     */
    private static final String FIND_COMPONENT_NODE_IDS_FOR_APPLICATION =
    		"select e.id from ApplicationComponentNodeEntity e where e.applicationComponent.application.id = :applicationId and e.historical = false";

    /**
     * The explicit is null branch keeps nodes whose component type has no product type. In SQL,
     * null <> 'x' is unknown rather than true, so without that branch those nodes would drop out.
     * Tiers with no component type are excluded entirely by the inner join to c.
     */
    private static final String FIND_COMPONENT_NODE_IDS_FOR_APPLICATION_FILTER_PRODUCT_TYPE =
            "select acn.id from ApplicationComponentNodeEntity acn " +
            "join acn.applicationComponent ac " +
            "join ac.componentType c " +
            "where ac.application.id = :applicationId " +
            "and acn.historical = false " +
            "and (c.productType <> :productType or c.productType is null)";


    /**
     * Every live node id in the table, across all accounts and applications. Nodes without a tier
     * are included because no path through the tier is used.
     */
    private static final String FIND_COMPONENT_NODE_IDS =
            "select e.id from ApplicationComponentNodeEntity e where e.historical = false";

    /**
     * Base query shared by the per-application lookups. Callers append further and-clauses, which
     * works only because the string ends inside the where clause. The tier is fetch-joined and its
     * component type left-fetched, so both are initialised on the returned entities.
     */
    private static final String FIND_COMPONENT_NODES_FOR_APPLICATION_INCLUDING_TYPES =
            "select acn from ApplicationComponentNodeEntity acn " +
            "join fetch acn.applicationComponent ac " +
            "join ac.application app " +
            "left join fetch ac.componentType " +
            "where app.id = :applicationId and acn.historical = false";

    /**
     * Live node ids of one tier; historical nodes are filtered out here, unlike the native tier-id
     * queries further down.
     */
    private static final String FIND_COMPONENT_NODE_IDS_FOR_COMPONENT_EXCLUDE_HISTORICAL =
    		"select e.id from ApplicationComponentNodeEntity e where e.applicationComponent.id = :componentId and e.historical = false";

    /**
     * The historical flag is a parameter, so one query serves both live and historical lookups.
     * Nodes with no machine are excluded explicitly before the account check on the machine.
     */
    private static final String FIND_COMPONENT_NODE_IDS_OF_HISTORICAL_STATE_FOR_ACCOUNT =
            "select e.id from ApplicationComponentNodeEntity e "
            + " where e.historical = :historical and e.machine IS NOT NULL and e.machine.accountId = :accountId";

    /**
     * Ends in a trailing space so findAllRegisteredNodeIdsForAppId can append an and-clause
     * directly. Registered here only means the node has a tier; historical nodes are included.
     */
    private static final String FIND_ALL_REGISTERED_NODE_IDS =
            "select e.id from ApplicationComponentNodeEntity e "
            + " where e.applicationComponent IS NOT NULL ";

    /**
     * Matches on the node, tier and application names within one account and requires an attached
     * app agent. Repeated names can produce several rows, which is why callers receive a list.
     */
    private static final String FIND_EXISTING_APP_AGENT_NODE_BY_NODE_COMPONENT_AND_APPLICATION_NAME =
            "select e from ApplicationComponentNodeEntity e join e.applicationComponent c" +
            " where e.name = :nodeName and c.name = :componentName and c.application.name = :applicationName and e.appAgent IS NOT NULL and c.application.account.id = :accountId";

    /**
     * acn.appAgent.type is an implicit inner join, so nodes without an agent never match, whatever
     * their historical state.
     */
    private static final String FIND_COMPONENT_NODES_FOR_APP_BY_AGENT_TYPE =
            "select acn from ApplicationComponentNodeEntity acn " +
            "where acn.historical = false " +
            "and acn.applicationComponent.application.id = :applicationId " +
            "and acn.appAgent.type = :agentType";

    // We use "e" as a variable in place of table name in our JPA query string. Please don't change it to long name.
    private static final String FIND_REGISTERED_NON_HISTORICAL_NODES_STARTED_BEFORE_TIME =
            "select e.id from ApplicationComponentNodeEntity e where e.historical = false AND e.applicationComponent IS NOT NULL AND e.appAgent.lastAgentStartTimestamp < :time";

    // We use "e" as a variable in place of table name in our JPA query string. Please don't change it to long name.
    private static final String FIND_NODE_FOR_GIVEN_COMPONENT =
            "select e from ApplicationComponentNodeEntity e where e.name = :name and e.applicationComponent.id = :componentId";

    /**
     * Produces one [account id, node count] row per account. Nodes without a tier or application
     * are not counted because of the inner joins, and deleted accounts are left out.
     */
    private static final String COUNT_NODES_BY_ACCOUNT_QUERY = "select a.account.id, count(*) from ApplicationComponentNodeEntity e join e.applicationComponent c join c.application a where a.account.deleted is false group by a.account.id";

    /**
     * Runs generic id filtering for filterApplicationComponentNodes and escapes filter text for
     * the like patterns of the paging query.
     */
    private final AEntityDaoHelper daoHelper;
    /**
     * Supplies the row cap applied to the monitored-node paging query.
     */
    private final IConfigurationManagerInternal configMgr;

    // We use "e" as a variable in place of table name in our JPA query string. Please don't change it to long name.
    private static final String FIND_COMPONENT_FOR_MACHINE_WITH_NODE =
            "select distinct e.applicationComponent from ApplicationComponentNodeEntity e "
                    + "where e.id = :nodeId and e.machine.id = :machineId";

    // We use "e" as a variable in place of table name in our JPA query string. Please don't change it to long name.
    private static final String TEMPLATE_FIND_NODES_PREFETCH_LAZY_ASSOCIATIONS =
            "select distinct e from ApplicationComponentNodeEntity e "
            + "left join fetch e.nodeType "
            + "left join fetch e.machine m "
            + "left join fetch m.image img "
            + "left join fetch img.osType "
            + "left join fetch m.explicitOSType "
            + "left join fetch m.machineAgent "
            + "join fetch e.applicationComponent c "
            + "join fetch c.application "
            + "left join fetch e.appAgent "
            + "left join fetch e.metaInfo "
            + "where 1=1 ";

    // We use "e" as a variable in place of table name in our JPA query string. Please don't change it to long name.
    private static final String FIND_COMPONENT_NODES_WITH_COMPONENT_PREFETCH_LAZY_ASSOCIATIONS =
            "select distinct e from ApplicationComponentNodeEntity e "
            + "left join fetch e.nodeType "
            + "left join fetch e.machine m "
            + "left join fetch m.image img "
            + "left join fetch img.osType "
            + "left join fetch m.explicitOSType "
            + "left join fetch m.machineAgent "
            + "join fetch e.applicationComponent c "
            + "join fetch c.application "
            + "left join fetch e.appAgent "
            + "left join fetch e.metaInfo "
            + "where 1=1 and e.applicationComponent IS NOT NULL ";

    /**
     * Keeps historical nodes and fetches only the tier and app agent. This lighter variant is
     * chosen when prefetchAppAgentsOnly is set and includeHistoricalNodes is true.
     */
    private static final String FIND_NODES_BY_TIER_IDS_PREFETCH_APP_AGENTS =
            "select distinct e from ApplicationComponentNodeEntity e join fetch e.applicationComponent c left join"
                    + " fetch e.appAgent where c.id IN (:componentIds) ";

    /**
     * Same light fetch as the query above, but only non-historical nodes are returned.
     */
    private static final String FIND_NODES_BY_TIER_IDS_EXCLUDING_HISTORICAL_PREFETCH_APP_AGENTS =
            "select distinct e from ApplicationComponentNodeEntity e join fetch e.applicationComponent c left join"
                    + " fetch e.appAgent where c.id IN (:componentIds)  and e.historical = false ";

    // We use "e" as a variable in place of table name in our JPA query string. Please don't change it to long name.
    private static final String FIND_NODES_IN_TIER_IDS_PREFETCH_LAZY_ASSOCIATIONS =
            "select distinct e from ApplicationComponentNodeEntity e "
            + "left join fetch e.nodeType "
            + "left join fetch e.machine m "
            + "left join fetch m.image img "
            + "left join fetch img.osType "
            + "left join fetch m.explicitOSType "
            + "left join fetch m.machineAgent "
            + "join fetch e.applicationComponent c "
            + "join fetch c.application "
            + "left join fetch e.appAgent "
            + "left join fetch e.metaInfo "
            + "where 1=1 and c.id IN (:componentIds) ";

    // We use "e" as a variable in place of table name in our JPA query string. Please don't change it to long name.
    private static final String FIND_NODES_BY_TIER_IDS_EXCLUDING_HISTORICAL_PREFETCH_LAZY_ASSOCIATIONS =
            "select distinct e from ApplicationComponentNodeEntity e "
            + "left join fetch e.nodeType "
            + "left join fetch e.machine m "
            + "left join fetch m.image img "
            + "left join fetch img.osType "
            + "left join fetch m.explicitOSType "
            + "left join fetch m.machineAgent "
            + "join fetch e.applicationComponent c "
            + "join fetch c.application "
            + "left join fetch e.appAgent "
            + "left join fetch e.metaInfo "
            + "where 1=1 and c.id IN (:componentIds)  and e.historical = false ";

    // We use "e" as a variable in place of table name in our JPA query string. Please don't change it to long name.
    private static final String FIND_NODE_BY_ID_PREFETCH_LAZY_ASSOCIATIONS =
            "select distinct e from ApplicationComponentNodeEntity e "
            + "left join fetch e.nodeType "
            + "left join fetch e.machine m "
            + "left join fetch e.applicationComponent c "
            + "left join fetch c.application "
            + "left join fetch e.appAgent "
            + "where e.id = :id";

    /**
     * Uses the alias n and left-fetches the machine, tier and agent, so nodes lacking any of them
     * are still returned with that association null.
     */
    private static final String FIND_NODES_IN_IDS_PREFETCH_MACHINE_TIER_AGENT =
                "select distinct n from ApplicationComponentNodeEntity n " +
                        "left join fetch n.machine m " +
                        "left join fetch n.applicationComponent c " +
                        "left join fetch n.appAgent a " +
                        "where n.id IN (:nodeIds)";

    /**
     * Has no alias and no where clause. Callers append " e where ..." to alias the entity and
     * filter it, so the string must stay a bare from-clause ending at the entity name.
     */
    private static final String COUNT_NODES_PER_CONTROLLER = "select count(*) from ApplicationComponentNodeEntity";

    /**
     * Native existence check: only those of the given ids that still have a row come back.
     */
    private static final String FIND_NODES_IN_IDS_NATIVE_SQL =
            "select e.id from application_component_node e where e.id IN (:ids)";

    /**
     * Handed to the dao helper as the base id query for filterApplicationComponentNodes.
     */
    private static final String FIND_ALL_NODE_IDS_NATIVE_SQL =
            "SELECT e.id from application_component_node e";

    /**
     * The left joins behave like inner joins because the where clause filters on app.id, so nodes
     * without a tier or application never appear. The aliases nodeId and appId are the names the
     * scalar declarations refer to.
     */
    private static final String FIND_NODES_IDS_AND_APPIDS_IN_APPLICATIONS_NATIVE_SQL =
            "select node.id as nodeId, app.id as appId from application_component_node node left join application_component tier ON (tier" +
                    ".id = node.application_component_id) left join application app ON (app.id = tier.application_id) where app" +
                    ".id IN (:applicationIds) and node" +
                    ".historical = false";

    /**
     * historical is compared with 0 because this raw SQL works on the column value, not the mapped
     * boolean. Rows are grouped by tier, so a tier with no live nodes produces no row at all.
     */
    private static final String COUNT_NODES_IN_TIERS_NATIVE_SQL =
            "select distinct node.application_component_id, count(*) as nodeCount from application_component_node node where node" +
                    ".application_component_id IN (:componentIds) and node.historical = 0 group by node.application_component_id";

    /**
     * Live node ids in the given applications; the join shape is the same as in the
     * id-and-application query above, so nodes without a tier never match.
     */
    private static final String FIND_NODE_IDS_IN_APPLICATIONS_NATIVE_SQL =
            "select n.id from application_component_node n left join application_component t ON (t.id = n.application_component_id) left join application a ON (a.id = t.application_id) WHERE a.id IN (:applicationIds) and n.historical = false";

    /**
     * A single aggregate row counting the live nodes of one tier.
     */
    private static final String COUNT_NODES_NATIVE_SQL =
            "select count(*) from application_component_node node where node.application_component_id = :componentId and node.historical = 0 ";

    /**
     * Native query whose rows are mapped onto the entity class. It reaches agents through the
     * mapping table and keeps only live, non-DB-collector nodes of active, non-template
     * applications in the account. The ids list then narrows the result.
     */
    private static final String FIND_MONITORED_COMPONENT_NODES_BY_ID_NATIVE_SQL = "select * from application_component_node e " +
            "join application_component_node_agent_mapping acnam on (e.id = acnam.application_component_node_id) " +
            "join machine_instance m on (e.machine_instance_id = m.id) " +
            "left join application_component ac on (e.application_component_id = ac.id) " +
            "left join application ap on (ac.application_id = ap.id) " +
            "left join agent a on (acnam.agent_id = a.id) " +
            "where m.account_id = :accountId and e.historical = false and a.type <> 'db_collector' " +
            "and ap.account_id = :accountId and ap.active = true and ap.template = false and e.id IN (:ids) ";

    /**
     * Returns historical nodes only. The node type is left-joined, so a node with no type still
     * appears, with a null type name.
     */
    private static final String GET_STALE_NODES_FOR_APPLICATIONS_NATIVE_SQL = "select n.id as nodeId, n.name as nodeName, nt.name as nodeType from application_component_node n " +
            " inner join application_component ac on n.application_component_id = ac.id " +
            " left join node_type nt on n.node_type_id = nt.id " +
            " where ac.application_id IN (:applicationIds) and n.historical = true";

    /**
     * Includes historical nodes; each row pairs a tier id with one node id.
     */
    private static final String FIND_APP_COMPONENT_NODE_BY_TIER_ID_NATIVE_SQL = "select n.application_component_id, n.id from  application_component_node n where n.application_component_id IN (:applicationComponentIds)";

    /**
     * Includes historical nodes; each row carries the tier id, node id and node name.
     */
    private static final String FIND_NODE_ID_NAME_AND_TIER_ID_BY_TIER_ID_NATIVE_SQL = "select n.application_component_id, n.id, n.name FROM application_component_node n WHERE n.application_component_id IN (:applicationComponentIds)";

    /**
     * Returns name and id pairs. The same name can exist in several tiers of one application,
     * giving several rows for that name.
     */
    private static final String FIND_NODE_IDS_BY_NAMES_AND_TIER_NATIVE_SQL = "select n.name, n.id from application_component_node n, application_component ac " +
            " where n.name IN (:names) " +
            " and n.application_component_id = ac.id " +
            " and ac.application_id = :applicationId ";

    /**
     * select * maps whole rows onto the entity class. The tier is matched by name inside the
     * application, not by id.
     */
    private static final String FIND_NODES_BY_APPID_TIER_NAME_AND_NODE_NAMES = "select * from application_component_node n " +
            "left join application_component t ON (t.id = n.application_component_id) " +
            "left join application a ON (a.id = t.application_id) " +
            "WHERE a.id = :applicationId and t.name = :componentName and n.name IN (:names)";

    /**
     * Returns ids of all nodes in the tiers, historical ones included.
     */
    private static final String FIND_NODE_IDS_BY_TIER_IDS_NATIVE_SQL = "select n.id from application_component_node n WHERE n.application_component_id IN (:componentIds)";

    /**
     * Pairs each machine with nodes whose name equals that machine's internal name inside one
     * application. Machines outside the account are excluded by the account check.
     */
    private static final String FIND_COMPONENT_NODE_IDS_WITH_NAMES_MATCHING_MACHINE_IN_APP =
            "select m.id as machineInstanceId, n.id as nodeId from machine_instance m, application_component_node n, application_component ac " +
                    " where m.account_id = :accountId " +
                    " and m.id IN (:machineIds) " +
                    " and m.internal_name = n.name " +
                    " and n.application_component_id = ac.id " +
                    " and ac.application_id = :applicationId ";

    /**
     * Guice supplies all three collaborators. The EntityManager provider goes to the JPADao
     * superclass, which exposes it to the methods here as emProvider.
     */
    @Inject
    public ApplicationComponentNodeDao(
            Provider<EntityManager> emProvider,
            AEntityDaoHelper daoHelper,
            IConfigurationManagerInternal configMgr) {
        super(emProvider);
        this.daoHelper = daoHelper;
        this.configMgr = configMgr;
    }

    /**
     * Runs the native tier query with no historical filter. The scalar declaration makes every
     * value a Long rather than whatever numeric type the driver picks, and the HashSet drops any
     * repeated id. The Set is bound directly as the IN list.
     */
    @Override
    public Set<Long> getNodesIncludingHistoricalForComponents(Set<Long> componentIds) {

        Query query = emProvider.get().createNativeQuery(FIND_NODE_IDS_BY_TIER_IDS_NATIVE_SQL);
        query.setParameter("componentIds", componentIds);

        SQLQuery sqlQuery = avoidLosing2ndLevelCache(query);
        sqlQuery.addScalar("id", new LongType());

        @SuppressWarnings("unchecked")
        Set<Long> result = new HashSet<Long>(query.getResultList());
        return result;
    }

    /**
     * The path e.appAgent.lastAgentStartTimestamp is an inner join, so nodes without an agent
     * never qualify. The comparison is strict, so a node started exactly at the given time is
     * excluded.
     */
    @Override
    public Set<Long> findRegisteredNonHistoricalNodesStartedBeforeTime(long timestamp) {
        Query query = emProvider.get().createQuery(FIND_REGISTERED_NON_HISTORICAL_NODES_STARTED_BEFORE_TIME);
        query.setParameter("time", timestamp);

        @SuppressWarnings("unchecked")
        Set<Long> result = new HashSet<Long>(query.getResultList());
        return result;
    }

    /**
     * Looks the application up first and answers an empty list, without running the id query, when
     * it does not exist. The query is cacheable, and COMMIT flush mode means pending changes in
     * the current persistence context are not flushed before it runs, so they may not be
     * reflected.
     */
    @Override
    public List<Long> getAllApplicationComponentNodeIds(final long applicationId) {
        EntityManager entityManager = emProvider.get();
        ApplicationEntity application = entityManager.find(ApplicationEntity.class, applicationId);
        if (application == null) {
            return Collections.emptyList();
        }
        Query query = entityManager.createQuery(FIND_COMPONENT_NODE_IDS_FOR_APPLICATION);
        query.setParameter("applicationId", application.getId());
        query.setHint("org.hibernate.cacheable", true);
        query.setFlushMode(FlushModeType.COMMIT);

        @SuppressWarnings("unchecked")
        List<Long> result = query.getResultList();
        return result;
    }

    /**
     * Uses the same existence gate and flush and cache settings as the method above. The product
     * type is bound as a parameter, so only nodes whose component type reports exactly that value
     * are excluded.
     */
    @Override
    public List<Long> getAllApplicationComponentNodeIdsFilterOutFaasNodes(final long applicationId) {
        EntityManager entityManager = emProvider.get();
        ApplicationEntity application = entityManager.find(ApplicationEntity.class, applicationId);
        if (application == null) {
            return Collections.emptyList();
        }
        TypedQuery<Long> query = entityManager.
                createQuery(FIND_COMPONENT_NODE_IDS_FOR_APPLICATION_FILTER_PRODUCT_TYPE, Long.class);
        query.setParameter("applicationId", application.getId());
        query.setHint("org.hibernate.cacheable", true);
        query.setParameter("productType", "faas");
        query.setFlushMode(FlushModeType.COMMIT);

        List<Long> result = query.getResultList();
        return result;
    }

    /**
     * The AgentType enum is bound as is, so its mapping on the agent entity decides how it is
     * compared. The cacheable hint and COMMIT flush mode are applied as in the id lookups.
     */
    @Override
    public List<ApplicationComponentNodeEntity> getNodesForAppByAgentType(final long applicationId, final AgentType agentType) {
        EntityManager entityManager = emProvider.get();

        Query query = entityManager.createQuery(FIND_COMPONENT_NODES_FOR_APP_BY_AGENT_TYPE);
        query.setParameter("applicationId", applicationId);
        query.setParameter("agentType", agentType);
        query.setHint("org.hibernate.cacheable", true);
        query.setFlushMode(FlushModeType.COMMIT);

        @SuppressWarnings("unchecked")
        List<ApplicationComponentNodeEntity> nodes = (List<ApplicationComponentNodeEntity>) query.getResultList();
        if (nodes == null) {
           return Collections.emptyList();
        }
        return nodes;
    }

    /**
     * Collects every live node id into a HashSet. The query has no account or application filter,
     * so the set spans the whole table.
     */
    @Override
    public Set<Long> getAllApplicationComponentNodeIds() {
        EntityManager entityManager = emProvider.get();
        Query query = entityManager.createQuery(FIND_COMPONENT_NODE_IDS);
        query.setHint("org.hibernate.cacheable", true);
        query.setFlushMode(FlushModeType.COMMIT);

        @SuppressWarnings("unchecked")
        Set<Long> result = new HashSet<Long>(query.getResultList());
        return result;
    }

    /**
     * The primitive ids are turned into a List so they can fill the IN clause. The scalar
     * declaration makes each row a Long, and the list is converted back to a primitive array in
     * result order.
     */
    public long[] getAllApplicationComponentNodeIds(long[] applicationIds) {

        List<Long> appIdList = ArrayUtils.primitiveArrayToList(applicationIds);
        Query query = emProvider.get().createNativeQuery(FIND_NODE_IDS_IN_APPLICATIONS_NATIVE_SQL);
        query.setParameter("applicationIds", appIdList);
        query.setFlushMode(FlushModeType.COMMIT);

        SQLQuery sqlQuery = avoidLosing2ndLevelCache(query);
        sqlQuery.addScalar("id", new LongType());

        @SuppressWarnings("unchecked")
        List<Long> result = query.getResultList();
        return ArrayUtils.listToPrimitiveArray(result);
    }

    /**
     * Groups node ids by application. Each row is [nodeId, appId], and computeIfAbsent creates the
     * set on an application's first node. Example: rows (11,1), (12,1) and (20,2) give {1=[11,12],
     * 2=[20]}. An application with no live node gets no key at all, so callers must treat a
     * missing key as empty.
     */
    @Override
    public Map<Long, Set<Long>> getAllNonHistoricalNodeIdsByAppIds(List<Long> applicationIds) {
        Query query = emProvider.get().createNativeQuery(FIND_NODES_IDS_AND_APPIDS_IN_APPLICATIONS_NATIVE_SQL);
        query.setParameter("applicationIds", applicationIds);
        query.setHint("org.hibernate.cacheable", true);
        query.setFlushMode(FlushModeType.COMMIT);

        SQLQuery sqlQuery = avoidLosing2ndLevelCache(query);
        sqlQuery.addScalar("nodeId", new LongType());
        sqlQuery.addScalar("appId", new LongType());

        @SuppressWarnings("unchecked")
        List<Object[]> results = query.getResultList();

        Map<Long, Set<Long>> resultMap = new HashMap<>();

        for (Object[] result : results) {
            Long nodeId = (Long) result[0];
            Long appId = (Long) result[1];

            Set<Long> nodeIdsSet =
                    resultMap.computeIfAbsent(appId, k -> new HashSet<>());
            nodeIdsSet.add(nodeId);
        }

        return resultMap;
    }

    /**
     * Returns all nodes (monitored and unmonitored) for a given application.
     * This call force eagerly initializes the application component and component type references.
     */
    @Override
    public List<ApplicationComponentNodeEntity> getApplicationComponentNodesForApp(long applicationId) {
        // Runs the shared base query unchanged. It is cacheable, with COMMIT flush mode, like the
        // filtered variants below.
        Query query = emProvider.get().createQuery(FIND_COMPONENT_NODES_FOR_APPLICATION_INCLUDING_TYPES);
        query.setParameter("applicationId", applicationId);
        query.setFlushMode(FlushModeType.COMMIT);
        query.setHint("org.hibernate.cacheable", true);
        @SuppressWarnings("unchecked")

        List<ApplicationComponentNodeEntity> result = query.getResultList();
        return result;
    }

    /**
     * Returns a list of all nodes (monitored and unmonitored) for a given application in a given component.
     *
     * @param names node names list
     */
    @Override
    public List<ApplicationComponentNodeEntity> getNodesByAppIdAndComponentNameAndNodeNames(long applicationId, String componentName,
            List<String> names) {
        // The entity class argument maps the native rows onto managed entities. The cache helper
        // is called after the parameters are bound, which still registers the query space before
        // execution.
        Query query = emProvider.get().createNativeQuery(FIND_NODES_BY_APPID_TIER_NAME_AND_NODE_NAMES, ApplicationComponentNodeEntity.class);
        query.setParameter("applicationId", applicationId);
        query.setParameter("componentName", componentName);
        query.setParameter("names", names);
        query.setFlushMode(FlushModeType.COMMIT);
        query.setHint("org.hibernate.cacheable", true);

        avoidLosing2ndLevelCache(query);

        @SuppressWarnings("unchecked")
        List<ApplicationComponentNodeEntity> result = query.getResultList();
        return result;
    }

    /**
     * Unwraps the JPA query to Hibernate's SQLQuery. Scalars declared on the returned object
     * change how the original Query's getResultList maps its rows, so this must be called before
     * the query runs.
     */
    private SQLQuery avoidLosing2ndLevelCache(Query query) {
        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        // an empty query space keeps the native query from invalidating the second-level cache
        sqlQuery.addSynchronizedQuerySpace("");
        return sqlQuery;
    }

    /**
     * Returns all nodes (monitored and unmonitored) for a given application that have app agents of any of specified types
     * This call force eagerly initializes the application component and component type references.
     */
    @Override
    public List<ApplicationComponentNodeEntity> getApplicationComponentNodesForAppAndTypes(long applicationId, AgentType... agentTypes) {
        // Appends the type filter to the shared base query. The varargs types are bound as a list
        // for the IN clause, and the implicit join through acn.appAgent requires an agent to be
        // present.
        String queryString = FIND_COMPONENT_NODES_FOR_APPLICATION_INCLUDING_TYPES + " and acn.appAgent.type IN (:types)";

        Query query = emProvider.get().createQuery(queryString);
        query.setParameter("applicationId", applicationId);
        query.setParameter("types", Arrays.asList(agentTypes));
        query.setFlushMode(FlushModeType.COMMIT);
        query.setHint("org.hibernate.cacheable", true);
        @SuppressWarnings("unchecked")
        List<ApplicationComponentNodeEntity> result = query.getResultList();
        return result;
    }

    /**
     * Returns all nodes (monitored and unmonitored) for a given application with the given types and ids.
     */
    @Override
    public List<ApplicationComponentNodeEntity> getApplicationComponentNodesForAppAndTypesAndIds(long applicationId,
            AgentType[] agentTypes, long... nodeIds) {
        // Both filters narrow the base query together: a node must be in the application, have one
        // of the agent types and appear in the id list. The primitive ids are boxed through
        // commons-lang ArrayUtils.toObject, because a long[] cannot be bound as a collection.
        String queryString = FIND_COMPONENT_NODES_FOR_APPLICATION_INCLUDING_TYPES + " and acn.appAgent.type IN (:types) and acn.id in (:ids)";

        Query query = emProvider.get().createQuery(queryString);
        query.setParameter("applicationId", applicationId);
        query.setParameter("types", Arrays.asList(agentTypes));
        query.setParameter("ids", Arrays.asList(org.apache.commons.lang.ArrayUtils.toObject(nodeIds)));
        query.setFlushMode(FlushModeType.COMMIT);
        query.setHint("org.hibernate.cacheable", true);
        @SuppressWarnings("unchecked")
        List<ApplicationComponentNodeEntity> result = query.getResultList();
        return result;
    }

    /**
     * Returns all nodes (monitored and unmonitored) for a given application with the given types and component ids.
     */
    @Override
    public List<ApplicationComponentNodeEntity> getApplicationComponentNodesForAppAndTypesAndComponentIds(long applicationId,
            AgentType[] agentTypes, long... componentIds) {
        // Same shape as the id variant, but here the ids are tier ids, matched against
        // acn.applicationComponent.id under the same parameter name ids.
        String queryString = FIND_COMPONENT_NODES_FOR_APPLICATION_INCLUDING_TYPES + " and acn.appAgent.type IN (:types) and acn.applicationComponent.id in (:ids)";

        Query query = emProvider.get().createQuery(queryString);
        query.setParameter("applicationId", applicationId);
        query.setParameter("types", Arrays.asList(agentTypes));
        query.setParameter("ids", Arrays.asList(org.apache.commons.lang.ArrayUtils.toObject(componentIds)));
        query.setFlushMode(FlushModeType.COMMIT);
        query.setHint("org.hibernate.cacheable", true);
        @SuppressWarnings("unchecked")
        List<ApplicationComponentNodeEntity> result = query.getResultList();
        return result;
    }

    /**
     * Returns all nodes (monitored and unmonitored) for a given application with the given component ids.
     */
    @Override
    public List<ApplicationComponentNodeEntity> getApplicationComponentNodesByComponentId(long applicationId, long... componentIds) {
        // Appends only a tier-id condition, so nodes with or without agents are returned for the
        // listed tiers of the application.
        String queryString = FIND_COMPONENT_NODES_FOR_APPLICATION_INCLUDING_TYPES + " and acn.applicationComponent.id IN (:ids)";

        Query query = emProvider.get().createQuery(queryString);
        query.setParameter("applicationId", applicationId);
        query.setParameter("ids", Arrays.asList(org.apache.commons.lang.ArrayUtils.toObject(componentIds)));
        query.setFlushMode(FlushModeType.COMMIT);
        query.setHint("org.hibernate.cacheable", true);
        @SuppressWarnings("unchecked")
        List<ApplicationComponentNodeEntity> result = query.getResultList();
        return result;
    }

    /**
     * Returns all nodes (monitored and unmonitored) for a given application in the provided array of node ids.
     */
    @Override
    public List<ApplicationComponentNodeEntity> getApplicationComponentNodesForAppWithIds(long applicationId, long... nodeIds) {
        // Appends only an id condition; ids that belong to another application are simply absent
        // from the result.
        String queryString = FIND_COMPONENT_NODES_FOR_APPLICATION_INCLUDING_TYPES + " and acn.id IN (:ids)";

        Query query = emProvider.get().createQuery(queryString);
        query.setParameter("applicationId", applicationId);
        query.setParameter("ids", Arrays.asList(org.apache.commons.lang.ArrayUtils.toObject(nodeIds)));
        query.setFlushMode(FlushModeType.COMMIT);
        query.setHint("org.hibernate.cacheable", true);
        @SuppressWarnings("unchecked")
        List<ApplicationComponentNodeEntity> result = query.getResultList();
        return result;
    }

    /**
     * Loads the tier entity so it can be bound as the entity-typed parameter that the query
     * compares against e.applicationComponent.
     */
    @Override
    public List<Long> getMonitoredNodeIdsForComponent(final long componentId)
    {
        EntityManager entityManager = emProvider.get();
        ApplicationComponentEntity component = entityManager.find(ApplicationComponentEntity.class, componentId);

        // The tier is not validated here; the caller is expected to have validated it.
        Query query = entityManager.createQuery(FIND_MONITORED_COMPONENT_NODE_IDS_FOR_COMPONENT);
        query.setParameter("component", component);
        query.setFlushMode(FlushModeType.COMMIT);
        query.setHint("org.hibernate.cacheable", true);
        @SuppressWarnings("unchecked")
        List<Long> result = query.getResultList();
        return result;
    }

    /**
     * Non-positive ids answer null without touching the database. When cacheQuery is set, results
     * go to a named cache region that getExistingNodeIds also uses. getResultList plus an empty
     * check is used instead of getSingleResult, so a missing node yields null rather than an
     * exception, and the first row is taken.
     */
    @Override
    public ApplicationComponentNodeEntity getApplicationComponentNodeByIdRaw(long appComponentNodeId, boolean cacheQuery) {
        if (appComponentNodeId <= 0) {
            return null;
        }

        Query query = emProvider.get().createQuery(FIND_NODE_BY_ID_PREFETCH_LAZY_ASSOCIATIONS);
        query.setParameter("id", appComponentNodeId);
        query.setFlushMode(FlushModeType.COMMIT);

        if (cacheQuery) {
            query.setHint("org.hibernate.cacheable", true);
            query.setHint("org.hibernate.cacheRegion", "custom.FindEntityByIdQueryCache");
        }

        @SuppressWarnings("unchecked")
        List<ApplicationComponentNodeEntity> results = (List<ApplicationComponentNodeEntity>) query.getResultList();

        if (results.isEmpty()) {
            return null;
        }
        return results.get(0);
    }

    /**
     * An empty set returns at once without building an IN list, and a null set throws on size().
     * Input ids missing from the result have no row. The cache hints are set after the unwrap,
     * which is fine because they only need to be in place before execution.
     */
    @Override
    public List<Long> getExistingNodeIds(Set<Long> ids, boolean cacheQuery) {

        if (ids.size() == 0) {
            return Collections.emptyList();
        }

        Query query = emProvider.get().createNativeQuery(FIND_NODES_IN_IDS_NATIVE_SQL);
        query.setParameter("ids", ids);
        query.setFlushMode(FlushModeType.COMMIT);

        SQLQuery sqlQuery = avoidLosing2ndLevelCache(query);
        sqlQuery.addScalar("id", new LongType());
        if (cacheQuery) {
            query.setHint("org.hibernate.cacheable", true);
            query.setHint("org.hibernate.cacheRegion", "custom.FindEntityByIdQueryCache");
        }

        @SuppressWarnings("unchecked")
        List<Long> result = query.getResultList();
        return result;
    }

    /**
     * Get a list of app component node entities with the machine, components and app agent fetched for the given list of app component node ids.
     * @param nodeIds List of app component node ids.
     * @return The list of ApplicationComponentNodeEntity objects for the given IDs, or an empty list if the given list is null or empty.
     */
    @Override
    public List<ApplicationComponentNodeEntity> getApplicationComponentNodesByIds(List<Long> nodeIds) {
        if (nodeIds == null || nodeIds.isEmpty()) {
            return Collections.emptyList();
        }

        // The ids are passed to the inherited findByIdInBatches under the name nodeIds, which must
        // match the :nodeIds placeholder in the query.
        Query query = emProvider.get().createQuery(FIND_NODES_IN_IDS_PREFETCH_MACHINE_TIER_AGENT);
        List<ApplicationComponentNodeEntity> result = findByIdInBatches(query, nodeIds, "nodeIds");

        return result;
    }

    /**
     * COMMIT flush mode is used only when disableAutoFlush is set. Otherwise the default mode
     * applies, which may flush pending changes before the query runs. Only nodes with a tier are
     * returned, each with its lazy associations fetched.
     */
    @Override
    public List<ApplicationComponentNodeEntity> getAllApplicationComponentNodes(boolean disableAutoFlush) {
        Query query = emProvider.get().createQuery(FIND_COMPONENT_NODES_WITH_COMPONENT_PREFETCH_LAZY_ASSOCIATIONS);
        if(disableAutoFlush) {
            query.setFlushMode(FlushModeType.COMMIT);
        }

        @SuppressWarnings("unchecked")
        List<ApplicationComponentNodeEntity> result = query.getResultList();
        return result;
    }

    /**
     * Picks one of four queries from two flags. includeHistoricalNodes decides whether historical
     * nodes are kept, and prefetchAppAgentsOnly chooses the light tier-and-agent fetch over the
     * full set of associations. Example: includeHistoricalNodes=false with
     * prefetchAppAgentsOnly=true selects
     * FIND_NODES_BY_TIER_IDS_EXCLUDING_HISTORICAL_PREFETCH_APP_AGENTS. A null or empty collection
     * answers a new mutable list without any query.
     */
    @Override
    public List<ApplicationComponentNodeEntity> getComponentNodesForComponents(Collection<Long> componentIds,
            boolean includeHistoricalNodes, boolean cacheQuery, boolean prefetchAppAgentsOnly) {
        if (componentIds != null && !componentIds.isEmpty()) {
            String queryString;
            if (includeHistoricalNodes) {
                if (prefetchAppAgentsOnly) {
                    queryString = FIND_NODES_BY_TIER_IDS_PREFETCH_APP_AGENTS;
                } else {
                    queryString = FIND_NODES_IN_TIER_IDS_PREFETCH_LAZY_ASSOCIATIONS;
                }
            } else {
                if (prefetchAppAgentsOnly) {
                    queryString = FIND_NODES_BY_TIER_IDS_EXCLUDING_HISTORICAL_PREFETCH_APP_AGENTS;
                } else {
                    queryString = FIND_NODES_BY_TIER_IDS_EXCLUDING_HISTORICAL_PREFETCH_LAZY_ASSOCIATIONS;
                }
            }

            Query query = emProvider.get().createQuery(queryString);
            query.setFlushMode(FlushModeType.COMMIT);
            if (RequestOrigin.isRequestTimeOutEnabled()) {
                // The JPA timeout hint is in milliseconds and is passed as a string, so a
                // 30-second flag becomes "30000". It is applied only when the current request has
                // timeouts enabled.
                query.setHint("javax.persistence.query.timeout", ControllerFlags.getInstance().getQueryTimeoutInSeconds() * 1000 + "");
            }
            if (cacheQuery) {
                query.setHint("org.hibernate.cacheable", true);
            }
            @SuppressWarnings("unchecked")
            List<ApplicationComponentNodeEntity> result = findByIdInBatches(query, componentIds, "componentIds");
            return result;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Overload that always excludes historical nodes and fetches the agent and tier. Like the
     * flag-driven variant, it answers a new empty list for null or empty input.
     */
    @Override
    public List<ApplicationComponentNodeEntity> getComponentNodesForComponents(Collection<Long> componentIds) {
        if (componentIds != null && !componentIds.isEmpty()) {
            TypedQuery<ApplicationComponentNodeEntity> query =
                    emProvider.get().createQuery(FIND_NON_HISTORICAL_NODES_IN_TIERS_WITH_APP_AGENTS, ApplicationComponentNodeEntity.class);
            return findByIdInBatches(query, componentIds, "componentIds");
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Finds all stale nodes from the given applications. Only obtains the node id, name and type.
     */
    @Override
    @SuppressWarnings("unchecked")
    public NodeResourceData[] getStaleNodesForApplications(Collection<Long> applicationIds, int limit) {
        // Null or empty input answers a zero-length array with no query.
        if (applicationIds == null || applicationIds.isEmpty()) {
            return new NodeResourceData[0];
        }

        Query query = emProvider.get().createNativeQuery(GET_STALE_NODES_FOR_APPLICATIONS_NATIVE_SQL);

        SQLQuery sqlQuery = avoidLosing2ndLevelCache(query);
        // The limit caps how many stale nodes are read. The array is then sized to the rows
        // actually returned, so it can be shorter than the limit.
        sqlQuery.setMaxResults(limit);
        sqlQuery.addScalar("nodeId", new LongType());
        sqlQuery.addScalar("nodeName", new StringType());
        sqlQuery.addScalar("nodeType", new StringType());

        // Binding the parameter after the scalar declarations is fine, because nothing runs until
        // getResultList.
        query.setParameter("applicationIds", applicationIds);

        List<Object[]> rows = query.getResultList();

        NodeResourceData[] nodesData = new NodeResourceData[rows.size()];

        int index = 0;
        // index advances in step with the rows, so each array slot is filled exactly once and in
        // row order.
        for (Object[] row : rows) {
            Long nodeId = (Long) row[0];
            String nodeName = (String) row[1];
            String nodeType = (String) row[2];

            NodeResourceData node = new NodeResourceData();
            node.setNodeId(nodeId);
            node.setNodeName(nodeName);
            node.setNodeType(nodeType);

            nodesData[index++] = node;
        }

        return nodesData;
    }

    /**
     * An empty name or a non-positive tier id answers null without a query. getSingleResult throws
     * NoResultException when nothing matches, and that case becomes null. A second match would
     * raise NonUniqueResultException, which is not caught here.
     */
    @Override
    public ApplicationComponentNodeEntity getNodeByNameForAppComponent(String nodeName, long appComponentId) {
        if (StringUtils.isEmpty(nodeName) || appComponentId <= 0) {
            return null;
        }

        Query query = emProvider.get().createQuery(FIND_NODE_FOR_GIVEN_COMPONENT);
        query.setParameter("name", nodeName);
        query.setParameter("componentId", appComponentId);

        try {
            ApplicationComponentNodeEntity result = (ApplicationComponentNodeEntity) query.getSingleResult();
            return result;
        } catch (NoResultException e) {
            return null;
        }
    }

    /**
     * Filters the given node ids by the given columns and criteria.
     */
    @Override
    public List<Long> filterApplicationComponentNodes(List<Long> entityIds,
                                                      List<DomainColumn> filteringColumns,
                                                      List<String> filteringCriterias) {
        // Passes the native all-ids query, the given ids and the column criteria to the dao
        // helper, whose answer is returned unchanged.
        String nativeFindAllApplicationComponentNodesSQL = FIND_ALL_NODE_IDS_NATIVE_SQL;
        return daoHelper.filterIdsInEntities(
                nativeFindAllApplicationComponentNodesSQL,
                entityIds,
                filteringColumns,
                filteringCriterias);
    }

    /*
     * @inheritDoc
     */
    @Override
    public List<ApplicationComponentNodeEntity> findAppComponentNodeByName(long applicationId, String nodeName) {
        // The same node name can exist in several tiers of one application, so more than one
        // entity may come back, historical ones included.
        Query query = emProvider.get().createQuery(FIND_APP_COMPONENT_NODE_BY_NAME);
        query.setParameter("name", nodeName);
        query.setParameter("applicationId", applicationId);
        @SuppressWarnings("unchecked")
        List<ApplicationComponentNodeEntity> result = (List<ApplicationComponentNodeEntity>) query.getResultList();
        return result;
    }

    /*
     * @inheritDoc
     */
    @Override
    public List<Long> findAppComponentNodeIdsByName(long applicationId, String nodeName) {
        // Id-only counterpart of the lookup above; it returns one id per matching node, across all
        // tiers of the application.
        Query query = emProvider.get().createQuery(FIND_APP_COMPONENT_NODE_IDS_BY_NAME);
        query.setParameter("name", nodeName);
        query.setParameter("applicationId", applicationId);
        @SuppressWarnings("unchecked")
        List<Long> result = (List<Long>) query.getResultList();
        return result;
    }

    /*
     * @inheritDoc
     */
    @Override
    public Map<String, List<Long>> findAppComponentNodeIdsByNames(long applicationId, Set<String> nodeNames) {
        // The application id is bound up front, while the names set is handed to findByIdInBatches
        // under the parameter name names.
        Query query =
                emProvider.get().createNativeQuery(
                        FIND_NODE_IDS_BY_NAMES_AND_TIER_NATIVE_SQL).setParameter("applicationId",
                        applicationId);

        SQLQuery sqlQuery = avoidLosing2ndLevelCache(query);
        sqlQuery.addScalar("name", new StringType());
        sqlQuery.addScalar("id", new LongType());

        List<Object[]> tuples = findByIdInBatches(query, nodeNames, "names");

        // No matching names gives an immutable empty map; otherwise the map returned is a mutable
        // HashMap.
        if (tuples == null || tuples.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<String, List<Long>> nodeNameToNodeIdsMap = new HashMap<>();
        tuples.forEach(
                tuple -> {
                    String name = (String) tuple[0];
                    // Going through Number keeps the conversion independent of the boxed numeric
                    // type the row carries.
                    Long id = ((Number)tuple[1]).longValue();
                    // compute starts a list for a new name and appends to it on later rows. So
                    // rows ("web1",5) and ("web1",9), from two tiers, become web1=[5, 9].
                    nodeNameToNodeIdsMap.compute(name, (k,v)->{
                        if (v == null) {
                            v = new ArrayList<>();
                        }
                        v.add(id);
                        return v;
                    });

                }
        );
        return nodeNameToNodeIdsMap;
    }

    /**
     * The tier's id is read from the entity, so a null component throws before any query runs.
     * Names of historical nodes are included.
     */
    @Override
    public List<String> findComponentNodeNamesForComponent(ApplicationComponentEntity component) {
        Query query = emProvider.get().createQuery(FIND_COMPONENT_NODE_NAMES_FOR_COMPONENT);
        query.setParameter("componentId", component.getId());
        @SuppressWarnings("unchecked")
        List<String> result = (List<String>) query.getResultList();
        return result;
    }
    /**
     * Only historical nodes of the tier are returned; live nodes are filtered out by the query.
     */
    @Override
    public List<ApplicationComponentNodeEntity> findHistoricalComponentNodeForComponent(long applicationComponentId) {
        Query query = emProvider.get().createQuery(FIND_HISTORICAL_COMPONENT_NODE_FOR_COMPONENT);
        query.setParameter("componentId", applicationComponentId);

        @SuppressWarnings("unchecked")
        List<ApplicationComponentNodeEntity> result = query.getResultList();
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ApplicationComponentNodeEntity> findComponentNodeByUniqueLocalId(String nodeUniqueLocalId, long machineId) {
        // Returns every node on the machine with that local id, as a list that may be empty or
        // hold several entries.
        Query query = emProvider.get().createQuery(FIND_COMPONENT_NODE_BY_UNIQUE_LOCAL_ID);
        query.setParameter("nodeUniqueLocalId", nodeUniqueLocalId);
        query.setParameter("machineId", machineId);
        @SuppressWarnings("unchecked")
        List<ApplicationComponentNodeEntity> result = query.getResultList();
        return result;
    }

    /**
     * Finds all non-historical node entities with account ID matching our input and all of them without any valid associated component.
     */
    @Override
    public List<ApplicationComponentNodeEntity> findComponentNodesWithNoComponent(long accountId) {

        // The account is checked through the node's machine, since these nodes have no tier to
        // reach an account through.
        Query query = emProvider.get().createQuery(FIND_COMPONENT_NODES_WITH_NO_COMPONENT);
        query.setParameter("accountId", accountId);

        @SuppressWarnings("unchecked")
        List<ApplicationComponentNodeEntity> result = query.getResultList();
        return result;
    }

    /**
     * Live node ids of the tier, cacheable and run without flushing pending changes first.
     */
    @Override
    public List<Long> getNodeIdsByComponentId(long componentId) {
        Query query = emProvider.get().createQuery(FIND_COMPONENT_NODE_IDS_FOR_COMPONENT_EXCLUDE_HISTORICAL);
        query.setParameter("componentId", componentId);
        query.setHint("org.hibernate.cacheable", true);
        query.setFlushMode(FlushModeType.COMMIT);

        @SuppressWarnings("unchecked")
        List<Long> result = query.getResultList();
        return result;
    }

    /**
     * Appends the application filter to the registered-node base query. Nodes of any historical
     * state are included.
     */
    @Override
    public List<Long> findAllRegisteredNodeIdsForAppId(long applicationId) {
        Query query = emProvider.get().createQuery(FIND_ALL_REGISTERED_NODE_IDS + " and e.applicationComponent.application.id = :applicationId");
        query.setParameter("applicationId", applicationId);

        @SuppressWarnings("unchecked")
        List<Long> result = (List<Long>) query.getResultList();
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ApplicationComponentNodeEntity> findExistingAppAgentNodeByNodeComponentAndAppName(
            AgentRegistrationInfo agentRegistrationInfo,
            long accountId) {
        // Unpacks the application, tier and node names from the registration info and delegates to
        // the overload below.
        return findExistingAppAgentNodeByNodeComponentAndAppName(
                accountId,
                agentRegistrationInfo.getApplicationName(),
                agentRegistrationInfo.getApplicationComponentName(),
                agentRegistrationInfo.getApplicationComponentNodeName());
    }

    /**
     * Overload taking the names directly. Parameters are bound by name, so their order here does
     * not matter.
     */
    public List<ApplicationComponentNodeEntity> findExistingAppAgentNodeByNodeComponentAndAppName(long accountId,
                                                                                                 String applicationName,
                                                                                                 String applicationComponentName,
                                                                                                 String applicationComponentNodeName) {

        Query query = emProvider.get().createQuery(FIND_EXISTING_APP_AGENT_NODE_BY_NODE_COMPONENT_AND_APPLICATION_NAME);
        query.setParameter("applicationName", applicationName);
        query.setParameter("componentName", applicationComponentName);
        query.setParameter("nodeName", applicationComponentNodeName);
        query.setParameter("accountId", accountId);

        @SuppressWarnings("unchecked")
        List<ApplicationComponentNodeEntity> result = query.getResultList();
        return result;
    }

    @Override
    public List<String> findAllMetaInfoKeysForApplicationNodes(long applicationId) {
        // Keys come back as strings. An application whose live nodes carry no meta info yields an
        // empty list.
        Query query = emProvider.get().createQuery(FIND_ALL_META_INFO_KEYS_FOR_APPLICATION_NODES);
        query.setParameter("applicationId", applicationId);

        @SuppressWarnings("unchecked")
        List<String> result = (List<String>) query.getResultList();
        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<ApplicationComponentNodeEntity> findAllNodesMatchingMetaInfo(long applicationId,
            NameValuePair nodeMetaInfo) {
        // The pair's name and value are read before the query runs, so a null pair throws a
        // NullPointerException first.
        Query query = emProvider.get().createQuery(FIND_ALL_NODES_MATCHING_META_INFO);
        query.setParameter("applicationId", applicationId);
        query.setParameter("name", nodeMetaInfo.getName());
        query.setParameter("value", nodeMetaInfo.getValue());
        @SuppressWarnings("unchecked")
        List<ApplicationComponentNodeEntity> result = (List<ApplicationComponentNodeEntity>) query
                .getResultList();
        return result;
    }

    @Override
    public List<ApplicationComponentNodeEntity> findNodesByIdPrefetchMetaInfo(long[] nodeIds, long accountId) {
        // Only the meta info collection is fetched eagerly here.
        Query query = emProvider.get().createQuery(FIND_NODES_BY_ID_PREFETCH_META_INFO);
        // The long[] is boxed to a List so it can fill the IN clause.
        query.setParameter("accountId", accountId);
        query.setParameter("nodeIds", Arrays.asList(org.apache.commons.lang.ArrayUtils.toObject(nodeIds)));

        @SuppressWarnings("unchecked")
        List<ApplicationComponentNodeEntity> result = query.getResultList();
        return result;
    }


    /**
     * Finds all non-historical agent nodes associated withs a non-historical app for the parameterised accountId
     */
    @Override
    public List<ApplicationComponentNodeEntity> getAllMonitoredApplicationComponentNodes(long accountId) {
        // Inner fetch joins on the agent and machine drop nodes lacking either. Tier and
        // application are left-fetched, so nodes without a tier still come back.
        EntityManager entityManager = emProvider.get();
        Query query = entityManager.createQuery(FIND_MONITORED_COMPONENT_NODES);
        query.setParameter("accountId", accountId);
        query.setFlushMode(FlushModeType.COMMIT);

        @SuppressWarnings("unchecked")
        List<ApplicationComponentNodeEntity> result = query.getResultList();
        return result;
    }

    /**
     * Finds all non-historical agent nodes associated withs a non-historical app for the parameterised accountId and returns a set of their id's.
     *
     * @param sortColumn column to be sorted.
     * @param direction The sort direction.
     * @param filterColumns columns to be filtered.
     * @param filterQuery The filter query. mysql "like" requires the wildcard % for fuzzy search, so use "%"+filterQuery+"%"
     * @return Entity ids.
     */
    @Override
    public List<ApplicationComponentNodeIdPair> getAllMonitoredApplicationComponentNodeIdsWithExtraField(long accountId,
            @NonNull DomainColumn sortColumn,
            @NonNull SortDirection direction,
            @NonNull List<DomainColumn> filterColumns,
            @NonNull String filterQuery) {
        // These checks enforce the @NonNull contract: a null argument fails with a
        // NullPointerException naming the parameter before any query is built.
        if (sortColumn == null) throw new NullPointerException("sortColumn");
        if (direction == null) throw new NullPointerException("direction");
        if (filterColumns == null) throw new NullPointerException("filterColumns");
        if (filterQuery == null) throw new NullPointerException("filterQuery");

        // Builds the query text first. Placeholders ?1 to ?n are generated per filter column, and
        // the loop below must bind exactly those positions.
        String queryAsString =
                buildAllMonitoredApplicationComponentNodeIdsWithExtraFieldQuery(
                        sortColumn,
                        direction,
                        filterColumns,
                        filterQuery);
        EntityManager entityManager = emProvider.get();
        Query query = entityManager.createQuery(queryAsString);

        query.setParameter("accountId", accountId);

        // The helper's escaping runs on the raw user text, and the % wildcards are added around
        // the result afterwards, so the wildcards themselves are not escaped.
        String criteria = daoHelper.escapeSpecialSQLChar(filterQuery);

        // The column index starts at 1.
        int max = filterColumns.size();
        // Uses the same condition as the builder, so positions are bound only when placeholders
        // were emitted, and every position gets the same pattern. Example: filterQuery "web" with
        // two columns binds ?1 and ?2 to "%web%".
        if (!filterColumns.isEmpty() && !filterQuery.isEmpty()) {
            for (int position = 1; position <= max; position++) {
                query.setParameter(position, "%" + criteria + "%"); // We escpae and wildcard search.
            }
        }
        // The configured agent limit caps the rows, and the database applies it after the order
        // by.
        query.setMaxResults(configMgr.getAppServerAgentMaxLimit());

        query.setFlushMode(FlushModeType.COMMIT);

        @SuppressWarnings("unchecked")
        List<Object[]> tuples = query.getResultList();
        return convertTuplesListToApplicationComponentNodeEntityList(tuples);
    }

    /**
     * See above
     */
    private String buildAllMonitoredApplicationComponentNodeIdsWithExtraFieldQuery(DomainColumn sortColumn,
            SortDirection direction,
            List<DomainColumn> filterColumns,
            String filterQuery) {
        // An unmapped sort column falls back to the node-name path, so the order by clause is
        // never built from null.
        String sortColumnName = APP_COMPONENT_NODE_COLUMN_MAP.get(sortColumn);
        sortColumnName = (sortColumnName == null) ? APP_COMPONENT_NODE_COLUMN_MAP.get(AppAgentColumn.NODE) : sortColumnName;

        StringBuilder builder = new StringBuilder(FIND_MONITORED_REGISTERED_COMPONENT_NODE_IDS_SORT_FILTER);

        int index = 1;
        // Filtering is skipped when the text is empty or no columns are given, leaving only the
        // base conditions and the sort.
        if (!Strings.isNullOrEmpty(filterQuery) && !filterColumns.isEmpty()) {
            builder.append(" and (");
            for (DomainColumn filterColumn : filterColumns) {
                String filterColumnName = APP_COMPONENT_NODE_COLUMN_MAP.get(filterColumn);
                // Placeholders are JPQL positional parameters, and index starts at 1 to match the
                // binding loop. Columns NODE and TIER give "and (e.name like ?1 or ac.name like ?2
                // )".
                builder.append(filterColumnName).append(" like ").append("?").append(index++);
                builder.append(" or ");
            }
            builder.setLength(builder.length() - 4); // Remove extra " or "
            builder.append(" ) ");
        }

        // direction.name() is appended as the raw sort keyword, so the enum constant names must be
        // valid JPQL order keywords.
        builder.append(" order by ").append(sortColumnName).append(" ").append(direction.name());
        return builder.toString();
    }

    /**
     * See above
     */
    private List<ApplicationComponentNodeIdPair> convertTuplesListToApplicationComponentNodeEntityList(List<Object[]> tuples) {
        // Each tuple is [node id, machine IP address], matching the select list of the base query.
        // The id is unboxed to a primitive long.
        List<ApplicationComponentNodeIdPair> appComponentNodeEntities = new ArrayList<ApplicationComponentNodeIdPair>(tuples.size());
        for (Object[] tuple : tuples) {
            long id = (long) tuple[0];
            String ipAddress = (String) tuple[1];
            ApplicationComponentNodeIdPair appComponentNodeEntity = new ApplicationComponentNodeIdPair(id, ipAddress);
            appComponentNodeEntities.add(appComponentNodeEntity);
        }
        return appComponentNodeEntities;
    }

    /**
     * Finds all non-historical agent nodes associated withs a non-historical app for the parameterised accountId and the given set of ids.
     */
    @Override
    public List<ApplicationComponentNodeEntity> getAllMonitoredApplicationComponentNodesById(long accountId, List<Long> ids) {
        // A null or empty id list answers an immutable empty list without a query. The account id
        // is bound once but used for both the machine and the application account checks.
        if (ids == null || ids.isEmpty()) {
           return Collections.emptyList();
       }
        EntityManager entityManager = emProvider.get();
        Query query = entityManager.createNativeQuery(FIND_MONITORED_COMPONENT_NODES_BY_ID_NATIVE_SQL, ApplicationComponentNodeEntity.class);
        query.setParameter("accountId", accountId);
        query.setParameter("ids", ids);
        query.setFlushMode(FlushModeType.COMMIT);
        avoidLosing2ndLevelCache(query);
        @SuppressWarnings("unchecked")
        List<ApplicationComponentNodeEntity> result = query.getResultList();
        return result;
    }

    /**
     * Finds entity ids of all managed nodes having historical state for a given account
     */
    @Override
    public Set<Long> getAllManagedNodeIdsOfHistoricalStateForAccount(long accountId, boolean historical) {
        // Both states are answered by one query. The account comes from the node's machine, so
        // nodes with no machine are never returned.
        Query query = emProvider.get().createQuery(FIND_COMPONENT_NODE_IDS_OF_HISTORICAL_STATE_FOR_ACCOUNT);
        query.setParameter("historical", historical);
        query.setParameter("accountId", accountId);

        query.setFlushMode(FlushModeType.COMMIT);

        @SuppressWarnings("unchecked")
        Set<Long> result = new HashSet<Long>(query.getResultList());
        return result;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<Long> findAppComponentNodeIdsByMachineInternalNameAndApplicationId(long machineId, long applicationId) {

        // Matches nodes by name against the machine's internal name within one application,
        // historical nodes included.
        TypedQuery<Long>
                query =
                emProvider.get().createQuery(FIND_COMPONENT_NODE_IDS_WITH_NAME_MATCHING_MACHINE_IN_APP, Long.class)
                        .setParameter("machineId", machineId).setParameter("applicationId", applicationId);

        return query.getResultList();
    }

    /**
     * @inheritDoc
     */
    @Override
    public Map<Long, Long> findAppComponentNodeIdsByMachineInternalNamesAndApplicationId(long accountId, Set<Long> machineIds,
                                                                                         long applicationId) {

        // The account and application are bound here, and the machine ids are handed to
        // JPADao.findByIdInBatches under the name machineIds.
        Query query =
                emProvider.get().createNativeQuery(FIND_COMPONENT_NODE_IDS_WITH_NAMES_MATCHING_MACHINE_IN_APP)
                        .setParameter("accountId", accountId)
                        .setParameter("applicationId", applicationId);

        SQLQuery sqlQuery = avoidLosing2ndLevelCache(query);
        sqlQuery.addScalar("machineInstanceId", new LongType());
        sqlQuery.addScalar("nodeId", new LongType());

        List<Object[]> machineInstanceIdAndNodeIds = JPADao.findByIdInBatches(query, machineIds, "machineIds");

        if (machineInstanceIdAndNodeIds == null) {
            return Collections.emptyMap();
        }

        // HashMap.put keeps only the last node seen for each machine. If several nodes in the
        // application share a machine's internal name, a single one of them is returned for that
        // machine.
        Map<Long, Long> machineInstanceIdToNodeId = new HashMap<>(machineInstanceIdAndNodeIds.size());
        for (Object[] machineInstanceIdAndNodeId : machineInstanceIdAndNodeIds) {
            Long machineInstanceId = (Long) machineInstanceIdAndNodeId[0];
            Long nodeId = (Long) machineInstanceIdAndNodeId[1];
            machineInstanceIdToNodeId.put(machineInstanceId, nodeId);
        }

        return machineInstanceIdToNodeId;
    }

    /**
     * Includes historical nodes. The typed query returns entities without the unchecked cast used
     * elsewhere.
     */
    public List<ApplicationComponentNodeEntity> findAppComponentNodesByMachineIdAndAppId(long machineId,
                                                                                         long appId) {

        TypedQuery<ApplicationComponentNodeEntity>
                query =
                emProvider.get().createQuery(
                        FIND_APP_COMPONENT_NODES_BY_MACHINE_ID_AND_APP_ID,
                        ApplicationComponentNodeEntity.class)
                        .setParameter("machineId", machineId)
                        .setParameter("appId", appId);

        return query.getResultList();
    }

    /**
     * All three ids must match together: machine, the machine's account, and the application
     * reached through the tier.
     */
    @Override
    public List<Long> getApplicationComponentNodeIdsByMachineId(long accountId, long applicationId, long machineId) {
        Query query = emProvider.get().createQuery(FIND_COMPONENT_NODE_IDS_BY_MACHINE_ID);
        query.setParameter("applicationId", applicationId);
        query.setParameter("machineId", machineId);
        query.setParameter("accountId", accountId);

        @SuppressWarnings("unchecked")
        List<Long> result = query.getResultList();
        return result;
    }

    /**
     * An empty set returns an immutable empty set without a query. All matching ids are fetched
     * first and the cap is applied afterwards on the stream, so maxElements limits the result, not
     * the database work. A negative maxElements makes Stream.limit throw IllegalArgumentException,
     * and zero gives an empty set.
     */
    @Override
    public Set<Long> getApplicationComponentNodeIdsByMachineIds(final Set<Long> machineIds, final int maxElements) {
        if (machineIds.isEmpty()) {
            return Collections.emptySet();
        }
        List<Long> result = findByIdInBatches(getEntityManager(), FIND_COMPONENT_NODE_IDS_BY_MACHINE_IDS,
                machineIds, "machineIds");
        return result.stream().limit(maxElements).collect(Collectors.toSet());
    }
    /**
     * @inheritDoc
     */
    @Override
    public List<ApplicationComponentNodeEntity> getApplicationComponentNodeForDBCollector(long accountId, String nodeName,
                                                                                          String machineInternalName) {

        // Only nodes whose node type is named 'DB Collector' match, found by node name plus the
        // machine's internal name within the account.
        Query query = emProvider.get().createQuery(FIND_APP_COMPONENT_NODE_BY_NODE_NAME_AND_MACHINE_INTERNAL_NAME);
        query.setParameter("name", nodeName);
        query.setParameter("internalName", machineInternalName);
        query.setParameter("accountId", accountId);

        @SuppressWarnings("unchecked")
        List<ApplicationComponentNodeEntity> result = query.getResultList();
        return result;
    }

    /**
     * Returns map of tierId to set of nodeIds, historical nodes included.
     *
     * @param tierIds
     * @return map of tierId to set of nodeIds.
     */
    @Override
    public Map<Long, Set<Long>> getApplicationComponentNodesByTierIds(Set<Long> tierIds) {
        // The scalar names equal the raw column names because this SQL has no aliases. The rows
        // are handed to the inherited getLongSetMap, which builds the tier-to-nodes map the
        // javadoc describes.
        Query query = emProvider.get().createNativeQuery(FIND_APP_COMPONENT_NODE_BY_TIER_ID_NATIVE_SQL);
        query.setParameter("applicationComponentIds", tierIds);
        query.setFlushMode(FlushModeType.COMMIT);

        SQLQuery sqlQuery = avoidLosing2ndLevelCache(query);
        sqlQuery.addScalar("application_component_id", new LongType());
        sqlQuery.addScalar("id", new LongType());

        @SuppressWarnings("unchecked")
        Map<Long, Set<Long>> result = getLongSetMap((List<Object[]>) query.getResultList());
        return result;
    }

    /**
     * Tiers with no live node are absent from the map rather than mapped to zero, and the returned
     * map is immutable. Grouping by tier gives unique keys, which ImmutableMap.Builder needs,
     * since a repeated key would make build() throw.
     */
    public Map<Long, Integer> getApplicationComponentNodeCountMapByTierIds(Collection<Long> tierIds) {
        EntityManager entityManager = emProvider.get();
        Query query = entityManager.createNativeQuery(COUNT_NODES_IN_TIERS_NATIVE_SQL);
        query.setParameter("componentIds", tierIds);
        query.setFlushMode(FlushModeType.COMMIT);

        SQLQuery sqlQuery = avoidLosing2ndLevelCache(query);
        sqlQuery.addScalar("application_component_id", new LongType());
        sqlQuery.addScalar("nodeCount", new IntegerType());

        @SuppressWarnings("unchecked")
        Map<Long, Integer> result =  convertObjectListToTierIdToNodeCountMap((List<Object[]>) query.getResultList());
        return result;
    }

    /**
     * An aggregate without group by always yields one row, so getSingleResult does not throw for a
     * tier with no nodes. The null check and Number cast cover whatever type the driver returns.
     */
    public int getApplicationComponentNodeCountByTierId(long tierId) {
        EntityManager entityManager = emProvider.get();
        Query query = entityManager.createNativeQuery(COUNT_NODES_NATIVE_SQL);
        query.setParameter("componentId", tierId);
        query.setFlushMode(FlushModeType.COMMIT);

        Object result = query.getSingleResult();
        return result == null ? 0 : ((Number)result).intValue();
    }

    /**
     * Converts [tier id, count] rows, going through Number for both columns so the conversion does
     * not depend on the exact boxed type.
     */
    private Map<Long, Integer> convertObjectListToTierIdToNodeCountMap(List<Object[]> tuples) {
        ImmutableMap.Builder<Long, Integer> tierIdToNodeCountMap = ImmutableMap.builder();
        for (Object[] tuple : tuples) {
            // a missing count is treated as zero
            Long id  = ((Number) tuple[0]).longValue();
            Integer nodeCount = tuple[1] == null ? 0 : ((Number)tuple[1]).intValue();
            tierIdToNodeCountMap.put(id,nodeCount);
        }
        return tierIdToNodeCountMap.build();
    }


    /**
     * @inheritDoc
     */
    @Override
    public Map<Long, Set<ApplicationComponentNode>> getApplicationComponentNodeIdAndNameByTierIds(Set<Long> tierIds) {
        // Builds a lightweight node DTO per row carrying id, name and tier id, grouped by tier.
        // Historical nodes are included.
        Query query = emProvider.get().createNativeQuery(FIND_NODE_ID_NAME_AND_TIER_ID_BY_TIER_ID_NATIVE_SQL);
        query.setParameter("applicationComponentIds", tierIds);

        SQLQuery sqlQuery = avoidLosing2ndLevelCache(query);
        sqlQuery.addScalar("application_component_id", new LongType());
        sqlQuery.addScalar("id", new LongType());
        sqlQuery.addScalar("name", new StringType());

        List<Object[]> rawResults = (List<Object[]>) query.getResultList();

        if (rawResults == null) {
            return Collections.emptyMap();
        }

        Map<Long, Set<ApplicationComponentNode>> map = new HashMap<>();
        for (Object[] rawResult : rawResults) {
            Long key = (Long) rawResult[0];
            Long id = (Long) rawResult[1];
            String name = (String) rawResult[2];
            // The first row for a tier creates its set, and later rows add to it. Rows (3,10,"a")
            // and (3,11,"b") give 3 mapped to the nodes a and b.
            if (!map.containsKey(key)) {
                map.put(key, new HashSet<>());
            }
            ApplicationComponentNode node = new ApplicationComponentNode();
            node.setId(id);
            node.setName(name);
            node.setComponentId(key);
            map.get(key).add(node);
        }

        return map;
    }

    /**
     * Counts every node row in the table, historical or not and with or without a tier. intValue
     * narrows the Long count to int.
     */
    public int getNumRegisteredNodesPerController() {
        Query query = emProvider.get().createQuery(COUNT_NODES_PER_CONTROLLER);
        query.setFlushMode(FlushModeType.COMMIT);

        return ((Number) query.getSingleResult()).intValue();
    }

    /**
     * Appends " e where ..." to the bare count query to alias the entity, so only live nodes are
     * counted.
     */
    public int getNumActiveNodesPerController() {
        Query query = emProvider.get().createQuery(COUNT_NODES_PER_CONTROLLER + " e where e.historical = false");
        query.setFlushMode(FlushModeType.COMMIT);

        return ((Number) query.getSingleResult()).intValue();
    }

    /**
     * Rows are [account id, count]. An empty result returns an immutable empty map; otherwise a
     * mutable HashMap is returned.
     */
    private Map<Long, Long> getNumRegisteredNodesByAccount() {
        Query query = emProvider.get().createQuery(COUNT_NODES_BY_ACCOUNT_QUERY);

        List<Object[]> results = query.getResultList();

        if (results.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<Long, Long> counts = new HashMap<>();
        for (Object[] entry : results) {
            Long accountId = (Long) entry[0];
            Long count = (Long) entry[1];

            counts.put(accountId, count);
        }

        return counts;
    }

    /**
     * Counts all nodes of the tier, historical ones included.
     */
    public int getNumRegisteredNodesPerTier(long tierId) {
        Query query =
                emProvider.get().createQuery(COUNT_NODES_PER_CONTROLLER + " e where e.applicationComponent.id = :tierId").setParameter("tierId",
                        tierId);

        query.setFlushMode(FlushModeType.COMMIT);

        return ((Number) query.getSingleResult()).intValue();
    }

    /**
     * Handles four combinations. A null scope counts across the whole table, an
     * APPLICATION_COMPONENT scope counts within that tier, and in each case ACTIVE means
     * non-historical while TOTAL counts all. Any other state, or a scope of another entity type,
     * falls through to UnsupportedOperationException. Example: ACTIVE with a tier scope of id 7
     * counts live nodes whose tier id is 7.
     */
    @Override
    public int count(EntityState state, EntityDefinition scope) {
        if (scope == null) {
            if (state == EntityState.ACTIVE) {
                return getNumActiveNodesPerController();
            } else if (state == EntityState.TOTAL) {
                return getNumRegisteredNodesPerController();
            }
        } else if (scope.getEntityType() == EntityType.APPLICATION_COMPONENT) {
            long tierId = scope.getEntityId();
            if (state == EntityState.ACTIVE) {
                // Built inline, since no other method here counts only the live nodes of a single
                // tier.
                Query query =
                        emProvider.get().createQuery(
                                COUNT_NODES_PER_CONTROLLER + " e where e.historical = false and e.applicationComponent.id = :tierId").setParameter(
                                "tierId",
                                tierId);

                query.setFlushMode(FlushModeType.COMMIT);

                return ((Number) query.getSingleResult()).intValue();
            } else if (state == EntityState.TOTAL) {
                return getNumRegisteredNodesPerTier(tierId);
            }
        }

        throw new UnsupportedOperationException("For " + state + " and " + scope);
    }

    /**
     * ACCOUNT scope gives per-account counts, and CONTROLLER_INSTANCE returns a single entry under
     * key 1L holding the total node count. Any other type throws.
     */
    @Override
    public Map<Long, Long> getCounts(EntityType scopeEntityType) {
        if (scopeEntityType == EntityType.ACCOUNT) {
            return getNumRegisteredNodesByAccount();
        } else if (scopeEntityType == EntityType.CONTROLLER_INSTANCE) {
            return Collections.singletonMap(1L, (long) getNumRegisteredNodesPerController());
        } else {
            throw new UnsupportedOperationException("Unsupported scope entity type: " + scopeEntityType);
        }
    }


    /**
     * Resolves a node's tier only if the node sits on the given machine. Both getSingleResult
     * failure cases, no match and several matches, become IllegalOperationException with messages
     * naming both ids.
     */
    public ApplicationComponentEntity getApplicationComponentForNodeAndMachine(long machineId, long componentNodeId)
            throws IllegalOperationException {
        EntityManager entityManager = getEntityManager();
        TypedQuery<ApplicationComponentEntity> query =
                entityManager.createQuery(FIND_COMPONENT_FOR_MACHINE_WITH_NODE, ApplicationComponentEntity.class);
        query.setFlushMode(FlushModeType.COMMIT);
        query.setHint("org.hibernate.cacheable", true);
        query.setParameter("nodeId", componentNodeId);
        query.setParameter("machineId", machineId);
        ApplicationComponentEntity component;
        try {
            component = query.getSingleResult();
        } catch (NoResultException ex) {
            throw new IllegalOperationException(
                    "There is no component associated with node id:" + componentNodeId + " and machine id:" + machineId);
        } catch (NonUniqueResultException ex) {
            // better to throw exception than to return a random record
            throw new IllegalOperationException(
                    "Found multiple components associated with node id:" + componentNodeId + " and machine id:" + machineId);
        }
        return component;
    }

}
