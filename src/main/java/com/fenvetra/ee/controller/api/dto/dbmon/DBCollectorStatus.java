/*
 * Lists collector states in the order that isLesserPresedence treats as precedence.
 */
package com.fenvetra.ee.controller.api.dto.dbmon;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude=true)
@UiCodeGen
@TSCodeGen(exclude=true)
public enum DBCollectorStatus {
	DISABLED,
	COLLECTING_DATA,
	UNKNOWN,
	ERROR;

	/**
	 * Compares declaration positions, so isLesserPresedence(UNKNOWN, ERROR) is true; reordering
	 * the constants changes every result.
	 */
	public static boolean isLesserPresedence(DBCollectorStatus s1, DBCollectorStatus s2) {
		return (s1.ordinal() < s2.ordinal());
	}
}
