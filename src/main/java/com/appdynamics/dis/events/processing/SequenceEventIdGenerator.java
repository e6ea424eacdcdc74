/*
 * Adapts the shared sequence id generator to the events IdGenerator interface, always passing the
 * fixed event sequence name and the fixed "Events|" argument along with the caller's backend id.
 */
package com.appdynamics.dis.events.processing;

import com.appdynamics.disc.util.IdGenerator;

/**
 * Event id generator drawing from the event data sequence.
 */
public class SequenceEventIdGenerator implements com.appdynamics.dis.events.processing.IdGenerator {

    static final String EVENT_SEQUENCE = "eventdata_min";

    private final IdGenerator ids;

    public SequenceEventIdGenerator(IdGenerator ids) {
        this.ids = ids;
    }

    @Override
    public long getNextId(String backendId) {
        return ids.getNextId(backendId, EVENT_SEQUENCE, "Events|");
    }
}
