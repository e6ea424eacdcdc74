package com.fenvetra.ee.controller.api.constants;

/**
 * Names of the agent diagnostic metrics. Every public static String of this class except the
 * AGENT prefix is a metric name (read by reflection).
 */
public final class AgentDiagnosticMetrics
{
    public static final String AGENT = "Agent";

    public static final String METRIC_UPLOAD_REQUESTS_EXCEEDING_LIMIT = AGENT + "|Metric Upload|Requests Exceeding Limit";
    public static final String METRIC_UPLOAD_METRICS_UPLOADED = AGENT + "|Metric Upload|Metrics uploaded";
    public static final String METRIC_REGISTRATION_LIMIT_REACHED = AGENT + "|Metric Upload|Metric Registration Limit Reached";
    public static final String EVENTS_UPLOADED = AGENT + "|Events|Events uploaded";
    public static final String EVENTS_EXCEEDING_LIMIT = AGENT + "|Events|Requests Exceeding Limit";
    public static final String RSD_UPLOADED = AGENT + "|Request Segment Data|Snapshots uploaded";
    public static final String RSD_EXCEEDING_LIMIT = AGENT + "|Request Segment Data|Requests Exceeding Limit";
    public static final String TSS_UPLOADED = AGENT + "|Top Summary Stats|Stats uploaded";

    private AgentDiagnosticMetrics()
    {
    }
}
