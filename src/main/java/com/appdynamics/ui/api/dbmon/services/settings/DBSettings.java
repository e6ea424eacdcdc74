/*
 * Holds a single public boolean flag, with no accessors or logic.
 */
package com.appdynamics.ui.api.dbmon.services.settings;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBSettings { 
	/**
	 * Stays false until it is set.
	 */
	public boolean removeLiterals;
}
