/*
 * Enumerates the database-list columns, used as the column type of list requests and as the key of
 * numeric filter pairs.
 */
package com.appdynamics.ui.api.dbmon.services.databaseList;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@UiCodeGen
public enum DatabaseListColumns {
	ID,
	NAME,
	HEALTH,
	QUERIES,
	QUERIES_TREND,
	TIME_SPENT,
	TIME_SPENT_TREND,
	CPU,
	CPU_TREND,
	TYPE

}
