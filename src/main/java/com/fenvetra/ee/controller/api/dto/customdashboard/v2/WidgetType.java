package com.fenvetra.ee.controller.api.dto.customdashboard.v2;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.customdashboard.ACustomDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.DashboardGaugeWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.DashboardGraphWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.DashboardPieWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.DashboardStreamingGraphWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.IFrameCustomDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.ImageDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.ListWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.LogTailWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.MetricLabelDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.PolicyStatusDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.TextDashboardWidgetUIState;

/**
 * The kinds of dashboard widget. The names of the legacy widget kinds equal the
 * CustomDashboardWidgetUIStateType names.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public enum WidgetType {
    ANALYTICS,
    FLOWMAP,
    GAUGE,
    HEALTH_LIST,
    IFRAME,
    IMAGE,
    ISSUE_TRACKING,
    LABEL,
    LIST,
    LOG_TAIL,
    METRIC_LABEL,
    PIE,
    STATUS_LIGHT,
    STREAMING_GRAPH,
    SUPER,
    TIMESERIES_GRAPH;

    /**
     * Gives the widget type of a legacy widget UI state. The widget type name it carries is used
     * when it names one of these constants; otherwise the type follows from the class of the UI
     * state. A subclass is tested before the class it extends. Returns null for a null state or an
     * unknown class.
     */
    public static WidgetType getWidgetType(ACustomDashboardWidgetUIState widgetUIState) {
        if (widgetUIState == null) {
            return null;
        }
        String name = widgetUIState.getWidgetType();
        if (name != null) {
            for (WidgetType type : values()) {
                if (type.name().equals(name)) {
                    return type;
                }
            }
        }
        if (widgetUIState instanceof MetricLabelDashboardWidgetUIState) {
            return METRIC_LABEL;
        } else if (widgetUIState instanceof DashboardStreamingGraphWidgetUIState) {
            return STREAMING_GRAPH;
        } else if (widgetUIState instanceof DashboardGraphWidgetUIState) {
            return TIMESERIES_GRAPH;
        } else if (widgetUIState instanceof IFrameCustomDashboardWidgetUIState) {
            return IFRAME;
        } else if (widgetUIState instanceof ImageDashboardWidgetUIState) {
            return IMAGE;
        } else if (widgetUIState instanceof DashboardPieWidgetUIState) {
            return PIE;
        } else if (widgetUIState instanceof DashboardGaugeWidgetUIState) {
            return GAUGE;
        } else if (widgetUIState instanceof PolicyStatusDashboardWidgetUIState) {
            return STATUS_LIGHT;
        } else if (widgetUIState instanceof TextDashboardWidgetUIState) {
            return LABEL;
        } else if (widgetUIState instanceof ListWidgetUIState) {
            return LIST;
        } else if (widgetUIState instanceof LogTailWidgetUIState) {
            return LOG_TAIL;
        }
        return null;
    }
}
