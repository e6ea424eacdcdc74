/*
 * Stores, cancels, resolves and deletes incidents through the shared IncidentDao, and turns each
 * SQLException into a logged error, a ServerException or an IllegalStateException depending on the
 * method. A single-thread executor is created by init and drained by shutdown, and it runs the
 * cancellation of incidents for ended schedules. When that executor is absent, before init or
 * after shutdown, the same cancellation runs on the caller's thread instead. purgeIncidents reads
 * its open and retention periods and its batch size from the configuration manager on every call.
 * It first cancels incidents left open too long, then deletes old ended incidents in batches.
 */
package com.appdynamics.alerting.incidents.impl;

import com.appdynamics.alerting.healthrules.metadata.HealthRuleEvalResult;
import com.appdynamics.alerting.incidents.api.IncidentManager;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.IncidentStatus;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.Incident;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes incidents to the controller database. Cancelling the incidents of an ended health rule
 * schedule runs on the incident processor thread, whose backlog is reported as a metric.
 */
@Singleton
public class IncidentManagerImpl implements IncidentManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(IncidentManagerImpl.class);

    /**
     * Metric path separated by pipes; the value reported under it is the number of waiting
     * cancellation tasks, or 0 while no processor exists.
     */
    static final String INCIDENT_PROCESSOR_QUEUE_SIZE_METRIC_PATH = "Incidents|Incident Processor|Queue Size";

    private final IncidentDao incidentDao;
    private final IConfigurationManagerInternal configurationManager;
    /**
     * Written only inside the synchronized init and shutdown, but read without the lock, hence
     * volatile; null means no processor is running. Every reader copies it to a local once, so a
     * concurrent shutdown cannot null it between the null check and the use.
     */
    private volatile ThreadPoolExecutor incidentProcessor;

    @Inject
    public IncidentManagerImpl(IncidentDao incidentDao, IConfigurationManagerInternal configurationManager) {
        this.incidentDao = incidentDao;
        this.configurationManager = configurationManager;
    }

    @Override
    public synchronized void init() {
        // Calling init again while a processor exists keeps that processor, so at most one runs at
        // a time.
        if (incidentProcessor == null) {
            // Core and maximum size are both 1 and the LinkedBlockingQueue is unbounded, so tasks
            // run one at a time in submission order and execute never rejects for lack of room
            // while the pool is running.
            incidentProcessor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), runnable -> {
                Thread thread = new Thread(runnable, "incident-processor");
                // As a daemon thread it does not keep the JVM alive when queued cancellations are
                // still pending.
                thread.setDaemon(true);
                return thread;
            });
            LOGGER.info("Incident processor started");
        }
    }

    @Override
    public synchronized void shutdown() {
        ExecutorService processor = incidentProcessor;
        // The field is cleared before the pool stops, so cancellations requested from then on run
        // inline and are not handed to an executor that is shutting down and would reject them.
        incidentProcessor = null;
        if (processor != null) {
            // Queued cancellations may still finish for up to 30 seconds; after that, shutdownNow
            // interrupts the running task and drops the ones still queued.
            processor.shutdown();
            try {
                if (!processor.awaitTermination(30, TimeUnit.SECONDS)) {
                    processor.shutdownNow();
                }
            } catch (InterruptedException e) {
                processor.shutdownNow();
                // Restores the interrupt flag that awaitTermination cleared, so the caller can
                // still see the interruption.
                Thread.currentThread().interrupt();
            }
            LOGGER.info("Incident processor stopped");
        }
    }

    @Override
    public void reportIncidentProcessorQueueSize() {
        ThreadPoolExecutor processor = incidentProcessor;
        AgentReportingHelper.reportObservedMetric(INCIDENT_PROCESSOR_QUEUE_SIZE_METRIC_PATH,
                processor == null ? 0L : processor.getQueue().size());
    }

    @Override
    public void onBeforeDelete(Class<?> clazz, Set<Long> appIds) {
        // Applications are processed one at a time; if one throws, the applications after it in
        // the set keep their incidents. The class argument plays no part.
        for (Long appId : appIds) {
            deleteAllIncidents(appId);
        }
    }

    /**
     * Cancels incidents left open longer than the maximum open period, then deletes incidents
     * that ended before the retention period, one batch at a time. Both periods are in hours.
     */
    @Override
    public void purgeIncidents() {
        long now = ClockUtils.getCurrentTime();
        try {
            // The period is given in hours, so 72 becomes 259,200,000 ms; incidents started before
            // now minus that span are cancelled, and now is passed to the dao together with that
            // cutoff.
            long maxOpenMillis = TimeUnit.HOURS.toMillis(configurationManager.getIncidentsMaxOpenPeriod());
            int cancelled = incidentDao.cancelOpenStartedBefore(now - maxOpenMillis, now);
            if (cancelled > 0) {
                LOGGER.info("Cancelled {} incidents open longer than {} hours", cancelled, configurationManager.getIncidentsMaxOpenPeriod());
            }

            long endedBefore = now - TimeUnit.HOURS.toMillis(configurationManager.getIncidentsRetentionPeriod());
            // Forces the batch size to at least 1. With a size of 0, an empty batch would satisfy
            // the loop condition 0 == 0 and the loop would never end.
            int batchSize = Math.max(1, configurationManager.getIncidentPurgeBatchSize());
            int purged = 0;
            List<Long> batch;
            // Repeats while a full batch comes back. With a batch size of 500 and 1,200 matching
            // rows, the batches hold 500, 500 and 200, and the loop stops after the third with
            // 1,200 purged. An exact multiple costs one extra query that returns an empty batch.
            do {
                batch = incidentDao.findEndedBefore(endedBefore, batchSize);
                purged += incidentDao.delete(null, batch);
            } while (batch.size() == batchSize);
            if (purged > 0) {
                LOGGER.info("Purged {} incidents ended before {}", purged, endedBefore);
            }
        } catch (SQLException e) {
            // The error is only logged. Cancellations already done stay done, and rows deleted in
            // earlier batches stay deleted.
            LOGGER.error("Failed to purge incidents", e);
        }
    }

    @Override
    public void removeWarRoomKey(String warRoomKey, long applicationId) throws ServerException {
        try {
            incidentDao.clearWarRoom(warRoomKey, applicationId);
        } catch (SQLException e) {
            throw new ServerException("Failed to remove war room " + warRoomKey + " from incidents of application " + applicationId, e);
        }
    }

    @Override
    public void cancelIncidentsForHealthRulesWithExpiredCronSchedule(long scheduleId) {
        // The clock is read when the task runs, not when it is requested, so a queued task stamps
        // the time at which it actually runs.
        Runnable cancel = () -> {
            try {
                int cancelled = incidentDao.cancelOpenForSchedule(scheduleId, ClockUtils.getCurrentTime());
                LOGGER.debug("Cancelled {} open incidents of health rules with ended schedule {}", cancelled, scheduleId);
            } catch (SQLException e) {
                LOGGER.error("Failed to cancel incidents of health rules with schedule " + scheduleId, e);
            }
        };
        ExecutorService processor = incidentProcessor;
        // Without a processor the cancellation runs synchronously here, and the caller waits for
        // the database call.
        if (processor != null) {
            processor.execute(cancel);
        } else {
            cancel.run();
        }
    }

    @Override
    public Incident createIncident(Incident dto) {
        try {
            // A missing start time defaults to the current clock, and a missing status defaults to
            // OPEN; values already on the DTO are kept.
            if (dto.getStartTime() == null) {
                dto.setStartTime(new java.util.Date(ClockUtils.getCurrentTime()));
            }
            if (dto.getStatus() == null) {
                dto.setStatus(IncidentStatus.OPEN);
            }
            // The id returned by the insert is stored on the same DTO, which is then returned to
            // the caller.
            dto.setId(incidentDao.insert(dto));
            return dto;
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to create incident " + dto.getName(), e);
        }
    }

    @Override
    public void deleteAllIncidents(long applicationId) {
        try {
            // The ids are read first and deleted in a second call, so incidents inserted between
            // the two calls are not deleted.
            incidentDao.delete(applicationId, incidentDao.findIdsOfApplication(applicationId));
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to delete incidents of application " + applicationId, e);
        }
    }

    @Override
    public void deleteIncidents(long applicationId, long[] ids) {
        // Boxes the primitive ids into the list form the dao expects; an empty array gives an
        // empty list.
        List<Long> incidentIds = new ArrayList<>(ids.length);
        for (long id : ids) {
            incidentIds.add(id);
        }
        try {
            incidentDao.delete(applicationId, incidentIds);
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to delete incidents of application " + applicationId, e);
        }
    }

    @Override
    public void startWarRoomForIncident(long incidentId, String warRoomKey) {
        try {
            incidentDao.setWarRoom(incidentId, warRoomKey);
        } catch (SQLException e) {
            throw new IllegalStateException("Failed to start war room for incident " + incidentId, e);
        }
    }

    /**
     * Resolves the open incident of the health rule on the affected entity.
     *
     * @param policy the health rule, or its id
     * @return the id of the resolved incident; null when none was open
     */
    @Override
    public Long resolveHealthRuleViolation(Object policy, EntityDefinition entityDefinition, PerformanceState performanceState,
                                           HealthRuleEvalResult healthRuleEvalResult, Object value4, boolean arg) throws ServerException {
        long healthRuleId;
        // The rule id is taken from a persistent object or from any Number. Every other argument,
        // null included, raises ServerException.
        if (policy instanceof APersistentObject) {
            healthRuleId = ((APersistentObject) policy).getId();
        } else if (policy instanceof Number) {
            healthRuleId = ((Number) policy).longValue();
        } else {
            throw new ServerException("Not a health rule: " + policy);
        }
        try {
            Incident open = incidentDao.findOpen(healthRuleId, entityDefinition);
            // null means there was no open incident for this rule on this entity.
            if (open == null) {
                return null;
            }
            // The end time of the evaluation result is used when it is positive; otherwise the
            // current clock is used.
            long endTime = healthRuleEvalResult != null && healthRuleEvalResult.getEndTime() > 0
                    ? healthRuleEvalResult.getEndTime() : ClockUtils.getCurrentTime();
            // When the dao reports that the close did not happen, null is returned, just as when
            // no incident was open.
            if (!incidentDao.close(open.getId(), IncidentStatus.RESOLVED, endTime)) {
                return null;
            }
            LOGGER.debug("Resolved incident {} of health rule {} on {} (was {})", open.getId(), healthRuleId, entityDefinition, performanceState);
            return open.getId();
        } catch (SQLException e) {
            throw new ServerException("Failed to resolve incident of health rule " + healthRuleId + " on " + entityDefinition, e);
        }
    }
}
