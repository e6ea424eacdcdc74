package com.fenvetra.ee.controller.api.services.manage;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ARuntimeMemoryStats;
import com.fenvetra.ee.controller.api.dto.CLRMemoryStats;
import com.fenvetra.ee.controller.api.dto.CacheObjectStats;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HardwareStats;
import com.fenvetra.ee.controller.api.dto.HealthMetricStats;
import com.fenvetra.ee.controller.api.dto.JVMMemoryStats;
import com.fenvetra.ee.controller.api.dto.MemoryObjectStats;
import com.fenvetra.ee.controller.api.dto.MemoryPoolStats;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.TrackedObjectStats;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.HashMap;
import java.util.HashSet;

import javax.ejb.Local;

/**
 * Local EJB business interface, so it is reachable only from callers deployed in the same
 * application and never by remote invocation. Single-entity lookups take an EntityDefinition. The
 * batch lookups take one EntityType plus a long[] of ids and return a HashMap keyed by those ids,
 * so every id in a call must be of that one type. ignoreZeroGCTime decides whether samples with
 * zero GC time are left out of the GC stats, and the same flag also feeds how usage is worked out.
 * The attributes set given to the memory and hardware batch methods limits which attributes are
 * fetched.
 */
@Local
public interface IHealthMetricsManager  {
    /**
     * Dashboard healthmetric stats for the specified entity.
     *
     * @param entityDefinition defines a specific entity to search for HealthMetricStats
     * @param timeRangeSpecifier time range to search in
     * @param ignoreZeroGCTime whether to ignore zero gc time when calculating gc stats (also used to
     *     determine usage)
     * @param includeJVMBasedRuntimeStats whether to include JVMBased runtime stats
     */    
    HealthMetricStats getHealthMetricStats(EntityDefinition entityDefinition, TimeRangeSpecifier timeRangeSpecifier,
        boolean ignoreZeroGCTime, boolean includeJVMBasedRuntimeStats) throws ObjectNotFoundException, ServerException;

    /**
     * Returns the health metric stats for the list of specified entities
     *
     * @param entityType type of entity
     * @param entityIds an array of id(s) of entity
     * @param timeRangeSpecifier time range to search in
     * @param includeOnlyNodePerformanceStateSummaries whether to include only the nodes' performance state summaries
     * @param dashboardCall whether the call comes from a dashboard
     * @return  a <code>HashMap</code> of entityTypeIdPair and array element corresponding  to a <code>HealthMetricStats</code> object 
     * @throws ObjectNotFoundException
     * @throws ServerException
     */    
    HashMap<Long, HealthMetricStats> getHealthMetricStatsInBatch(EntityType entityType, long[] entityIds, TimeRangeSpecifier timeRangeSpecifier,
        boolean includeOnlyNodePerformanceStateSummaries, boolean dashboardCall) throws ObjectNotFoundException, ServerException;
    
	/**
	 * ActionScript 3 has no method overloading, so this overload is kept out of the generated
	 * client code and only Java callers can reach it. It takes the five parameters of the batch
	 * call above, in the same order, and adds fetchMachineAvailabilityMetric,
	 * fetchAppAvailabilityMetric and fetchHealthStats, which the call above sets all to true.
	 */
	@AS3CodeGen (exclude = true)
    HashMap<Long, HealthMetricStats> getHealthMetricStatsInBatch(EntityType entityType, long[] entityIds,
        TimeRangeSpecifier timeRangeSpecifier, boolean includeOnlyNodePerformanceStateSummaries, boolean dashboardCall, boolean fetchMachineAvailabilityMetric, boolean fetchAppAvailabilityMetric, 
        boolean fetchHealthStats) throws ObjectNotFoundException, ServerException;
    
