package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Contains information about the node, tier and application that correspond to a snapshot.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBNodeTierAppEntry extends DBListEntry
{
    /** The node id. */
    private long nodeId;
    
    /** The tier id. */
    private long tierId;

    /** The app id. */
    private long appId;
    
    /** The node name. */
    private String nodeName;
    
    /** The tier name. */
    private String tierName;
    
    /** The app name. */
    private String appName;
    
    /**
     * Instantiates a new node tier app entry.
     */
    public DBNodeTierAppEntry()
    {}
    
    /**
     * Gets the node id.
     *
     * @return the node id
     */
    public long getNodeId()
    {
        // Ids are primitive and read 0 when never set, so a real id of 0 cannot be told apart from
        // an unset one.
        return nodeId;
    }

    /**
     * Sets the node id.
     *
     * @param nodeId the new node id
     */
    public void setNodeId(long nodeId)
    {
        // No validation is done, so zero or negative ids are stored as given.
        this.nodeId = nodeId;
    }

    /**
     * Gets the tier id.
     *
     * @return the tier id
     */
    public long getTierId()
    {
        return tierId;
    }

    /**
     * Sets the tier id.
     *
     * @param tierId the new tier id
     */
    public void setTierId(long tierId)
    {
        this.tierId = tierId;
    }

    /**
     * Gets the app id.
     *
     * @return the app id
     */
    public long getAppId()
    {
        // Like the other ids, this defaults to 0 rather than null.
        return appId;
    }

    /**
     * Sets the app id.
     *
     * @param appId the new app id
     */
    public void setAppId(long appId)
    {
        this.appId = appId;
    }

    /**
     * Gets the node name.
     *
     * @return the node name
     */
    public String getNodeName()
    {
        // Names are held apart from the ids. Nothing here keeps a name in step with its id when
        // either one changes.
        return nodeName;
    }

    /**
     * Sets the node name.
     *
     * @param nodeName the new node name
     */
    public void setNodeName(String nodeName)
    {
        this.nodeName = nodeName;
    }

    /**
     * Gets the tier name.
     *
     * @return the tier name
     */
    public String getTierName()
    {
        return tierName;
    }

    /**
     * Sets the tier name.
     *
     * @param tierName the new tier name
     */
    public void setTierName(String tierName)
    {
        this.tierName = tierName;
    }

    /**
     * Gets the app name.
     *
     * @return the app name
     */
    public String getAppName()
    {
        // Null until set, even when appId has been given a value.
        return appName;
    }

    /**
     * Sets the app name.
     *
     * @param appName the new app name
     */
    public void setAppName(String appName)
    {
        this.appName = appName;
    }
}
