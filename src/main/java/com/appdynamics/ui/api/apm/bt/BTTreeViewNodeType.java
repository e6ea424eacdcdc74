/*
 * Tags which of the three stats fields a BTTreeViewNode carries; each typed constructor sets the
 * matching value.
 */
package com.appdynamics.ui.api.apm.bt;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum BTTreeViewNodeType {
    COMPONENT_CALL_GRAPH_STATS,
    EXIT_CALL_GRAPH_STATS,
    THREAD_TASK_STATS

}
