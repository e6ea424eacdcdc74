/*
 * Converts each time notification to a minute value and passes it to the metric data writer, so
 * the writer's earliest-seen and latest-seen minutes can take in this point.
 */
package com.appdynamics.dis.metadata;

import com.appdynamics.dis.metrics.metadata.TimeNotification;
import com.appdynamics.metric.query.IMetricDataWriter;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataUtils;

@Singleton
public class TimeNotificationListener implements TimeNotification {

    private final IMetricDataWriter metricDataWriter;

    @Inject
    TimeNotificationListener(IMetricDataWriter metricDataWriter) {
        this.metricDataWriter = metricDataWriter;
    }

    @Override
    public void notify(String backendId, long timeStamp) {
        // The timestamp goes through PerfDataUtils.milliToMin to get the minute value the writer
        // tracks.
        int minuteTimeStamp = PerfDataUtils.milliToMin(timeStamp);
        // The same minute goes to both calls, so one notification can move either end of the
        // range.
        metricDataWriter.initOrUpdateEarliestSeenMinute(minuteTimeStamp);
        metricDataWriter.updateLatestSeenMinute(minuteTimeStamp);
    }
}
