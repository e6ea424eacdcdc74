package com.fenvetra.ee.controller.api.services.manage;

import com.fenvetra.ee.controller.api.constants.CompareDirection;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.Metric;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.MetricDeviationData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

/**
 * Local EJB interface for metric reads and for maintaining derived metrics. Most data getters are
 * deprecated. getMetricDataForMetricDefinitions ignores clusterRollup, so true and false give the
 * same result. The data getters may return null when nothing is found in the range. A derived
 * metric yields 0 while its original metrics do not report. updateMetricName leaves map entries
 * unchanged. When the metric is not on disk, deleteDerivedMetric only drops its map entry.
 * adjustMetricTimeRange returns nothing, so any adjustment lands on the TimeRangeSpecifier passed
 * in. It keeps only flow map entries seen at that moment, so entries reported again with a
 * transaction are not counted twice. A non-zero applicationComponentId limits
 * getTopDeviatingMetrics to that component. getMetricById returns null for an unknown id.
 */
@Local
public interface IMetricQueryManager {
    /**
     * Gets a single metric value for an entity definition by metric names.
     *
     * @param entityDefinition defines an entity to filter on
     * @param metricNames represing the metrics we want to retrieve
     * @param timeRangeSpecifier time range to search in
     * @param timeRollup whether we want a time-rollup per metric
     * @param clusterRollup whether we want a cluster-rollup per metric
     * @throws ServerException if the server side experiences unexpected errors
     * @return a MetricData ojbect if its unique otherwise null. If ask for a time range rollup and its 
     * present already the metric data is returned else computed - or null if nothing during that range is found  
     */
    @Deprecated
    MetricData[] getMetricDataByName(long applicationId, String[] metricNames, IEntityDefinition entityDefinition,
        TimeRangeSpecifier timeRangeSpecifier, boolean timeRollup, boolean clusterRollup) throws ServerException;

	/**
	 * Creates a derived metric. Derived metrics are like any other metrics how ever the original metrics
	 * must reported - else they will yield 0
	 * @param applicationId
	 * @param name
	 * @param originalMetricIds
	 * @param timeRollupType
	 * @param clusterRollupType
	 * @param holeHandlingType
	 * @return unique id of the metric generated
     * @throws ServerException
	 */
    long createDerivedMetric(long applicationId, String name, long[] originalMetricIds, MetricTimeRollupType timeRollupType, MetricClusterRollupType clusterRollupType, MetricHoleHandlingType holeHandlingType) throws ServerException;
    
    /**
     * Updates a derived metric. It can change the referenced metrics
     * @param applicationId
     * @param originalMetricIds
     * @param derivedMetricId
     * @throws ServerException
     */
    void updateDerivedMetric(long applicationId, long derivedMetricId, long[] originalMetricIds) throws ServerException;
    
    /**
     * Update the <code>Metric</code> name. It does not update map entries
     * @param metricId
     * @param newName
     * @throws ServerException
     */
    public void updateMetricName(long metricId, String newName) throws ServerException;
    
    /**
     * Deletes the specified metricId. If it is not found on disk, it is just removed from the metric map
     * @param applicationId
     * @param metricId
     * @throws ServerException
     */
    void deleteDerivedMetric(long applicationId, long metricId) throws ServerException;
    
    /**
     * Gets the metric data for metrics and entities.
     * 
     * @param entityType type of entity
     * @param metricIds metric id(s) to filter on
     * @param entityIds entity id(s) to get metric data for
     * @param timeRangeSpecifier time range to get data for
     * @param doValidate determines whether we check if entity is available in the system or not. If the entity is not available in the system,
     * 		  and we specify false, then it is possible that an empty list is returned for the specified entities.
     * @return a MetricData[][]
     * @throws ServerException if the server side experiences unexpected errors
     *         otherwise null. If ask for a time range rollup and its 
     *         present already the metric data is returned else computed - or null if nothing during that range is found  
     */
    @Deprecated
    MetricData[][] getMetricDataEx(EntityType entityType, long[] entityIds, long[][] metricIds,
            TimeRangeSpecifier timeRangeSpecifier, boolean doValidate) throws ServerException;

	/**
	 * Gets the metric data for a set of entities given metric id(s).
	 * 
	 * @param metricIds metric id(s) to filter on
	 * @param entityDefinition entity definition to search for
	 * @param timeRangeSpecifier time range to get data for
	 * @throws ServerException if the server side experiences unexpected errors
	 * @return <code>MetricData</code> object for the specified metricIDs and entities
	 * @deprecated entity sized metrics are not currently supported
	 */
    @Deprecated 
     MetricData[] getMetricData(long[] metricIds, IEntityDefinition entityDefinition,
         TimeRangeSpecifier timeRangeSpecifier, boolean timeRollup) throws ServerException;
     
	/**
	 * Gets the metric data for a set of metricDefinitions and time range.
	 * 
	 * @param metricDefinitions metric definition to filter on
	 * @param timeRangeSpecifier time range to get data for
	 * @param timeRollup whether we want a time rollup
	 * @param clusterRollup whether we want a cluster rollup
	 * @throws ServerException if the server side experiences unexpected errors
	 * @return an arrsy of <code>MetricData[]</code> objects
	 * @deprecated ignores cluster rollup boolean argument
	 */
    @Deprecated 
    MetricData[] getMetricDataForMetricDefinitions(MetricDefinition[] metricDefinition,
        TimeRangeSpecifier timeRangeSpecifier, boolean timeRollup, @Deprecated boolean clusterRollup) throws ServerException;

    /**
     * Adjusts the time range
     * Reason being as on a transaction is reported, all flow maps initially reported
     * are also reported. This will lead to duplicate flow map entries for the time range
     * arrived at from the transaction. Therefore we want to only collate the flow map entries
     * observed right at that time.  
     * @param timeRangeSpecifier 
     */
    void adjustMetricTimeRange(TimeRangeSpecifier timeRangeSpecifier) throws InternalServerException;
    
    /**
     * Gets the most deviating metric for an application or node over the given time range. It compares them against
     * the given baseline.
     * 
     * @param applicationId
     * @param nodeId set it to a non-zero value to get metrics for a node
     * @param timeRangeSpecifier
     * @param compareDirection whether to compare metrics top or bottom
     * @throws ServerException
     */
    MetricDeviationData[] getTopDeviatingMetrics(long applicationId, long nodeId, String metricPath, long baselineId, TimeRangeSpecifier timeRangeSpecifier,
            CompareDirection compareDirection, int limit) throws ServerException;
    
    /**
     * Returns the metric for the id
     * @param metricId
     * @return <code>Metric</code> null if not found
     */
    Metric getMetricById(long metricId);
    
    /**
     * Removes the specified metric path entry for the application
     * @param applicationId
     * @param pathToRemove
     * @return
     * @throws ServerException
     */
    int deleteMetricsForApplication(long applicationId, String pathToRemove) throws ServerException;
    
    /**
     * Looks up metric id by metric path for the given application
     * @param metricPathSearchFor
     * @param ignoreNonColliding whether to ignore non-colliding metric paths. Those would have only one entry with that name
     * @param applicationId
     * @return
     */
    public long getMetricIdByName(long applicationId, boolean ignoreNonColliding, String metricPathSearchFor);
}
