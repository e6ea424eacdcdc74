package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.GraphSeriesData;

/**
 * <b>Contains query stats for Oracle.</b><br>
 * <p>
 * Contains data for all the metrics for database type ORACLE.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class OracleQueryStats
{
    /** The executions. */
    private GraphSeriesData executions;

    /** The cpu time. */
    private GraphSeriesData cpuTime;
    
    /** The Elapsed Time. */
    private GraphSeriesData elapsedTime;

    /** The disk reads. */
    private GraphSeriesData diskReads;

    /** The buffer gets. */
    private GraphSeriesData bufferGets;
    
  
    /**
     * @return the executions
     */
    public GraphSeriesData getExecutions()
    {
        // Returns null when the series was never set, because no field has a default value.
        return executions;
    }

    /**
     * @param executions the executions to set
     */
    public void setExecutions(GraphSeriesData executions)
    {
        // Stored by reference, so later changes to the series object are visible here.
        this.executions = executions;
    }

    /**
     * @return the cpuTime
     */
    public GraphSeriesData getCpuTime()
    {
        return cpuTime;
    }

    /**
     * @param cpuTime the cpuTime to set
     */
    public void setCpuTime(GraphSeriesData cpuTime)
    {
        this.cpuTime = cpuTime;
    }

    /**
     * @return the elapsedTime
     */
    public GraphSeriesData getElapsedTime()
    {
        // Elapsed time is stored separately from cpuTime. Nothing here relates the two series.
        return elapsedTime;
    }

    /**
     * @param elapsedTime the elapsedTime to set
     */
    public void setElapsedTime(GraphSeriesData elapsedTime)
    {
        this.elapsedTime = elapsedTime;
    }

    /**
     * @return the diskReads
     */
    public GraphSeriesData getDiskReads()
    {
        return diskReads;
    }

    /**
     * @param diskReads the diskReads to set
     */
    public void setDiskReads(GraphSeriesData diskReads)
    {
        // Replacing the series drops the previous one, with no merge of points.
        this.diskReads = diskReads;
    }

    /**
     * @return the bufferGets
     */
    public GraphSeriesData getBufferGets()
    {
        return bufferGets;
    }

    /**
     * @param bufferGets the bufferGets to set
     */
    public void setBufferGets(GraphSeriesData bufferGets)
    {
        this.bufferGets = bufferGets;
    }

    
}
