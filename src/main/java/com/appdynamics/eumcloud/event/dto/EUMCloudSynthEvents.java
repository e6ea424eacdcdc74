/*
 * Holds a list of event data items and a lastEventId string, exposed through getters only; the
 * list is returned as stored, not copied.
 */
package com.appdynamics.eumcloud.event.dto;

import java.io.Serializable;
import java.util.List;

public class EUMCloudSynthEvents implements Serializable {

    private static final long serialVersionUID = 1L;

    private String lastEventId;
    private List<EUMCloudEventDataItem> events;

    public String getLastEventId() {
        return lastEventId;
    }

    public List<EUMCloudEventDataItem> getEvents() {
        return events;
    }
}
