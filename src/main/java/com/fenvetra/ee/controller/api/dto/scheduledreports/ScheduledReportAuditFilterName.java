/*
 * Lists eight audit field names. ScheduledReport accepts a filter name only if it equals one of
 * these names, ignoring case.
 */
package com.fenvetra.ee.controller.api.dto.scheduledreports;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen
@UiCodeGen
@TSCodeGen(exclude=true)
public enum ScheduledReportAuditFilterName {
    UserName,
    AccountName,
    Action,
    ApplicationName,
    ObjectType,
    ObjectName,
    ApiKeyId,
    ApiKeyName
}
