package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.snapshot.RequestSegmentDataListItem;

/**
 * Data for DB Snapshots via the queries.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBSnapshotListViewData
{
    /** The db server id. */
    private long dbServerId;

    /** The db name. */
    private String dbName;

    /** The rsd list items. */
    private RequestSegmentDataListItem[] rsdListItems;

    /** Flag to indicate this db server is mapped with backends */
    private boolean dbServerMapped;

    /**
     * Gets the db server id.
     *
     * @return the db server id
     */
    public long getDbServerId()
    {
        // Reads 0 until set.
        return dbServerId;
    }

    /**
     * Sets the db server id.
     *
     * @param dbServerId the new db server id
     */
    public void setDbServerId(long dbServerId)
    {
        this.dbServerId = dbServerId;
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
     * Gets the rsd list items.
     *
     * @return the rsd list items
     */
    public RequestSegmentDataListItem[] getRsdListItems()
    {
        // Returns the array itself. It is null until set, so an unset list and an empty one are
        // different states.
        return rsdListItems;
    }

    /**
     * Sets the rsd list items.
     *
     * @param rsdListItems the new rsd list items
     */
    public void setRsdListItems(RequestSegmentDataListItem[] rsdListItems)
    {
        // Stored by reference, so edits to the caller's array show through here.
        this.rsdListItems = rsdListItems;
    }

    /**
     * Checks if is db server mapped.
     *
     * @return true, if is db server mapped
     */
    public boolean isDbServerMapped()
    {
        // False until set, so a new object reports the server as not mapped.
        return dbServerMapped;
    }

    /**
     * Sets the db server mapped.
     *
     * @param dbServerMapped the new db server mapped
     */
    public void setDbServerMapped(boolean dbServerMapped)
    {
        // Only this flag is stored. The id and the list items are not checked against it.
        this.dbServerMapped = dbServerMapped;
    }

}
