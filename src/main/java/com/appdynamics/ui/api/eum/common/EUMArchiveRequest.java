/*
 * Holds the event timestamp and event id that a client sends to identify one EUM event. Both are
 * primitives, so each is 0 until set.
 */
package com.appdynamics.ui.api.eum.common;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMArchiveRequest {
    private long eventTimestamp;
    private long eventId;

    public long getEventTimestamp() {
        return eventTimestamp;
    }

    public void setEventTimestamp(long eventTimestamp) {
        this.eventTimestamp = eventTimestamp;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }
}
