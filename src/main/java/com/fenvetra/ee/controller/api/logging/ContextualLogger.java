package com.fenvetra.ee.controller.api.logging;

import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;

import org.slf4j.Logger;

/**
 * Logger for the handling of an agent request. When a contextual logging session is active for
 * the node of the request, its messages are also recorded for that node.
 */
public interface ContextualLogger extends Logger
{
    long getNodeId();

    void setNodeId(long nodeId);

    void setNodeName(String nodeName);

    void setContextualLoggingType(ContextualLoggingType contextualLoggingType);

    boolean isContextualLoggingEnabled();
}
