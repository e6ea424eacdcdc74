/*
 * Holds the criteria of a database-list request: a name, accepted health states, server types and
 * numeric column conditions.
 */
package com.appdynamics.ui.api.dbmon.services.databaseList;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@UiCodeGen
public class DatabaseListRequestFilter {

	/**
	 * Any field a client leaves unset stays null, Java's default for reference fields.
	 */
	public String name;
	public PerformanceState[] health;
	public DBServerType[] dbTypes;
	public DatabaseListNameValueFilter[] numericFilters;
}
