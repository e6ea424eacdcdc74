/*
 * Reads agent operation records: the operation ids for a set of nodes, full rows for a set of
 * nodes limited to given statuses, and operations that have stayed too long in PENDING or
 * IN_PROGRESS. The node lookups run native SQL against the app_agent_operation table. The expiry
 * search is a JPQL query over the entity. Each method takes its entity manager from the inherited
 * JPADao.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.constants.AppAgentOperationStatus;
import com.fenvetra.ee.controller.entity.AppAgentOperationEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;

import org.hibernate.SQLQuery;
import org.hibernate.type.LongType;

public class AppAgentOperationDao extends JPADao<Long, AppAgentOperationEntity> implements IAppAgentOperationDao {

    private static final String GET_NODES_OPERATIONS_NATIVE = "select e.id from app_agent_operation e where e.application_component_node_id IN (:nodeIds) ";

    private static final String GET_NODES_OPERATIONS_OF_STATUS_NATIVE = "select * from app_agent_operation as e where e.application_component_node_id IN (:nodeIds) and e.status in (:status) order by e.start_time asc";

    /**
     * Operations named run-local-script are timed against the machine-agent limits, and all others
     * against the app-agent limits, each with its own PENDING and IN_PROGRESS limit. For example,
     * with currentTime 10000 and a pending limit of 300, a PENDING operation matches once its
     * startTime is below 9700. The limits must therefore be in the same unit as startTime.
     */
    public final static String FIND_TIMEDOUT_APP_AGENT_OPERATIONS = "SELECT e FROM " + AppAgentOperationEntity.class.getSimpleName() + " e" +
            " WHERE (e.operationName = '" + "run-local-script" + "'" +
            " AND ((e.status = 'PENDING' AND e.startTime < (:currentTime - :machinePendingTimeout)) OR" +
            " (e.status = 'IN_PROGRESS' AND e.startTime < (:currentTime - :machineInProgressTimeout)))) OR" +
            " (e.operationName != '" + "run-local-script" + "'" +
            " AND ((e.status = 'PENDING' AND e.startTime < (:currentTime - :appPendingTimeout)) OR" +
            " (e.status = 'IN_PROGRESS' AND e.startTime < (:currentTime - :appInProgressTimeout)))) ";


    @Inject
    public AppAgentOperationDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    @Override
    public List<Long> getIdsByNodeIds(Set<Long> nodeIds) {
        Query query = getEntityManager().createNativeQuery(GET_NODES_OPERATIONS_NATIVE);
        query.setParameter("nodeIds", nodeIds);
        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        // Declaring the id column as a Long scalar makes each result element a Long, which matches
        // the List<Long> return type, rather than whatever numeric type the JDBC driver yields.
        sqlQuery.addScalar("id", new LongType());
        sqlQuery.addSynchronizedQuerySpace("");
        return query.getResultList();
    }

    @Override
    public List<AppAgentOperationEntity> getByNodeIdsAndStatuses(Set<Long> nodeIds,
                                                                 AppAgentOperationStatus... statuses) {
        Query query = getEntityManager().createNativeQuery(GET_NODES_OPERATIONS_OF_STATUS_NATIVE,
                AppAgentOperationEntity.class);
        // COMMIT flush mode keeps the query from flushing pending changes first, so statuses
        // changed in this persistence context but not yet flushed are read as stored.
        query.setFlushMode(FlushModeType.COMMIT);
        query.setHint("org.hibernate.cacheable", true);
        // The native query compares the status column against text, so each enum is bound by its
        // name. Rows come back with the oldest start_time first.
        List<String> statusNames = new ArrayList<String>();
        for (AppAgentOperationStatus status : statuses) {
            statusNames.add(status.name());
        }
        query.setParameter("nodeIds", nodeIds);
        query.setParameter("status", statusNames);
        return query.getResultList();
    }

    @Override
    public List<AppAgentOperationEntity> getExpiredAppAgentOperationList(long currentTime,
                                                                         int appAgentPendingActionsTimeout,
                                                                         int appAgentInProgressActionsTimeout,
                                                                         int machineAgentPendingActionsTimeout,
                                                                         int machineAgentInProgressActionsTimeout) {
        Query query = getEntityManager().createQuery(FIND_TIMEDOUT_APP_AGENT_OPERATIONS);
        query.setParameter("currentTime", currentTime);
        query.setParameter("appPendingTimeout", appAgentPendingActionsTimeout);
        query.setParameter("appInProgressTimeout", appAgentInProgressActionsTimeout);
        query.setParameter("machinePendingTimeout", machineAgentPendingActionsTimeout);
        query.setParameter("machineInProgressTimeout", machineAgentInProgressActionsTimeout);
        return (List<AppAgentOperationEntity>)query.getResultList();
    }
}
