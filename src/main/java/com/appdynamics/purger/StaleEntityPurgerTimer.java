/*
 * Runs recurring purge jobs for each kind of stale entity and adjusts each job's period to how
 * much it actually purges. The constructor fills a per-type table of suppliers for initial delay,
 * period, expected count and period bounds. init then schedules one timer per type, resuming from
 * the manager's stored period and last run time when a record exists. Each run calls the manager's
 * purge and compares the purged count with the expected count. When they differ by more than ten
 * percent, the job is rescheduled with its period scaled by a power of two, and the period in use
 * is written back to the manager's record.
 */
package com.appdynamics.purger;

import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.appdynamics.platform.services.threads.ScheduledTimer;
import com.appdynamics.platform.services.threads.ScheduledTimerRegistry;
import com.appdynamics.purger.StaleEntityPurgerManager.PurgerType;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.entity.PurgerEntity;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.EnumMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.appdynamics.purger.StaleEntityPurgerManager.PurgerType.*;

@Singleton
public class StaleEntityPurgerTimer extends ScheduledTimerRegistry implements ScheduledTimer {
    /**
     * Each of these static delays and periods is read once at class load from a system property
     * and converted to milliseconds. The property holds whole hours, or minutes for the JMX pair.
     * A value that is not an integer makes Integer.parseInt throw, so class initialization fails.
     */
    @VisibleForTesting
	static final long nodePurgingPollingPeriodInMillis =
            TimeUnit.HOURS.toMillis(Integer.parseInt(System.getProperty("appdynamics.controller.node.purge.polling.period.hours", "4")));
    @VisibleForTesting
    static final long nodePurgingInitialDelayInMillis =
            TimeUnit.HOURS.toMillis(Integer.parseInt(System.getProperty("appdynamics.controller.node.purge.initial.delay.hours", "4")));
    @VisibleForTesting
    static final long metricPurgingPollingPeriodInMillis =
            TimeUnit.HOURS.toMillis(Integer.parseInt(System.getProperty("appdynamics.controller.metric.purge.polling.period.hours", "1")));
    @VisibleForTesting
    static final long metricPurgingInitialDelayInMillis =
            TimeUnit.HOURS.toMillis(Integer.parseInt(System.getProperty("appdynamics.controller.metric.purge.initial.delay.hours", "1")));
    @VisibleForTesting
    static final long stackTraceAddPurgingPollingPeriodInMillis =
            TimeUnit.HOURS.toMillis(Integer.parseInt(System.getProperty("appdynamics.controller.stack.trace.add.purge.polling.period.hours", "4")));
    @VisibleForTesting
    static final long stackTraceAddPurgingInitialDelayInMillis =
            TimeUnit.HOURS.toMillis(Integer.parseInt(System.getProperty("appdynamics.controller.stack.trace.add.purge.initial.delay.hours", "1")));
    @VisibleForTesting
    static final long errorAddPurgingPollingPeriodInMillis =
            TimeUnit.HOURS.toMillis(Integer.parseInt(System.getProperty("appdynamics.controller.error.add.purge.polling.period.hours", "4")));
    @VisibleForTesting
    static final long errorAddPurgingInitialDelayInMillis =
            TimeUnit.HOURS.toMillis(Integer.parseInt(System.getProperty("appdynamics.controller.error.add.purge.initial.delay.hours", "3")));
    @VisibleForTesting
    static final long collectionsAddPurgingPollingPeriodInMillis =
            TimeUnit.HOURS.toMillis(Integer.parseInt(System.getProperty("appdynamics.controller.collections.add.purge.polling.period.hours", "4")));
    @VisibleForTesting
    static final long collectionsAddPurgingInitialDelayInMillis =
            TimeUnit.HOURS.toMillis(Integer.parseInt(System.getProperty("appdynamics.controller.collections.add.purge.initial.delay.hours", "2")));
    /**
     * The JMX pair is in minutes, so its defaults of 77 and 120 minutes stay exact instead of
     * being rounded to hours.
     */
    @VisibleForTesting
    static final long jmxInstancePurgingPollingPeriodInMillis =
            TimeUnit.MINUTES.toMillis(Integer.parseInt(System.getProperty("appdynamics.controller.jmx.instance.purge.polling.period.minutes", "120")));
    @VisibleForTesting
    static final long jmxInstancePurgingInitialDelayInMillis =
            TimeUnit.MINUTES.toMillis(Integer.parseInt(System.getProperty("appdynamics.controller.jmx.instance.purge.initial.delay.minutes", "77")));
    /**
     * Boolean.getBoolean is true only when the system property equals "true", ignoring case.
     * Otherwise init never schedules the historical node purger.
     */
    private static final boolean MARK_NODES_HISTORICAL_ON_LICENSE_CHECK = Boolean.getBoolean("mark-nodes-historical-on-license-check");
	private static final Logger logger = LoggerFactory.getLogger(StaleEntityPurgerTimer.class);
	
