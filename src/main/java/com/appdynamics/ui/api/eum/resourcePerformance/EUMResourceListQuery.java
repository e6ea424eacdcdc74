/*
 * Body for getResourceList: like EUMResourceDataQuery it carries an application id and a
 * time-range string, and it adds FilterConditions.
 */
package com.appdynamics.ui.api.eum.resourcePerformance;

import com.appdynamics.ui.api.eum.common.analytics.FilterConditions;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(
        exclude = true
)
public class EUMResourceListQuery {

    public long applicationId;
    public String timeRangeString;
    public FilterConditions filterConditions;

}
