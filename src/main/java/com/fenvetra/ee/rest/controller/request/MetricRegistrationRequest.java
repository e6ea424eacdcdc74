package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.controller.api.dto.RawMetricIdentifier;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.spi.IAppAgentRequest;
import com.fenvetra.ee.util.logging.ILogger;

import javax.servlet.http.HttpServletRequest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registration of the metrics an agent reports: the request lists the metrics not yet registered,
 * the reply maps metric names to their ids and lists the names that could not be registered.
 */
public class MetricRegistrationRequest extends ABinaryControllerRequest implements IAppAgentRequest
{
    public static final String METRIC_REGISTRATION_SUFFIX = "metricregistration";

    private static final String COMPONENT_NODE_ID = "component-node-id";
    private static final String UNREGISTERED_METRICS = "unregistered-metrics";
    private static final String REGISTERED_METRICS = "registered-metrics";
    private static final String INVALID_METRICS = "invalid-metrics";

    public MetricRegistrationRequest(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        super(servletRequest, logger);
    }

    public MetricRegistrationRequest(ILogger logger)
    {
        super(logger);
    }

    public MetricRegistrationRequest(String controllerHost, int port, String machineId, ILogger logger)
    {
        super(controllerHost, port, machineId, logger);
        this.url += "/" + METRIC_REGISTRATION_SUFFIX;
    }

    @Override
    protected String getName()
    {
        return "Metric Registration";
    }

    /**
     * @return the node of the agent; 0 for agents without node (e.g. machine agents)
     */
    @Override
    public long getComponentNodeId()
    {
        Object id = payload.get(COMPONENT_NODE_ID);
        if (id == null)
        {
            id = getValueForArgument(COMPONENT_NODE_ID);
        }
        return id == null || id.toString().isEmpty() ? 0L : Long.parseLong(id.toString());
    }

    public void setComponentNodeId(String componentNodeId)
    {
        payload.put(COMPONENT_NODE_ID, componentNodeId);
    }

    /**
     * Publishes the simple values of the request (the component node id) as arguments.
     */
    public void createSimpleArguments()
    {
        Object id = payload.get(COMPONENT_NODE_ID);
        if (id != null)
        {
            addArgumentWithNoAttributes(COMPONENT_NODE_ID, id.toString());
        }
    }

    /**
     * @return the metrics to register; empty when the request lists none
     */
    @SuppressWarnings("unchecked")
    public List<RawMetricIdentifier> getUnregisteredMetricList()
    {
        List<RawMetricIdentifier> metrics = (List<RawMetricIdentifier>) payload.get(UNREGISTERED_METRICS);
        return metrics == null ? new ArrayList<RawMetricIdentifier>() : metrics;
    }

    /**
     * Appends the metrics to the list of metrics to register.
     */
    public void addToUnregisteredMetricList(List<RawMetricIdentifier> metrics)
    {
        List<RawMetricIdentifier> all = new ArrayList<>();
        List<RawMetricIdentifier> current = getUnregisteredMetricList();
        if (current != null)
        {
            all.addAll(current);
        }
        if (metrics != null)
        {
            all.addAll(metrics);
        }
        payload.put(UNREGISTERED_METRICS, all);
    }

    /**
     * @return metric name to metric id (as text) of the registered metrics
     */
    @SuppressWarnings("unchecked")
    public Map<String, String> getRegisteredMetrics()
    {
        Map<String, String> metrics = (Map<String, String>) payload.get(REGISTERED_METRICS);
        return metrics == null ? new HashMap<String, String>() : metrics;
    }

    public void setRegisteredMetrics(Map<String, String> registeredMetrics)
    {
        payload.put(REGISTERED_METRICS, registeredMetrics == null ? new HashMap<String, String>() : new HashMap<>(registeredMetrics));
    }

    @SuppressWarnings("unchecked")
    public Set<String> getInvalidMetrics()
    {
        Set<String> metrics = (Set<String>) payload.get(INVALID_METRICS);
        return metrics == null ? new HashSet<String>() : metrics;
    }

    public void setInvalidMetrics(Set<String> invalidMetrics)
    {
        payload.put(INVALID_METRICS, invalidMetrics == null ? new HashSet<String>() : new HashSet<>(invalidMetrics));
    }
}
