/*
 * Declares the fixed set of kinds a contextual logging entity can take; the type holds only
 * constants, with no fields, constructors or methods.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A list of types that contextual logging entities can be.
 *
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public enum ContextualLoggingType {
	APP_WIDE_CONFIGURATION,
	BT_REGISTRATION,
	CURRENT_TIME,
	EVENTS,
	METRIC_DATA,
	METRIC_REGISTRATION,
	ONE_WAY_AGENT,
	REQUEST_SEGMENT_DATA,
	SYSTEM_AGENT_REGISTRATION,
	SYSTEM_AGENT_REREGISTRATION,
	SYSTEM_AGENT_POLLING_HANDLER,
	TASK_EXECUTION,
	TOP_SUMMARY_STATS,
	APPLICATION_CONFIGURATION,
	TRANSIENT_CHANNEL,
	DBAGENT_WAIT_TIME_DATA_UPLOAD,
	DBAGENT_ENTITY_REGISTRATION,
	DBAGENT_QUERY_STAT_DATA_UPLOAD,
	DBAGENT_BLOCK_STATE_DATA_UPLOAD,
	DBAGENT_BUCKET_STAT_DATA_UPLOAD,
	/**
	 * Each constant's ordinal follows declaration order, so adding new kinds after this last one
	 * leaves existing ordinals unchanged.
	 */
	NETVIZ_CONFIGURATION
}
