/*
 * Builds a minimal CustomDashboard whose UI state holds one streaming-graph widget, converts it
 * with CustomDashboardConverter.toV2 and back with fromV2, and checks that the widget's concrete
 * class survives the round trip.
 */
package com.appdynamics.platform.dashboard.entity;

import static org.testng.Assert.assertTrue;

import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboard;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.DashboardStreamingGraphWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.CustomDashboardV2;

import org.testng.annotations.Test;

/**
 * A stored dashboard converts to V2 and back.
 */
public class CustomDashboardConverterTest {

    @Test
    public void dashboardWithAStreamingGraphConvertsToV2AndBack() {
        CustomDashboardUIState uiState = new CustomDashboardUIState();
        uiState.setCanvasType("CANVAS_TYPE_GRID");
        // setWidgets receives a single widget, and the assertion reads it back as element 0 of the
        // returned array.
        uiState.setWidgets(new DashboardStreamingGraphWidgetUIState());
        CustomDashboard dashboard = new CustomDashboard();
        dashboard.setDashboardUIState(uiState);

        CustomDashboardV2 dashboardV2 = CustomDashboardConverter.toV2(dashboard);
        CustomDashboard back = CustomDashboardConverter.fromV2(dashboardV2);

        // Only the subtype is checked, not the widget's fields, so a conversion that produced any
        // other widget class fails here.
        assertTrue(back.getDashboardUIState().getWidgets()[0] instanceof DashboardStreamingGraphWidgetUIState);
    }
}
