package com.appdynamics.platform.services.entitysearch.api;

/**
 * Answer of the search index to a change set.
 */
public class SyncResponse {

    private SyncResponseCode code;

    public SyncResponse() {
    }

    public SyncResponse(SyncResponseCode code) {
        this.code = code;
    }

    public SyncResponseCode getCode() {
        return code;
    }

    public void setCode(SyncResponseCode code) {
        this.code = code;
    }
}
