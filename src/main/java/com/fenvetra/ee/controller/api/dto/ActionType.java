/*
 * Enumerates the twelve action kinds; each constant name also serves as a JSON type id in Action's
 * subtype list.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum ActionType {
	CUSTOM_EMAIL_ACTION,
	HTTP_REQUEST_ACTION,
	DIAGNOSTIC_SESSION_ACTION,
	JMX_ACTION,
	THREAD_DUMP_ACTION,
	SCRIPT_ACTION,
	WORKFLOW_ACTION,
	CUSTOM_ACTION,
	AZURE_ACTION,
	SMS_ACTION,
	EMAIL_ACTION,
	JIRA_ACTION;			
}
