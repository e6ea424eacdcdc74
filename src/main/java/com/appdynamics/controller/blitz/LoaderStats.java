/*
 * Plain holder whose fields are public and written directly; it has getters but no setters.
 */
package com.appdynamics.controller.blitz;

/**
 * Statistics of one run of the historical liveness loader, returned by the loader resource.
 */
public class LoaderStats {

    public int numOfMetrics;
    public int numOfEntities;
    public LoaderStatus status;
    public long timeTaken;
    public String errorMessage;

    public int getNumOfMetrics() {
        return numOfMetrics;
    }

    public int getNumOfEntities() {
        return numOfEntities;
    }

    public LoaderStatus getStatus() {
        return status;
    }

    public long getTimeTaken() {
        return timeTaken;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // A new instance prints as LoaderStats{numOfMetrics=0, numOfEntities=0, status=null,
        // timeTaken=0, errorMessage=null}, because unset fields keep their defaults.
        return "LoaderStats{numOfMetrics=" + numOfMetrics + ", numOfEntities=" + numOfEntities + ", status=" + status
                + ", timeTaken=" + timeTaken + ", errorMessage=" + errorMessage + "}";
    }
}
