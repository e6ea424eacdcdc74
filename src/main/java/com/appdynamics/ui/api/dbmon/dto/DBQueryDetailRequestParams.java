package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Query params for getting the list of Business transactions for a specific query.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBQueryDetailRequestParams
{

    /**
     * These are public fields with no accessors. Any unset long reads 0 and any unset boolean
     * reads false.
     */
    public long dbServerId;

    public boolean isCluster;

    public long startTime;

    public long endTime;

    public String queryHashCode;

    public boolean rolledUp;

    public boolean groupQueries;
}
