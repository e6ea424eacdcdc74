package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Class that holds information required for correlating database calls in snapshots with calls in the dbmon data collector.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBMonSnapshotCorrelationData
{
    /** The bt id. */
    long btId;

    /** The guid. */
    String requestGUID;

    /**
     * Gets the bt id.
     *
     * @return the bt id
     */
    public long getBtId()
    {
        // The fields are package-private, so classes in this package can read btId without this
        // getter. It is 0 when never set.
        return btId;
    }

    /**
     * Sets the bt id.
     *
     * @param btId the new bt id
     */
    public void setBtId(long btId)
    {
        this.btId = btId;
    }

    /**
     * Gets the request guid.
     *
     * @return the request guid
     */
    public String getRequestGUID()
    {
        // Null until set. No format check is applied to the value.
        return requestGUID;
    }

    /**
     * Sets the request guid.
     *
     * @param requestGUID the new request guid
     */
    public void setRequestGUID(String requestGUID)
    {
        this.requestGUID = requestGUID;
    }
}
