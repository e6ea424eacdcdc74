/*
 * Carries one round of system agent polling in the inherited payload map: the agent's
 * per-operation status reports, the list of operations to run, and a flag telling the agent to
 * stop reporting, each under its own string key. The collection setters store copies. The
 * collection getters return empty collections when a key is absent, so callers never get null from
 * them. The host/port constructor sends the request to the inherited url plus
 * "/systemagentpolling", while the servlet constructor reads an incoming request.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.controller.api.constants.AppAgentOperationStatus;
import com.fenvetra.ee.controller.api.dto.SystemAgentOperation;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.util.logging.ILogger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;

/**
 * Polling of a system agent: it reports the status of its operations and receives the operations to run.
 */
public class SystemAgentPollingConfigurationRequest extends ABinaryControllerRequest
{
    /**
     * Appended after a "/" to the inherited url, and only by the host/port constructor; the other
     * constructors leave the url alone.
     */
    public static final String SYSTEM_AGENT_POLLING_REQUEST_SUFFIX = "systemagentpolling";

    /**
     * Payload keys; both sides find each value only through these strings, so a getter and its
     * setter must use the same key.
     */
    private static final String OPERATION_STATUS = "system-agent-operation-status";
    private static final String OPERATIONS = "system-agent-operations";
    private static final String STOP_REPORTING = "stop-agent-from-reporting";

    public SystemAgentPollingConfigurationRequest(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        super(servletRequest, logger);
    }

    public SystemAgentPollingConfigurationRequest(ILogger logger)
    {
        super(logger);
    }

    public SystemAgentPollingConfigurationRequest(String controllerHost, int port, String machineId, ILogger logger)
    {
        super(controllerHost, port, machineId, logger);
        this.url += "/" + SYSTEM_AGENT_POLLING_REQUEST_SUFFIX;
    }

    @Override
    protected String getName()
    {
        return "SystemAgentPollingConfigurationRequest";
    }

    /**
     * @return operation id to status of the operations the agent reports on
     */
    @SuppressWarnings("unchecked")
    public Map<Long, AppAgentOperationStatus> getSystemAgentOperationStatus()
    {
        // The unchecked cast trusts whatever the payload holds under this key; the empty map
        // returned when the key is absent is not stored, so adding to it does not change the
        // request.
        Map<Long, AppAgentOperationStatus> status = (Map<Long, AppAgentOperationStatus>) payload.get(OPERATION_STATUS);
        return status == null ? new HashMap<Long, AppAgentOperationStatus>() : status;
    }

    public void setSystemAgentOperationStatus(Map<Long, AppAgentOperationStatus> status)
    {
        // Copies the map so later changes by the caller do not alter the payload; a null map makes
        // the HashMap constructor throw NullPointerException, unlike setSystemAgentOperations,
        // which turns null into an empty list.
        payload.put(OPERATION_STATUS, new HashMap<>(status));
    }

    @SuppressWarnings("unchecked")
    public List<SystemAgentOperation> getSystemAgentOperations()
    {
        List<SystemAgentOperation> operations = (List<SystemAgentOperation>) payload.get(OPERATIONS);
        return operations == null ? new ArrayList<SystemAgentOperation>() : operations;
    }

    public void setSystemAgentOperations(List<SystemAgentOperation> operations)
    {
        // Null is stored as an empty list and any other list as a copy.
        payload.put(OPERATIONS, operations == null ? new ArrayList<SystemAgentOperation>() : new ArrayList<>(operations));
    }

    public boolean isStopAgentFromReporting()
    {
        // Yields false when the key is absent or holds anything other than Boolean.TRUE.
        return Boolean.TRUE.equals(payload.get(STOP_REPORTING));
    }

    public void setStopAgentFromReporting(boolean stopReporting)
    {
        payload.put(STOP_REPORTING, Boolean.valueOf(stopReporting));
    }

}