	/**
	 * Holds one PurgerInfo per purger type. It is filled in the constructor and read on every run.
	 * A type with no entry would make get return null and the run would fail.
	 */
	final EnumMap<PurgerType, PurgerInfo> purgerInfoMap = new EnumMap<>(PurgerType.class);

	@Inject
	private IConfigurationManagerInternal configMgr;
	
	@Inject
    private StaleEntityPurgerManager entityLifecycleManager;

	public StaleEntityPurgerTimer() {
		super(ExecutorRegistry.getInstance());
    	// Only lambdas over configMgr are stored here, so it does not matter that field injection
    	// sets configMgr after the constructor returns. The lambdas read configMgr when a run
    	// applies them.
    	initPurgerTimerInfo();
    }
    
    @Override
    public void cancelTimers() {
		// Cancels each scheduled future with interruption, so tasks already running are
		// interrupted, and then empties the map.
		scheduledTasksMap.forEachValue(4L, scheduledFuture -> scheduledFuture.cancel(true));
        scheduledTasksMap.clear();
	}

	@Override
    public void init() {

    	logger.info("ID000553: Initializing Stale Object Purger Timer Task");

    	// Each call checks the stored record first, so after a restart a purger waits only for the
    	// rest of its last period instead of the full default delay.
    	createTimerInternal(METRICS_PURGER); 
    	createTimerInternal(SHORT_LIVED_METRICS_PURGER);
    	createTimerInternal(EUM_METRICS_PURGER);
        createTimerInternal(NODES_PURGER);
        if(shouldMarkNodesHistoricalOnLicenseCheck()) {
            createTimerInternal(HISTORICAL_NODES_PURGER);
        }
    	createTimerInternal(SHORT_LIVED_BTS_PURGER);
        createTimerInternal(BTS_PURGER);
        createTimerInternal(APP_AGENT_DATA_PURGER);
        createTimerInternal(APPLICATION_DIAGNOSTIC_DATA_STACKTRACES_PURGER);
        createTimerInternal(APPLICATION_DIAGNOSTIC_DATA_COLLECTIONS_PURGER);
        createTimerInternal(JMX_INSTANCES_PURGER);
    }
    
    /**
     * Runs the named purger once through the task queue, outside its schedule. The -1 period tells
     * invokePurgerAndResetTimer to take the period from the stored record or the configured
     * default. The future yields the purged count.
     */
    public Future<Integer> queuePurgerJob(String name) {
    	return queueTask(name, () -> invokePurgerAndResetTimer(PurgerType.fromString(name), -1, null, null));
    }

	@VisibleForTesting
	void setConfigMgr(IConfigurationManagerInternal configMgr) {
		this.configMgr = configMgr;
	}

    @VisibleForTesting
    void setEntityLifecycleManager(StaleEntityPurgerManager entityLifecycleManager) {
        this.entityLifecycleManager = entityLifecycleManager;
    }

    /**
     * An instance method over the static flag, so a subclass can return another value.
     */
    @VisibleForTesting
	boolean shouldMarkNodesHistoricalOnLicenseCheck() {
        return MARK_NODES_HISTORICAL_ON_LICENSE_CHECK;
    }
    
    /**
     * Scales the period by 2 to the power of minus the relative growth over the baseline, then
     * clamps it to the bounds. Example: period 3,600,000 ms, baseline 100. A count of 200 gives
     * growth 1 and halves the period to 1,800,000. A count of 0 gives growth -1 and doubles it to
     * 7,200,000.
     */
    @VisibleForTesting
    static long calculateNewPeriod(long currentPeriodInMilliseconds, int currentCount, int countPerPeriodBaseline, long minPeriodInMilliseconds, long maxPeriodInMilliseconds) {
    	double rateOfGrowth = ((double)(currentCount - countPerPeriodBaseline)) / countPerPeriodBaseline;
    	// The compound assignment casts the double product back to long and drops the fraction.
    	// With a baseline of 0 and a count above 0, the growth is infinite and the product is 0,
    	// which the clamp then raises to the minimum.
    	currentPeriodInMilliseconds *= Math.pow(2, -1 * rateOfGrowth);
    	// Example: with bounds of 600,000 and 14,400,000 ms, a computed 300,000 becomes 600,000.
    	return Math.max(minPeriodInMilliseconds, Math.min(maxPeriodInMilliseconds, currentPeriodInMilliseconds));
    }
    
