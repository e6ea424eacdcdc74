/*
 * Holds a node's id, name and type as plain values. The class has only a default constructor, so a
 * new instance has id 0 and a null name and type until the setters run.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class NodeResourceData implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long nodeId;
    private String nodeName;
    private String nodeType;

    public long getNodeId()
    {
        return nodeId;
    }

    public void setNodeId(long nodeId)
    {
        this.nodeId = nodeId;
    }

    public String getNodeName()
    {
        return nodeName;
    }

    public void setNodeName(String nodeName)
    {
        this.nodeName = nodeName;
    }

    public String getNodeType()
    {
        return nodeType;
    }

    public void setNodeType(String nodeType)
    {
        this.nodeType = nodeType;
    }
}
