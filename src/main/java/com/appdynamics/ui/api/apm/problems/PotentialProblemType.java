/*
 * Lists the kinds of problem a PotentialProblem can be, each with its own severity rule.
 */
package com.appdynamics.ui.api.apm.problems;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum PotentialProblemType {
    SLOW_METHOD,
    SLOW_EXIT_CALL,
    ERROR,
    THREAD_CONTENTION
}
