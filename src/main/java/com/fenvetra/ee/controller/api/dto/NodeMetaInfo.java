/*
 * Ties a node id to an array of name-value metadata pairs. The setter keeps the caller's array
 * itself, so later edits to that array show here. NameValuePair.getByName or
 * convertNameValuePairsToMap can read the array by name.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class NodeMetaInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private NameValuePair[] metaInfo;
    private long nodeId;

    public NodeMetaInfo()
    {
    }

    public NodeMetaInfo(long nodeId, NameValuePair[] metaInfo)
    {
        setNodeId(nodeId);
        setMetaInfo(metaInfo);
    }

    public NameValuePair[] getMetaInfo()
    {
        return metaInfo;
    }

    public void setMetaInfo(NameValuePair[] metaInfo)
    {
        this.metaInfo = metaInfo;
    }

    public long getNodeId()
    {
        return nodeId;
    }

    public void setNodeId(long nodeId)
    {
        this.nodeId = nodeId;
    }
}
