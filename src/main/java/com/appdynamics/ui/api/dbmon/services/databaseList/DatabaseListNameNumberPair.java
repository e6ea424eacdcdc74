/*
 * Pairs a database-list column with a whole-number value, the operand of a numeric filter.
 */
package com.appdynamics.ui.api.dbmon.services.databaseList;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@UiCodeGen
public class DatabaseListNameNumberPair {

	public DatabaseListColumns name;
	public long value;
	
	/**
	 * Declaring the two-argument constructor removes Java's implicit one, so this explicit form
	 * keeps no-argument creation possible.
	 */
	public DatabaseListNameNumberPair(){}
	public DatabaseListNameNumberPair(DatabaseListColumns name, long value){
		this.name = name;
		this.value = value;
	}
}
