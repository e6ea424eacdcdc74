/*
 * Records which EventStreamUiItem constructor built an item, and its name forms the prefix of that
 * item's itemId.
 */
package com.appdynamics.ui.common.api.events;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum EventStreamUiItemType {
    EVENT,
    REQUEST_SEGMENT_DATA
}
