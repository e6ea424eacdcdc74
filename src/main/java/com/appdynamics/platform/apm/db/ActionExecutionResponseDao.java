/*
 * Reads the stored execution_response text from the action_execution table through native SQL,
 * either for one incident or for a batch of incidents, always filtered by the action type's enum
 * name. Both reads follow the same steps: build the SQL from the constant fragments, bind
 * parameters, switch the flush mode to COMMIT, and declare an empty Hibernate query space before
 * running the query. Extending JPADao gives the class the shared emProvider it uses to get the
 * current EntityManager.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.ActionType;
import com.fenvetra.ee.controller.entity.JiraActionEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;
import org.hibernate.SQLQuery;

@Singleton
public class ActionExecutionResponseDao extends JPADao<Long, JiraActionEntity>
{
    private final String TABLE_NAME = "action_execution";
    private final String GET_EXECUTION_RESPONSE = "SELECT execution_response FROM " + TABLE_NAME;
    private final String FOR_INCIDENT_ID = " WHERE incident_id = :incidentId AND action_type = :actionType";
    private final String GET_EXECUTION_RESPONSE_MAP = "SELECT incident_id, execution_response FROM " + TABLE_NAME;
    /**
     * The :incidentIds placeholder is not bound as a JPA parameter;
     * getExecutionResponsesForIncidentIds replaces it textually with the joined id list.
     */
    private final String FOR_INCIDENT_IDS = " WHERE incident_id in (:incidentIds) AND action_type = :actionType";
    private final String GET_EXECUTION_RESPONSE_FOR_INCIDENT_ID = GET_EXECUTION_RESPONSE + FOR_INCIDENT_ID;
    private final String GET_EXECUTION_RESPONSE_MAP_FOR_INCIDENT_IDS = GET_EXECUTION_RESPONSE_MAP + FOR_INCIDENT_IDS;

    @Inject
    public ActionExecutionResponseDao(Provider<EntityManager> emProvider)
    {
        super(emProvider);
    }

    /**
     * Returns the first response row for the incident and action type, or the empty string when
     * none matches; with several matching rows the database picks the order, since the SQL has no
     * ORDER BY.
     */
    public String getExecutionResponseForIncidentId(long incidentId, ActionType actionType)
    {
        Query query = emProvider.get().createNativeQuery(GET_EXECUTION_RESPONSE_FOR_INCIDENT_ID);
        query.setParameter("incidentId", incidentId);
        // Binds the enum's name() string, so the column is compared against constant names, not
        // ordinals.
        query.setParameter("actionType", actionType.name());
        // COMMIT mode stops the provider from flushing pending changes before this query, so rows
        // changed but not yet flushed in the current transaction are not seen.
        query.setFlushMode(FlushModeType.COMMIT);

        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        // An explicit query space keeps Hibernate from treating this native SQL as touching every
        // mapped table when it synchronizes.
        sqlQuery.addSynchronizedQuerySpace("");

        List<String> queryResultList = query.getResultList();
        if (queryResultList.size() == 0)
            return "";
        else return queryResultList.get(0);
    }

    /**
     * Null or empty input returns an immutable empty map without touching the database; otherwise
     * each result row becomes one entry keyed by incident id.
     */
    public Map<Long, String> getExecutionResponsesForIncidentIds(List<Long> incidentIds, ActionType actionType)
    {
        if(incidentIds != null && !incidentIds.isEmpty()) {
            // Example: ids [5, 9] turn the clause into "incident_id in (5,9)"; only the first
            // occurrence of the placeholder is replaced.
            String query = GET_EXECUTION_RESPONSE_MAP_FOR_INCIDENT_IDS.replaceFirst(":incidentIds", StringUtils.join(incidentIds, ","));
            Query nativeQuery = emProvider.get().createNativeQuery(query);
            nativeQuery.setParameter("actionType", actionType.name());
            nativeQuery.setFlushMode(FlushModeType.COMMIT);

            SQLQuery sqlQuery = nativeQuery.unwrap(SQLQuery.class);
            sqlQuery.addSynchronizedQuerySpace("");

            List<Object[]> queryResultList = nativeQuery.getResultList();

            Map<Long, String> incidentIdVsActionResponse = new HashMap<>();
            for (Object[] element : queryResultList) {
                // The cast expects the driver to return incident_id as an Integer, which is then
                // widened to long for the map key.
                Long incidentId = ((Integer)element[0]).longValue();
                String response = (String) element[1];
                // If two rows share an incident id, the later row overwrites the earlier one.
                incidentIdVsActionResponse.put(incidentId, response);
            }
            return incidentIdVsActionResponse;
        }
        else
            return Collections.emptyMap();
    }
}
