/*
 * Builds memory statistics for each diagnostic data node of one application component node, in two
 * modes chosen by the metric prefix on each calculateStats call. An exact match with the
 * collections prefix selects collections mode; any other prefix selects object memory mode. The
 * mode is kept in an instance flag that every filter and setter hook below reads, so the hooks
 * give matching answers only after calculateStats has set it. In collections mode the hooks take
 * Collection Size as current value and trend, and they skip collections created well before the
 * last agent restart. In memory mode they take Deep Size. Growth Factor is accepted in both modes
 * and marks a node as potentially leaking.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.apm.metric.MetricQueryServiceAdapter;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metricbrowser.api.MetricNode;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.dto.MemoryObjectStats;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.AgentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;
import com.fenvetra.ee.metrics.BusinessTransactionMetrics;

import java.util.Date;

import javax.persistence.EntityManager;

public class MemoryObjectStatsCalculator extends AApplicationComponentNodeStatsCalculator<MemoryObjectStats> {

    /**
     * Only an exact match with COLLECTIONS_PREFIX switches to collections mode; this prefix and
     * any other select memory mode.
     */
    public static final String MEMORY_PREFIX = BusinessTransactionMetrics.MONITOR_NAME + "|" +
                                                "Application Diagnostic Data" + "|" +
                                                "Memory" + ":";
    public static final String COLLECTIONS_PREFIX = BusinessTransactionMetrics.MONITOR_NAME + "|" +
                                                    "Application Diagnostic Data" + "|" +
                                                    "Collection" + ":";

    /**
     * Set anew on every calculateStats call, so one instance can serve both modes as long as calls
     * do not overlap.
     */
    private boolean automaticLeakDetection = false;
    private final long retentionPeriodInMillis;

    public MemoryObjectStatsCalculator(IConfigurationManagerInternal configMgr,
                                       IMetricQueryManagerInternal metricMgr,
                                       EntityManager entityMgr,
                                       IApplicationDiagnosticDataManagerInternal aDDMgr,
                                       MetricQueryServiceAdapter mqsAdapter) {
        super(aDDMgr, metricMgr, entityMgr, mqsAdapter);

        // retention period is configured in hours
        this.retentionPeriodInMillis = configMgr.getApplicationDiagnosticDataRetentionPeriodAfterJVMRestart() * 60L * 60L * 1000L;
    }

    @Override
    public MemoryObjectStats[] calculateStats(String prefix, ApplicationComponentNodeEntity acn, TimeRangeSpecifier rangeSpecifier) throws ServerException {
        // A null prefix throws NullPointerException here before any stats are built.
        if (prefix.equals(COLLECTIONS_PREFIX)){
            automaticLeakDetection = true;
        }else{
            automaticLeakDetection = false;
        }

        return super.calculateStats(prefix,acn,rangeSpecifier);
    }

    @Override
    public boolean acceptNode(MetricNode node) {
        // Nodes with no diagnostic data record are always rejected.
        ApplicationDiagnosticDataEntity aDD = getADD(node);
        if (aDD != null) {
            //skip collections created more than the retention period before the agent was restarted last time
            if(automaticLeakDetection && getApplicationComponentNode().isAppAgentPresent()) {
                AgentEntity agent = getApplicationComponentNode().getAppAgent();
                // Example with 24 h retention: a collection created at time T, on an agent last
                // started at T + 25 h, fails because T + 24 h < T + 25 h. With a restart at T + 23
                // h it is kept.
                if((aDD.getCreatedOn() + retentionPeriodInMillis) < agent.getLastAgentStartTimestamp()){
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public MemoryObjectStats createStatsObject(MetricNode node) {
        ApplicationDiagnosticDataEntity add = getADD(node);

        MemoryObjectStats stats = (MemoryObjectStats) getADDStats(add);

        // In collections mode the CREATED_ON metadata entry, parsed as epoch milliseconds, is
        // preferred over the entity's own creation time. A non-numeric entry throws
        // NumberFormatException.
        if(automaticLeakDetection){
            String createdOnStr = add.getMetaInfo().get("CREATED_ON");
            if(createdOnStr == null) {
                stats.setCollectionCreated(new Date(add.getCreatedOn()));
            }else{
                stats.setCollectionCreated(new Date(Long.parseLong(createdOnStr)));
            }
        }else{
            stats.setCollectionCreated(new Date(add.getCreatedOn()));
        }

        // Without an app agent the last restart date is left unset.
        if(getApplicationComponentNode().isAppAgentPresent()){
            stats.setLastJVMRestart(new Date(getApplicationComponentNode().getAppAgent().getLastAgentStartTimestamp()));
        }

        return stats;
    }

    @Override
    public boolean acceptMetricAggregatedOverTimeRange(MetricProto.Metric metric) {
        String shortName = MetricEntity.getShortName(metric.getName());

        // Checked before the mode branch, so Growth Factor is accepted in either mode.
        if(shortName.equals("Growth Factor")) {
            return true;
        }else if(automaticLeakDetection){
            if(shortName.equals("Collection Size")) {
                return true;
            }
        }else{
            if(shortName.equals("Deep Size")){
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean acceptMetricForCurrentMinute(MetricProto.Metric metric) {
        // Same mode-based choice as useMetricForStatsAvailable and acceptMetricDataOverTimeRange:
        // Collection Size in collections mode, Deep Size otherwise.
        String shortName = MetricEntity.getShortName(metric.getName());

        if(automaticLeakDetection){
            if(shortName.equals("Collection Size")) {
                return true;
            }
        }else{
            if(shortName.equals("Deep Size")) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean useMetricForStatsAvailable(MetricProto.Metric metric) {
        String shortName = MetricEntity.getShortName(metric.getName());

        if(automaticLeakDetection){
            if(shortName.equals("Collection Size")){
                return true;
            }
        }else{
            if(shortName.equals("Deep Size")){
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean acceptMetricDataOverTimeRange(MetricProto.Metric metric) {
        String shortName = MetricEntity.getShortName(metric.getName());
        if(automaticLeakDetection){
            if(shortName.equals("Collection Size")) {
                return true;
            }
        }else{
            if(shortName.equals("Deep Size")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setMetricDataOverTimeRange(MemoryObjectStats stats, MetricData metricData, MetricProto.Metric metric) {
        // The metric's name is not checked; the trend goes to items or deep size by mode alone.
        if(automaticLeakDetection){
            stats.setNumberOfItemsTrend(metricData);
        }else{
            stats.setDeepSizeTrend(metricData);
        }
    }

    @Override
    public void setAggregatedMetricValueOverTimeRange(MemoryObjectStats stats, MetricValue value, MetricProto.Metric metric) {
        String shortName = MetricEntity.getShortName(metric.getName());
        // Every other metric name is ignored here.
        if(shortName.equals("Growth Factor")) {
            stats.setGrowthFactor(new PerformanceValue(metric.getId(), value));
            // Any positive growth factor counts as leaking; 0.0 does not, 0.5 does.
            stats.setPotentiallyLeaking(value.getValue() > 0);
            return;
        }
    }

    @Override
    public void setCurrentMetricValue(MemoryObjectStats stats, MetricValue value, MetricProto.Metric metric) {
        String shortName = MetricEntity.getShortName(metric.getName());

        // In each mode only that mode's size metric is stored; other names are ignored.
        if(automaticLeakDetection){
            if(shortName.equals("Collection Size")) {
                stats.setCurrentNumberOfItems(new PerformanceValue(metric.getId(), value));
            }
        }else{
            if(shortName.equals("Deep Size")) {
                stats.setCurrentSizeInMB(new PerformanceValue(metric.getId(), value));
            }
        }
    }

    @Override
    protected ApplicationDiagnosticDataType getApplicationDiagnosticDataType() {
        // Tracks the flag, so the data type asked for matches the prefix of the current
        // calculateStats call.
        if(automaticLeakDetection){
            return ApplicationDiagnosticDataType.COLLECTIONS;
        }else{
            return ApplicationDiagnosticDataType.MEMORY;
        }
    }
}
