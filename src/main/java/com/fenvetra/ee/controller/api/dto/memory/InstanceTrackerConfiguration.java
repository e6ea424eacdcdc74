/*
 * Describes instance tracking for one class as a component configuration object. It holds the
 * class to track, how many minutes to track it, whether object contents are dumped and whether
 * object creators are tracked, plus an enabled flag.
 */
package com.fenvetra.ee.controller.api.dto.memory;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AAppComponentConfigObject;
import com.fenvetra.ee.controller.api.dto.POJOObjectConfiguration;

/**
 * Tracks the instances of one class: for how long, and whether object contents and the creators of the objects are recorded.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class InstanceTrackerConfiguration extends AAppComponentConfigObject {
    private static final long serialVersionUID = 1L;

    /**
     * All three boolean flags default to false, so a new instance is disabled and records no
     * contents or creators until set.
     */
    private boolean enabled;
    private POJOObjectConfiguration pojoClass;
    /**
     * A plain int in minutes that defaults to 0. Nothing checks that it is positive, so 0 or a
     * negative value is stored as given; a two hour period is set as 120.
     */
    private int trackingPeriodInMinutes;
    private boolean dumpObjectContents;
    private boolean trackObjectCreators;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public POJOObjectConfiguration getPojoClass() {
        return pojoClass;
    }

    public void setPojoClass(POJOObjectConfiguration pojoClass) {
        this.pojoClass = pojoClass;
    }

    public int getTrackingPeriodInMinutes() {
        return trackingPeriodInMinutes;
    }

    public void setTrackingPeriodInMinutes(int trackingPeriodInMinutes) {
        this.trackingPeriodInMinutes = trackingPeriodInMinutes;
    }

    public boolean isDumpObjectContents() {
        return dumpObjectContents;
    }

    public void setDumpObjectContents(boolean dumpObjectContents) {
        this.dumpObjectContents = dumpObjectContents;
    }

    public boolean isTrackObjectCreators() {
        return trackObjectCreators;
    }

    public void setTrackObjectCreators(boolean trackObjectCreators) {
        this.trackObjectCreators = trackObjectCreators;
    }
}
