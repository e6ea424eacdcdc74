package com.fenvetra.ee.controller.api.services.manage;

import com.fenvetra.ee.controller.api.dto.DashboardGraphData;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointPerformanceSummary;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

/**
 * Local EJB interface for service endpoint performance data. Node endpoints are answered by a
 * metric query, tier endpoints from flow maps. The exclusion list lasts only for the current
 * controller session. Excluded endpoints are not tracked, not discovered and not evaluated by
 * health rules. Exclude and unexclude both return an array of ids, which is empty when nothing is
 * left to change.
 */
@Local
public interface IServiceEndpointManager
{
    /**
     * Returns the list of service endpoint summaries for the application component identified by
     * {@code appComponentId}. For the case of node endpoints (JMX etc.), it will
     * execute a metric query to retrieve the requested information. For the case of tiers, result is derived
     * from flow maps.
     *
     * @param appComponentId which endpoints we want to fetch for this application component
     * @param timeRange range of endpoint summaries to fetch
     */
    public ServiceEndpointPerformanceSummary[] getServiceEndpointSummariesForApplicationComponent(long appComponentId, TimeRangeSpecifier timeRange)
        throws ServerException;
    
    /**
	 * Fetches a single serviceEndpointPerformanceSummary
	 * @param applicationId
	 * @param serviceEndpointId
	 * @param timeRangeSpecifier
	 * @return
     * @throws ServerException
	 */
    ServiceEndpointPerformanceSummary getServiceEndpointSummary(long applicationId, long serviceEndpointId,
        TimeRangeSpecifier timeRangeSpecifier) throws ServerException;

    /**
     * Returns service endpoint performance summaries filtered with the specified entity details and time range.
     *
     * @param filter Filter to filter the results on
     * @param timeRangeSpecifier
     * @return
     */
    ServiceEndpointPerformanceSummary[] getServiceEndpointPerformanceSummaries(EntityDefinition filter,
        TimeRangeSpecifier timeRangeSpecifier) throws ServerException;

	/**
	 * Graph data for one endpoint over the time range, measured against the baseline given by
	 * baseLineId; includeCustomWatchedNodes decides whether custom watched nodes take part.
	 */
	DashboardGraphData getServiceEndpointDashboardGraphData(long applicationId, long serviceEndpointId, TimeRangeSpecifier timeRangeSpecifier, long baseLineId,
			boolean includeCustomWatchedNodes, int len) throws ServerException;


    /**
     * Removes the service endpoints identified by the given integer array from the exclusion list for the
     * current controller session
     *
     * @param excludedIds
     * @return List of service endpoints removed from the exclusion list,
     * or an empty array if all endpoints have been removed from the exclusion list.
     */
    long[] unExcludeServiceEndpoints(long... excludedIds) throws ServerException;

    /**
     * Adds the specified service endpoints ids to the exclusion list for the current controller session.
     * These service endpoints will not be tracked not discovered nor health rules evaluation gets ran on them.
     *
     * @param ids the IDs of the service endpoints to exclude.
     * @return List of the service endpoints excluded, or empty array if no more service endpoints left
     * to be excluded.
     */
    long[] excludeServiceEndpoints(long... ids) throws ServerException;

    /**
     * Delete the service endpoints identified by the given integer array IDs.
     *
     * @param endpointIds the IDs of the service endpoints to delete
     */
    void deleteServiceEndpoints(long... endpointIds) throws ServerException;

    
}