    /**
     * Both values are converted to whole seconds by truncation, so anything under a second is
     * lost. The timer is named after the purger type. Each tick runs invokePurgerAndResetTimer
     * with the period this timer was created with.
     */
    @VisibleForTesting
    ScheduledFuture createTimerInternal(PurgerType purgerType, long initialDelayInMilliseconds, long periodInMilliseconds, Runnable preCreateTimerRunnable, Runnable postCreateTimerRunnable) {
    	return createTimer(
    					TimeUnit.MILLISECONDS.toSeconds(initialDelayInMilliseconds), 
    					TimeUnit.MILLISECONDS.toSeconds(periodInMilliseconds), 
    					() -> invokePurgerAndResetTimer(purgerType, periodInMilliseconds, preCreateTimerRunnable, postCreateTimerRunnable), 
    					purgerType.toString());
    }

    /**
     * With no stored record, the configured delay and period are used. Otherwise the delay is what
     * remains of the stored period since the last run, never below 0. Example: stored period 2 h
     * and a last run 30 min ago give a 90 min delay, and a last run 3 h ago gives 0. The period is
     * the larger of the configured and stored values.
     */
    private ScheduledFuture createTimerInternal(PurgerType purgerType) {
        PurgerEntity pe = entityLifecycleManager.getPurger(purgerType.toString());
        return createTimerInternal(purgerType,
                pe == null ? purgerInfoMap.get(purgerType).getInitialDelay(): Math.max(0, pe.getPeriod() - (ClockUtils.getCurrentTime()- pe.getLastRunTimestamp())),
                pe == null ? purgerInfoMap.get(purgerType).getPeriod(): Math.max(purgerInfoMap.get(purgerType).getPeriod(), pe.getPeriod()), null, null);
    }
    
