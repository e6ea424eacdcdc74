/*
 * Finds which applications, tiers, information points, backends, diagnostic data entries and
 * business transactions recorded no calls (or no errors) over a retention window, by reading their
 * per-minute rollup metrics. Each finder first builds the metric names its entities report under.
 * It looks those metrics up by name and application through the metric DAO, groups the returned
 * metric IDs by application, and fetches a rollup over the window through the metric query
 * adapter. evaluateIfStaleByCallCountThreshold then maps each metric whose summed value is zero or
 * absent back to its entity ID. The info point, backend, diagnostic data and BT finders split
 * their input into batches sized by ControllerFlags, and each stops once the collected set reaches
 * the flag's maximum return count.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.apm.metric.MetricQueryServiceAdapter;
import com.appdynamics.metric.query.MetricDao;
import com.appdynamics.platform.apm.db.IApplicationDiagnosticDataDao;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.BTRetentionInfo;
import com.fenvetra.ee.controller.api.dto.Metric;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.ApplicationEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.ArrayUtils;

public class StaleEntityHelper {

    /**
     * Looks up metric definitions by name within a set of applications; every finder uses it to
     * turn generated names into metric IDs.
     */
    private MetricDao metricDao;
    /**
     * Supplies the rolled-up metric values that getMetricData reads.
     */
    private MetricQueryServiceAdapter mqsAdapter;
    private static final Logger logger = Logger.getLogger(StaleEntityHelper.class.getName());
    
    /**
     * Metric names are built by plain concatenation of these pieces with an entity ID, so the text
     * must match the stored metric names exactly; a metric whose name differs is simply not found
     * and its entity is never reported.
     */
    private static final String BT_APP_SUMMARY_METRIC = "BTM|Application Summary|Calls per Minute";
    private static final String BT_TIER_METRIC_SUFFIX = "BTM|Application Summary|Component:";
    private static final String BT_BACKEND_METRIC_PREFIX = "BTM|Backends|Component:{[UNRESOLVED][";
    private static final String BT_BACKEND_METRIC_SUFFIX = "]}|Calls per Minute";
    private static final String METRIC_SEPARATOR = "|";
    private static final String METRIC_COUNTER_EPM_SUFFIX = "Errors per Minute";
    private static final String METRIC_COUNTER_CPM_SUFFIX = "Calls per Minute";
    private static final String INFO_POINT_METRIC_PREFIX = "BTM|IPs|IP:";
    private static final String BT_METRIC_PREFIX = "BTM|BTs|BT:";
    private static final String ADD_METRIC_PREFIX = "BTM|Application Diagnostic Data|";
    // Service Endpoint type name in metric
    private static final String ADD_SEP_TYPE_NAME_IN_METRIC = "SEP";
    // Error type name in metric
    private static final String ADD_ERROR_TYPE_NAME_IN_METRIC = "Error";
    /**
     * Property type names passed to the diagnostic data DAO, chosen in getStaleADDForApps to match
     * the requested type.
     */
    private static final String ERROR_IDS = "Error IDs";
    private static final String SEP_IDS = "SEP Ids";

    /**
     * Guice supplies both collaborators; the class keeps no other instance state.
     */
    @Inject
    public StaleEntityHelper (MetricDao metricDao, MetricQueryServiceAdapter mqsAdapter) {
        this.metricDao = metricDao;
        this.mqsAdapter = mqsAdapter;
    }

	/**
	 * Reads each app's single application summary calls-per-minute metric over the window; an app
	 * is stale when that metric's rolled-up sum is 0 or has no value. An app with no such metric
	 * registered is never returned, and a null or empty input yields an empty set without any
	 * query.
	 */
	public Set<Long> getStaleApplications(final Collection<Long> appIds,int retentionPeriodInHours) throws ServerException {
		if (isCollectionEmpty(appIds)) {
			return java.util.Collections.emptySet();
		}
		Set<Long> metricIds = new HashSet<Long>();
		// Each metric here is the application's own summary metric, so its metric ID maps straight
		// back to the application ID.
		Map<Long, Long> metricIdToAppIdMap = new HashMap<>();
        List<Metric> metrics = metricDao.getMetricsByNameAndAppIds(appIds, Collections.singleton(BT_APP_SUMMARY_METRIC));
        Map<Long, Set<Long>> appVsMetricIdMap = new HashMap<Long, Set<Long>>();
        for (Metric metric : metrics) {
            long applicationId = metric.getApplicationId();
            metricIdToAppIdMap.put(metric.getId(), applicationId);
            if (!appVsMetricIdMap.containsKey(applicationId)) {
            	appVsMetricIdMap.put(applicationId, new HashSet<Long>());
            }
            appVsMetricIdMap.get(applicationId).add(metric.getId());
        }
		Map<Long, MetricData[]> metricData = getMetricData(appVsMetricIdMap, retentionPeriodInHours);
        // A threshold of 0 means only apps whose summed calls are zero or missing count as stale.
        return evaluateIfStaleByCallCountThreshold(metricData, metricIdToAppIdMap, 0);
	}

	/**
	 * Unlike the other per-entity finders, tiers are not batched: all tier names for all apps go
	 * into one DAO lookup and one rollup query. Each app must map to a non-null tier set, since
	 * the inner loop iterates it directly.
	 */
	public Set<Long> getStaleTiers(Map<Long, Set<Long>> appIdVsTierIdMap, int retentionPeriodInHours) throws ServerException {
		if (null == appIdVsTierIdMap || appIdVsTierIdMap.isEmpty()) {
			return java.util.Collections.emptySet();
		}
		
		final Set<String> metricNames = new HashSet<>();
		Map<String, Long> metricNameToTierIdMap = new HashMap<>();
		for (Long appId : appIdVsTierIdMap.keySet()) {
			Set<Long> tierIds = appIdVsTierIdMap.get(appId);
			for (Long tierId : tierIds) {
				// For tier 7 this yields "BTM|Application Summary|Component:7|Calls per Minute".
				final String tierSummaryMetricName = generateMetricName(BT_TIER_METRIC_SUFFIX,
                        "Calls per Minute", tierId);
				metricNames.add(tierSummaryMetricName);
				metricNameToTierIdMap.put(tierSummaryMetricName, tierId);
			}
		}
		// Names are looked up across all the apps at once; initMetricMaps resolves each returned
		// metric back to a tier by its name.
		List<Metric> metrics = metricDao.getMetricsByNameAndAppIds(appIdVsTierIdMap.keySet(), metricNames);
		
        Map<Long, Set<Long>> appVsMetricIdMap = new HashMap<Long, Set<Long>>();		
        Map<Long, Long> metricIdToEntityId = new HashMap<Long, Long>();	
            
        this.initMetricMaps(metrics, appVsMetricIdMap, metricNameToTierIdMap, metricIdToEntityId);
    	Map<Long, MetricData[]> metricData = getMetricData(appVsMetricIdMap, retentionPeriodInHours);
        return evaluateIfStaleByCallCountThreshold(metricData, metricIdToEntityId, 0);
	}

	/**
	 * Applications are grouped into batches of at most the flag's batch size, and each batch is
	 * resolved by getStaleIpsForApplications. With a batch size of 2 and five apps, batches run
	 * after the 2nd, 4th and 5th entries. Once the stale IDs reach the flag's return count the
	 * loop stops, and later apps are not examined. Because a whole batch's results are added
	 * before the check, the result can exceed that count.
	 */
	public Set<Long> getStaleInfoPoints(Map<Long, Set<Long>> appIdVsInfoPointId, int retentionPeriodInHours) throws ServerException {
	    
		if ((null == appIdVsInfoPointId) || (appIdVsInfoPointId.size() == 0)) {
			return java.util.Collections.emptySet();
		}

		// XXX: Input IP list can be too large. Process them in batches.
		int appCount = 0;
		int entryCounter = 0;
		Map<Long, Set<Long>> map = new HashMap<Long, Set<Long>>();
		Set<Long> staleInfoPointIds = new HashSet<Long>();
		
		for (Map.Entry<Long, Set<Long>> entry : appIdVsInfoPointId.entrySet()) {
		    map.put(entry.getKey(), entry.getValue());
		    entryCounter++;
		    appCount++;
		    
		    if (appCount >= ControllerFlags.getInstance().getMaxStaleEntityBatchSizeForAppsOrTiers() 
		            || entryCounter == appIdVsInfoPointId.size()) {
		        Set<Long> infoPintIdSet = getStaleIpsForApplications(map, retentionPeriodInHours);
		        if (null != infoPintIdSet && !infoPintIdSet.isEmpty()) {
		            staleInfoPointIds.addAll(infoPintIdSet);
		            if (staleInfoPointIds.size() >= ControllerFlags.getInstance().getMaxStaleEntityReturnCount()) {
		                break;
		            }
		        }
		        // Clearing the map and resetting the counter lets the same map collect the next
		        // batch.
		        map.clear();
		        appCount = 0;
		    }
		}
		return staleInfoPointIds;
	}
	
	/**
	 * Builds one calls-per-minute name per information point and returns the points whose metric
	 * summed to 0 or had no value. For example, ID 42 gives "BTM|IPs|IP:42|Calls per Minute".
	 * Points with no registered metric are not returned.
	 */
	private Set<Long> getStaleIpsForApplications(Map<Long, Set<Long>> appIdVsInfoPointId, int retentionPeriodInHours) throws ServerException {
		final Set<String> metricNames = new HashSet<>();
		Map<String, Long> metricNameToIPId = new HashMap<>();
		
		for (Map.Entry<Long, Set<Long>> entry : appIdVsInfoPointId.entrySet()) {
			Set<Long> ipIds = entry.getValue();
			for(Long ipId : ipIds) {
		        String metricName = generateMetricName(INFO_POINT_METRIC_PREFIX, "Calls per Minute", ipId);
		        metricNames.add(metricName);
		        metricNameToIPId.put(metricName, ipId);
			}
		}
		List<Metric> metrics = metricDao.getMetricsByNameAndAppIds(appIdVsInfoPointId.keySet(), metricNames);

		// Returning early skips the rollup query when none of the names exist.
		if (null == metrics || metrics.isEmpty()) {
		    return java.util.Collections.emptySet();
		}
		Map<Long, Set<Long>> appIdVsIPMetricIdMap = new HashMap<Long, Set<Long>>();		
        Map<Long, Long> metricIdVsIPId = new HashMap<Long, Long>();
        
        // Initialize appId to Metric IDs map and metric ID to IP ID map.
        this.initMetricMaps(metrics, appIdVsIPMetricIdMap, metricNameToIPId, metricIdVsIPId);

    	Map<Long, MetricData[]> metricData = getMetricData(appIdVsIPMetricIdMap, retentionPeriodInHours);
        return evaluateIfStaleByCallCountThreshold(metricData, metricIdVsIPId, 0);
	}

	/**
	 * Batches applications like getStaleInfoPoints, but detects a full batch with a modulo on the
	 * running count. With a batch size of 3 and seven apps, batches run after apps 3, 6 and 7. The
	 * batch size must be at least 1 here, since a modulo by 0 throws ArithmeticException.
	 */
	public Set<Long> getStaleBackends(Map<Long, Set<Long>> appIdVsBackendIds, int retentionPeriodInHours) throws ServerException {
		if ((null == appIdVsBackendIds) || (appIdVsBackendIds.size() == 0)) {
			return java.util.Collections.emptySet();
		}
		// Process in batches of applications.
		int appCount = 0;		
		
		final int maxAppBatchSize = ControllerFlags.getInstance().getMaxStaleEntityBatchSizeForAppsOrTiers();
		Map<Long, Set<Long>> map = new HashMap<Long, Set<Long>>();
		Set<Long> staleBackendIds = new HashSet<Long>();
		
		for (Map.Entry<Long, Set<Long>> entry : appIdVsBackendIds.entrySet()) {
			map.put(entry.getKey(), entry.getValue());
			appCount++;
			if ((appCount % maxAppBatchSize) == 0 || (appCount == appIdVsBackendIds.size())) {
				// Each batch's stale backends are merged before the cap is checked, so the result
				// can go past the return count.
				staleBackendIds.addAll(getStaleBackendsForApps(map, retentionPeriodInHours));
				if (staleBackendIds.size() >= ControllerFlags.getInstance().getMaxStaleEntityReturnCount()) {
				    break;
				}
				map.clear();
			}
		}
		return staleBackendIds;
	}

    private Set<Long> getStaleBackendsForApps(Map<Long, Set<Long>> appIdVsBackendIds, int retentionPeriodInHours) throws ServerException {
		final Set<String> metricNames = new HashSet<>();
		Map<String, Long> metricNameToBackendIds = new HashMap<>();
		
		for (Map.Entry<Long, Set<Long>> entry : appIdVsBackendIds.entrySet()) {
			Set<Long> backendIds = entry.getValue();
			for (Long backendId : backendIds) {
				// For backend 15 the name is "BTM|Backends|Component:{[UNRESOLVED][15]}|Calls per
				// Minute"; backends use this fixed wrapper instead of generateMetricName.
				String metricName = BT_BACKEND_METRIC_PREFIX + backendId + BT_BACKEND_METRIC_SUFFIX;
				metricNames.add(metricName);
				metricNameToBackendIds.put(metricName, backendId);
			} 
		}
		List<Metric> metrics = metricDao.getMetricsByNameAndAppIds(appIdVsBackendIds.keySet(), metricNames);
		if (null == metrics || metrics.isEmpty()) {
		    return java.util.Collections.emptySet();
		}
		
		Map<Long, Set<Long>> appIdVsBackendMetricIdMap = new HashMap<Long, Set<Long>>();		
        Map<Long, Long> metricIdVsBackendId = new HashMap<Long, Long>();
        this.initMetricMaps(metrics, appIdVsBackendMetricIdMap, metricNameToBackendIds, metricIdVsBackendId);
    			
    	Map<Long, MetricData[]> metricData = getMetricData(appIdVsBackendMetricIdMap, retentionPeriodInHours);
        return evaluateIfStaleByCallCountThreshold(metricData, metricIdVsBackendId, 0);
    }

    /**
     * Batches by the running number of tiers rather than apps: entries are added until their
     * combined tier count exceeds the flag's batch size, so a batch can hold more tiers than that
     * size. With a batch size of 10 and apps holding 6, 3 and 4 tiers, the first batch runs after
     * the third app, at 13 tiers. Apps with null or no tiers are skipped without being counted.
     */
    public Set<Long> getStaleADDs(Map<Long, Set<Long>> appIdVsTierIds, ApplicationDiagnosticDataType diagnosticDataType,
		    IApplicationDiagnosticDataDao applicationDiagnosticDataDao, int retentionPeriodInHours) throws ServerException {
		
		if (null == appIdVsTierIds || appIdVsTierIds.isEmpty()) {
		    return java.util.Collections.emptySet();
		}
		int tierCount = 0;
		int entryCount = 0;
		final int maxTierBatchSize = ControllerFlags.getInstance().getMaxStaleEntityBatchSizeForAppsOrTiers();
		Map<Long, Set<Long>> map = new HashMap<Long, Set<Long>>();
        Set<Long> staleADDIds = new HashSet<Long>();
		for (Map.Entry<Long, Set<Long>> entry : appIdVsTierIds.entrySet()) {
		    Set<Long> tierIds = entry.getValue();
		    if (null == tierIds || tierIds.isEmpty()) {
		        continue;
		    }
		    map.put(entry.getKey(), tierIds);
		    tierCount += tierIds.size();
		    entryCount++;
		    // tierCount resets after each batch but entryCount does not, so entryCount is compared
		    // against the total number of entries.
		    if (tierCount > maxTierBatchSize 
		            || entryCount == appIdVsTierIds.size()) {
	            staleADDIds.addAll(getStaleADDForApps(map, diagnosticDataType, 
	                    applicationDiagnosticDataDao, retentionPeriodInHours));
	            if (staleADDIds.size() >= ControllerFlags.getInstance().getMaxStaleEntityReturnCount()) {
                    break;
                }
	            map.clear();
	            tierCount = 0;
		    }
		}
		// Entries skipped for having no tiers can leave the last batch unprocessed.
		if (!map.isEmpty() && staleADDIds.size() < ControllerFlags.getInstance().getMaxStaleEntityReturnCount()) {
		    staleADDIds.addAll(getStaleADDForApps(map, diagnosticDataType,
		            applicationDiagnosticDataDao, retentionPeriodInHours));
		}
		return staleADDIds;
		
    }

	/**
	 * Resolves a batch's stale diagnostic data entries in three lookups. The DAO first lists the
	 * entry IDs of the requested type across all tiers of the batch, capped by the flag's
	 * result-set limit. Each ID then becomes a per-minute metric name, and those metrics are
	 * rolled up over the window. Only SERVICE_ENDPOINT and ERROR are accepted; any other type,
	 * including null, throws InternalServerException.
	 */
	private Set<Long> getStaleADDForApps(Map<Long, Set<Long>> appIdVsTierIds, ApplicationDiagnosticDataType diagnosticDataType,
			IApplicationDiagnosticDataDao applicationDiagnosticDataDao, int retentionPeriodInHours) throws ServerException {
	    
	    String aDDTypeNameInMetric = null;
	    String metricCounterName = null;
	    String propType = null;
	    if (ApplicationDiagnosticDataType.SERVICE_ENDPOINT.equals(diagnosticDataType)) {
	        aDDTypeNameInMetric = ADD_SEP_TYPE_NAME_IN_METRIC;
	        // Service endpoints are judged by their calls and errors by their error counts, so a
	        // stale error entry is one that recorded no errors in the window.
	        metricCounterName = METRIC_COUNTER_CPM_SUFFIX; 
	    	propType = SEP_IDS;
	    } else if (ApplicationDiagnosticDataType.ERROR.equals(diagnosticDataType)) {
	        aDDTypeNameInMetric = ADD_ERROR_TYPE_NAME_IN_METRIC;
	        metricCounterName = METRIC_COUNTER_EPM_SUFFIX;
	    	propType = ERROR_IDS;		    
	    } else {
	    	throw new InternalServerException("Invalid ADD type. Only sep and error are allowed for stale ADDs api");
	    }
		// For ID 9 this gives "BTM|Application Diagnostic Data|SEP:9|Calls per Minute" for a
		// service endpoint, or "BTM|Application Diagnostic Data|Error:9|Errors per Minute" for an
		// error.
		String metricPrefix = ADD_METRIC_PREFIX + aDDTypeNameInMetric + ":";
	    
	    // Tiers are merged across apps because the DAO lookup takes tier IDs only; the app IDs are
	    // used again for the metric lookup.
	    final Set<Long> tierIds = new HashSet<>();
	    for (Map.Entry<Long, Set<Long>> entry : appIdVsTierIds.entrySet()) {
		    tierIds.addAll(entry.getValue());				    			
	    }			    
		// diagnosticDataType.name() passes the enum constant's name as the type string.
		List<Long > aDDIds = applicationDiagnosticDataDao.getADDIdsForApplicationComponentsByType(tierIds, 
				diagnosticDataType.name(), propType, ControllerFlags.getInstance().getMaxADDResultsetSizeLimit());
		
		if (null == aDDIds || (aDDIds.isEmpty())) {
		    return java.util.Collections.emptySet();
		}
		
		Set<String> metricNames = new HashSet<String>();
		Map<String, Long> metricNameToADDId = new HashMap<String, Long>();
		for (Long aDDId : aDDIds) {
			String aDDmetricName = generateMetricName(metricPrefix, metricCounterName, aDDId);
			metricNames.add(aDDmetricName);
			metricNameToADDId.put(aDDmetricName, aDDId);
		}
		
		List<Metric> metrics = metricDao.getMetricsByNameAndAppIds(appIdVsTierIds.keySet(), metricNames);
		
		if (null == metrics || metrics.isEmpty()) {
		    return java.util.Collections.emptySet();
		}
		
		Map<Long, Set<Long>> appIdVsADDMetricId = new HashMap<Long, Set<Long>>();		
        Map<Long, Long> metricIdVsADDId = new HashMap<Long, Long>();
        this.initMetricMaps(metrics, appIdVsADDMetricId, metricNameToADDId, metricIdVsADDId);
		
		Map<Long, MetricData[]> metricData = getMetricData(appIdVsADDMetricId, retentionPeriodInHours);
		return evaluateIfStaleByCallCountThreshold(metricData, metricIdVsADDId, 0);		
	}	
	

	/**
	 * Groups the BTs by retention period, since each period needs its own rollup window, and
	 * within each period processes the owning applications in batches. For each app in a batch,
	 * all of that app's BTRetentionInfo entries are sent. Reaching the cap on returned IDs also
	 * ends the outer loop, so periods iterated later may not be examined.
	 */
	public Set<Long> getStaleBTs(Collection<BTRetentionInfo> bTRetentionInfos) throws ServerException {
		if ((null == bTRetentionInfos) || (bTRetentionInfos.size() == 0)) {
			return java.util.Collections.emptySet();
		}
		
		// Btretention period vs Application Ids, to get BT by Retention period and batch process BT for apps
		Map<Long, Set<Long>> btRetentionPeriodVsAppIds = new HashMap<Long, Set<Long>>();
		// Application Ids vs BTs, to get BTRetentionInfo by app.
		Map<Long, List<BTRetentionInfo>> appIdsVsBTRetentionInfoMap = new HashMap<Long, List<BTRetentionInfo>>();
		for (BTRetentionInfo btRetentionInfo : bTRetentionInfos) {
			// Fetch stale BTs specific to Retention period, from respective applications
			Long btRetentionPeriod = btRetentionInfo.getRetentionPeriodInHrs();
			if (!btRetentionPeriodVsAppIds.containsKey(btRetentionPeriod)) {
				btRetentionPeriodVsAppIds.put(btRetentionPeriod, new HashSet<Long>());				
			}
			Long appId = btRetentionInfo.getApplicationId();
			btRetentionPeriodVsAppIds.get(btRetentionPeriod).add(appId);
			// Create BTRetentionInfo by application
			if (!appIdsVsBTRetentionInfoMap.containsKey(appId)) {
				appIdsVsBTRetentionInfoMap.put(appId, new ArrayList<BTRetentionInfo>());
			}
			appIdsVsBTRetentionInfoMap.get(appId).add(btRetentionInfo);
		}


		Map<Long, List<BTRetentionInfo>> map = new HashMap<Long, List<BTRetentionInfo>>();				
        Set<Long> staleBtIds = new HashSet<Long>();
        
		// Fetch stale BTs by retention period
		for (Map.Entry<Long, Set<Long>> entry : btRetentionPeriodVsAppIds.entrySet()) {
			Long retentionPeriod = entry.getKey();
			Set<Long> appIdSet = entry.getValue();
			// Fetch stale BTs for set of applications, in batches of applications
			final int maxAppBatchSize = ControllerFlags.getInstance().getMaxStaleEntityBatchSizeForAppsOrTiers();
			int appCounter = 0;		
			for (Long applicationId : appIdSet ) {
			    appCounter++;
				// The app's whole BT list from the input is used, looked up by app ID.
				map.put(applicationId, appIdsVsBTRetentionInfoMap.get(applicationId));
				// The >= test on the running counter flushes the last, partial batch of this
				// period, so the shared map starts empty for the next period unless the loop
				// broke.
				if ((appCounter % maxAppBatchSize) == 0 || (appCounter >= appIdSet.size())) {
				    // The retention period is narrowed from Long to int hours for the query
				    // window.
				    staleBtIds.addAll(getStaleBTsForApps(map, retentionPeriod.intValue()));
				    if (staleBtIds.size() >= ControllerFlags.getInstance().getMaxStaleEntityReturnCount()) {
				        break;				        
				    } 
				    map.clear();
			    }
			}
			// Repeats the cap test so that a break in the inner loop also ends the outer one.
			if (staleBtIds.size() >= ControllerFlags.getInstance().getMaxStaleEntityReturnCount()) {
                break;
            }
		}		
		return staleBtIds;
	}	

	/**
	 * Each BT is measured by its calls on its own tier: BT 3 on tier 7 becomes
	 * "BTM|BTs|BT:3|Component:7|Calls per Minute". Two entries with the same BT and tier produce
	 * one name. BTs whose metric does not exist are not returned.
	 */
	private Set<Long> getStaleBTsForApps(Map<Long, List<BTRetentionInfo>> appIdsVsBTRetentionMap, int retentionPeriodInHours) throws ServerException {
		final Set<String> metricNames = new HashSet<>();
		Map<String, Long> metricNameToBTIds = new HashMap<>();

		for (Map.Entry<Long, List<BTRetentionInfo>> entry : appIdsVsBTRetentionMap.entrySet()) {
			List<BTRetentionInfo> btRetentionInfos = entry.getValue();
			for (BTRetentionInfo btRetentionInfo : btRetentionInfos) {
				String metricName = generateBTMetricName(btRetentionInfo.getBusinessTransactionId(), 
						btRetentionInfo.getTierId());
				metricNames.add(metricName);
				metricNameToBTIds.put(metricName, btRetentionInfo.getBusinessTransactionId());
			}
		}
		
		List<Metric> metrics = metricDao.getMetricsByNameAndAppIds(appIdsVsBTRetentionMap.keySet(), metricNames);
		
		if (null == metrics || metrics.isEmpty()) {
		    return java.util.Collections.emptySet();
		}

		Map<Long, Set<Long>> appIdVsBTMetricIdMap = new HashMap<Long, Set<Long>>();		
        Map<Long, Long> metricIdVsBTId = new HashMap<Long, Long>();
        this.initMetricMaps(metrics, appIdVsBTMetricIdMap, metricNameToBTIds, metricIdVsBTId);
		
		Map<Long, MetricData[]> metricData = getMetricData(appIdVsBTMetricIdMap, retentionPeriodInHours);
		
		return evaluateIfStaleByCallCountThreshold(metricData, metricIdVsBTId, 0);
	}

	/**
	 * Joins prefix, ID, a pipe and the counter name in that order. For example, ("BTM|IPs|IP:",
	 * "Calls per Minute", 42) gives "BTM|IPs|IP:42|Calls per Minute", so prefixes are passed
	 * ending in a colon.
	 */
	@VisibleForTesting
	String generateMetricName(String prefix, String metricCounterSuffix, long id) throws InternalServerException {
		return prefix + id + METRIC_SEPARATOR + metricCounterSuffix;
	}
	
	/**
	 * Uses the BT prefix, a "Component:" segment for the tier and the fixed calls-per-minute
	 * counter; StringBuilder appends the text "null" for a null ID.
	 */
	public String generateBTMetricName(Long btId, Long tierId) throws InternalServerException {
		return new StringBuilder().append(BT_METRIC_PREFIX).append(btId).append(METRIC_SEPARATOR).append("Component:").append(tierId)
				.append(METRIC_SEPARATOR).append(METRIC_COUNTER_CPM_SUFFIX).toString();
	}
	
	/**
	 * Decide if the retention api call results are to be considered under the current call or not.
	 * The request should not be considered if the application was created within the retention period, 
	 * based on the request.
	 */
	public boolean isAppCreatedDuringRetentionInterval(Long applicationId, IApplicationManagerInternal applicationMgr, long retentionPeriodInHours) throws ServerException {
		ApplicationEntity appEntity = applicationMgr.getApplicationEntity(applicationId,true);
		// Compares the creation time with now minus the window, in long arithmetic. For 2 hours
		// the window is 2*60*60*1000 = 7,200,000 ms, so an app created 1 hour ago returns true and
		// one created 3 hours ago returns false.
		if (appEntity.getCreatedOn().after(new Date(System.currentTimeMillis() - (retentionPeriodInHours*60*60*1000)))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Computes metricId to entity ID map and parent entity ID to metric ID map using the
	 * entity ID to name map. All are computed in a single iteration over the metrics list.
	 * @param metrics List of metrics
	 * @param appIdVsMetricId
	 * @param metricNameToEntityId 
	 * @param metricIdVsEntityId
	 */
	@VisibleForTesting
    void initMetricMaps(final List<Metric> metrics, Map<Long, Set<Long>> appIdVsMetricId,
	        Map<String, Long> metricNameToEntityId, Map<Long, Long> metricIdVsEntityId) {
	    
        // Every returned metric is grouped under its application, even when its name has no entity
        // in metricNameToEntityId. Such metrics are still queried but can never be reported stale.
        // The output maps are filled in place, so they must be mutable.
        for (Metric metric : metrics) {
            long applicationId = metric.getApplicationId();
            String metricName = metric.getName();
            if (!appIdVsMetricId.containsKey(applicationId)) {
                appIdVsMetricId.put(applicationId, new HashSet<Long>());
            }
            appIdVsMetricId.get(applicationId).add(metric.getId());
            // Matching by name means a metric ID resolves to whichever entity was last stored
            // under that name in the input map.
            if (metricNameToEntityId.containsKey(metricName)) {
                metricIdVsEntityId.put(metric.getId(), metricNameToEntityId.get(metricName));
            }
        }
	}
	
	/**
	 * Get Metric Data using the Map of Metric IDs. This invokes the rollup metric query API
	 * @param appVsMetricIdMap
	 * @param retentionPeriodInHours 
	 * @return Metric Data for all Metrics in the Map.
	 * @throws ServerException
	 */
	public Map<Long, MetricData[]> getMetricData(Map<Long, Set<Long>> appVsMetricIdMap, int retentionPeriodInHours)
			throws ServerException {
		// The window ends now and reaches back over the retention period: 24 hours becomes 1,440
		// minutes. The multiplication is done in int.
		TimeRangeSpecifier range = new TimeRangeSpecifier();
        range.setType(TimeRangeSpecifierType.BEFORE_NOW);
        range.setDurationInMinutes(retentionPeriodInHours * 60);

        Set<Long> applicationIds = appVsMetricIdMap.keySet();
        // Application IDs and metric IDs become parallel arrays: row i of metricIds holds the
        // metric IDs of entityIds[i], so both are filled in the same key order.
        long[] entityIds = ArrayUtils.toPrimitive(applicationIds.toArray(new Long[applicationIds.size()]));
        long[][] metricIds = new long[entityIds.length][];
        
        for (int index = 0; index < entityIds.length; index++) {
            long appId = entityIds[index];
            Set<Long> metricIdSet = appVsMetricIdMap.get(appId);
            metricIds[index] = ArrayUtils.toPrimitive(metricIdSet.toArray(new Long[metricIdSet.size()]));
        }
        // The query is made at application level, and evaluateIfStaleByCallCountThreshold reads
        // only the values of the returned map.
        Map<Long, MetricData[]> serverMetricData = mqsAdapter.getMetricDataInternalRollup(EntityType.APPLICATION, entityIds, metricIds, range, false, true);
        return serverMetricData;
	}
	
	/**
	 * Figures out whether each entity is stale or not, based on the Metric Data
	 * and metric query response mapping.
	 * @param metricDatas Server Response data.
	 * @param metricIdToEntityId Map of metric ID vs entity ID
	 * @param callCountThreshold Call count. Any entity which has a value at or below this is considered stale.
	 * @return Set of stale entities identified
	 */
	public Set<Long> evaluateIfStaleByCallCountThreshold(
            Map<Long, MetricData[]> metricDatas, Map<Long, Long> metricIdToEntityId,
            long callCountThreshold) {
	    
        Set<Long> staleEntityIds = new HashSet<Long>();
        // The outer map's keys are not used; each metric is matched to its entity through its own
        // metric ID.
        for (MetricData[] metricData : metricDatas.values()) {
            if (metricData == null) {
                continue;
            } else {
                for (MetricData value : metricData) {
                    if (value != null) {
                        long metricId = value.getMetricId();
                        // Only the first timeslice is read; a null value here is treated as no
                        // data.
                        MetricValue metricValue = MetricData.getMetricValueForFirstTimeslice(value);
                        if(logger.isLoggable(Level.FINE)){
                            logger.fine("STALE_ENTITY_INFO:<INFO>: " + " Metric name is : " + value.getMetricName());
                            logger.fine("STALE_ENTITY_INFO:<INFO>: " + " Metric call count threshold is : " + callCountThreshold);
                            logger.fine("STALE_ENTITY_INFO:<INFO>: " + " Metric sum value is : " + (metricValue != null ? metricValue.getSum() : "null"));
                        }
                        // With a threshold of 0, a sum of 0 or a missing value makes the entity
                        // stale, while a sum of 3 does not. Metrics with no entry in the ID map
                        // are ignored, and an entity found stale through several metrics appears
                        // once, since the result is a set.
                        if ((metricValue == null || metricValue.getSum() <= callCountThreshold)
                                && metricIdToEntityId.containsKey(metricId)) {
                            staleEntityIds.add(metricIdToEntityId.get(metricId));
                        }
                    }
                }
            }
        }
        return staleEntityIds;
	}
	
	/**
	 * The raw type lets one helper accept any collection; it returns true for null as well as for
	 * empty.
	 */
	@SuppressWarnings("rawtypes")
	private boolean isCollectionEmpty(Collection collection) {
	    if (collection == null || collection.isEmpty()) {
	        return true;
	    } else {
	        return false;
	    }
	}
	
	/**
	 * Accepts exactly the two types that getStaleADDForApps handles, so callers can reject other
	 * types before that method would throw.
	 */
	public boolean isAddTypeSupportedForStaleApi(ApplicationDiagnosticDataType addType) {
		if (ApplicationDiagnosticDataType.SERVICE_ENDPOINT.equals(addType) || 
				ApplicationDiagnosticDataType.ERROR.equals(addType)) {
			return true;
		} else {
			return false;
		}
	}
    	
}
