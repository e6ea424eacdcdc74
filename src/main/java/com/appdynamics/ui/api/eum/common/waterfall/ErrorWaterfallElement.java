package com.appdynamics.ui.api.eum.common.waterfall;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A non-fatal error event in the EUM waterfall, rendered with a tooltip.
 */

@UiCodeGen
@TSCodeGen(exclude = true)
public class ErrorWaterfallElement extends WaterfallElement
{

	public String groupId;

	public String eventId;

	/**
	 * Tells to Waterfall Viewer that we have an Error event to render.
	 */
	public ErrorWaterfallElement()
	{
		// The type is fixed to NON_FATAL_ERROR here. A tooltip is always shown, and the element
		// never renders as a marker.
		this.type = WaterfallDataType.NON_FATAL_ERROR;
		this.hasTooltip = true;
		this.marker = false;
	}
}
