/*
 * Adds no members to AMobileViewData; the usage statistics service returns it for both mobile and
 * web view data.
 */
package com.appdynamics.ui.api.eum.common.usageStats;

import com.appdynamics.ui.api.eum.mobile.AMobileViewData;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class UsageStatisticsViewData extends AMobileViewData {
}
