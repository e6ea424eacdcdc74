/*
 * Turns one uninstrumented traffic counter into a flat UI record. The factory copies the load and
 * last-update time, translates the call graph root, and reads the GUID and BT-OR-SEP-ACTIVE pairs.
 * It then walks the translated tree for a name and an exit point type. Each early return leaves
 * the later fields at their defaults.
 */
package com.appdynamics.ui.controllerWeb.dto.transientoperations;

import com.appdynamics.ui.api.apm.snapshot.CallElementVO;
import com.appdynamics.ui.api.apm.util.APMCallElementUtil;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.CallGraph;
import com.fenvetra.ee.controller.api.dto.transientoperations.UninstrumentedTrafficDiscoveryCounter;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;

@UiCodeGen
@TSCodeGen(exclude = true)
public class UninstrumentedStackTrace {
    /**
     * The detail array has two slots: index 0 holds the class:method of the call element, and
     * index 1 holds its exit point name.
     */
    private static int CALL_ELEMENT_DETAILS_ARRAY_SIZE = 2;
    private static int CALL_ELEMENT_NAME_INDEX = 0;
    private static int EXIT_POINT_TYPE_INDEX = 1;
    public String guid;
    public String name;
    public String exitPointType;
    public boolean btSepActive;
    public int load;
    public long timestamp;
    public CallElementVO callElement;

    public static UninstrumentedStackTrace createUninstrumentedStackTrace(UninstrumentedTrafficDiscoveryCounter uninstrumentedTrafficData) {
        UninstrumentedStackTrace uninstrumentedStackTrace = new UninstrumentedStackTrace();
        // A null counter yields an empty instance with null strings, zero load and timestamp, and
        // a false flag. A null call graph keeps only the load and timestamp.
        if (uninstrumentedTrafficData == null) {
            return uninstrumentedStackTrace;
        }


        uninstrumentedStackTrace.load = uninstrumentedTrafficData.getLoad();
        uninstrumentedStackTrace.timestamp = uninstrumentedTrafficData.getLastUpdated();

        CallGraph callGraph = uninstrumentedTrafficData.getCallGraph();
        if (callGraph == null) {
            return uninstrumentedStackTrace;
        }

        uninstrumentedStackTrace.callElement = APMCallElementUtil.translateCallElement(callGraph.getRoot(), null);

        // Get guid from name value pair of callGraph

        NameValuePair guidNameValuePair = NameValuePair.getByName(callGraph.getNameValuePair(), "GUID");
        uninstrumentedStackTrace.guid = guidNameValuePair != null ? guidNameValuePair.getValue() : "";

        NameValuePair btSepActiveNameValuePair = NameValuePair.getByName(callGraph.getNameValuePair(), "BT-OR-SEP-ACTIVE");
        // True only when the value equals the string true exactly, case included. A missing pair
        // gives false, just as a missing GUID gives an empty string.
        uninstrumentedStackTrace.btSepActive = btSepActiveNameValuePair != null ? btSepActiveNameValuePair.getValue().equals("true") : false;

        String[] callElementDetails = getCallElementDetails(uninstrumentedStackTrace.callElement);

        if (!ArrayUtils.isNotEmpty(callElementDetails) || callElementDetails.length != CALL_ELEMENT_DETAILS_ARRAY_SIZE) {
            return uninstrumentedStackTrace;
        }

        uninstrumentedStackTrace.name = callElementDetails[CALL_ELEMENT_NAME_INDEX];
        uninstrumentedStackTrace.exitPointType = callElementDetails[EXIT_POINT_TYPE_INDEX];

        return uninstrumentedStackTrace;
    }

    /**
     * Follows only the first child at each level, down to a leaf. The name is overwritten at each
     * step, so it ends as the leaf's class:method. The exit point type is taken from the first
     * element on that path whose exitCalls list has a non-null first entry. For A.run, then B.call
     * with an exit call, then leaf C.send, the result is C:send plus B's exit point name. A null
     * element gives two nulls.
     */
    private static String[] getCallElementDetails(CallElementVO callElement) {
        String[] callElementDetails = new String[CALL_ELEMENT_DETAILS_ARRAY_SIZE];

        while (callElement != null) {
            callElementDetails[CALL_ELEMENT_NAME_INDEX] = callElement.className + ":" + callElement.methodName;
            if (callElementDetails[EXIT_POINT_TYPE_INDEX] == null
                    && CollectionUtils.isNotEmpty(callElement.exitCalls)
                    && callElement.exitCalls.get(0) != null) {
                callElementDetails[EXIT_POINT_TYPE_INDEX] = callElement.exitCalls.get(0).getExitPointName();
            }
            if (ArrayUtils.isNotEmpty(callElement.children)) {
                callElement = callElement.children[0];
            }else{
                //There are no more children.
                break;
            }

        }
        return callElementDetails;
    }
}
