/*
 * Tracks the lifecycle of one on-demand synthetic measurement as a status string: it starts
 * IN_PROGRESS, moves to DOWNLOADED when the cloud reports completion, then to PERSISTED once an
 * event id is supplied, or to FAILED on a cloud failure or a timeout. Cloud updates arrive through
 * acceptMeasurementFromCloud or acceptUpdateFromCloud, persistence through
 * acceptUpdateIfHasBeenPersisted, and timeoutCheck must be called periodically because nothing
 * else enforces the deadlines. All times come from the injected clock, and toDTO turns the current
 * state into an EUMSyntheticEventStatus.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventProperty;
import com.appdynamics.eumcloud.event.dto.EUMCloudEventDataItem;
import com.appdynamics.eumcloud.event.dto.EUMCloudSynthMeasurement;
import com.appdynamics.eumcloud.event.dto.EUMCloudSynthMeasurementId;
import com.appdynamics.eumcloud.event.dto.EUMCloudSynthMeasurementStatus;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthMeasurementSpec;
import com.appdynamics.eumcloud.synthetic.EUMSyntheticEventStatus;
import com.appdynamics.eumcloud.util.EUMCloudBrowserEventConstants;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wraps the EUMCloudSynthMeasurement class.
 */
public class SynthMeasurementState {
    private static final Logger logger = Logger.getLogger(SynthMeasurementState.class.getName());

    /**
     * Every time reading in this class goes through this clock, so supplying a controllable clock
     * drives the timeout logic.
     */
    private ClockUtils.IClock clock;

    /**
     * These are public, non-final statics, so changing one affects every instance.
     */
    public static int DOWNLOAD_TIMEOUT_MS = 180000; // 3 minutes
    public static int PERSIST_TIMEOUT_MS = 60000;   // 1 minute

    private static int SAFETY_MARGIN_MS = 300000;   // 5 minutes

    /**
     * Computed once at class initialization with integer division: (180000 + 60000 + 300000) /
     * 60000 = 9 minutes. Changing the timeouts later does not recompute it.
     */
    public static int PERSIST_TIME_WINDOW_IN_MINUTES =
        (DOWNLOAD_TIMEOUT_MS+PERSIST_TIMEOUT_MS+SAFETY_MARGIN_MS)/60000; 


    private final EUMCloudSynthMeasurementSpec spec;
    private final EUMCloudSynthMeasurementId id;
    private final long createTimeMS;
    /**
     * Null until the move to DOWNLOADED, which sets it in the same call, so timeoutCheck can unbox
     * it safely whenever the status is DOWNLOADED.
     */
    private Long downloadedTimeMS = null;
    private Long persistedEventId = null;

    /**
     * The values used are IN_PROGRESS, DOWNLOADED, PERSISTED and FAILED.
     */
    private String statusName;
    private String statusMessage;
    private EUMCloudSynthMeasurementStatus latestCloudStatus;

    /**
     * Set from the first non-normal page load error in a cloud event and never cleared; toDTO lets
     * it override the status message.
     */
    private String errorMessageFromCloud;


    public SynthMeasurementState(ClockUtils.IClock clock, EUMCloudSynthMeasurementSpec spec, EUMCloudSynthMeasurementId id) {
        this.clock = clock;
        this.spec = spec;
        this.id = id;
        // Creation time anchors the download deadline checked in timeoutCheck.
        this.createTimeMS = clock.getCurrentTime();

        statusName = "IN_PROGRESS";
        statusMessage = "Launching measurement";

        latestCloudStatus = new EUMCloudSynthMeasurementStatus(
                "IN_PROGRESS",
                statusMessage);
    }

    public EUMCloudSynthMeasurementId getId() {
        return id;
    }

    public String getStatusName() {
        return statusName;
    }

    /**
     * Fails the measurement if it has stayed too long in progress or downloaded.
     */
    public void timeoutCheck() {
        long currentTimeMS = clock.getCurrentTime();
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Timeout check, id:" + id + ", currentTimeMS=" + currentTimeMS);
        }

