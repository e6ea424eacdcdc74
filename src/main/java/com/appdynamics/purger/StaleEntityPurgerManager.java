/*
 * Runs named cleanup jobs that delete or mark stale controller data, such as metrics, nodes,
 * business transactions, agent operations, diagnostic data and JMX instances, through a single
 * entry point. The constructor maps each PurgerType to an inner purger object, and purge(type)
 * looks that object up and runs it. Each inner purger shares one template: it marks the persisted
 * PurgerEntity as started, times its doPurge under RequestOrigin.runAsTimer, logs the result, then
 * stores the count and elapsed time. The purgers read the injected services through the enclosing
 * instance, so those fields must be filled before any purge runs.
 */
package com.appdynamics.purger;

import com.appdynamics.alerting.policies.api.internal.EventReactorProcessorInternal;
import com.appdynamics.apm.agentoperation.AgentOperationService;
import com.appdynamics.apm.bt.api.BtPurgerService;
import com.appdynamics.metric.purger.EumStaleMetricsExpressionsToPurge;
import com.appdynamics.metric.purger.MetricPurgerManager;
import com.appdynamics.metric.purger.MetricPurgerStrategyBuilder;
import com.appdynamics.metric.purger.PurgerStepFactory;
import com.appdynamics.metric.purger.ShortLivedMetricExpressionsToPurge;
import com.appdynamics.metric.purger.ShortLivedMetricPurger;
import com.appdynamics.platform.RequestOrigin;
import com.appdynamics.platform.apm.db.EntityPurgerDao;
import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.topology.api.NodePurger;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IJMXEntityManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IPolicyManagerInternal;
import com.fenvetra.ee.controller.entity.PurgerEntity;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class StaleEntityPurgerManager {
    private static final Logger logger = LoggerFactory.getLogger(StaleEntityPurgerManager.class.getName());
    /**
     * Shared by every purger's failure path, so repeated failures across runs produce throttled
     * warnings instead of one log line per failure.
     */
    private static final RepetitiveMessageLogger repetitiveMessageLogger = new RepetitiveMessageLogger(
            ServiceMarker.CONTROLLER_BEANS, ModuleMarker.CONTROLLER, logger, 1L, 60L, 1000L);

    /**
     * Each constant carries the lowercase key that toString returns; purgers use it as their
     * entity name, and fromString matches against it.
     */
    public enum PurgerType {
        METRICS_PURGER("metrics"),
        SHORT_LIVED_METRICS_PURGER("shortlivedmetrics"),
        EUM_METRICS_PURGER("eum_metrics"),
        NODES_PURGER("nodes"),
        SHORT_LIVED_BTS_PURGER("shortlivedbts"),
        BTS_PURGER("bts"),
        APP_AGENT_DATA_PURGER("appagentdata"),
        APPLICATION_DIAGNOSTIC_DATA_COLLECTIONS_PURGER("addcollections"),
        APPLICATION_DIAGNOSTIC_DATA_STACKTRACES_PURGER("addstacktraces"),
        APPLICATION_DIAGNOSTIC_DATA_ERRORS_PURGER("adderrors"),
        HISTORICAL_NODES_PURGER("historical_nodes"),
        JMX_INSTANCES_PURGER("jmxinstances");

        private String value;

        PurgerType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }

        /**
         * Lowercases the input before comparing, so "NODES" becomes "nodes" and returns
         * NODES_PURGER. A null or unknown string returns null, which purge() then rejects with a
         * NullPointerException.
         */
        public static PurgerType fromString(String purgerType) {
            if (purgerType != null) {
                purgerType = purgerType.toLowerCase();
                for (PurgerType p : PurgerType.values()) {
                    if (p.value.equals(purgerType)) {
                        return p;
                    }
                }
            }
            return null;
        }

    }

    /**
     * Filled once in the constructor, with one entry for each of the twelve constants. If a
     * constant is added without a matching put, purgerMap.get returns null and purge() fails with
     * a NullPointerException.
     */
    private final EnumMap<PurgerType, StaleObjectPurger> purgerMap = new EnumMap<>(PurgerType.class);

    @Inject
    private MetricPurgerManager metricPurgerManager;
    @Inject
    private ShortLivedMetricPurger shortLivedMetricPurger;
    @Inject
    private PurgerStepFactory purgerStepFactory;
    @Inject
    private IConfigurationManagerInternal configManager;
    @Inject
    private IApplicationDiagnosticDataManagerInternal aDDMgr;
    @Inject
    private IApplicationComponentManagerInternal appCompManager;
    @Inject
    private IPolicyManagerInternal policyManager;
    @Inject
    private EventReactorProcessorInternal policyProcessor;
    @Inject
    private NodePurger nodePurger;
    @Inject
    private BtPurgerService btPurger;
    @Inject
    private EntityPurgerDao entityPurgerDao;
    @Inject
    private IPersistenceManager persistenceManager;
    @Inject
    private IJMXEntityManagerInternal jmxEntityManager;
    @Inject
    private AgentOperationService agentOperationService;
    public enum Status {
        ENABLED,
        DISABLED,
        RUNNING
    }

    public StaleEntityPurgerManager() {
        purgerMap.put(PurgerType.METRICS_PURGER, new StaleMetricsPurger());
        purgerMap.put(PurgerType.SHORT_LIVED_METRICS_PURGER, new ShortLiveStaleMetricsPurger());
        purgerMap.put(PurgerType.EUM_METRICS_PURGER, new StaleEumMetricsPurger());
        purgerMap.put(PurgerType.NODES_PURGER, new StaleNodesPurger());
        purgerMap.put(PurgerType.SHORT_LIVED_BTS_PURGER, new ShortLivedBTAutoCleanup());
        purgerMap.put(PurgerType.BTS_PURGER, new StaleBusinessTransactionPurger());
        purgerMap.put(PurgerType.APP_AGENT_DATA_PURGER, new AppAgentDataPurger());
        purgerMap.put(PurgerType.HISTORICAL_NODES_PURGER, new MarkNodesHistoricalBasedOnLicenseChecker());
        purgerMap.put(PurgerType.APPLICATION_DIAGNOSTIC_DATA_STACKTRACES_PURGER, new ADDStacktracePurger());
        purgerMap.put(PurgerType.APPLICATION_DIAGNOSTIC_DATA_COLLECTIONS_PURGER, new ADDCollectionsPurger());
        purgerMap.put(PurgerType.APPLICATION_DIAGNOSTIC_DATA_ERRORS_PURGER, new ADDErrorPurger());
        purgerMap.put(PurgerType.JMX_INSTANCES_PURGER, new JMXInstancePurger());

    }

    /**
     * Marked NEVER, so it must not be called inside an active container transaction. The entity
     * updates open their own REQUIRED blocks instead. Failures inside a purger are caught and
     * turned into a count of 0, so this method returns a count rather than throwing for them.
     */
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public int purge(PurgerType purgerType) {
        if (purgerType == null) {
            throw new NullPointerException("ID000552: Purger does not exist");
        }
        StaleObjectPurger purger = purgerMap.get(purgerType);
        return purger.purge();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public PurgerEntity getPurger(String name) {
        // Lowercasing lets "BTS" find the entity stored under "bts". A null name throws here
        // before the DAO is reached.
        name = name.toLowerCase();
        return this.entityPurgerDao.findByName(name);
    }

    /**
     * Runs the DAO update in its own REQUIRED transaction block and logs and swallows any
     * exception. A failed bookkeeping write therefore never stops or fails the purge itself.
     * Callers pass a function that returns null.
     */
    void updatePurgerEntity(String name, final Function<PurgerEntity, Void> fn) {
        try {
            this.persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, () -> {
                this.entityPurgerDao.updatePurger(name, fn);
                return null;
            });
        } catch (Exception ex) {
            logger.warn("Unable to update the PurgerEntity.", ex);
        }
    }

    /**
     * Template for all purgers: subclasses supply only the entity name and the deletion work, and
     * this class wraps that work in the bookkeeping and timing.
     */
    private abstract class StaleObjectPurger {
        abstract String getName();

        int purge() {
            try {
                // Records the pre-execution state before any work starts, so a run that fails
                // midway still leaves this marker on the entity.
                updatePurgerEntity(getName(), pe -> {
                    pe.setPurgerEntityPreExecution(getName());
                    return null;
                });

                logger.info("ID000553: {} Purger has started.", this.getClass().getSimpleName());
                // The two clock readings are treated as milliseconds: the log divides delta by
                // 1000 and calls the result seconds.
                final long haThrottleStartTime = ClockUtils.getCurrentTime();
                final int globalCount = RequestOrigin.runAsTimer(this::doPurge);
                final long haThrottleEndTime = ClockUtils.getCurrentTime();
                final long delta = haThrottleEndTime - haThrottleStartTime;
                // Integer division truncates, so a run of 1999 ms is logged as 1 second, while the
                // entity receives the full 1999.
                logger.info("ID000553: {} Purger has completed purging {} entities in {} seconds", this.getClass().getSimpleName(), globalCount, delta / 1000);
                // The count and delta are final locals so this lambda can capture them for the
                // post-execution record.
                updatePurgerEntity(getName(), pe -> {
                    pe.setPurgerEntityPostExecution(getName(), globalCount, delta);
                    return null;
                });
                return globalCount;
            } catch (Exception ex) {
                repetitiveMessageLogger.throttleWithArgumentLogWarn("ID000553", "Purger failed.", ex);
                return 0;
            }
        }


        protected abstract int doPurge();
    }

    private class ShortLivedBTAutoCleanup extends StaleObjectPurger {
        @Override
        protected int doPurge() {
            List<Set<Long>> btIds = btPurger.deleteShortLivedBts();
            // Counts the sets in the list, not the ids inside them: two sets of five ids each
            // return 2. A null list counts as 0.
            return btIds == null ? 0 : btIds.size();
        }

        @Override
        public String getName() {
            return PurgerType.SHORT_LIVED_BTS_PURGER.toString();
        }
    }

    private class StaleBusinessTransactionPurger extends StaleObjectPurger {
        @Override
        protected int doPurge() {
            return btPurger.deleteStaleBts();
        }

        @Override
        public String getName() {
            return PurgerType.BTS_PURGER.toString();
        }
    }

    private class StaleMetricsPurger extends StaleObjectPurger {

        @Override
        protected int doPurge() {

            // Catching ServerException here means the outer failure path is not taken. The
            // post-execution update still runs and records a count of 0 as a completed run.
            try {
                return metricPurgerManager.purgeStaleMetricsForAllApplications();
            } catch (ServerException ex) {
                logger.warn("ID000552 Error purging custom metrics.", ex);
                return 0;
            }
        }

        @Override
        public String getName() {
            return PurgerType.METRICS_PURGER.toString();
        }
    }

    private class ShortLiveStaleMetricsPurger extends StaleObjectPurger {
        @Override
        protected int doPurge() {
            try {
                // The strategy is rebuilt from the current configuration on each run. An empty
                // Optional is treated as disabled: a warning is logged and the run records 0 as a
                // normal completion.
                Optional<MetricPurgerStrategyBuilder> shortLiveStrategyBuilder = new ShortLivedMetricExpressionsToPurge(
                        configManager, purgerStepFactory).getMetricPurgerStrategy();
                if (shortLiveStrategyBuilder.isPresent()) {
                    return shortLivedMetricPurger.purgeStaleMetrics(shortLiveStrategyBuilder.get());
                } else {
                    logger.warn("ID000569 Short Live Metric Purger is disabled.");
                }
            } catch (Exception e) {
                // Every exception is swallowed here, so a failed deletion is also recorded as a
                // completed run with 0 entities.
                logger.warn("ID000569 Error deleting short live metrics", e);
            }
            return 0;
        }

        public String getName() {
            return PurgerType.SHORT_LIVED_METRICS_PURGER.toString();
        }
    }


    private class StaleNodesPurger extends StaleObjectPurger {
        @Override
        protected int doPurge() {
            return nodePurger.purgeStaleNodes();
        }

        @Override
        public String getName() {
            return PurgerType.NODES_PURGER.toString();
        }
    }


    private class AppAgentDataPurger extends StaleObjectPurger {

        @Override
        protected int doPurge() {
            // Operation files are purged first, then the stale operations are deleted. Only the
            // number returned by the second call counts toward the result.
            agentOperationService.purgeAppAgentOperationFiles();
            return agentOperationService.deleteStaleAppAgentOperations();
        }

        @Override
        public String getName() {
            return PurgerType.APP_AGENT_DATA_PURGER.toString();
        }
    }

    private class ADDCollectionsPurger extends StaleObjectPurger {
        @Override
        protected int doPurge() {
            return aDDMgr.deleteStaleApplicationDiagnosticDataCollections();
        }

        @Override
        public String getName() {
            return PurgerType.APPLICATION_DIAGNOSTIC_DATA_COLLECTIONS_PURGER.toString();
        }
    }

    private class ADDStacktracePurger extends StaleObjectPurger {
        @Override
        protected int doPurge() {
            return aDDMgr.deleteStaleApplicationDiagnosticDataStacktrace();
        }

        @Override
        public String getName() {
            return PurgerType.APPLICATION_DIAGNOSTIC_DATA_STACKTRACES_PURGER.toString();
        }
    }

    private class ADDErrorPurger extends StaleObjectPurger {
        @Override
        protected int doPurge() {
            return aDDMgr.purgeErrorApplicationDiagnosticData();
        }

        @Override
        public String getName() {
            return PurgerType.APPLICATION_DIAGNOSTIC_DATA_ERRORS_PURGER.toString();
        }
    }

    private class MarkNodesHistoricalBasedOnLicenseChecker extends StaleObjectPurger {
        @Override
        protected int doPurge() {
            // This job marks nodes as historical instead of deleting them. The count it reports is
            // whatever markNodesHistorical returns.
            return appCompManager.markNodesHistorical();
        }

        @Override
        public String getName() {
            return PurgerType.HISTORICAL_NODES_PURGER.toString();
        }
    }

    private class StaleEumMetricsPurger extends StaleObjectPurger {
        @Override
        protected int doPurge() {
            try {
                // Like the short-lived purger, this builds its strategy from configuration on each
                // run, and an empty Optional means the job is disabled.
                Optional<MetricPurgerStrategyBuilder> eumStrategyBuilder = new EumStaleMetricsExpressionsToPurge(
                        configManager, purgerStepFactory).getMetricPurgerStrategy();
                if (eumStrategyBuilder.isPresent()) {
                    // The retention setting is multiplied by 24 to turn days into hours, so 30
                    // days becomes 720. The single strategy is passed as a one-element list.
                    return metricPurgerManager.purgeStaleMetrics(
                            null,
                            ControllerFlags.getInstance().getEUMStaleMetricRetentionPeriodDays() * 24,
                            Collections.singletonList(eumStrategyBuilder.get()));
                } else {
                    logger.warn("ID000256 EUM Metric Purger is disabled.");
                }
            } catch (Exception e) {
                // Errors are logged and swallowed here, so the template records the run as
                // completed with 0 entities.
                logger.warn("ID000256 Error deleting EUM stale metrics", e);
            }
            return 0;
        }

        @Override
        public String getName() {
            return PurgerType.EUM_METRICS_PURGER.toString();
        }
    }

    private class JMXInstancePurger extends StaleObjectPurger {
        @Override
        protected int doPurge() {
            // Defaults to two zeros so that when purging is disabled, the run returns 0 without
            // calling the entity manager.
            int[] results = new int[]{0, 0};
            if (configManager.isJmxMetricPurgingEnabled()) {
                results = jmxEntityManager.deleteStaleJmxInstanceNameAndMapping();
            } else {
                logger.info("ID000619 Since JMX metric purger is disabled, JMX instance name purger is also disabled.");
            }
            // Only the first element of the result becomes the reported count; the second element
            // is not used.
            return results[0];
        }

        @Override
        public String getName() {
            return PurgerType.JMX_INSTANCES_PURGER.toString();
        }
    }

}
