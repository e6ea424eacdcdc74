/*
 * Keeps per-node sums of registered diagnostic metrics and republishes diagnostic values as
 * JMX-prefixed metrics through the agent's metric publisher. Applications register the metric ids
 * they want. Node reports are resolved through the metadata cache to an application and a metric
 * id, and only registered metrics get an aggregator, created lazily per node and metric id.
 * getNodeMetricPacketItems later reads those aggregators back as packet items. The registration
 * map and the aggregator cache are shared by every caller of the single instance. JMX publishing
 * happens only while AgentReportingHelper reports enabled, under the per-application and
 * per-account flags.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.apm.appagent.api.AgentDelegate;
import com.appdynamics.apm.appagent.api.IMetricAndEventReporter;
import com.appdynamics.metadata.cache.EntityIdMetricIdKeyedCache;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metric.query.db.MetricDataInserter;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.platform.services.common.interning.InternedObjectsStore;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.SumMetricAggregator;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricAggregatorType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.dto.RawMetricIdentifier;
import com.fenvetra.ee.controller.api.dto.RawMetricValue;
import com.fenvetra.ee.controller.api.manage.IDiagnosticMetricsReporter;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.metrics.MetricPacketItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reports the diagnostic values of the agent.
 *
 */
public class AgentDiagnosticMetricsReporter implements IDiagnosticMetricsReporter {

    private static final Logger logger = Logger.getLogger(AgentDiagnosticMetricsReporter.class.getName());
    /**
     * Account segment used in JMX metric names when the metadata cache has no account for the
     * application.
     */
    private static final String ACCT_NOT_FOUND = "NotFound";

    /**
     * Created eagerly; the constructor is protected, so other code reaches the shared maps through
     * getInstance.
     */
    private static final AgentDiagnosticMetricsReporter instance = new AgentDiagnosticMetricsReporter();

    /**
     * Mapping of application Ids and the set of metrics of interest for the application.
     */
    private final Map<Long, Set<Long>> appVsMetrics = new ConcurrentHashMap<Long, Set<Long>>();

    /**
     * Aggregator per node Id and metric Id.
     */
    private final EntityIdMetricIdKeyedCache<SumMetricAggregator> nodeMetricVsAggregator =
            new EntityIdMetricIdKeyedCache<SumMetricAggregator>();

    /**
     * Name prefixes; the account, application and metric segments after them are joined with '|'
     * or '-' in the reporting methods.
     */
    private static final String JMX_APPLICATION = "JMX|application|";
    private static final String JMX_ACCOUNT = "JMX|account|";

    private static final String JMX_SAAS_MACHINE = "JMX|saas-machine|";

    protected AgentDiagnosticMetricsReporter() {
    }

    public static AgentDiagnosticMetricsReporter getInstance() {
        return instance;
    }

