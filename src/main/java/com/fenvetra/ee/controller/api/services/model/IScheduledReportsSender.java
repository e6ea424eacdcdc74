/*
 * Local EJB contract with one delivery method taking a ScheduledReport, a UUID, an origin URL and
 * a protocol string, declaring ServerException.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReport;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.UUID;

import javax.ejb.Local;

@Local
@AS3CodeGen(exclude = true)
public interface IScheduledReportsSender {

    public void sendScheduledReport(ScheduledReport report, UUID reportId, String originUrl, String protocol) throws ServerException;

}
