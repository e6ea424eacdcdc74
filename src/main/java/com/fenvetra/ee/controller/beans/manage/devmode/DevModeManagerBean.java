/*
 * Manages development mode for business transactions: it switches it on for chosen nodes of a
 * transaction's originating tier, switches it off, reports the per-node settings for an
 * application, and passes request segment data to an injected monitor. The shared state is each
 * transaction entity's originatingNodesInDevMode association. Every change to it is merged in a
 * REQUIRED transaction and then followed by monitor.invalidateDevModeConfigCache for the
 * application, so the monitor does not keep using stale settings. The read path builds a
 * transaction-to-node tree from three queries: transaction rows (JPQL), the node mapping table
 * (plain JDBC) and tier nodes (native SQL).
 */
package com.fenvetra.ee.controller.beans.manage.devmode;

import com.appdynamics.platform.ControllerDataSource;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.InstrumentationLevel;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.controller.api.dto.DevModeConfigBTEntry;
import com.fenvetra.ee.controller.api.dto.DevModeConfigEntry;
import com.fenvetra.ee.controller.api.dto.DevModeConfigNodeEntry;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionSnapshot;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.events.EventInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.rest.controller.request.BTConfiguration;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.Query;
import javax.sql.DataSource;

import org.hibernate.SQLQuery;
import org.hibernate.type.LongType;
import org.hibernate.type.StringType;

@Stateless
@Local({IDevModeManager.class, IDevModeManagerInternal.class})
@Interceptors({GuiceInterceptor.class})
public class DevModeManagerBean extends AControllerSessionBean implements IDevModeManagerInternal
{

    // Source of the application's instrumentation level, read by the dev-mode checks and written
    // when dev mode is turned off for a whole application.
    @EJB
    private IApplicationManagerInternal applicationManager;

    @EJB
    private IApplicationComponentManagerInternal applicationCompManager;

    // Receives the DEV_MODE_CONFIG_UPDATE events built in generateEventForDevModeConfigUpdate.
    @EJB
    private IEventManagerInternal eventManager;

    // Holds the dev-mode configuration cache that every write method invalidates, and performs the
    // actual inspection of request segments.
    @Inject
    private DevModeRequestSegmentDataMonitor monitor;

    // Used only for the raw JDBC read of the transaction-to-node mapping table in
    // getDevModeConfigForBts.
    @Inject
    @ControllerDataSource
    private DataSource dataSource;

    private static final Logger logger =
            Logger.getLogger(DevModeManagerBean.class.getName());

    // The inner join keeps only transactions with at least one node in dev mode; distinct is
    // needed because the join yields one row per node, e.g. a transaction with three dev-mode
    // nodes would otherwise appear three times.
    private final static String FIND_BTS_IN_DEV_MODE_BY_APP_ID = "select distinct bt.id " +
                                             " from " + BusinessTransactionEntity.class.getSimpleName() + " bt join bt.originatingNodesInDevMode m " +
                                             " where bt.application.id = :id";


    // Column order is relied on by getAllBTDataForApplication, which reads index 0 as id, 1 name,
    // 2 entry point type, 3 tier id and 4 tier name; excluded transactions and the one with the
    // fixed internal name are left out.
    private final static String FIND_BTS_BY_APP_ID =
            new StringBuilder()
                    .append("select bt.id, bt.name, bt.entryPointType, bt.component.id, bt.component.name ")
                    .append(" from " + BusinessTransactionEntity.class.getSimpleName() + " bt ")
                    .append("  where bt.application.id = :id and bt.excluded = false ")
                    .append(" and bt.internalName != '" + "_APPDYNAMICS_DEFAULT_TX_" + "'")
                    .toString();


    // Ends at IN on purpose: getDevModeConfigForBts appends a parenthesised list with one ?
    // placeholder per transaction id.
    private final static String FIND_DEV_MODE_CONFIG_BY_BTS =
            "select business_transaction_id, application_component_node_id from business_transaction_node_dev_mode_config_mapping where " +
                    "business_transaction_id IN ";