	/**
	 * Each entry gives, in order, the initial delay, period, expected count per period, minimum
	 * period and maximum period. The counts, and the short-lived metric interval, are fetched from
	 * configMgr on every call, so a config change applies at the next run.
	 */
	private void initPurgerTimerInfo() {
		purgerInfoMap.put(METRICS_PURGER, new PurgerInfo(
				in -> metricPurgingInitialDelayInMillis,
				in -> metricPurgingPollingPeriodInMillis,
				in -> configMgr.getMetricPurgerExpectedCountPerPeriod(),
				in -> TimeUnit.MINUTES.toMillis(10),
				in -> TimeUnit.HOURS.toMillis(4))); // METRIC_PURGER
		// The configured interval is both the first delay and the starting period. Retuning keeps
		// the period between 10 and 30 minutes.
		purgerInfoMap.put(SHORT_LIVED_METRICS_PURGER, new PurgerInfo(
				in -> TimeUnit.MINUTES.toMillis(configMgr.getShortLivedMetricPurgerTimeIntervalInMin()),
				in -> TimeUnit.MINUTES.toMillis(configMgr.getShortLivedMetricPurgerTimeIntervalInMin()),
				in -> configMgr.getShortLivedMetricPurgerExpectedCountPerPeriod(),
				in -> TimeUnit.MINUTES.toMillis(10),
				in -> TimeUnit.MINUTES.toMillis(30))); // SHORT_LIVED_METRIC_PURGER
		purgerInfoMap.put(EUM_METRICS_PURGER, new PurgerInfo(
				in -> TimeUnit.DAYS.toMillis(1),
				in -> TimeUnit.DAYS.toMillis(1),
				in -> configMgr.getEumMetricPurgerExpectedCountPerPeriod(),
				in -> TimeUnit.HOURS.toMillis(2),
				in -> TimeUnit.DAYS.toMillis(7))); // EUM_METRIC_PURGER
		purgerInfoMap.put(NODES_PURGER, new PurgerInfo(
				in -> nodePurgingInitialDelayInMillis,
				in -> nodePurgingPollingPeriodInMillis,
				in -> configMgr.getNodePurgerExpectedCountPerPeriod(),
				in -> TimeUnit.MINUTES.toMillis(10),
				in -> TimeUnit.HOURS.toMillis(12))); // NODE_PURGER
		// Scheduled only when the historical-marking flag is set. It starts after 30 minutes,
		// repeats every 2 hours, and retunes within 10 minutes to 12 hours.
		purgerInfoMap.put(HISTORICAL_NODES_PURGER, new PurgerInfo(
				in -> TimeUnit.MINUTES.toMillis(30),
				in -> TimeUnit.HOURS.toMillis(2),
				in -> configMgr.getHistoricalNodePurgerExpectedCountPerPeriod(),
				in -> TimeUnit.MINUTES.toMillis(10),
				in -> TimeUnit.HOURS.toMillis(12))); // HISTORICAL_NODE_PURGER
		purgerInfoMap.put(SHORT_LIVED_BTS_PURGER, new PurgerInfo(
				in -> TimeUnit.MINUTES.toMillis(5),
				in -> TimeUnit.MINUTES.toMillis(5),
				in -> configMgr.getShortLivedBtsPurgerExpectedCountPerPeriod(),
				in -> TimeUnit.MINUTES.toMillis(1),
				in -> TimeUnit.MINUTES.toMillis(30))); // SHORT_LIVED_BTS_PURGER
		purgerInfoMap.put(BTS_PURGER, new PurgerInfo(
				in -> TimeUnit.MINUTES.toMillis(30),
				in -> TimeUnit.HOURS.toMillis(1),
				in -> configMgr.getBtsPurgerExpectedCountPerPeriod(),
				in -> TimeUnit.MINUTES.toMillis(10),
				in -> TimeUnit.HOURS.toMillis(6))); // BTS_PURGER
		purgerInfoMap.put(APP_AGENT_DATA_PURGER, new PurgerInfo(
				in -> TimeUnit.MINUTES.toMillis(30),
				in -> TimeUnit.HOURS.toMillis(1),
				in -> configMgr.getAppAgentDataPurgerExpectedCountPerPeriod(),
				in -> TimeUnit.MINUTES.toMillis(10),
				in -> TimeUnit.HOURS.toMillis(6))); // APP_AGENT_DATA_PURGER
		purgerInfoMap.put(APPLICATION_DIAGNOSTIC_DATA_STACKTRACES_PURGER, new PurgerInfo(
				in -> stackTraceAddPurgingInitialDelayInMillis,
                in -> stackTraceAddPurgingPollingPeriodInMillis,
				in -> configMgr.getAddStacktracesPurgerExpectedCountPerPeriod(),
				in -> TimeUnit.MINUTES.toMillis(15),
				in -> TimeUnit.HOURS.toMillis(12))); // APPLICATION_DIAGNOSTIC_DATA_STACKTRACES_PURGER
		purgerInfoMap.put(APPLICATION_DIAGNOSTIC_DATA_COLLECTIONS_PURGER, new PurgerInfo(
                in -> collectionsAddPurgingInitialDelayInMillis,
                in -> collectionsAddPurgingPollingPeriodInMillis,
				in -> configMgr.getAddCollectionsPurgerExpectedCountPerPeriod(),
				in -> TimeUnit.MINUTES.toMillis(15),
				in -> TimeUnit.HOURS.toMillis(12))); // APPLICATION_DIAGNOSTIC_DATA_COLLECTIONS_PURGER
		purgerInfoMap.put(JMX_INSTANCES_PURGER, new PurgerInfo(
				in -> jmxInstancePurgingInitialDelayInMillis,
				in -> jmxInstancePurgingPollingPeriodInMillis,
				in -> configMgr.getJmxInstanceNamePurgerExpectedCountPerPeriod(),
				in -> TimeUnit.MINUTES.toMillis(17),
				in -> TimeUnit.HOURS.toMillis(4))); // JMX_INSTANCES_PURGER
		// toHours truncates, so a period under an hour is logged as 0 hours.
		logger.info("ID000579 metric purger init delay {} hrs, period {} hrs, node purger init delay {} hrs period {} hrs, stacktrace purger init delay {} hrs period {} hrs, collection purger init delay {} hrs period {} hrs,  jmx instance purger init delay {} minutes period {} minutes.",
                TimeUnit.MILLISECONDS.toHours(metricPurgingInitialDelayInMillis),
                TimeUnit.MILLISECONDS.toHours(metricPurgingPollingPeriodInMillis),
                TimeUnit.MILLISECONDS.toHours(nodePurgingInitialDelayInMillis),
                TimeUnit.MILLISECONDS.toHours(nodePurgingPollingPeriodInMillis),
                TimeUnit.MILLISECONDS.toHours(stackTraceAddPurgingInitialDelayInMillis),
                TimeUnit.MILLISECONDS.toHours(stackTraceAddPurgingPollingPeriodInMillis),
                TimeUnit.MILLISECONDS.toHours(collectionsAddPurgingInitialDelayInMillis),
                TimeUnit.MILLISECONDS.toHours(collectionsAddPurgingPollingPeriodInMillis),
				TimeUnit.MILLISECONDS.toMinutes(jmxInstancePurgingInitialDelayInMillis),
				TimeUnit.MILLISECONDS.toMinutes(jmxInstancePurgingPollingPeriodInMillis)	);
	}

