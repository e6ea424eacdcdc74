/*
 * Enumerates the five kinds of match a condition can name.
 */
package com.appdynamics.platform.services.license.dto;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public enum MatchType {
	EQUALS,
	STARTS_WITH,
	ENDS_WITH,
	CONTAINS,
	REGEX;
}
