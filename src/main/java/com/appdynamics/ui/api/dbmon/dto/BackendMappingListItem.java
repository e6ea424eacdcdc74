/*
 * Holds one row of the backend-to-database mapping list as a mutable bean, created empty and
 * filled through setters. It pairs each id with its display name, for both the backend and the
 * application.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A backend that can be mapped to a monitored database server; dbServerId is 0 when unmapped.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BackendMappingListItem {

    private long backendId;
    /**
     * Names are stored beside their ids with no link between them, so a name is only as current as
     * the code that set it.
     */
    private String backendName;
    private long applicationId;
    private String applicationName;
    /**
     * Because dbServerId is a primitive long, a new item reads 0 until setDbServerId is called.
     * Under the class's 0 rule, an item built empty therefore counts as unmapped until then.
     */
    private long dbServerId;

    public BackendMappingListItem() {
    }

    public long getBackendId() {
        return backendId;
    }

    public void setBackendId(long backendId) {
        this.backendId = backendId;
    }

    public String getBackendName() {
        return backendName;
    }

    public void setBackendName(String backendName) {
        this.backendName = backendName;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public long getDbServerId() {
        return dbServerId;
    }

    public void setDbServerId(long dbServerId) {
        this.dbServerId = dbServerId;
    }
}
