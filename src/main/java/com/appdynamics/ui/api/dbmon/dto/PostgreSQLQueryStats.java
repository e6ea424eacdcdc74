package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.GraphSeriesData;

/**
 * Every series field below stays null until its setter is called, because the class has no
 * constructor or initializers.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class PostgreSQLQueryStats
{
    private GraphSeriesData executions;
    
    private GraphSeriesData elapsedTime;
    
    private GraphSeriesData sharedBlockHit;
    
    private GraphSeriesData sharedBlockRead;
    
    private GraphSeriesData sharedBlockWritten;


    /**
     * @return the executions
     */
    public GraphSeriesData getExecutions()
    {
        // Getters come before setters here, which has no effect on behaviour. A null return means
        // the series was never set.
        return executions;
    }


    /**
     * @return the elapsedTime
     */
    public GraphSeriesData getElapsedTime()
    {
        return elapsedTime;
    }


    /**
     * @return the sharedBlockHit
     */
    public GraphSeriesData getSharedBlockHit()
    {
        return sharedBlockHit;
    }


    /**
     * @return the sharedBlockRead
     */
    public GraphSeriesData getSharedBlockRead()
    {
        return sharedBlockRead;
    }


    /**
     * @return the sharedBlockWritten
     */
    public GraphSeriesData getSharedBlockWritten()
    {
        return sharedBlockWritten;
    }


    /**
     * @param executions the executions to set
     */
    public void setExecutions(GraphSeriesData executions)
    {
        // Stored by reference without copying, and null is accepted.
        this.executions = executions;
    }


    /**
     * @param elapsedTime the elapsedTime to set
     */
    public void setElapsedTime(GraphSeriesData elapsedTime)
    {
        this.elapsedTime = elapsedTime;
    }


    /**
     * @param sharedBlockHit the sharedBlockHit to set
     */
    public void setSharedBlockHit(GraphSeriesData sharedBlockHit)
    {
        this.sharedBlockHit = sharedBlockHit;
    }


    /**
     * @param sharedBlockRead the sharedBlockRead to set
     */
    public void setSharedBlockRead(GraphSeriesData sharedBlockRead)
    {
        this.sharedBlockRead = sharedBlockRead;
    }


    /**
     * @param sharedBlockWritten the sharedBlockWritten to set
     */
    public void setSharedBlockWritten(GraphSeriesData sharedBlockWritten)
    {
        // Replaces any earlier series outright.
        this.sharedBlockWritten = sharedBlockWritten;
    }

   
}
