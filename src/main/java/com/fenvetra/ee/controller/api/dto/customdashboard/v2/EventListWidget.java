/*
 * Holds the settings of an event list widget. The constructor fixes the widget type to LIST, and
 * the three fields are plain properties with a getter and setter each.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard.v2;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EventStreamItemFilter;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EventListWidget extends Widget {

	/**
	 * Both flags and the filter start as null, so an unset value is distinct from false. Unboxing
	 * a null flag throws a NullPointerException.
	 */
	private Boolean useTimeline;
	private EventStreamItemFilter eventFilter;
	private Boolean showSearchBox;

	public EventListWidget() {
		setType(WidgetType.LIST);
	}

	public Boolean getUseTimeline() {
		return useTimeline;
	}

	public void setUseTimeline(Boolean useTimeline) {
		this.useTimeline = useTimeline;
	}

	public EventStreamItemFilter getEventFilter() {
		return eventFilter;
	}

	public void setEventFilter(EventStreamItemFilter eventFilter) {
		this.eventFilter = eventFilter;
	}

	public Boolean getShowSearchBox() {
		return showSearchBox;
	}

	public void setShowSearchBox(Boolean showSearchBox) {
		this.showSearchBox = showSearchBox;
	}

}
