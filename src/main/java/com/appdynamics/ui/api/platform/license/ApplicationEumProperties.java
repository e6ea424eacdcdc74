/*
 * Bean of four String properties for an application, each read and written through a plain getter
 * and setter with no validation, so any of them may be null.
 */
package com.appdynamics.ui.api.platform.license;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ApplicationEumProperties {
    /**
     * Ids are held as strings, so no parsing or range check happens in this class; fakeComponentId
     * and fakeNodeId are independent of each other.
     */
    private String fakeComponentId;
    private String fakeNodeId;
    private String lastSynthEventId;
    private String eumAppName;

    public String getFakeComponentId() {
        return fakeComponentId;
    }

    public void setFakeComponentId(String fakeComponentId) {
        this.fakeComponentId = fakeComponentId;
    }

    public String getFakeNodeId() {
        return fakeNodeId;
    }

    public void setFakeNodeId(String fakeNodeId) {
        this.fakeNodeId = fakeNodeId;
    }

    public String getLastSynthEventId() {
        return lastSynthEventId;
    }

    public void setLastSynthEventId(String lastSynthEventId) {
        this.lastSynthEventId = lastSynthEventId;
    }

    public String getEumAppName() {
        return eumAppName;
    }

    public void setEumAppName(String eumAppName) {
        this.eumAppName = eumAppName;
    }
}
