/*
 * Carries one operation of a live session for the agent of one node, together with the agent's
 * answer, as a serializable bean. One group of fields names the node, session id and type,
 * operation, operation id and parameters. The other group holds the result data, status, error
 * flag, error details and exception message. Two extra getters expose sessionId and opId under
 * business transaction discovery names, and since they read the same fields, setting either field
 * changes them too.
 */
package com.fenvetra.ee.events;

import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationParameters;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationResult;

import java.io.Serializable;
import java.util.Arrays;

/**
 * An operation of a transient (live) session, sent to the agent of a node, and the agent's reply
 * to it (data, status and error information).
 */
public class TransientEventData implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Id of the node whose agent the operation is for; 0 until set.
     */
    private long nodeId;
    private String sessionId;
    private String sessionType;
    private String operation;
    private String opId;
    /**
     * The parameter and result arrays are stored and returned without copying, so the setter's
     * caller and the getter's caller share them. Both stay null until set.
     */
    private ITransientOperationParameters[] nvpList;
    private ITransientOperationResult[] data;
    private String status;
    private boolean errorOccurred;
    private String errorDetails;
    private String exceptionMessage;
    private long timestamp;

    public long getNodeId()
    {
        return nodeId;
    }

    public void setNodeId(long nodeId)
    {
        this.nodeId = nodeId;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    /**
     * The session of a transient business transaction discovery is the transient session itself.
     */
    public String getTransientBTSessionId()
    {
        return sessionId;
    }

    /**
     * The operation of a transient business transaction discovery is identified by the operation id.
     */
    public String getTransientBTSessionOperationId()
    {
        return opId;
    }

    public String getSessionType()
    {
        return sessionType;
    }

    public void setSessionType(String sessionType)
    {
        this.sessionType = sessionType;
    }

    public String getOperation()
    {
        return operation;
    }

    public void setOperation(String operation)
    {
        this.operation = operation;
    }

    public String getOpId()
    {
        return opId;
    }

    public void setOpId(String opId)
    {
        this.opId = opId;
    }

    public ITransientOperationParameters[] getNvpList()
    {
        return nvpList;
    }

    public void setNvpList(ITransientOperationParameters[] nvpList)
    {
        this.nvpList = nvpList;
    }

    public ITransientOperationResult[] getData()
    {
        return data;
    }

    public void setData(ITransientOperationResult[] data)
    {
        this.data = data;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    /**
     * Bean introspection finds getters only by the get or is prefix, so it sees errorOccurred
     * through the setter alone.
     */
    public boolean hasErrorOccurred()
    {
        return errorOccurred;
    }

    public void setErrorOccurred(boolean errorOccurred)
    {
        this.errorOccurred = errorOccurred;
    }

    public String getErrorDetails()
    {
        return errorDetails;
    }

    public void setErrorDetails(String errorDetails)
    {
        this.errorDetails = errorDetails;
    }

    public String getExceptionMessage()
    {
        return exceptionMessage;
    }

    public void setExceptionMessage(String exceptionMessage)
    {
        this.exceptionMessage = exceptionMessage;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    @Override
    public String toString()
    {
        // Arrays.toString prints each result through its own toString and prints null for a null
        // array. Parameters, error fields and timestamp are left out.
        return "TransientEventData[nodeId=" + nodeId + ", sessionId=" + sessionId + ", sessionType=" + sessionType
                + ", operation=" + operation + ", opId=" + opId + ", status=" + status + ", data=" + Arrays.toString(data) + "]";
    }
}
