/*
 * Bundles a mobile app scorecard's metric map, keyed by constants from
 * EUMMobileAppScorecardMetrics per its annotation, with total crashes, the health rule violation
 * status and event counts; every field is public and starts null.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MobileEventCounts;
import com.fenvetra.ee.controller.api.dto.ui.EUMMobileHealthRuleViolationStatus;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;

import java.util.Map;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileScorecardData {

    @TSCodeGen(hashmapConstants = EUMMobileAppScorecardMetrics.class)
    public Map<String, MetricViewData> metrics;
    public Long totalCrashes;
    public EUMMobileHealthRuleViolationStatus healthRuleViolationStatus;

    public MobileEventCounts eventCounts;
}
