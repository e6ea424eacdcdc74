package com.appdynamics.platform.services.cache;

import com.appdynamics.platform.logging.AgentReportingHelper;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Concurrent queue with a name, whose length can be reported as the metric
 * "JVM|Queues|&lt;name&gt;|Size".
 */
public class MonitoredConcurrentLinkedQueue<E> extends ConcurrentLinkedQueue<E> {

    private static final long serialVersionUID = 1L;

    private final String name;

    public MonitoredConcurrentLinkedQueue(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void report() {
        AgentReportingHelper.reportObservedMetric("JVM|Queues|" + name + "|Size", size());
    }
}
