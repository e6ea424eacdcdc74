/*
 * Ties a measurement id to a status and an event item. The id is a public field, so code can
 * replace it directly, while status and event can only be read through getters.
 */
package com.appdynamics.eumcloud.event.dto;

import java.io.Serializable;

public class EUMCloudSynthMeasurement implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Public as well as readable through getId.
     */
    public EUMCloudSynthMeasurementId id;
    private EUMCloudSynthMeasurementStatus status;
    private EUMCloudEventDataItem event;

    public EUMCloudSynthMeasurementId getId() {
        return id;
    }

    public EUMCloudSynthMeasurementStatus getStatus() {
        return status;
    }

    public EUMCloudEventDataItem getEvent() {
        return event;
    }
}
