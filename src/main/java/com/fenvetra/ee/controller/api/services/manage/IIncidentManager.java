package com.fenvetra.ee.controller.api.services.manage;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Incident;
import com.fenvetra.ee.controller.api.dto.IncidentFilter;
import com.fenvetra.ee.controller.api.dto.SeveritySummary;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Local;

/**
 * Local EJB interface for incidents. A null IncidentFilter in getIncidents returns every incident,
 * and no results come back as an empty array, not null. Passing 0 as applicationId to
 * getCurrentlyOpenIncidentsCount counts incidents across all applications. In
 * getSeverityLevelForAffectedEntities an empty id set gives an empty map, and ids with no severity
 * get NORMAL. A war room key cannot be null and may cover several incidents.
 */
@Local
public interface IIncidentManager
{

    /**
     * Creates an incident
     */
    Incident createIncident(Incident incident) throws ServerException;
    
    /**
     * Returns all or filtered incidents for the application
     * @param applicationId
     * @param incidentFilter if null then returns all incidents
     * @return empty array for no results
     * @throws ServerException
     */
    Incident[] getIncidents(long applicationId, IncidentFilter incidentFilter) throws ServerException;

    /**
     * Returns incident for the given id
     * @param incidentId
     * @return
     */
    Incident getIncidentById(long incidentId) throws ServerException;

    /**
     * Returns incident for the given id such that the incident contains all of its evaluation contexts and related evaluation states (if any)
     * @param incidentId
     * @return
     */
    Incident getIncidentAndAllEvaluationStatesById(long incidentId) throws ServerException;

    /**
     * Returns incident for the given id and given startTime such that the incident contains all of its evaluation contexts and related evaluation states (if any)
     * @param incidentId
     * @return
     */
    Incident getIncidentByIdAndEvalStateStartTime(long incidentId, long startTime) throws ServerException;
    
    /**
     * Returns the total number of open incidents currently
     * @param applicationId set to 0 to get count for all incidents
     * @return
     * @throws ServerException
     */
    int getCurrentlyOpenIncidentsCount(long applicationId) throws ServerException;

    /**
     * Removes every incident of the application in one call; use deleteIncidents to remove only
     * chosen ids.
     */
    void deleteAllIncidents(long applicationId) throws ServerException;

    /**
     * Varargs lets callers pass one id, several, or a ready long[]; a call with no ids also
     * compiles and passes an empty array.
     */
    public void deleteIncidents(long applicationId, long... incidentIds) throws ServerException;
    
    /**
	 * Returns the severity level of a particular application or its component,node or tier or for a business entity or 
	 * its component,node or tier or for an Alert action or action
	 * @param TimeRangeSpecifier
	 * @param entityType
	 * @param entityId
	 * @return a SeveritySummary object. 
	 */
	SeveritySummary getSeverityLevelForAffectedEntity(TimeRangeSpecifier timeRangeSpecifier, EntityType entityType, long entityId);
	
	/**
	 * Returns the severity level of a list of entities
	 * @param TimeRange
	 * @param entityType
	 * @param entityIds. An empty set of entityIds returns an empty set. Entity Ids associated with no severity levels return a default level of NORMAL
	 * @return  a <code>Map</code> of entityIds and SeveritySummary
	 */
	@AS3CodeGen (exclude = true)
	Map<Long,SeveritySummary> getSeverityLevelForAffectedEntities(TimeRange timeRange, EntityType entityType, Set<Long> entityIds);
	
	
	/**
	 * Marks an incident as part of a War Room session.
	 * <p>
	 * An incident can be part of a number of War Room sessions.
	 * @param incidentId The ID of the incident which will be marked to be part of a War Room instance.
	 * @param warRoomKey The key of the War Room to mark the incident as part of. This key trancends across a single incident,
	 * and is therefore retrieved from the incident in advance. Cannot be 'null'.
	 * @throws ServerException
	 */
	void startWarRoomForIncident(long incidentId,String warRoomKey) throws ServerException;

	/**
	 * Removes a specific War Room key from an incident such that the incident is no longer required by the War Room session. 
	 * @param warRoomKey The key of the War Room to remove from the incident. 
	 * @param incidentId The ID of the incident to remove the War Room key from. Cannot be <code>null</code>.
	 * @throws ServerException
	 */
	void removeWarRoomKey(String warRoomKey,long incidentId) throws ServerException;
	
	/**
	 * Returns the IDs of all the incidents which are covered under a War Room instance identified by the given key.
	 * @return The IDs of all incidents which are covered by that application.
	 * @param warRoomKey The key to use for the War Room session from which to retrieve the data. Cannot be <code>null</code> or an empty array.
	 * @param startTime The time from when to start searching for the incidents associated with this War Room instance
	 * @return An array of <code>Long</code> IDs of the incidents which were retrieved. If there are none such found for this application, an empty array is returned.
	 * @throws ServerException 
	 */
	Long[] getIncidentIdsOfWarRoom(String warRoomKey,long startTime) throws ServerException;
	
	/**
	 * Returns the JIRA IDs associated with the IDs of a collection of incidents.
	 * @param incidentIds IDs of the incidents.
	 * @return Map of IDs of incidents (keys) and the JIRA IDs associated with them.
	 */
	@AS3CodeGen (exclude = true)
	public Map<Long,Long> getJiraIDsForIncidents(List<Long> incidentIds) throws ServerException;
}
