/*
 * Holds an event's report text, its mobile stack traces and the text offered for download, as
 * three public fields with no accessors, so callers read and write them directly.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMEventDetails {
	
	public String eventReportText;
	
	public EUMMobileEventStackTrace[] stackTraces;
	
	public String eventReportDownloadText;
}
