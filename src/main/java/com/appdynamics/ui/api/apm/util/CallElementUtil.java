/*
 * Formats a call element as its name, then a line number when one is set, then a loop count when
 * the element is a loop. A null element gives an empty string.
 */
package com.appdynamics.ui.api.apm.util;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.CallElement;

@TSCodeGen(exclude = true)
public class CallElementUtil {

    public static String getNameAndLineNumber(CallElement callElement) {
        if (callElement == null) {
            return "";
        }

        String rtn = callElement.getName();
        if (callElement.getLineNumber() >= 1) {
            rtn += ":" + callElement.getLineNumber();
        }
        if (callElement.isLoop()) {
            rtn += " (Loop Count=" + callElement.getLoopCount() + ")";
        }

        return rtn;
    }


}
