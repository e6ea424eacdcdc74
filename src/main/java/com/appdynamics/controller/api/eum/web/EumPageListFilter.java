/*
 * Plain holder of an application id and a flag with no behavior; they default to zero and false.
 */
package com.appdynamics.controller.api.eum.web;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@UiCodeGen
public class EumPageListFilter {
	public long applicationId;
	public boolean fetchSyntheticData;
}
