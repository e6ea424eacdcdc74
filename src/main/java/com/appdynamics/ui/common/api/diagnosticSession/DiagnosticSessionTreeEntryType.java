/*
 * Kinds of diagnostic-session tree node; the DiagnosticSessionTreeEntry constructor only ever
 * assigns EVENT.
 */
package com.appdynamics.ui.common.api.diagnosticSession;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum DiagnosticSessionTreeEntryType {
    EVENT,
    REQUEST_SEGMENT_DATA;
}
