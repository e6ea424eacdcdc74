/*
 * Adds a version level to the mobile app metric path of MobileApplicationEntity, reusing its
 * metric key map and prefixes.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ui.EUMMetricViewDataDefinition;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class MobileApplicationAppVersionEntity extends MobileApplicationEntity {

  private static final String MOBILE_VERSION_PREFIX = "Version";

  /**
   * Returns null for a key missing from METRIC_MAP; otherwise appStartsPerMin on version 2.1
   * yields segments Mobile, Apps, platform, app name, Version, 2.1, App Starts per Minute.
   */
  public static EUMMetricViewDataDefinition buildMetricQuery(String metricName, String platform, String mobileAppInternalName, boolean fetchGraphData, String appVersion) {
    if (METRIC_MAP.get(metricName) == null) {
      return null;
    }
    EUMMetricViewDataDefinition metDef = new EUMMetricViewDataDefinition(metricName, new String[]{MOBILE_METRICS_PREFIX, MOBILE_APPS_PREFIX, platform, mobileAppInternalName, MOBILE_VERSION_PREFIX, appVersion, METRIC_MAP.get(metricName)}, fetchGraphData, false);
    metDef.constructFullMetricPath();
    return metDef;
  }
}
