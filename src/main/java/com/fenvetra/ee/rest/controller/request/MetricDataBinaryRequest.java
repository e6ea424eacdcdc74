/*
 * Carries one agent upload of metric values, with its node, machine and timestamp, stored under
 * string keys in the payload inherited from ABinaryControllerRequest. The four-argument
 * constructor appends the metrics suffix to the inherited url. Metrics accumulate through
 * addMetrics, which copies the stored list, appends to the copy and stores the copy back.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.controller.api.dto.RawMetricData;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.spi.controller.IMetricControllerDataRequest;
import com.fenvetra.ee.util.logging.ILogger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

/**
 * Metric values of one minute uploaded by an agent (binary form).
 */
public class MetricDataBinaryRequest extends ABinaryControllerRequest implements IMetricControllerDataRequest
{
    public static final String METRICDATABINARYREQUEST_URL_SUFFIX = "metrics";

    private static final String COMPONENT_NODE_ID_KEY = "component-node-id";
    private static final String TIMESTAMP_KEY = "timestamp";
    private static final String METRICS_KEY = "metrics";

    public MetricDataBinaryRequest(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        super(servletRequest, logger);
    }

    public MetricDataBinaryRequest(ILogger logger)
    {
        super(logger);
    }

    public MetricDataBinaryRequest(String controllerHost, int port, String machineId, ILogger logger)
    {
        super(controllerHost, port, machineId, logger);
        this.url += "/" + METRICDATABINARYREQUEST_URL_SUFFIX;
    }

    @Override
    protected String getName()
    {
        return "MetricDataBinaryRequest";
    }

    @Override
    public long getComponentNodeId()
    {
        Object id = payload.get(COMPONENT_NODE_ID_KEY);
        // An absent id reads as 0. The id is stored as text, so non-numeric text makes
        // Long.parseLong throw NumberFormatException.
        return id == null ? 0L : Long.parseLong(id.toString());
    }

    public void setComponentNodeId(String componentNodeId)
    {
        payload.put(COMPONENT_NODE_ID_KEY, componentNodeId);
    }

    @Override
    public long getMachine()
    {
        // Taken from the inherited machineId, not the payload; null gives 0.
        return machineId == null ? 0L : Long.parseLong(machineId);
    }

    @Override
    public Date getTimestamp()
    {
        // Returns null when no timestamp was set.
        return (Date) payload.get(TIMESTAMP_KEY);
    }

    public void setTimestamp(Date timestamp)
    {
        payload.put(TIMESTAMP_KEY, timestamp);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<RawMetricData> getMetrics()
    {
        List<RawMetricData> metrics = (List<RawMetricData>) payload.get(METRICS_KEY);
        // An absent list reads as a new empty list that is not stored, so changes to it are lost.
        return metrics == null ? new ArrayList<RawMetricData>() : metrics;
    }

    public void addMetrics(List<RawMetricData> metrics)
    {
        // For example, 10 stored metrics plus 5 new ones store a list of 15. A null argument makes
        // addAll throw NullPointerException.
        List<RawMetricData> all = new ArrayList<>(getMetrics());
        all.addAll(metrics);
        payload.put(METRICS_KEY, all);
    }
}
