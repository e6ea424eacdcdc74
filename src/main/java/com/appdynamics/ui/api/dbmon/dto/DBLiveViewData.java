package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;

import java.util.HashMap;

/**
 * 
 * Holds DB Live view data, which can be one of the following : 
 * <li>DBServerMetricData : Data used by the graph for database table or the cluster table</li>
 * <li>Tables that display dbserver list information</li>
 * <li>Sorted list of dbservers</li>
 *
 */
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@UiCodeGen
public class DBLiveViewData
{

    /** The db name. */
    private String dbName;

    /** The db type. */
    private DBServerType dbType;

    /** The node id. */
    private long nodeId;

    /** The db server names. */
    private String[] dbServerNames;

    /** The server name to db server map. */
    private HashMap<String, DBServer> serverNameToDBServerMap;

    
    /** Constructor. */
    public DBLiveViewData()
    {
        
    }

    /**
     * Gets the db server names.
     *
     * @return the db server names
     */
    public String[] getDbServerNames()
    {
        // Returns the stored array itself, so changes made through it show up in this object. It
        // is null until set.
        return dbServerNames;
    }

    /**
     * Sets the db server names.
     *
     * @param dbServerNames the new db server names
     */
    public void setDbServerNames(String[] dbServerNames)
    {
        // Keeps the caller's array by reference rather than copying it, and null is accepted.
        this.dbServerNames = dbServerNames;
    }

    /**
     * Gets the server name to db server map.
     *
     * @return the server name to db server map
     */
    public HashMap<String, DBServer> getServerNameToDBServerMap()
    {
        // Returns the live map. The constructor creates no map, so this is null until the setter
        // is called.
        return serverNameToDBServerMap;
    }

    /**
     * Sets the server name to db server map.
     *
     * @param serverNameToDBServerMap the server name to db server map
     */
    public void setServerNameToDBServerMap(HashMap<String, DBServer> serverNameToDBServerMap)
    {
        // The map is held by reference, so later changes made by the caller are visible here.
        this.serverNameToDBServerMap = serverNameToDBServerMap;
    }
    
    /**
     * Gets the db name.
     *
     * @return the db name
     */
    public String getDbName()
    {
        return dbName;
    }

    /**
     * Sets the db name.
     *
     * @param dbName the new db name
     */
    public void setDbName(String dbName)
    {
        this.dbName = dbName;
    }

    /**
     * Gets the db type.
     *
     * @return the db type
     */
    public DBServerType getDbType()
    {
        return dbType;
    }

    /**
     * Sets the db type.
     *
     * @param dbType the new db type
     */
    public void setDbType(DBServerType dbType)
    {
        this.dbType = dbType;
    }

    /**
     * Gets the node id.
     *
     * @return the node id
     */
    public long getNodeId()
    {
        // Reads 0 until set, because a primitive long has no separate unset state.
        return nodeId;
    }

    /**
     * Sets the node id.
     *
     * @param nodeId the new node id
     */
    public void setNodeId(long nodeId)
    {
        this.nodeId = nodeId;
    } 
}
