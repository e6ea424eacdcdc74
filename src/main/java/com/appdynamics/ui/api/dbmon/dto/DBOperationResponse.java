package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Data to provide feedback about operations performed by the UI on database objects.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBOperationResponse
{
    /** Whether the operation was successful, partially successful or failed. */
    public DBOperationStatus status;

    /** Number of entities affected */
    public long numEntitiesAffected;
    
    /**
     * Default constructor for DBOperationResponse.
     */
    public DBOperationResponse()
    {
        
    }
}
