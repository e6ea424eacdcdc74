/*
 * Carries three independent switches for slow, periodic and error snapshot collection, and serves
 * as the event policy of BrowserSettingsConfigData. Each switch is a plain boolean with a getter
 * and setter.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web.configuration;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude=true)
public class EventPolicyConfigData {
    /**
     * Primitive booleans, so a policy built without setters has all three kinds of collection off
     * (false) rather than null.
     */
    private boolean enableSlowSnapshotCollection;
    private boolean enablePeriodicSnapshotCollection;
    private boolean enableErrorSnapshotCollection;
   
    public boolean isEnableSlowSnapshotCollection() {
        return enableSlowSnapshotCollection;
    }
    public void setEnableSlowSnapshotCollection(boolean enableSlowSnapshotCollection) {
        this.enableSlowSnapshotCollection = enableSlowSnapshotCollection;
    }
    public boolean isEnablePeriodicSnapshotCollection() {
        return enablePeriodicSnapshotCollection;
    }
    public void setEnablePeriodicSnapshotCollection(boolean enablePeriodicSnapshotCollection) {
        this.enablePeriodicSnapshotCollection = enablePeriodicSnapshotCollection;
    }
    public boolean isEnableErrorSnapshotCollection() {
        return enableErrorSnapshotCollection;
    }
    public void setEnableErrorSnapshotCollection(boolean enableErrorSnapshotCollection) {
        this.enableErrorSnapshotCollection = enableErrorSnapshotCollection;
    }

}
