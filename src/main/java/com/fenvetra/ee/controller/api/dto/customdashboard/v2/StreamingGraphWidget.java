/*
 * Reuses GraphWidget's settings and sets the type to STREAMING_GRAPH after the parent constructors
 * run, so it replaces any type they set.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard.v2;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen (exclude = true)
@UiCodeGen
@TSCodeGen (exclude = true)
public class StreamingGraphWidget extends GraphWidget
{
   public StreamingGraphWidget()
   {
       setType(WidgetType.STREAMING_GRAPH);
   }
}
