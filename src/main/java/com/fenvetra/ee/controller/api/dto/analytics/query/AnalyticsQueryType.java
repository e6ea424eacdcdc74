/*
 * Names the two formats a scheduled query can take, selected by the queryType of
 * AnalyticsScheduledQueryRequest.
 */
package com.fenvetra.ee.controller.api.dto.analytics.query;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public enum AnalyticsQueryType
{
    JSON_QUERY,
    ADQL_QUERY

}
