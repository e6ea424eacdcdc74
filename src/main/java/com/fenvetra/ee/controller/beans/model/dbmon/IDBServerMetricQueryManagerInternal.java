package com.fenvetra.ee.controller.beans.model.dbmon;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IDBServerMetricQueryManager;

import java.util.List;
import java.util.Map;

import javax.ejb.Local;

/**
 * Local-only EJB view of the metric query manager. It adds rollup-span and batch variants and is
 * left out of AS3 client code generation.
 */
@AS3CodeGen(exclude = true)
@Local
public interface IDBServerMetricQueryManagerInternal extends IDBServerMetricQueryManager
{

    /**
     * Return database metric data for a given app server/entity combination.
     * The dimention of this query is [metricNames] X [entity] X [time range].
     *
     * @param applicationID   ID of application which the metric query is to be associated with.
     * @param metricNames     names of the metrics you are interested in.
     * @param entity          application component whose metrics you are interested in.
     * @param isMetricRollup  whether a rollup metric is desired, or else an average of average.
     * @param timeRangeSpecifier the time range for which to get metrics.
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *
     */
    public Map<String, MetricData> getMetricData(long applicationID,
                                                 String[] metricNames,
                                                 IEntityDefinition entity,
                                                 boolean isMetricRollup,
                                                 TimeRangeSpecifier timeRangeSpecifier) throws ServerException;

    /**
     * Overload of the query above with an extra rollupSpan argument. It returns the same map shape
     * as the five-argument form.
     */
    public Map<String, MetricData> getMetricData(long applicationID,
                                                                 String[] metricNames,
                                                                 IEntityDefinition entity,
                                                                 boolean isMetricRollup,
                                                                 TimeRangeSpecifier timeRangeSpecifier,int rollupSpan) throws ServerException;

    /**
     * Same as  {#getMetricData(long, String[], IEntityDefinition, boolean, TimeRangeSpecifier)} except it returns
     * data for a collection of entities.  The dimensions of this query is [metricNames] X [entities] X [time range]
     *
     * @param applicationID   ID of application which the metric query is to be associated with.
     * @param metricNames     names of the metrics you are interested in.
     * @param entities        list of application component whose metrics you are interested in.
     * @param isMetricRollup  whether a rollup metric is desired, or else an average of average.
     * @param timeRangeSpecifier the time range for which to get metrics.
     * @param rollupFactor    the minimum granularity of the time-rollup for entities
     * @return data
     * @throws ServerException is various errors occur
     */
    public Map<Long, Map<String, MetricData>> getBatchMetricData(long applicationID,
                                                                 String[] metricNames,
                                                                 IEntityDefinition[] entities,
                                                                 boolean isMetricRollup,
                                                                 TimeRangeSpecifier timeRangeSpecifier,
                                                                 int rollupFactor)
            throws ServerException;

    /**
     * Redeclared from IDBServerMetricQueryManager so it is part of this local contract. Unlike the
     * other queries it has no rollup flag and takes a baseline ID plus a baseline start timestamp.
     */
    @Override
    public Map<String, MetricData> getBaselineMetricData(long applicationID,
                                                         long baselineID,
                                                         String[] metricNames,
                                                         IEntityDefinition entity,
                                                         TimeRangeSpecifier timeRangeSpecifier,
                                                         long baselineStartTS) throws ServerException;

    /**
     * Get a list of all the database server IDs from the given database ID
     * @param databaseID the databaseID for which to get all of the database server IDs
     * @return list of all the database server IDs for given database
     */
    public List<Long> findDistinctDBServerEntityIds(long databaseID);
}
