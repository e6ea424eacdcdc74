/*
 * Two snapshot policies, one for slow and one for error diagnostic sessions.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum SnapshotPolicy {
    SLOW_DIAGNOSTIC_SESSION,
    ERROR_DIAGNOSTIC_SESSION
}
