/*
 * Fills AgentDiagnosticStats from aggregate metric data as a hierarchical stats calculator. For an
 * application it looks up the ids of the agent diagnostic metric names, records each id's name in
 * metricIdVsName, and returns the ids to the base calculator. Each value handed back later is
 * matched to a setter by that recorded name. Because the map is instance state, ids must be
 * resolved by getMetricIdsForAggregateData before their values reach setAggregateValueOnStats.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.apm.metric.MetricQueryServiceAdapter;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metric.query.CalcFrequencyBean;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AgentDiagnosticMetrics;
import com.fenvetra.ee.controller.api.dto.AgentDiagnosticStats;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.util.reflect.ClassUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.interceptor.Interceptors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;

@Interceptors(GuiceInterceptor.class)
public class AgentDiagnosticStatsCalculator extends AHeirarchialStatsCalculator<AgentDiagnosticStats> {

    /**
     * Filled across every application this instance resolves and never cleared; an id absent here
     * gives a null name.
     */
    private Map<Long, String> metricIdVsName = new HashMap<Long, String>();

    @SuppressWarnings("OverloadedMethodsWithSameNumberOfParameters")
    @Inject
    public AgentDiagnosticStatsCalculator(IMetricQueryManagerInternal metricMgr,
                                          IApplicationComponentManagerInternal appCompMgr,
                                          IApplicationManagerInternal appMgr,
                                          IMetadataCache metadataCache, CalcFrequencyBean calcFrequencyBean,
                                          MetricQueryServiceAdapter mqsAdapter) {

        super(metricMgr, appCompMgr, appMgr, metadataCache, calcFrequencyBean, mqsAdapter);
    }


    @Override
    protected Set<Long> getMetricIdsForAggregateData(long appId) throws ServerException {

        String[] metricNames = getMetricNames();

        // The loop below treats the returned array as parallel to metricNames, so metricIds[i] is
        // taken as the id of metricNames[i].
        long[] metricIds = metricMgr.getMetricIdsByName(appId, true,
                metricNames);

        for (int i = 0; i < metricIds.length; i++) {
            metricIdVsName.put(metricIds[i], metricNames[i]);
        }

        Set<Long> metricIdsForAggregateData = new HashSet<Long>();

        // Boxes the ids into Long values; duplicate ids collapse into one set entry.
        CollectionUtils.addAll(metricIdsForAggregateData, ArrayUtils.toObject(metricIds));

        return metricIdsForAggregateData;

    }

    public static String[] getMetricNames() {

        // Names are the values of static String fields on AgentDiagnosticMetrics, selected by
        // ClassUtil with the "Agent" argument; their order fixes the index pairing used when ids
        // are resolved.
        return ClassUtil.getStaticStringFieldValues(AgentDiagnosticMetrics.class, "Agent");

    }

    @Override
    protected void setAggregateValueOnStats(AgentDiagnosticStats stat, MetricData value) {

        // An id that was never resolved yields null here, and the equals call below then throws
        // NullPointerException.
        String metricName = this.metricIdVsName.get(value.getMetricId());

        // Only the first timeslice of the data is used, for every field.
        PerformanceValue perfValue = PerformanceValue.getPerformanceValueForFirstTimeslice(value);

        // Names are compared exactly, character for character. Each name sets at most one field,
        // and a name that matches no branch leaves the stats object unchanged.
        if (metricName.equals("Agent|Machine|Availability")) {

            stat.setMachineAgentAvailability(perfValue);

        } else if (metricName.equals("Agent|App|Availability")) {

            stat.setAppAgentAvailability(perfValue);

        } else if (metricName.equals("Agent|Business Transactions|Registration Successful")) {

            stat.setNumberOfTransactionsSuccessfullyRegistered(perfValue);

        } else if (metricName.equals("Agent|Business Transactions|Registration Failed")) {

            stat.setNumberOfTransactionsRegistrationFailed(perfValue);

        } else if (metricName.equals("Agent|Business Transactions|Unmonitored Calls per Minute")) {

            stat.setBusinessTransactionsExceedingLimit(perfValue);

        } else if (metricName.equals("Agent|Discovered Backends|Registration Successful")) {

            stat.setNumberOfDiscoveredBackendsSuccessfullyRegistered(perfValue);

        } else if (metricName.equals("Agent|Discovered Backends|Registration Failed")) {

            stat.setNumberOfDiscoveredBackendsRegistrationFailed(perfValue);

        } else if (metricName.equals("Agent|Metric Upload|Requests Time skew Errors")) {

            stat.setNumberOfMetricsUploadRequestsTimeSkewErrors(perfValue);

        } else if (metricName.equals("Agent|Metric Upload|Invalid Metrics")) {

            stat.setNumberOfMetricsUploadInvalidMetrics(perfValue);

        } else if (metricName.equals("Agent|Metric Upload|Metrics uploaded")) {

            stat.setNumberOfMetricsUploaded(perfValue);

        } else if (metricName.equals("Agent|Metric Upload|Requests Exceeding Limit")) {

            stat.setNumberOfMetricsUploadRequestsExceedingLimit(perfValue);

        } else if (metricName.equals("Agent|Metric Upload|Requests License Errors")) {

            stat.setNumberOfMetricsUploadRequestLicenseErrors(perfValue);

        } else if (metricName.equals("Agent|Snapshot Upload|Time skew Errors")) {

            stat.setNumberOfSnapshotsTimeSkewErrors(perfValue);

        } else if (metricName.equals("Agent|Snapshot Upload|Invalid Snapshots")) {

            stat.setNumberOfSnapshotsWithInvalidData(perfValue);

        } else if (metricName.equals("Agent|Snapshot Upload|Snapshots uploaded")) {

            stat.setNumberOfSnapshotsUploaded(perfValue);

        } else if (metricName.equals("Agent|Snapshot Upload|Snapshots Exceeding Limit")) {

            stat.setNumberOfSnapshotsExceedingLimit(perfValue);

        } else if (metricName.equals("Agent|Event Upload|Time skews Errors")) {
        	
        	 stat.setNumberOfEventsTimeSkewErrors(perfValue);
        	
        } else if (metricName.equals("Agent|Event Upload|Events uploaded")) {
        	
        	stat.setNumberOfEventsUploaded(perfValue);
        	
        } else if (metricName.equals("Agent|Event Upload|Events Exceeding Limit")) {
        	
        	stat.setNumberOfEventsExceedingLimit(perfValue);
        	
        } else if (metricName.equals("Agent|ConfigChannel|Number Of Application Infrastructure Changes Sent")) {
        	
        	stat.setNumberOfApplicationInfrastructureChangesSent(perfValue);
        	
        }

    }

    /**
     * Returning true here and in the next method asks the base calculator for stats at both
     * component and application level.
     */
    @Override
    protected boolean calculateStatsForComponentAlso() {

        return true;
    }

    @Override
    protected boolean calculateStatsForApplicationAlso() {

        return true;
    }

    /**
     * Always false: the configuration manager passed in is not consulted, so cached metric values
     * are never allowed for these stats.
     */
    @Override
    protected boolean allowCachedMetricValues(IConfigurationManagerInternal configurationManager) {

        return false;
    }


}
