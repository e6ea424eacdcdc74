/*
 * Carries the state of one synthetic measurement event: its measurement id and spec, a status name
 * and message, the latest status reported by the cloud, a failure flag, the id of the stored event
 * and two long time values. Every field is set and read through plain accessors with no checks.
 * persisted() takes its answer only from whether persistedEventId holds a non-null value.
 */
package com.appdynamics.eumcloud.synthetic;

import com.appdynamics.eumcloud.event.dto.EUMCloudSynthMeasurementId;
import com.appdynamics.eumcloud.event.dto.EUMCloudSynthMeasurementStatus;
import java.io.Serializable;

public class EUMSyntheticEventStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * createTimeMS and currentTimeMS are primitives, so both read 0 until their setters run.
     */
    private long createTimeMS;
    private EUMCloudSynthMeasurementId id;
    private EUMCloudSynthMeasurementSpec spec;
    private String statusName;
    private String statusMessage;
    private EUMCloudSynthMeasurementStatus latestCloudStatus;
    private boolean hasFailed;
    /**
     * Boxed Long so that null can mean no stored event yet; setting it back to null makes
     * persisted() return false again.
     */
    private Long persistedEventId;
    private long currentTimeMS;

    public long getCreateTimeMS() {
        return createTimeMS;
    }

    public void setCreateTimeMS(long createTimeMS) {
        this.createTimeMS = createTimeMS;
    }

    public EUMCloudSynthMeasurementId getId() {
        return id;
    }

    public void setId(EUMCloudSynthMeasurementId id) {
        this.id = id;
    }

    public EUMCloudSynthMeasurementSpec getSpec() {
        return spec;
    }

    public void setSpec(EUMCloudSynthMeasurementSpec spec) {
        this.spec = spec;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public EUMCloudSynthMeasurementStatus getLatestCloudStatus() {
        return latestCloudStatus;
    }

    public void setLatestCloudStatus(EUMCloudSynthMeasurementStatus latestCloudStatus) {
        this.latestCloudStatus = latestCloudStatus;
    }

    public void setHasFailed(boolean hasFailed) {
        this.hasFailed = hasFailed;
    }

    public Long getPersistedEventId() {
        return persistedEventId;
    }

    public void setPersistedEventId(Long persistedEventId) {
        this.persistedEventId = persistedEventId;
    }

    public long getCurrentTimeMS() {
        return currentTimeMS;
    }

    public void setCurrentTimeMS(long currentTimeMS) {
        this.currentTimeMS = currentTimeMS;
    }

    /**
     * @return true once the event of the measurement has been stored
     */
    public boolean persisted() {
        // Only the null test matters, so an id of 0 or a negative id still reports true.
        return persistedEventId != null;
    }
}
