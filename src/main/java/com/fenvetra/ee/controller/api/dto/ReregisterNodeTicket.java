/*
 * Carries a node re-registration request. It holds the node's numeric id and local unique id, its
 * current application, component and node names, the matching new names, and a moveNode flag. It
 * holds values only, and nothing here checks the names or ties the flag to them.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class ReregisterNodeTicket implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The three current* names pair one to one with the three new* names below.
     */
    private String currentApplicationName;
    private String currentComponentName;
    private String currentNodeName;
    /**
     * False until set. It is stored apart from the new names, which are kept whether or not it is
     * true.
     */
    private boolean moveNode;
    private String newApplicationName;
    private String newComponentName;
    private String newNodeName;
    /**
     * Starts at 0 until set.
     */
    private long nodeId;
    /**
     * A string id held apart from nodeId; the two are never compared here.
     */
    private String nodeUniqueLocalId;

    public String getCurrentApplicationName()
    {
        return currentApplicationName;
    }

    public void setCurrentApplicationName(String currentApplicationName)
    {
        this.currentApplicationName = currentApplicationName;
    }

    public String getCurrentComponentName()
    {
        return currentComponentName;
    }

    public void setCurrentComponentName(String currentComponentName)
    {
        this.currentComponentName = currentComponentName;
    }

    public String getCurrentNodeName()
    {
        return currentNodeName;
    }

    public void setCurrentNodeName(String currentNodeName)
    {
        this.currentNodeName = currentNodeName;
    }

    public boolean isMoveNode()
    {
        return moveNode;
    }

    public void setMoveNode(boolean moveNode)
    {
        this.moveNode = moveNode;
    }

    public String getNewApplicationName()
    {
        return newApplicationName;
    }

    public void setNewApplicationName(String newApplicationName)
    {
        this.newApplicationName = newApplicationName;
    }

    public String getNewComponentName()
    {
        return newComponentName;
    }

    public void setNewComponentName(String newComponentName)
    {
        this.newComponentName = newComponentName;
    }

    public String getNewNodeName()
    {
        return newNodeName;
    }

    public void setNewNodeName(String newNodeName)
    {
        this.newNodeName = newNodeName;
    }

    public long getNodeId()
    {
        return nodeId;
    }

    public void setNodeId(long nodeId)
    {
        this.nodeId = nodeId;
    }

    public String getNodeUniqueLocalId()
    {
        return nodeUniqueLocalId;
    }

    public void setNodeUniqueLocalId(String nodeUniqueLocalId)
    {
        this.nodeUniqueLocalId = nodeUniqueLocalId;
    }
}
