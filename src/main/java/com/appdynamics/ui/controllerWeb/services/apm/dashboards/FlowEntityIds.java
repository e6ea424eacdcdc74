/*
 * Holds the ids that a flow map's performance details refer to, grouped by kind, plus application
 * names by id; the backend flow map uses them to batch its lookups.
 */
package com.appdynamics.ui.controllerWeb.services.apm.dashboards;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.ArrayList;
import java.util.HashMap;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class FlowEntityIds {
    public FlowEntityIds(){ }

    /**
     * These are lists, not sets, so they keep insertion order and keep repeated ids.
     */
    public ArrayList<Long> unresolvedBackendIds = new ArrayList<Long>();
    public ArrayList<Long> applicationIds = new ArrayList<Long>();
    public HashMap<Long,String> applicationIdToName = new HashMap<Long,String>();
    public ArrayList<Long> componentIds = new ArrayList<Long>();
    public ArrayList<Long> nodeIds = new ArrayList<Long>();
}
