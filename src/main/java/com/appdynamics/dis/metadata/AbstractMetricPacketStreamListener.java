/*
 * Base class for metric packet listeners: publish hands the packets to the subclass's notifyOrAdd
 * and catches any Exception it throws. A caught Exception is logged as a warning instead of
 * reaching the caller, while Errors still propagate.
 */
package com.appdynamics.dis.metadata;

import com.appdynamics.dis.metrics.ProcessedPacket;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.Marker;

public abstract class AbstractMetricPacketStreamListener implements MetricPacketStreamListener {
    private final String className = this.getClass().getName();
    /**
     * The logger is keyed by the concrete subclass's name and tagged with the METRIC_CACHE marker,
     * so each listener's warnings appear under its own class.
     */
    private final Logger logger = RepetitiveMessageLogManager.getLogger(className, 10, 10000L,
            new Marker[]{Markers.METRIC_CACHE});

    @Override
    public void publish(List<ProcessedPacket> packet) {
        try {
            notifyOrAdd(packet);
        } catch (Exception e) {
            logger.warn("Exception publishing to " + className, e);
        }
    }

    public abstract void notifyOrAdd(List<ProcessedPacket> packets) throws Exception;
}