        // Example with DOWNLOAD_TIMEOUT_MS at 180000: a measurement created at 1000 has deadline
        // 181000, so a check at 181000 leaves it IN_PROGRESS and a check at 181001 fails it.
        // PERSISTED and FAILED are never timed out.
        if (statusName.equals("IN_PROGRESS")) {
            if ( isCurrentTimeAfterDeadline(currentTimeMS,
                                            createTimeMS+DOWNLOAD_TIMEOUT_MS) ) {
                modifyStateNoCloudStatus("FAILED",
                                         "Measurement timed out");
            }
        } else {
            if (statusName.equals("DOWNLOADED")) {
                if ( isCurrentTimeAfterDeadline(currentTimeMS,
                                                downloadedTimeMS+PERSIST_TIMEOUT_MS ) ) {
                    modifyStateNoCloudStatus("FAILED",
                                             "Internal error: timed out while saving finished measurement");
                }
            }
        }
    }

    /**
     * Applies the cloud status and records the first page load error reported in the event, if any.
     */
    @VisibleForTesting
    public void acceptMeasurementFromCloud(EUMCloudSynthMeasurement measurement) {
        long currentTimeMS = clock.getCurrentTime();
        EUMCloudSynthMeasurementStatus newCloudStatus = measurement.getStatus();

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Accepting update from cloud, id:" + id
                    + ", newCloudStatus:" + newCloudStatus + ", currentTimeMS=" + currentTimeMS);
        }

        // The status is applied before the event is scanned, so a page load error is recorded even
        // when the status update is ignored because the state is no longer IN_PROGRESS.
        acceptUpdateFromCloud(newCloudStatus);

        EUMCloudEventDataItem eumCloudEventDataItem = measurement.getEvent();

        if(eumCloudEventDataItem != null ) {
            EUMCloudEventProperty[] eventProperties = eumCloudEventDataItem.getEventProperties();

            if(eventProperties != null ) {
                // Names compare case-insensitively, and values are trimmed only for the comparison
                // with the normal marker; the untrimmed value is stored. Null values and normal
                // values are skipped, and the first remaining value wins because of the break.
                // statusName is not changed here.
                for(EUMCloudEventProperty eventProperty : eventProperties) {
                    if(EUMCloudBrowserEventConstants.PAGE_LOAD_ERROR.equalsIgnoreCase(eventProperty.getName())) {
                        if(eventProperty.getValue() != null) {
                            if(EUMCloudBrowserEventConstants.PAGE_ERROR_NORMAL.equalsIgnoreCase(eventProperty.getValue().trim())) {
                                continue;
                            }

                            errorMessageFromCloud = eventProperty.getValue();
                            break;
                        }
                    }
                }
            }
        }
    }

    @VisibleForTesting
    public void acceptUpdateFromCloud(EUMCloudSynthMeasurementStatus newCloudStatus) {
        long currentTimeMS = clock.getCurrentTime();

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Accepting update from cloud, id:" + id
                    + ", newCloudStatus:" + newCloudStatus + ", currentTimeMS=" + currentTimeMS);
        }

        // Only an IN_PROGRESS measurement accepts cloud updates; later states ignore them.
        // Finished and complete leads to DOWNLOADED, finished but not complete leads to FAILED,
        // and not finished stays IN_PROGRESS with the new cloud status and a refreshed message.
        if (statusName.equals("IN_PROGRESS")) {
            if (newCloudStatus.finished()) {
                if (newCloudStatus.complete()) {
                    modifyState("DOWNLOADED", "Saving completed measurement", newCloudStatus);
                    downloadedTimeMS = currentTimeMS;
                } else {
                    String msg = newCloudStatus.getUserMessage();
                    // A failure without a user message is logged as severe and gets a generic
                    // message, so the FAILED state always carries text.
                    if (msg == null) {
                        logger.log(Level.SEVERE, "Got synthetic status with no message. Status code: " + newCloudStatus.getCode());
                        msg = "Internal error: measurement failed but no details available. Please report this incident to support.";
                    }
                    modifyState("FAILED",
                                msg,
                                newCloudStatus);
                }
            } else {
                modifyState("IN_PROGRESS",
                            "Measurement in progress",
                            newCloudStatus);
            }
        }
    }

    private boolean isCurrentTimeAfterDeadline(long currentTimeMS, long deadlineTimeMS) {
        // Strict comparison: a time equal to the deadline is not yet past it.
        return currentTimeMS > deadlineTimeMS; 
    }

    /**
     * Always overwrites the message and cloud status, but logs the transition only when the status
     * name actually changes. The failure warning is logged after the fields are updated, so toDTO
     * reports the new state, and it is logged only on the change into FAILED, not on repeats.
     */
    private void modifyState(String newStatusName,
                             String newUserMessage,
                             EUMCloudSynthMeasurementStatus newLatestCloudStatus) {
        boolean newStatusDifferent = !statusName.equals(newStatusName);

        if (newStatusDifferent && logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Changing state from " + statusName + " to " + newStatusName
                    + " for id " + id + ", statusMessage:'" + newUserMessage
                    + "', latestCloudStatus:" + newLatestCloudStatus);
        }
        statusName = newStatusName;
        statusMessage = newUserMessage;
        latestCloudStatus = newLatestCloudStatus;

        if (newStatusDifferent && statusName.equals("FAILED")) {
            logger.log(Level.WARNING, "Synthetic measurement failed: " + this.toDTO());
        }
    }

    /**
     * Acts only while DOWNLOADED. A non-null id moves to PERSISTED and records the id; null stays
     * DOWNLOADED and only resets the message, so the persist timeout still counts from the
     * download time. The parameter shadows the field, hence the explicit this.
     */
    public void acceptUpdateIfHasBeenPersisted(Long persistedEventId) {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, "Accepting update if has been persisted, id:" + id
                    + ", persistedEventId:" + persistedEventId);
        }
        if(statusName.equals("DOWNLOADED")) {
            if(persistedEventId != null) {
                modifyStateNoCloudStatus("PERSISTED", "Saving completed measurement");
                this.persistedEventId = persistedEventId;
            } else {
                modifyStateNoCloudStatus("DOWNLOADED", "Saving completed measurement");
            }
        }
    }

    /**
     * Keeps the last cloud status while changing name and message, for transitions not driven by
     * the cloud.
     */
    private void modifyStateNoCloudStatus(String status, String userMessage) {
        modifyState(status, userMessage, latestCloudStatus);
    }

    /**
     * The current time is stamped at each call. A recorded cloud error sets hasFailed and replaces
     * the status message whatever the status name is, so a DOWNLOADED or PERSISTED measurement can
     * still be reported as failed.
     */
    public EUMSyntheticEventStatus toDTO()
    {
        EUMSyntheticEventStatus status = new EUMSyntheticEventStatus();

        status.setCreateTimeMS(createTimeMS);
        status.setStatusName(statusName);
        status.setStatusMessage(statusMessage);
        status.setSpec(spec);

        status.setId(id);

        status.setLatestCloudStatus(latestCloudStatus);

        if(errorMessageFromCloud != null) {
            status.setHasFailed(true);
            status.setStatusMessage(errorMessageFromCloud);
        }

        if(persistedEventId != null) {
            status.setPersistedEventId(persistedEventId);
        }

        status.setCurrentTimeMS(clock.getCurrentTime());
        return status;
    }


    /**
     * Whether the measurement is still in progress or waiting to be persisted.
     */
    public boolean isLive() {
        // PERSISTED and FAILED are final states, so they are not live.
        return statusName.equals("IN_PROGRESS") || statusName.equals("DOWNLOADED");
    }

    public Long getPersistedEventId() {
        return persistedEventId;
    }

}
