package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Scope determining which nodes and time range that the event count will be calculated over.
 *
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EventCountQueryScope
extends EventQueryScope
{

	/**
	 * This is the only way to create an instance, since the constructor is private.
	 */
	public static EventCountQueryScope newScope(TimeRangeSpecifier timeRange, EntityDefinition[] affectedEntities)
	{
		return new EventCountQueryScope(timeRange, affectedEntities);
	}

	/**
	 * Create new scope with time range and entity definitions
	 * @param timeRange time range, ignored when null
	 * @param affectedEntities entities the events affect
	 */
	private EventCountQueryScope(TimeRangeSpecifier timeRange, EntityDefinition[] affectedEntities)
	{
		// A null time range leaves whatever the parent scope already holds. affectedEntities is
		// passed on as given, null included.
		if(timeRange != null)
		{
			setTimeRange(timeRange);
		}
		setAffectedEntities(affectedEntities);
	}	
}
