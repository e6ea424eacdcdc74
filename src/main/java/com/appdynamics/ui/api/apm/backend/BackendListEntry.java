/*
 * Holds one row of the backend list as a mutable bean with a no-argument constructor, a getter and
 * a setter per property, so it can be created empty and filled one property at a time.
 */
package com.appdynamics.ui.api.apm.backend;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * One backend of the backend list.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BackendListEntry {

    /**
     * id and applicationId are primitive longs, so an entry that was never filled reads 0 rather
     * than null.
     */
    private long id;
    private String name;
    /**
     * exitPointType is a free string; nothing here checks it against a set of known types.
     */
    private String exitPointType;
    private long applicationId;

    public BackendListEntry() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExitPointType() {
        return exitPointType;
    }

    public void setExitPointType(String exitPointType) {
        this.exitPointType = exitPointType;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }
}
