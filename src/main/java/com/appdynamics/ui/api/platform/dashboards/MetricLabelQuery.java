/*
 * Holds a metric label lookup: match criteria plus a time range. WidgetDataQuery carries one as
 * its metricLabelQuery.
 */
package com.appdynamics.ui.api.platform.dashboards;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.WidgetMetricMatchCriteriaV2;

@UiCodeGen
@TSCodeGen(exclude = true)
public class MetricLabelQuery {

    /**
     * Package access, so classes in this package can reach these directly as well as through the
     * accessors.
     */
    WidgetMetricMatchCriteriaV2 criteria;
    TimeRangeSpecifier trs;

    public WidgetMetricMatchCriteriaV2 getCriteria() {
        return criteria;
    }

    public void setCriteria(WidgetMetricMatchCriteriaV2 criteria) {
        this.criteria = criteria;
    }

    public TimeRangeSpecifier getTrs() {
        return trs;
    }

    public void setTrs(TimeRangeSpecifier trs) {
        this.trs = trs;
    }
}