    /**
     * Statistics such as number of cores, available processors, memory allocated from
     * the runtime.
     *
     * @param entityDefinition defines a specific entity, node or tier to search for RuntimeMemoryStats
     * @param timeRangeSpecifier time range to search in
     * @return an array of <code>ARuntimeMEmoryStats</code>
     */
    ARuntimeMemoryStats[] getRuntimeMemoryStats(EntityDefinition entityDefinition, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;
    
	/**
	 * Returns a <code>HashMap</code> containing a JVMMemoryStats object for the specified entity id
	 * 
	 * @param entityType type of entity
	 * @param entityIds search an array of entity id's
	 * @param timeRangeSpecifier time range to search in
	 * @param attributes describes which attributes to get
	 * @return the JVMMemoryStats corresponding to the id specified
	 */
	@AS3CodeGen (exclude = true)
    HashMap<Long, JVMMemoryStats> getJVMMemoryStatsInBatch(EntityType entityType, long[] entityIds, TimeRangeSpecifier timeRangeSpecifier, HashSet<String> attributes) throws ServerException;

	/**
	 * Returns a <code>HashMap</code> containing a CLRMemoryStats object for the specified entity id
	 * 
	 * @param entityType type of entity
	 * @param entityIds search an array of entity id's
	 * @param timeRangeSpecifier time range to search in
	 * @param attributes describes which attributes to get
	 * @return the CLRMemoryStats corresponding to the id specified
	 */
	@AS3CodeGen (exclude = true)
    HashMap<Long, CLRMemoryStats> getCLRMemoryStatsInBatch(EntityType entityType, long[] entityIds, TimeRangeSpecifier timeRangeSpecifier, HashSet<String> attributes) throws ServerException;
   
    /**
     * Returns Hardware stats for the specified entity. Memory, load, swap stats, etc.
     *
     * @param entityDefinition - defines a specific entity, tier or node, to search for HardwareStats
     * @param timeRangeSpecifier time range to search in
     * @return <code>HardwareStats</code> found
     */
    HardwareStats getHardwareStats(EntityDefinition entityDefinition, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;

    /**
	 * Returns a <code>HashMap</code> containing a HardStats object for the specified entity id
	 * 
	 * @param entityType type of entity
	 * @param entityIds search an array of entity id's
	 * @param timeRangeSpecifier time range to search in
	 * @param attributes describes which attributes to get
	 * @return the HardwareStats corresponding to the id specified
	 */
	@AS3CodeGen (exclude = true)
    HashMap<Long, HardwareStats> getHardwareStatsInBatch(EntityType entityType, long[] entityIds, TimeRangeSpecifier timeRangeSpecifier, HashSet<String> attributes) throws ServerException;
       
    /**
	 * Returns GC stats as an array of <code>MemoryPoolStats</code>
	 * 
	 * @param limit Limit on the number of independent items to return
	 * @param applicationComponentNodeId the node
	 * @param timeRangeSpecifier
	 */
    MemoryPoolStats[] getGCMemoryPoolStats(long applicationComponentNodeId, TimeRangeSpecifier timeRangeSpecifier, int limit) throws ServerException;
    
	/**
	 * Returns the latest MemoryObjectStats which were tracked in the last minute
	 * 
	 * @param applicationComponentNodeId the node
	 * @param timeRangeSpecifier
	 */
    MemoryObjectStats[] getCustomMemoryObjectStats(long applicationComponentNodeId, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;
    
	/**
	 * Returns MemoryObjectStats which were detected automatically.
	 * 
	 * @param applicationComponentNodeId the node
	 * @param timeRangeSpecifier
	 */
    MemoryObjectStats[] getAutoDiscoveredMemoryObjectStats(long applicationComponentNodeId, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;
    
	/**
	 * Returns the CacheObjectStats for the given node and time range specified.
	 * 
	 * @param applicationComponentNodeId the node
	 * @param timeRangeSpecifier
	 */
    CacheObjectStats[] getCacheObjectStats(long applicationComponentNodeId, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;
    
	/**
	 * Returns the TrackedObjectStats for the given node and time range specified.
	 * 
	 * @param applicationComponentNodeId the node
	 * @param timeRangeSpecifier
	 */
    TrackedObjectStats[] getTrackedObjectStats(long applicationComponentNodeId, TimeRangeSpecifier timeRangeSpecifier) throws ServerException;
    
}
