/*
 * Builds every metric name of one business transaction on one tier and registers them all in a
 * single call to the metric query manager, whose result is returned unchanged. The metric types
 * are the BTMetricType values followed by the CaptureRequestMetricType values. Each type's time
 * rollup, cluster rollup and hole handling settings are copied into arrays that line up by index
 * with the names. The manager is fetched from its provider on each registration.
 */
package com.appdynamics.apm.bt.impl;

import com.appdynamics.apm.bt.api.BtMetricRegistrationService;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.dto.IMetricType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.BTMetricType;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.CaptureRequestMetricType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Registers the metrics of a business transaction on its tier, named
 * "BTM|BTs|BT:&lt;bt&gt;|Component:&lt;tier&gt;|&lt;metric&gt;": the performance metrics (BTMetricType) and the
 * slow, very slow and stalled call counts (CaptureRequestMetricType) that the business transaction
 * entity keeps among its metrics.
 */
@Singleton
public class BtMetricRegistrationServiceImpl implements BtMetricRegistrationService {

    /**
     * Fetched through the provider at call time, in registerMetricsForBt, rather than held as an
     * instance.
     */
    private final Provider<IMetricQueryManagerInternal> metricManager;

    @Inject
    public BtMetricRegistrationServiceImpl(Provider<IMetricQueryManagerInternal> metricManager) {
        this.metricManager = metricManager;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public long[] registerMetricsForBt(long btId, long componentId, long applicationId) {
        List<IMetricType> types = new ArrayList<>();
        types.addAll(Arrays.asList(BTMetricType.values()));
        types.addAll(Arrays.asList(CaptureRequestMetricType.values()));

        // The name shape for a transaction id of 12 on tier 5 is the category prefix followed by
        // "12|Component:5|" and then the type's metric name. BtPerformanceServiceImpl builds the
        // same path without the trailing '|'.
        String prefix = BusinessTransactionEntity.BT_METRIC_CATEGORY_PREFIX + btId + "|Component:" + componentId + "|";
        // All five arrays have this length, and index i describes the same metric type in each.
        // registerMetrics pairs the values by position, so the arrays must stay aligned.
        int count = types.size();
        String[] names = new String[count];
        MetricTimeRollupType[] timeRollupTypes = new MetricTimeRollupType[count];
        MetricClusterRollupType[] clusterRollupTypes = new MetricClusterRollupType[count];
        MetricHoleHandlingType[] holeTypes = new MetricHoleHandlingType[count];
        AgentType[] agentTypes = new AgentType[count];
        for (int i = 0; i < count; i++) {
            IMetricType type = types.get(i);
            names[i] = prefix + type.getMetricName();
            timeRollupTypes[i] = type.getTimeRollupType();
            clusterRollupTypes[i] = type.getClusterRollupType();
            holeTypes[i] = type.getHoleType();
            // Every metric is registered for the app agent type, whatever its metric type.
            agentTypes[i] = AgentType.APP_AGENT;
        }
        try {
            return metricManager.get().registerMetrics(applicationId, names, timeRollupTypes, clusterRollupTypes,
                    holeTypes, agentTypes, null);
        } catch (ServerException e) {
            // The checked ServerException becomes an unchecked IllegalStateException that keeps it
            // as the cause and names the business transaction id.
            throw new IllegalStateException("Could not register the metrics of business transaction " + btId, e);
        }
    }
}
