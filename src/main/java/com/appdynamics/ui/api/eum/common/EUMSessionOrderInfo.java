/*
 * Describes a session's place in an ordered list. The neighbor GUIDs default to empty strings and
 * both counters to 1, so an untouched object reads as session 1 of 1.
 */
package com.appdynamics.ui.api.eum.common;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMSessionOrderInfo {
    public String nextSessionGuid = "";
    public String prevSessionGuid = "";
    public long currentSessionNum = 1;
    public long totalNumSessions = 1;
}
