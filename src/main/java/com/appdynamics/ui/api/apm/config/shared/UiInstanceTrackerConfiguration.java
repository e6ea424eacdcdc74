/*
 * Holds one instance tracker configuration for an application component: the POJO object to track,
 * a tracking period in minutes, three boolean tracking options and an enabled flag.
 */
package com.appdynamics.ui.api.apm.config.shared;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@TSCodeGen(exclude = true)
@UiCodeGen
public class UiInstanceTrackerConfiguration {
    public long id;
    public long applicationComponentId;
    public String name;
    public UiPojoObjectConfiguration pojoClass;
    public int trackingPeriodInMinutes;
    public boolean isNameUnique;
    public boolean isDumpObjectContents;
    public boolean isTrackObjectCreators;
    public boolean enabled;
}
