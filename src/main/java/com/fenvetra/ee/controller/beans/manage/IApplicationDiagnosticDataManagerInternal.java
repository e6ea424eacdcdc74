package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticDataFilter;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.eumcloud.PagePerformanceSummary;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IApplicationDiagnosticDataManager;
import com.fenvetra.ee.controller.beans.IConfigObjectListener;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;
import com.fenvetra.ee.rest.controller.request.ApplicationDiagnosticDataInfo;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Local;

@Local
public interface IApplicationDiagnosticDataManagerInternal // NOSONAR
		extends IApplicationDiagnosticDataManager, IConfigObjectListener 
{	

	/**
	 * Register a set of application diagnostic data.
	 */
	Map<ApplicationDiagnosticDataType, Map<String, Long>> registerDiagnosticDataDupsOk(
			long componentNodeId, Collection<ApplicationDiagnosticData> dataList)
			throws ServerException;
	
	/**
	 * Internal API - A set of application diagnostic data for an app component node is registered.
	 */
	Map<ApplicationDiagnosticDataType, Map<String, Long>> registerDiagnosticDataDupsOkInternal(
			long componentNodeId, long componentId, long applicationId,
			Collection<ApplicationDiagnosticData> dataList) throws ServerException;
	
	/**
	 * Register a set of application diagnostic data.
	 */
	Map<ApplicationDiagnosticDataType, Map<String, Long>> registerDiagnosticDataDupsOkInternal(
			long componentNodeId, long componentId, long applicationId, long accountId,
			Collection<ApplicationDiagnosticData> dataList) throws ServerException;
	
	/**
	 * Register the incoming data. If one already exists with the same name, pid, the exception is thrown
	 */
	long registerDiagnosticDataDupsNotOk(final ApplicationDiagnosticData data)
			throws ServerException;
	
	/**
	 * Delete a set of diagnostic data
	 */
	ApplicationDiagnosticData[] deleteApplicationDiagnosticDataInternal(long... diagDataId)
			throws ServerException;

	/**
	 * Delete Metrics for Application Diagnostic Data
	 * @param accountAppDiagnosticDataIds
	 * @throws ServerException
	 */
	void deleteMetricsForADDs(Set<Long> accountAppDiagnosticDataIds) throws ServerException;
	
	/** 
	 * Exclude the given data's ( flag )
	 */
	long[] excludeApplicationDiagnosticDatasInternal(long... diagnosticDataIds)
			throws ServerException;
	
	/**
	 * The exclude flag picks the direction, so this one method serves both exclude and un-exclude
	 * for already-built entity lists.
	 */
	long[] excludeApplicationDiagnosticDataInternal(boolean exclude, List<ApplicationDiagnosticDataEntity> entitiesToUpdate)
			throws ServerException;

	/**
	 * With varargs, a call with no ids passes a zero-length array, not null, so the implementation
	 * must accept an empty request.
	 */
	long[] unExcludeApplicationDiagnosticDatasInternal(long... diagnosticDataIds)
			throws ServerException;
	
	/**
	 * A List argument selects this overload rather than the varargs one above. Passing a List of
	 * ids by mistake will not compile, because the element type is the entity.
	 */
	long[] unExcludeApplicationDiagnosticDatasInternal(List<ApplicationDiagnosticDataEntity> entitiesToUpdate)
			throws ServerException;

	/**
	 * Delete stale diagnostic data collections
	 */
	int deleteStaleApplicationDiagnosticDataCollections();

	/**
	 * There are no arguments, so what counts as stale is decided inside the implementation, not by
	 * the caller.
	 */
	int deleteStaleApplicationDiagnosticDataStacktrace();	

	/**
	 * Like the two stale-data methods above, this takes no bounds from the caller and reports its
	 * outcome as an int.
	 */
	int purgeErrorApplicationDiagnosticData();
	
	

	// =====================================================================
	// AdEx REST APIs
	// =====================================================================
	ApplicationDiagnosticDataInfo getCachedLatestConfigForNode(long componentNodeId, long timestamp) 
			throws ServerException;
	
	
	// =====================================================================
	// ADD Cache
	// =====================================================================
	void refreshCaches();
	
	/**
	 * Read ADDs of the specified type for diagnostic sessions with 'enabled' flag set of the given entities
	 * @param entityType
	 * @param entityIds
	 * @param applicationDiagnosticDataType
	 */
	Set<MemoryEfficientEntityDefinition> getADDsAsEntityDefinitionsOfEntityTypeAndDiagnosticType(EntityType entityType, Set<Long> entityIds, 
			ApplicationDiagnosticDataType applicationDiagnosticDataType);

	/**
	 * Get ApplicationDiagnosticData summary,(i.e no config collection is loaded)
	 * @param id
	 * @return ApplicationDiagnosticData
	 * @throws ServerException
	 */
	ApplicationDiagnosticData getApplicationDiagnosticDataSummaryInternal(long id) throws ServerException;

	/**
	 * Get ApplicationDiagnosticDataEntity summary using filter,(i.e no config collection is loaded)
	 * @param filter
	 * @param appId
	 * @return List<ApplicationDiagnosticDataEntity>
	 */
	List<ApplicationDiagnosticDataEntity> getApplicationDiagnosticDataEntitiesInternal(ApplicationDiagnosticDataFilter filter, long appId);
	
	/**
	 * Get ApplicationDiagnosticData summary using filter,(i.e no config collection is loaded)
	 * @param filter
	 * @param appId
	 * @return List<ApplicationDiagnosticData>
	 */
	List<ApplicationDiagnosticData> getApplicationDiagnosticDataDtosInternal(ApplicationDiagnosticDataFilter filter, long appId);

	/**
	 * Get ApplicationDiagnosticDataEntity list by ids
	 * @param ids
	 * @return List<ApplicationDiagnosticDataEntity>
	 * @throws ServerException
	 */
	List<ApplicationDiagnosticDataEntity> getApplicationDiagnosticDataEntitiesByIdsInternal(long... ids)
			throws ServerException;
	
	/**
	 * Get ApplicationDiagnosticData Dtos of a component by type
	 * @param applicationComponentId
	 * @param applicationDiagnosticDataType
	 * @return ApplicationDiagnosticData
	 * @throws ServerException
	 */
	ApplicationDiagnosticData[] getComponentApplicationDiagnosticDataByType(long applicationComponentId,
			ApplicationDiagnosticDataType applicationDiagnosticDataType) throws ServerException;

	/**
	 * This takes the same three filters as the entity-definition lookup above but returns bare
	 * ids. forceLoadConfigs is the only extra input.
	 */
	Set<Long> getADDs(EntityType entityType, Set<Long> entityIds,
			ApplicationDiagnosticDataType applicationDiagnosticDataType, boolean forceLoadConfigs);

	/**
	 * The name narrows the result further, and unlike getADDs there is no force-load flag.
	 */
	Set<Long> getADDIdsByName(EntityType entityType, Set<Long> entityIds,
			ApplicationDiagnosticDataType applicationDiagnosticDataType, String name);
	
	/**
	 * This is keyed by application id, as is the count method below.
	 */
	List<ApplicationDiagnosticDataEntity> getEUMCloudADDsInternal(long appId) throws ServerException;
	
	Map<ApplicationDiagnosticDataType, Integer> getCountOfEUMADDsByType(long appId) throws ServerException;

	/**
	 * This takes an application id, while the two methods above take an account id. All are long,
	 * so a swap still compiles.
	 */
	boolean hasEUMADDs(long applicationId) throws ServerException;

	/**
	 * The caller supplies the ADD entities to summarise, and the time range bounds the summaries.
	 */
	PagePerformanceSummary[] getPerformanceSummariesForMobileNetworkRequests(
			long applicationId, TimeRangeSpecifier timeRange, List<ApplicationDiagnosticDataEntity> applicationDiagnosticDatas) throws ServerException;

	/**
	 * Cache ApplicationDiagnosticDatas at startup.
	 */
	void cacheADDs() throws ServerException;
	
	/**
	 * Only the id and the new name are passed, with no account id, unlike most of the other
	 * methods here.
	 */
	void setApplicationDiagnosticDataNameNoAuth(long appDiagDataId, String name)
			throws ServerException;

	void updateUsedTimeInBatch(Map<Long, Long> entryPointsUsedTime)
			throws ServerException;

	/**
	 * This is scoped to a single BT id and returns ids only, not full ADD objects.
	 */
	Set<Long> getErrorADDIdsForBT(long btId) throws ServerException;

	/**
	 * Given an entityId and application diagnostic data, this method validates if SESSION, SYNTHETIC,
	 * or REGULAR ADD types should be removed and also whether they will be modified
	 */
	void validateSynthAndRUMADDRemoval(long id, long accountId, boolean checkReferences) throws ServerException;

	/**
	 * This method validates if SESSION, SYNTHETIC,
	 * or REGULAR ADD types should be removed for all tiers
	 * This should be used by Tags Change events
	 */
	void validateSynthAndRUMADDRemovals(long applicationID, boolean validateForBA) throws ServerException;

	/**
	 * Fetch ADD
	 * @param appDiagId
	 * @throws ServerException
	 */
	ApplicationDiagnosticData getADD(long appDiagId) throws ServerException;
	
	
}
