package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.GraphSeriesData;

/**
 * Holds one graph series per metric. There is no constructor and no initializer, so every series
 * is null until its setter is called.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class MSSqlQueryStats
{
    /**
     * Each series is held by reference, and the setters replace it without copying.
     */
    private GraphSeriesData executions;
    private GraphSeriesData elapsedTime;
    private GraphSeriesData cpuTime;
    private GraphSeriesData physicalReads;
    private GraphSeriesData logicalReads;
    private GraphSeriesData logicalWrites;


    /**
     * @return the executions
     */
    public GraphSeriesData getExecutions()
    {
        // Callers must handle null for any metric that was never filled in.
        return executions;
    }


    /**
     * @param executions the executions to set
     */
    public void setExecutions(GraphSeriesData executions)
    {
        // Passing null clears the series, and no check prevents it.
        this.executions = executions;
    }


    /**
     * @return the elapsedTime
     */
    public GraphSeriesData getElapsedTime()
    {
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
     * @return the physicalReads
     */
    public GraphSeriesData getPhysicalReads()
    {
        return physicalReads;
    }


    /**
     * @param physicalReads the physicalReads to set
     */
    public void setPhysicalReads(GraphSeriesData physicalReads)
    {
        this.physicalReads = physicalReads;
    }


    /**
     * @return the logicalReads
     */
    public GraphSeriesData getLogicalReads()
    {
        return logicalReads;
    }


    /**
     * @param logicalReads the logicalReads to set
     */
    public void setLogicalReads(GraphSeriesData logicalReads)
    {
        this.logicalReads = logicalReads;
    }


    /**
     * @return the logicalWrites
     */
    public GraphSeriesData getLogicalWrites()
    {
        return logicalWrites;
    }


    /**
     * @param logicalWrites the logicalWrites to set
     */
    public void setLogicalWrites(GraphSeriesData logicalWrites)
    {
        this.logicalWrites = logicalWrites;
    }


}
