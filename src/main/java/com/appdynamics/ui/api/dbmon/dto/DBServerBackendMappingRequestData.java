package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * DTO for mapping a database and backends.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBServerBackendMappingRequestData
{

    /** The db id. */
    private long dbId;

    /** The backend ids. */
    private long[] backendIds;

    /**
     * Gets the db id.
     *
     * @return the db id
     */
    public long getDbId()
    {
        return dbId;
    }

    /**
     * Sets the db id.
     *
     * @param dbId the new db id
     */
    public void setDbId(long dbId)
    {
        this.dbId = dbId;
    }

    /**
     * Gets the backend ids.
     *
     * @return the backend ids
     */
    public long[] getBackendIds()
    {
        // Returns the array itself. It is null until set, and duplicate ids are neither removed
        // nor rejected.
        return backendIds;
    }

    /**
     * Sets the backend ids.
     *
     * @param backendIds the new backend ids
     */
    public void setBackendIds(long[] backendIds)
    {
        // Stored by reference, with no copy and no length check.
        this.backendIds = backendIds;
    }

}