    // native query: node and tier data for the given tier ids
    private final static String FIND_APP_COMPONENT_NODE_BY_TIER =
            "select n.id as nodeId, n.name as nodeName, " +
                    " t.id as tierId, t.name as tierName" +
                    " from " +
                    " application_component_node n inner join application_component t " +
                    " on n.application_component_id = t.id " +
                    " where t.id in (:componentIds)";



    // Returns only entities whose id is in the given list and whose tier is the given one, so the
    // result size can be compared with the requested id count.
    private final static String FIND_NODES_FOR_ORIGINATING_TIER_BY_ID =
            "select distinct e " +
                    " from " + ApplicationComponentNodeEntity.class.getSimpleName() + " e" +
                    " where e.applicationComponent.id = :componentId " +
                    " and e.id in (:ids))";

    // Ids with no matching row simply produce no entity, so the result can be shorter than the
    // input.
    private final static String FIND_BTS_BY_ID =
            "select e from " + BusinessTransactionEntity.class.getSimpleName() + " e where e.id in (:ids)";

    // True only when the application's instrumentation level is exactly DEVELOPMENT; any other
    // level counts as off.
    @Override
    public boolean isDevModeEnabledForApplication(long applicationId) throws ServerException {
        ApplicationConfiguration applicationConfiguration = applicationManager.getApplicationConfiguration(applicationId);
        return applicationConfiguration.getInstrumentationLevel() == InstrumentationLevel.DEVELOPMENT;
    }

    // Replaces the transaction's whole dev-mode node set with the given nodes, not adding to it.
    // The call is rejected unless every id names a distinct node in the transaction's originating
    // tier. For example, with nodeIds {5, 7} where only node 5 is in that tier, one entity comes
    // back, 1 != 2, and an InternalServerException is thrown. A duplicate list {5, 5} also fails,
    // since the query yields one entity. An empty array gives an empty list whose size 0 equals
    // the length 0, so it stores an empty node set.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void enableDevModeForBTAndNodes(long[] nodeIds, long btId, long applicationId) throws ServerException{
        checkPermission(new EntityDefinition(EntityType.APPLICATION, applicationId), PermissionAction.ENABLE_DEVELOPMENT_MODE, true);

        BusinessTransactionEntity businessTransactionEntity = getEntityManager().find(BusinessTransactionEntity.class, btId);
        if (businessTransactionEntity == null) {
            String errorMessage = new StringBuffer()
                    .append("DEVELOPMENT_MODE_CONTROLLER_LOG:<ERROR>: ")
                    .append("Invalid Business Transaction Id Passed: ")
                    .append(btId)
                    .toString();
            logger.log(Level.SEVERE, errorMessage);
            // fail the call
            throw new InternalServerException(errorMessage);
        }

        // Checked before any change so that a transaction id from another application cannot be
        // altered under this application's permission.
        if (businessTransactionEntity.getApplication().getId() != applicationId) {
            throw new PermissionException("DEVELOPMENT_MODE_CONTROLLER_LOG:<ERROR>: Business Transaction " + btId + " does not belong to application: " + applicationId);
        }

        Collection<ApplicationComponentNodeEntity> nodesInDevMode = getNodesForOriginatingTierByIds(nodeIds, businessTransactionEntity.getComponent().getId());

        if(nodesInDevMode == null || nodesInDevMode.size() != nodeIds.length) {// not all nodes belong to originating tier
            String errorMessage = new StringBuffer()
                    .append("DEVELOPMENT_MODE_CONTROLLER_LOG:<ERROR>: ")
                    .append("Invalid node Ids: {")
                    .append(Arrays.toString(nodeIds))
                    .append(" }. ")
                    .append(" for Business Transaction : <")
                    .append(btId)
                    .append("> ")
                    .append(" Dev Mode can be configured for originating node only {i.e. only nodes belonging to originating tier for a BT")
                    .toString();
            logger.log(Level.SEVERE, errorMessage);
            // fail the call
            throw new InternalServerException(errorMessage);
        }

        // The merge writes the new association inside the REQUIRED transaction; an exception
        // thrown above leaves the entity untouched.
        businessTransactionEntity.setOriginatingNodesInDevMode(nodesInDevMode);
        getEntityManager().merge(businessTransactionEntity);

