package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.dbmon.DBWaitState;

/**
 * DB wait state DTO object that adds excluded flag.
 */
@AS3CodeGen (exclude = true)
@TSCodeGen (exclude = true)
@UiCodeGen
public class DBWaitStateDTO extends DBWaitState
{
    /** Whether line graph corresponding to this wait state is excluded or not. */
    private boolean excluded;
    
    /**
     * Constructor.
     */
    public DBWaitStateDTO()
    {
        
    }
    
    /** Gets the excluded flag.
     * 
     * @return The excluded flag.
     */
    public boolean isExcluded()
    {
        // Defaults to false, so a new instance counts as included until this is set. The inherited
        // wait state fields are unaffected by the flag.
        return excluded;
    }
    
    /** Sets the excluded flag.
     * 
     * @param excluded The excluded flag.
     */
    public void setExcluded(boolean excluded)
    {
        this.excluded = excluded;
    }
}
