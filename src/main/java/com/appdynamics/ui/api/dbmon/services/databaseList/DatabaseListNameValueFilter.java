/*
 * Combines a column-and-value pair with an operator type to form one numeric condition of a
 * database-list request.
 */
package com.appdynamics.ui.api.dbmon.services.databaseList;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.NameValueOperatorType;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@UiCodeGen
public class DatabaseListNameValueFilter {
	
	public DatabaseListNameNumberPair nameAndValue;
	public NameValueOperatorType operatorType;
	
}