        StringBuilder builder = new StringBuilder()
                .append("DEVELOPMENT_MODE_CONTROLLER_LOG:<INFO>: ")
                .append("Update Dev Mode Config for Application: <")
                .append(applicationId)
                .append(">\n")
                .append("Enabled Dev Mode for Business Transaction <")
                .append(businessTransactionEntity.getName())
                .append("> on Nodes :")
                .append(Arrays.toString(nodeIds));
        logger.log(Level.INFO, builder.toString());
        // Invalidated only after the merge, so the monitor's next load sees the new node set.
        monitor.invalidateDevModeConfigCache(applicationId);
    }

    // Clears dev mode for each listed transaction that exists; ids that match no row are skipped
    // silently because the lookup query returns nothing for them.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void shutDownDevModeForBusinessTransactions(Collection<Long> businessTransactionIds,
                                                       long applicationId)
            throws ServerException {

        checkPermission(new EntityDefinition(EntityType.APPLICATION, applicationId), PermissionAction.ENABLE_DEVELOPMENT_MODE, true);

        // Every entity's application is verified in a first pass before any of them is cleared, so
        // a list with one foreign transaction changes nothing and throws a PermissionException.
        Collection<BusinessTransactionEntity> transactionEntities = getBusinessTransactionEntitiesByIds(businessTransactionIds);
        for (BusinessTransactionEntity entity : transactionEntities) {
            if (entity.getApplication().getId() != applicationId) {
                throw new PermissionException("DEVELOPMENT_MODE_CONTROLLER_LOG:<ERROR>: Business Transaction " + entity.getId() + " does not belong to application: " + applicationId);
            }
        }
        for (BusinessTransactionEntity businessTransactionEntity : transactionEntities) {
            if (businessTransactionEntity == null) {
                logger.log(Level.SEVERE, "DEVELOPMENT_MODE_CONTROLLER_LOG:<ERROR>: "
                        + " Invalid Business Transaction Id: " + businessTransactionEntity.getId());
                // fail the call
                throw new InternalServerException("DEVELOPMENT_MODE_CONTROLLER_LOG:<ERROR>: Invalid Business Transaction Id");
            }

            // Setting the association to null removes all of the transaction's dev-mode nodes.
            businessTransactionEntity.setOriginatingNodesInDevMode(null);
            getEntityManager().merge(businessTransactionEntity);
        }

        logger.info("DEVELOPMENT_MODE_CONTROLLER_LOG:<INFO>: " +
                "Dev Mode Switched off for BTs: " + businessTransactionIds + " , For ApplicationId : " + applicationId);

        monitor.invalidateDevModeConfigCache(applicationId);
    }


    // Requires some permission on the application. When checkAppInstrumentationLevel is set and
    // the level is not DEVELOPMENT it returns null, not an empty list, so callers must handle both
    // results. Otherwise it returns the distinct ids of transactions that have dev-mode nodes.
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> getBusinessTransactionIdsInDevModeForApplication(long applicationId, boolean checkAppInstrumentationLevel) throws ServerException {
        boolean hasPermission = permissionManager.isAnyPermissionAvailable(EntityType.APPLICATION, applicationId);
        if (!hasPermission) {
            throw new PermissionException("DEVELOPMENT_MODE_CONTROLLER_LOG:<ERROR>: Unauthorized Access Attempted for application: " + applicationId);
        }

        if(checkAppInstrumentationLevel) {
            ApplicationConfiguration applicationConfiguration = applicationManager.getApplicationConfiguration(applicationId);
            if(applicationConfiguration.getInstrumentationLevel() != InstrumentationLevel.DEVELOPMENT) {
                return null;
            }
        }
        Query query = getEntityManager().createQuery(FIND_BTS_IN_DEV_MODE_BY_APP_ID);
        query.setParameter("id", applicationId);
        // Lets Hibernate serve repeated calls for the same application from its query cache.
        query.setHint("org.hibernate.cacheable", true);
        return (List<Long>) query.getResultList();
    }

    // Looks up the given node ids inside one tier; a node from another tier or an unknown id just
    // does not appear in the result.
    private List<ApplicationComponentNodeEntity> getNodesForOriginatingTierByIds(long[] nodeIds, long componentId) {
        // An empty IN list is no valid query, and no ids name no nodes.
        if (nodeIds.length == 0) {
            return Collections.emptyList();
        }
        return getEntityManager().createQuery(FIND_NODES_FOR_ORIGINATING_TIER_BY_ID)
                .setParameter("componentId", componentId)
                .setParameter("ids", ArrayUtils.primitiveArrayToList(nodeIds))
                .getResultList();
    }


    // Loads the transaction entities for the given ids in one query; the order of the result is
    // not tied to the order of the ids.
    private List<BusinessTransactionEntity> getBusinessTransactionEntitiesByIds(Collection<Long> btIds) {
        return getEntityManager().createQuery(FIND_BTS_BY_ID)
                .setParameter("ids", btIds)
                .getResultList();
    }

    // Builds one entry per non-excluded transaction of the application. Each entry gets a child
    // for every node of its originating tier, with enabled set when the mapping table links that
    // node to the transaction. For example, transaction 10 on tier 3, where tier 3 has nodes 1 and
    // 2 and the mapping holds (10, 2), gets children 1 (disabled) and 2 (enabled).
    @Override
    public DevModeConfigEntry[] getAllBusinessTransactionDevModeConfigsForApp(long appId) throws ServerException{
        boolean hasPermission = permissionManager.isAnyPermissionAvailable(EntityType.APPLICATION, appId);
        if (!hasPermission) {
            throw new PermissionException("DEVELOPMENT_MODE_CONTROLLER_LOG:<ERROR>: Unauthorized Access Attempted for application: " + appId);
        }

        // Filled as a side effect by getAllBTDataForApplication: its keys feed the mapping-table
        // lookup and its values feed the tier node lookup.
        Map<Long/*BTId*/, Long/*Tier Id*/> btVsTier = new HashMap<Long, Long>();
        DevModeConfigEntry[] devModeConfigBTEntryArray;
        devModeConfigBTEntryArray = getAllBTDataForApplication(appId, btVsTier);

        // No transactions means nothing to look up further, so an empty array is returned instead
        // of the null from the helper.
        if(devModeConfigBTEntryArray == null || (devModeConfigBTEntryArray.length == 0)) {
            return new DevModeConfigEntry[0];
        }

        Map<Long, Set<Long>> btVsNodesDevModeConfigMap;
        try {
            // The key set is never empty here, because the early return above covers the case with
            // no transactions.
            btVsNodesDevModeConfigMap = getDevModeConfigForBts(btVsTier.keySet());
        }catch (SQLException e) {
            logger.log(Level.SEVERE, "DEVELOPMENT_MODE_CONTROLLER_LOG:<ERROR>: " + e );
            throw new InternalServerException(e);
        }
        Map<Long /* Tier Id*/, List<DevModeConfigNodeEntry>> tierToNodeConfigEntryMap =
                getApplicaitonComponentNodeDataByTierIds(btVsTier.values());
        // With no nodes in any originating tier, the transaction entries are returned without
        // children.
        if(tierToNodeConfigEntryMap == null || tierToNodeConfigEntryMap.isEmpty()) {
            return devModeConfigBTEntryArray;
        }

        // The cast to DevModeConfigBTEntry further down holds because getAllBTDataForApplication
        // creates only that type.
        for(DevModeConfigEntry devModeConfigBTEntry : devModeConfigBTEntryArray) {
            final Long compId = devModeConfigBTEntry.getComponentId();
            Long btId = devModeConfigBTEntry.getId();
            List<DevModeConfigNodeEntry> devModeConfigNodeEntryList = tierToNodeConfigEntryMap.get(compId);
            if(devModeConfigNodeEntryList == null || devModeConfigNodeEntryList.size() == 0) {
                continue;
            }
            DevModeConfigNodeEntry[] originatingNodeEntriesForBTEntry = new DevModeConfigNodeEntry[devModeConfigNodeEntryList.size()];
            int index = 0;
            for(DevModeConfigNodeEntry devModeConfigNodeEntry : devModeConfigNodeEntryList) {
                // Each transaction needs its own copy, because transactions on the same tier share
                // one node list; setting enabled on the shared entry would carry one transaction's
                // setting over to the others.
                DevModeConfigNodeEntry nodeEntry = copy(devModeConfigNodeEntry);
                 // A transaction with no mapping rows has no entry in the map, so all of its node
                 // children stay disabled.
                 Set<Long> originatingNodesInDevModeForBT = btVsNodesDevModeConfigMap.get(btId);
                 if(originatingNodesInDevModeForBT != null) {
                     if (originatingNodesInDevModeForBT.contains(nodeEntry.getId())) {
                         nodeEntry.setEnabled(true);
                     }
                 }
                originatingNodeEntriesForBTEntry[index++] = nodeEntry;
            }
            ((DevModeConfigBTEntry)devModeConfigBTEntry).setChildren(originatingNodeEntriesForBTEntry);
        }

        return devModeConfigBTEntryArray;
    }

    // Returns null when the application has no matching transactions, and otherwise one
    // DevModeConfigBTEntry per row, in row order. It also puts each transaction id and its tier id
    // into btVsTier.
    private DevModeConfigEntry[] getAllBTDataForApplication(long applicationId,
                                                            Map<Long, Long> btVsTier) {
        List<Object[]> businessTransactionDataList  = getEntityManager().createQuery(FIND_BTS_BY_APP_ID)
                .setParameter("id", applicationId)
                .getResultList();

        if(businessTransactionDataList == null || businessTransactionDataList.size() == 0) {
            return null;
        }

        DevModeConfigEntry[] devModeConfigEntries = new DevModeConfigEntry[businessTransactionDataList.size()];
        int index = 0;
        for(Object[] businessTransactionData: businessTransactionDataList) {
            DevModeConfigBTEntry devModeConfigBTEntry = new DevModeConfigBTEntry();
            // The indexes follow the select list of FIND_BTS_BY_APP_ID; reordering that query
            // would break these casts.
            Long btId = (Long)businessTransactionData[0];
            devModeConfigBTEntry.setId(btId);
            String btName = (String)businessTransactionData[1];
            devModeConfigBTEntry.setName(btName);
            String entryPointType = (String) businessTransactionData[2];
            devModeConfigBTEntry.setEntryPointType(entryPointType);
            Long tierId = (Long)businessTransactionData[3];
            devModeConfigBTEntry.setComponentId(tierId);
            String tierName = (String)businessTransactionData[4];
            devModeConfigBTEntry.setComponentName(tierName);
            devModeConfigEntries[index++] = devModeConfigBTEntry;
            btVsTier.put(btId, tierId);
        }
        return devModeConfigEntries;
    }


    // Runs the native node query for the given tier ids and groups the resulting node entries by
    // tier id, keeping row order within each tier's list. A tier with no nodes gets no key at all.
    private Map<Long /* Tier Id*/, List<DevModeConfigNodeEntry>> getApplicaitonComponentNodeDataByTierIds(Collection<Long> ids) {

        StringBuilder query = new StringBuilder()
                .append(FIND_APP_COMPONENT_NODE_BY_TIER);
        Query nativeQuery = getEntityManager().createNativeQuery(query.toString());
        SQLQuery sqlQuery = nativeQuery.unwrap(SQLQuery.class);
        sqlQuery.addSynchronizedQuerySpace("");
        nativeQuery.setParameter("componentIds", ids);
        // The scalar names match the column aliases of the native query, and the declared types
        // fix each column to Long or String, which is what makes the casts in the row loop below
        // hold.
        sqlQuery.addScalar("nodeId", new LongType());
        sqlQuery.addScalar("nodeName", new StringType());
        sqlQuery.addScalar("tierId", new LongType());
        sqlQuery.addScalar("tierName", new StringType());
        List<Object[]> rows = nativeQuery.getResultList();

        Map<Long /*compId*/, List<DevModeConfigNodeEntry>> tierToNodeConfigEntryMap = new HashMap<Long, List<DevModeConfigNodeEntry>>();
        for(Object[] row : rows)
        {
            Long nodeId = (Long)row[0];
            String nodeName = (String)row[1];
            Long tierId = (Long)row[2];
            String tierName = (String)row[3];
            DevModeConfigNodeEntry devModeConfigNodeEntry = new DevModeConfigNodeEntry();
            devModeConfigNodeEntry.setId(nodeId);
            devModeConfigNodeEntry.setName(nodeName);
            devModeConfigNodeEntry.setComponentId(tierId);
            devModeConfigNodeEntry.setComponentName(tierName);
            List<DevModeConfigNodeEntry> nodeList = tierToNodeConfigEntryMap.get(tierId);
            if(nodeList == null) {
                nodeList = new ArrayList<DevModeConfigNodeEntry>();
                tierToNodeConfigEntryMap.put(tierId, nodeList);
            }
            nodeList.add(devModeConfigNodeEntry);
        }
        return tierToNodeConfigEntryMap;
    }

    // Makes a fresh entry with the same id, name and tier data but with enabled always reset to
    // false; the caller then decides whether to set it.
    private DevModeConfigNodeEntry copy(DevModeConfigNodeEntry devModeConfigNodeEntry) {
        if(devModeConfigNodeEntry == null){
            return null;
        }
        DevModeConfigNodeEntry nodeEntry = new DevModeConfigNodeEntry();
        nodeEntry.setId(devModeConfigNodeEntry.getId());
        nodeEntry.setName(devModeConfigNodeEntry.getName());
        nodeEntry.setComponentId(devModeConfigNodeEntry.getComponentId());
        nodeEntry.setComponentName(devModeConfigNodeEntry.getComponentName());
        nodeEntry.setEnabled(false);
        return nodeEntry;
    }


    // Builds the IN list with one placeholder per id, e.g. three ids give "(?,?,?)". It then binds
    // the ids in the collection's own iteration order and groups the resulting rows into a map
    // from transaction id to its set of node ids. Duplicate rows fold into the set. Both the
    // connection and the statement are closed by try-with-resources.
    @VisibleForTesting
    Map<Long /* BT Id*/, Set<Long> /* originating nodes*/> getDevModeConfigForBts(Collection<Long> btIDs, DataSource datasource) throws SQLException {
        int parameterIndex = 1;
        StringBuffer sql = new StringBuffer()
                .append(FIND_DEV_MODE_CONFIG_BY_BTS);
        sql.append("(");
        for(int counter = 0; counter < btIDs.size(); counter ++) {
            sql.append("?");
            if(counter < btIDs.size() - 1) {
                sql.append(",");
            }
        }
        sql.append(")");
        try (Connection connection = datasource.getConnection();
                 PreparedStatement preparedStatement = connection.prepareStatement(sql.toString())) {

            for (Long btID : btIDs) {
                preparedStatement.setLong(parameterIndex++, btID);
            }
            Map<Long, Set<Long>> btVsNodeDevModeConfigMap = new HashMap<Long, Set<Long>>();

            try (ResultSet resultSet = preparedStatement.executeQuery()) {
                // isBeforeFirst returns false when the result has no rows, and an immutable empty
                // map is returned in that case.
                if(!resultSet.isBeforeFirst()) {
                    return Collections.emptyMap();
                }
                while (resultSet.next()) {
                    Long btId = resultSet.getLong(1);
                    Long nodeId = resultSet.getLong(2);
                    Set<Long> nodeIds = btVsNodeDevModeConfigMap.get(btId);
                    if(nodeIds == null) {
                        nodeIds = new HashSet<Long>();
                        btVsNodeDevModeConfigMap.put(btId, nodeIds);
                    }
                    nodeIds.add(nodeId);
                }
                return btVsNodeDevModeConfigMap;
            }
        }
    }

    // Uses the injected data source; the package-visible overload above takes the data source as a
    // parameter so a test can supply its own.
    private Map<Long /* BT Id*/, Set<Long> /* originating nodes*/> getDevModeConfigForBts(Collection<Long> btIDs) throws SQLException {
        return getDevModeConfigForBts(btIDs, dataSource);
    }



    // Writes a limit of 9 and a 3000 ms window into the monitor through its test setters before
    // running the usual inspection, so the monitor applies those values to this batch.
    @Override
    public void inspectRSDsForTest(Collection<RequestSegmentData> segments) throws ServerException, ExecutionException {
        monitor.setMaxRsdLimitForControllerForTestPurpose(9L);
        monitor.setTimeWindowInMSForTestPurpose(3000L);

        inspectForDevModeMonitoring(segments);
    }

    // Records a WARN event of type DEV_MODE_CONFIG_UPDATE with a random GUID and the current clock
    // time. The message serves as both the summary and the "detail" entry. The owner's entity type
    // maps to a one-element set holding the owner's id as the affected entity.
    @Override
    public void generateEventForDevModeConfigUpdate(EventOwner eventOwner, String detailMessage, String subType) throws ServerException {
        EventInternal event = new EventInternal();
        event.setEventTime(ClockUtils.getCurrentTime());
        Map<String, String> details = new HashMap<String, String>();
        details.put("detail", detailMessage);
        event.setEventDetails(details);
        event.setEventSummary(detailMessage);
        event.setEventType(EventType.DEV_MODE_CONFIG_UPDATE);
        event.setGuid(UUID.randomUUID().toString());
        event.setSeverity(NotificationSeverity.WARN);
        event.setSubType(subType);
        event.setAffectedEntities(Collections.singletonMap(eventOwner.getEntityType(), Collections.singleton(eventOwner.getEntityId())));

        eventManager.createEventInternal(eventOwner, event);
    }

    // Sets the application to PRODUCTION first and only then emits the event, so the event
    // describes a change already made; the summary is also written to the log.
    @Override
    public void changeApplicationInstrumentationLevelWithEventGeneration(long applicationId) throws ServerException {
        String summary = new StringBuffer()
                .append(" Turning off Dev Mode For Application  :")
                .append(applicationId)
                .append(" , as there are no BTs configured for dev mode. ")
                .append("{Setting Instrumentation Level to PRODUCTION}")
                .toString();

        logger.info("DEVELOPMENT_MODE_CONTROLLER_LOG:<INFO>: " + summary);

        applicationManager.setApplicationInstrumentationLevel(applicationId,  InstrumentationLevel.PRODUCTION);
        generateEventForDevModeConfigUpdate(new EventOwner(EntityType.APPLICATION, applicationId),
                summary,
                "DEV_MODE_INSTRUMENTATION_LEVEL_CHANGED");
    }


    // Converts each snapshot into a segment that carries only its transaction id and node id, then
    // passes the batch to the monitor. A null or empty input returns before the monitor is called.
    @Override
    public void inspectForDevModeMonitoringForOlderAgents(Collection<TransactionSnapshot> snapshots) throws ExecutionException, ServerException {
        if(snapshots == null || snapshots.size() == 0){
            return;
        }
        List<RequestSegmentData> segments = new ArrayList<RequestSegmentData>();
        for(TransactionSnapshot transactionSnapshot : snapshots) {
            RequestSegmentData requestSegmentData = new RequestSegmentData();
            requestSegmentData.setBusinessTransactionId(transactionSnapshot.getBusinessTransactionId());
            requestSegmentData.setApplicationComponentNodeId(transactionSnapshot.getApplicationNodeId());
            segments.add(requestSegmentData);
        }
        monitor.inspectForDevModeMonitoring(segments);
    }

    // Passes the segments straight to the monitor, without the test limits that inspectRSDsForTest
    // sets.
    @Override
    public void inspectForDevModeMonitoring(Collection<RequestSegmentData> segments) throws ExecutionException, ServerException {
        monitor.inspectForDevModeMonitoring(segments);
    }


    // Looks up the node's application through the application component manager.
    @Override
    public long getApplicationIdByNodeId(long nodeId) throws ServerException {
        return applicationCompManager.getApplicationIdByNodeId(nodeId);
    }

    // Returns the stored agent configuration for the transaction; an unknown id raises an
    // InternalServerException instead of returning null.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public BTConfiguration getBtConfigForAgent(long btId) throws ServerException{
        BusinessTransactionEntity businessTransactionEntity = getEntityManager().find(BusinessTransactionEntity.class, btId);
        if (businessTransactionEntity == null) {
            throw new InternalServerException("DEVELOPMENT_MODE_CONTROLLER_LOG:<ERROR>: Invalid Business Transaction Id Passed: " + btId);
        }
        return businessTransactionEntity.getConfigForAgent();
    }
}
