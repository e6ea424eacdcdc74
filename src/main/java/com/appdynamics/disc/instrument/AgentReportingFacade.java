package com.appdynamics.disc.instrument;

import com.appdynamics.platform.logging.AgentReportingHelper;

/**
 * Reports pipeline metrics through the controller's own agent.
 */
public class AgentReportingFacade implements ReportingFacade {

    @Override
    public void reportCountMetric(String metricPath, long count) {
        AgentReportingHelper.reportCountMetric(metricPath, count);
    }
}
