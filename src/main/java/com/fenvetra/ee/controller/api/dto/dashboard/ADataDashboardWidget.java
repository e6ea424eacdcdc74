/*
 * Holds a widget's time window in one of two forms, a relative span in minutes or an absolute
 * start and end in epoch milliseconds. getTimeRangeForWidget picks the form by checking whether
 * the minutes value is zero, and turns it into a TimeRangeSpecifier.
 */
package com.fenvetra.ee.controller.api.dto.dashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

import java.util.Date;

@UiCodeGen
@TSCodeGen(exclude=true)
@AS3CodeGen(exclude=true)
public class ADataDashboardWidget extends ADashboardWidget {
	/**
	 * Zero, the int default, selects the absolute range; any other value, negative included,
	 * selects the relative span.
	 */
	private int minutesBeforeAnchorTime;
	/**
	 * startTime and endTime are read only when minutesBeforeAnchorTime is zero.
	 */
	private long startTime;
	private long endTime;
	
	public int getMinutesBeforeAnchorTime() {
		return minutesBeforeAnchorTime;
	}
	
	public void setMinutesBeforeAnchorTime(int minutesBeforeAnchorTime) {
		this.minutesBeforeAnchorTime = minutesBeforeAnchorTime;
	}
	
	public long getStartTime() {
		return startTime;
	}
	
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	public long getEndTime() {
		return endTime;
	}
	
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	public TimeRangeSpecifier getTimeRangeForWidget() {
		// Each call builds a new specifier, so changes a caller makes to it do not reach this
		// widget.
		TimeRangeSpecifier trs = new TimeRangeSpecifier();
		
		// Example: minutes 15 gives BEFORE_NOW with duration 15, and start and end are ignored;
		// minutes 0 with start 1000 and end 5000 gives BETWEEN_TIMES from new Date(1000) to new
		// Date(5000).
		if (getMinutesBeforeAnchorTime() == 0) {
			trs.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
			trs.setStartTime(new Date(getStartTime()));
			trs.setEndTime(new Date(getEndTime()));
		}
		else {
			trs.setType(TimeRangeSpecifierType.BEFORE_NOW);
			trs.setDurationInMinutes(getMinutesBeforeAnchorTime());
		}
		
		return trs;
	}
}
