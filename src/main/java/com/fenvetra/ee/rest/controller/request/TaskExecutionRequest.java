/*
 * Carries one task execution report from an agent: the execution id and its status, both as
 * strings in the inherited payload map. The host/port constructor targets the inherited url plus
 * "/taskexecution", and the servlet constructor reads an incoming report.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.util.logging.ILogger;

import javax.servlet.http.HttpServletRequest;

/**
 * Report of a machine agent about the execution of a task.
 */
public class TaskExecutionRequest extends ABinaryControllerRequest
{
    public static final String URL_SUFFIX = "taskexecution";

    private static final String TASK_EXECUTION_ID = "task-execution-id";
    private static final String STATUS = "task-execution-status";

    public TaskExecutionRequest(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException
    {
        super(servletRequest, logger);
    }

    public TaskExecutionRequest(ILogger logger)
    {
        super(logger);
    }

    public TaskExecutionRequest(String controllerHost, int port, String machineId, ILogger logger)
    {
        super(controllerHost, port, machineId, logger);
        this.url += "/" + URL_SUFFIX;
    }

    @Override
    protected String getName()
    {
        // Unlike its sibling requests, this name is not the class name; it is only returned from
        // here.
        return "Task Execution";
    }

    public String getTaskExecutionId()
    {
        return (String) payload.get(TASK_EXECUTION_ID);
    }

    public void setTaskExecutionId(String taskExecutionId)
    {
        payload.put(TASK_EXECUTION_ID, taskExecutionId);
    }

    public String getStatus()
    {
        // Returns the status text exactly as it was set, or null when none was set; no check
        // against a fixed set of values is made here.
        return (String) payload.get(STATUS);
    }

    public void setStatus(String status)
    {
        payload.put(STATUS, status);
    }
}
