/*
 * Holds one event: a type string, an array of EUMCloudEventProperty values and a long timestamp,
 * each with a getter and a setter.
 */
package com.appdynamics.eumcloud.event.dto;

import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventProperty;
import java.io.Serializable;

public class EUMCloudEventDataItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String eventType;
    private EUMCloudEventProperty[] eventProperties;
    /**
     * The timestamp starts at 0 and is stored as given, without any unit check.
     */
    private long timestamp;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    /**
     * Returns the stored array reference, so a caller editing it changes this item; it is null
     * until set.
     */
    public EUMCloudEventProperty[] getEventProperties() {
        return eventProperties;
    }

    public void setEventProperties(EUMCloudEventProperty[] eventProperties) {
        this.eventProperties = eventProperties;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
