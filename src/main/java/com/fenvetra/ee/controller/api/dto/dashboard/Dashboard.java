/*
 * Adds a widget array to the dashboard state inherited from ADashboard and exposes it through a
 * plain getter and setter, with no copying or checks.
 */
package com.fenvetra.ee.controller.api.dto.dashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.customdashboard.ADashboard;

/**
 * A dashboard of the oldest kind, stored as a whole, with its widgets.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class Dashboard extends ADashboard {
    private static final long serialVersionUID = 1L;

    /**
     * Null until setWidgets is called; the setter keeps the caller's array itself, so later edits
     * to that array show here.
     */
    private ADashboardWidget[] widgets;

    public ADashboardWidget[] getWidgets() {
        return widgets;
    }

    public void setWidgets(ADashboardWidget[] widgets) {
        this.widgets = widgets;
    }
}
