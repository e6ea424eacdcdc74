/*
 * Holds one timeline entry in public fields. startTime and duration are boxed Long, so either can
 * be null when unset.
 */
package com.appdynamics.ui.common.api.timeline;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class TimelineEvent
{
    public String guid;
    public String type;
    public Long startTime;
    public Long duration;
    public String rowId;
    public String label;
    public String icon;
}