	/**
	 * Each Function<Void, ...> serves as a supplier and is always applied to null. Values are
	 * computed on each getter call, not stored.
	 */
	static class PurgerInfo {
		private Function<Void, Long> initialDelayFetcher;
		private Function<Void, Long> periodFetcher;
		private Function<Void, Integer> baselineCountFetcher;
		private Function<Void, Long> minPeriodFetcher;
		private Function<Void, Long> maxPeriodFetcher;
		long getInitialDelay() {
			return initialDelayFetcher.apply(null);
		}
		public long getPeriod() {
			return periodFetcher.apply(null);
		}
		int getBaselineCount() {
			return baselineCountFetcher.apply(null);
		}
		long getMinPeriod() {
			return minPeriodFetcher.apply(null);
		}
		long getMaxPeriod() {
			return maxPeriodFetcher.apply(null);
		}
		PurgerInfo(Function<Void, Long> initialDelayFetcher, Function<Void, Long> periodFetcher, Function<Void, Integer> baselineCountFetcher, Function<Void, Long> minPeriodFetcher, Function<Void, Long> maxPeriodFetcher) {
			this.initialDelayFetcher = initialDelayFetcher;
			this.periodFetcher = periodFetcher;
			this.baselineCountFetcher = baselineCountFetcher;
			this.minPeriodFetcher = minPeriodFetcher;
			this.maxPeriodFetcher = maxPeriodFetcher;
		}
	}
    /**
     * Runs one purge and returns the purged count. The period argument is the timer's period, or
     * -1 for a queued run. The pre hook runs before the purge, and the post hook runs after the
     * period is recorded.
     */
    private int invokePurgerAndResetTimer(PurgerType purgerType, long period, Runnable preCreateTimerRunnable, Runnable postCreateTimerRunnable) {
    	// The expected count is read before the hook and the purge, so it is the value in force
    	// when this run started.
    	int baselineCount = purgerInfoMap.get(purgerType).getBaselineCount();
		if(preCreateTimerRunnable != null) {
			preCreateTimerRunnable.run();
		}
    	int currentCount = entityLifecycleManager.purge(purgerType);
    	// Retunes only when the count differs from the baseline by more than 10% of the baseline.
    	// Example: baseline 1000 has a threshold of 100, so a count of 1150 retunes and 1080 does
    	// not. With a baseline of 0, any count above 0 retunes.
    	if((((double)baselineCount) * 0.1) < (Math.abs(baselineCount - currentCount))) {
    		long minPeriod = purgerInfoMap.get(purgerType).getMinPeriod();
    		long maxPeriod = purgerInfoMap.get(purgerType).getMaxPeriod();
            // -1 comes only from queuePurgerJob. The period to scale is then the stored period, or
            // the configured one when there is no record.
            if(period == -1) {
                PurgerEntity pe = entityLifecycleManager.getPurger(purgerType.toString());
                period = pe == null ? purgerInfoMap.get(purgerType).getPeriod() : pe.getPeriod();
            }
            long newPeriod = calculateNewPeriod(period, currentCount, baselineCount, minPeriod, maxPeriod);
			logger.info("ID000579 Changing {} purger period from: {} to {}", purgerType.toString(), period, newPeriod);
    		period = newPeriod;
    		// The new timer uses the new period as its initial delay too, so its next run comes
    		// one full new period from now. The same hooks are passed on.
    		createTimerInternal(purgerType, period, period, preCreateTimerRunnable, postCreateTimerRunnable);
    	}

        // Reached only on a queued run that did not retune. This resolves the period so that a
        // real value is recorded, not -1.
        if(period == -1) {
            PurgerEntity pe = entityLifecycleManager.getPurger(purgerType.toString());
            period = pe == null ? purgerInfoMap.get(purgerType).getPeriod() : pe.getPeriod();
        }
        // This is an effectively final copy so the lambda can capture it. It holds the retuned
        // period when one was computed, otherwise the incoming one, or for a queued run the
        // persisted or configured default period.
        long periodValueToBeRecorded = period;
        // Stores the period in use on the manager's record. The next init reads it as both the
        // period floor and the basis for the remaining delay.
        entityLifecycleManager.updatePurgerEntity(purgerType.toString(), purgerEntity -> {purgerEntity.setPeriod(periodValueToBeRecorded); return null;});
        if(postCreateTimerRunnable != null) {
			postCreateTimerRunnable.run();
		}
		// The count is returned whether or not a retune happened. For a queued run, it becomes the
		// value of the Future.
		return currentCount;
    }
}
