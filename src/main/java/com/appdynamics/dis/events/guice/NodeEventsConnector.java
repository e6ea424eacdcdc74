/*
 * Splits one node upload into one processed packet per event and publishes each to the next
 * connector, all sharing the upload's header. Events whose id is still 0 get a new id from the
 * generator under the upload's backend id, falling back to "default" when the request context has
 * none.
 */
package com.appdynamics.dis.events.guice;

import com.appdynamics.dis.events.packets.NodeEvents;
import com.appdynamics.dis.events.packets.ProcessedEvent;
import com.appdynamics.dis.events.packets.ProcessedPacket;
import com.appdynamics.dis.events.processing.IdGenerator;
import com.appdynamics.disc.connectors.OutputConnector;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Turns the events of one node upload into processed packets, giving each event without an id
 * a new one from the backend's sequence.
 */
class NodeEventsConnector implements OutputConnector<NodeEvents> {

    private static final String DEFAULT_BACKEND_ID = "default";

    private final IdGenerator idGenerator;
    private final OutputConnector<ProcessedPacket> next;

    @Inject
    NodeEventsConnector(IdGenerator idGenerator, OutputConnector<ProcessedPacket> next) {
        this.idGenerator = idGenerator;
        this.next = next;
    }

    @Override
    public CompletableFuture<Void> publish(NodeEvents nodeEvents) {
        // Request contexts without a backend id draw ids from the "default" backend's sequence.
        String backendId = nodeEvents.getHeader().getRequestContext().hasBackendId()
                ? nodeEvents.getHeader().getRequestContext().getBackendId() : DEFAULT_BACKEND_ID;
        List<CompletableFuture<Void>> results = new ArrayList<>();
        for (ProcessedEvent event : nodeEvents.getEventsList()) {
            // An id of 0, the message default, marks an event without an id; ids are drawn in the
            // order the events are listed, each only when needed.
            ProcessedEvent withId = event.getId() != 0 ? event
                    : event.toBuilder().setId(idGenerator.getNextId(backendId)).build();
            results.add(next.publish(ProcessedPacket.newBuilder().setHeader(nodeEvents.getHeader()).setEvent(withId).build()));
        }
        // An upload with no events yields an already completed future.
        return CompletableFuture.allOf(results.toArray(new CompletableFuture[0]));
    }
}
