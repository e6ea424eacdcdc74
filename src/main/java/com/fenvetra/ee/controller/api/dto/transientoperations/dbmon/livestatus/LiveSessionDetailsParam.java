/*
 * Carries the single session id used as the parameter when live session details are requested.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.livestatus;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationParameters;

/**
 * Transfer object to hold the param for getting live sessions from DB
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class LiveSessionDetailsParam implements ITransientOperationParameters 
{

	/**
	 * Stays 0 until setSessionId is called, and the setter stores any int, negative values
	 * included, without a range check.
	 */
	private int sessionId; 

	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int ID) {
		this.sessionId = ID;
	}

}