    /**
     * Looked up from the Guice injector on every call rather than held in a field.
     */
    private static IMetadataCache getMetadataCache() {
        return GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class);
    }

    /**
     * Register the metrics for an application.
     * todo - Why are we interning?
     *
     * @param applicationId - the application of interest.
     * @param metrics       - the metric ids to be reported for the application.
     */
    public synchronized void registerApplicationDiagnosticMetrics(long applicationId, long[] metrics) {

        //The new set to put
        Set<Long> allMetrics = new HashSet<Long>();

        //Any previous measurements?
        Collection<Long> existing = appVsMetrics.get(applicationId);
        // Merges with earlier registrations: ids already registered for the application stay, new
        // ids are added, and duplicates collapse in the set. For example, registering {1,2} and
        // then {2,3} leaves {1,2,3}.
        if (existing != null) {
            allMetrics.addAll(existing);
        }

        for (long metric : metrics) {
            allMetrics.add(InternedObjectsStore.intern(metric));
        }

        // A fresh set replaces the old one in a single put and is not changed afterwards, so
        // readers see either the old set or the new one whole. The method is synchronized, so two
        // concurrent registrations for one application cannot both read the old set and drop each
        // other's ids.
        appVsMetrics.put(applicationId, allMetrics);
    }

    /**
     * Un-registers the specified <code>applicationId</code>. If there was no prior registration for the application, the
     * method is a no-op.
     *
     * @return <code>true</code> if a prior registration existed for the application and was subsequently unregistered;
     *         <code>false</code> otherwise.
     */
    public boolean unregisterApplicationDiagnosticMetrics(long applicationId) {
        // Removes only the registration; aggregators already created for the application's nodes
        // stay in nodeMetricVsAggregator until unregisterNodes removes them.
        return appVsMetrics.remove(applicationId) != null;
    }

    public static void reportAgentDiagMetricValueForApplication(long appId, String metricName, long value) {
        // While agent reporting is disabled, nothing is looked up or published.
        if (!AgentReportingHelper.enabled()) {
            return;
        }

        AccountProto.Account account = getMetadataCache().getAccountForApplication(appId);
        String acctName;
        acctName = (account == null) ? ACCT_NOT_FOUND : account.getGlobalAccountName();
        IMetricAndEventReporter metricAndEventReporter = AgentDelegate.getMetricAndEventPublisher();
        // Example: account a1, appId 7 and metric m give JMX|application|a1-7|m, JMX|account|a1|m
        // and JMX|saas-machine|m; the first two are published only when their flags are on.
        if (ControllerFlags.getInstance().isAgentDiagnosticMetricsReportPerApplication()) {
            metricAndEventReporter.reportMetric(
                    JMX_APPLICATION + acctName + '-' + appId + '|' + metricName,
                    value,
                    MetricAggregatorType.SUM.name(),
                    MetricTimeRollupType.AVERAGE.name(),
                    MetricClusterRollupType.COLLECTIVE.name());
        }
        if (ControllerFlags.getInstance().isAgentDiagnosticMetricsReportPerAccount()) {
            metricAndEventReporter.reportMetric(
                    JMX_ACCOUNT + acctName + '|' + metricName,
                    value,
                    MetricAggregatorType.SUM.name(),
                    MetricTimeRollupType.AVERAGE.name(),
                    MetricClusterRollupType.COLLECTIVE.name());
        }
        // The machine-level metric is published whenever reporting is enabled, whatever the two
        // flags say, and carries no account or application segment.
        metricAndEventReporter.reportMetric(
                JMX_SAAS_MACHINE + metricName,
                value,
                MetricAggregatorType.SUM.name(),
                MetricTimeRollupType.AVERAGE.name(),
                MetricClusterRollupType.COLLECTIVE.name());
    }

    @Override
    public void reportMetricValueForNode(long node, String metricName, long value) {
        // Delegates to the private method, which both aggregates the value and publishes it.
        reportMetricValuesForNode(node, metricName, value);
    }

    /**
     * Un-registers the specified nodes.
     */
    public void unregisterNodes(Set<Long> nodeIds) {
        // Aggregators are selected for deletion by node id, so every metric of a listed node is
        // dropped at once.
        nodeMetricVsAggregator.deleteMatchingEntities(nodeIds);
    }

    /**
     * Gets a list of metric packet items for the node.
     */
    public Collection<MetricPacketItem> getNodeMetricPacketItems(long nodeId) {
        IMetadataCache metadataCache = getMetadataCache();
        // The node's application decides which metric ids are collected; a node unknown to the
        // cache yields an empty list.
        ApplicationProto.Application app = metadataCache.getApplicationForNode(nodeId);

        if (app == null) {
            return Collections.emptyList();
        }

        Collection<Long> metrics = appVsMetrics.get(app.getId());
        //no collections present.
        if (metrics == null || metrics.isEmpty()) {
            return Collections.emptyList();
        }

        Collection<MetricPacketItem> items = new ArrayList<MetricPacketItem>();
        for (Long metric : metrics) {
            // Can create an aggregator for a registered metric that has not been reported yet.
            // Null occurs only if the application's registration is removed between the two
            // lookups.
            SumMetricAggregator aggregator = getAggregator(app.getId(), nodeId, metric);

            if (aggregator == null) {
                continue;
            }

            RawMetricValue aggregate = aggregator.aggregate();
            // Only positive sums become packet items, so a metric whose aggregate sum is 0 or less
            // is left out.
            if (aggregate.getSum() > 0) {
                items.add(new MetricPacketItem(aggregate, new RawMetricIdentifier(metric)));
            }
        }

        // Logging needs both the node to be marked loggable by MetricDataInserter and INFO to be
        // enabled; the items are logged one per line.
        if (MetricDataInserter.isNodeMetricDataLoggable(nodeId) && logger.isLoggable(Level.INFO)) {
            StringBuilder logMfg = new StringBuilder("Agent diagnostic metrics: ");
            for (MetricPacketItem item : items) {
                logMfg.append("\n").append(item);
            }
            logger.info(logMfg.toString());
        }

        return items;
    }

    @VisibleForTesting
    SumMetricAggregator getAggregator(long application, long node, long metricId) {
        // An existing aggregator is returned even if its metric is no longer registered. A new one
        // is created only when the application currently lists the metric id.
        SumMetricAggregator aggregator = nodeMetricVsAggregator.get(node, metricId);
        if (aggregator == null) {
            Set<Long> metricsForApp = appVsMetrics.get(application);
            if (metricsForApp != null && metricsForApp.contains(metricId)) {
                aggregator = new SumMetricAggregator();
                // Two callers can race to create the same node and metric aggregator. When
                // putIfAbsent returns an earlier one, that one is used and the new object is
                // discarded, so every report lands in a single aggregator.
                SumMetricAggregator existingAggregator = nodeMetricVsAggregator.putIfAbsent(node, metricId, aggregator);
                if (existingAggregator != null) {
                    aggregator = existingAggregator;
                }
            }
        }
        return aggregator;
    }

    private void reportMetricValuesForNode(long node, String metricName, long value) {
        IMetadataCache metadataCache = getMetadataCache();
        ApplicationProto.Application application = metadataCache.getApplicationForNode(node);
        // Reports for nodes without an application in the metadata cache are dropped, with a FINE
        // log only.
        if (application == null) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("not reporting diagnostic metrics for node[" + node + "] since the application was not " +
                        "found in " + IMetadataCache.class.getName());
            }
            return;
        }

        // Metric names unknown for the application are ignored without logging.
        Long metricId = metadataCache.getMetricIdByName(application.getId(), metricName);
        if (metricId == null) {
            return;
        }

        // Null here means the metric is not registered for the application and has no aggregator
        // yet, so the value is neither aggregated nor published.
        SumMetricAggregator aggregator = getAggregator(application.getId(), node, metricId);
        if (aggregator == null) {
            return;
        }

        // The value is added to the node aggregator before, and regardless of, the reporting check
        // below.
        aggregator.report(value);

        if (AgentReportingHelper.enabled()) {
            if (MetricDataInserter.isNodeMetricDataLoggable(node)) {
                logger.log(Level.INFO, "Diagnostic metric for node:{0} of metricId:{1} value:{2}",
                        new Object[]{node, metricId, value});
            }

            AccountProto.Account accountEntity = metadataCache.getAccountForApplication(application.getId());
            String accountName = (accountEntity == null) ? ACCT_NOT_FOUND : accountEntity.getGlobalAccountName();
            String saasLevelMetric = JMX_SAAS_MACHINE + metricName;
            IMetricAndEventReporter metricAndEventReporter =  AgentDelegate.getMetricAndEventPublisher();
            if (ControllerFlags.getInstance().isAgentDiagnosticMetricsReportPerApplication()) {
                String applicationName = application.getName();
                // Unlike the static application method, this name uses the application's name
                // instead of its id: account a1, application shop and metric m give
                // JMX|application|a1-shop|m.
                String appLevelMetric = JMX_APPLICATION + accountName + '-' + applicationName + '|' + metricName;
                metricAndEventReporter.reportMetric(
                        appLevelMetric,
                        value,
                        MetricAggregatorType.SUM.name(),
                        MetricTimeRollupType.AVERAGE.name(),
                        MetricClusterRollupType.COLLECTIVE.name());
            }
            if (ControllerFlags.getInstance().isAgentDiagnosticMetricsReportPerAccount()) {
                String accLevelMetric = JMX_ACCOUNT + accountName + '|' + metricName;
                metricAndEventReporter.reportMetric(
                        accLevelMetric,
                        value,
                        MetricAggregatorType.SUM.name(),
                        MetricTimeRollupType.AVERAGE.name(),
                        MetricClusterRollupType.COLLECTIVE.name());
            }
            metricAndEventReporter.reportMetric(
                    saasLevelMetric,
                    value,
                    MetricAggregatorType.SUM.name(),
                    MetricTimeRollupType.AVERAGE.name(),
                    MetricClusterRollupType.COLLECTIVE.name());
        }
    }
}
