package com.appdynamics.controller.mds.base.datasync;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Outcome of a full synchronisation of controller data into the metadata service: one summary per entity type, the time taken and the error that stopped it, if any.
 */
public class ControllerMdsDataSyncSummary {
    private String errorMessage;
    private long timeTaken;
    private ControllerMdsDataSyncStatus status;
    private final Collection<EntityDataSyncSummary> summaries = new ArrayList<>();

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public long getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(long timeTaken) {
        this.timeTaken = timeTaken;
    }

    public ControllerMdsDataSyncStatus getStatus() {
        return status;
    }

    public void setStatus(ControllerMdsDataSyncStatus status) {
        this.status = status;
    }

    public Collection<EntityDataSyncSummary> getSummaries() {
        return summaries;
    }
}
