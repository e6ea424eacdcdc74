/*
 * Local EJB contract for license usage reads: raw five-minute rows or hourly aggregates over a
 * start-to-end window for an application id and orch id, plus the latest aggregate for an account
 * and module type. None of its methods declares a checked exception.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.constants.LicenseModuleType;
import com.fenvetra.ee.controller.api.dto.AggregatedLicenseUsage;
import com.fenvetra.ee.controller.api.dto.LicenseUsage;

import javax.ejb.Local;

@AS3CodeGen(exclude = true)
@Local
public interface ILicenseUsageManager {

    LicenseUsage[] getUsageForFiveMinuteResolution(long startTime, long endTime, long appId, String orchId);

    AggregatedLicenseUsage[] getUsageForHourlyResolution(long startTime, long endTime, long appId, String orchId);

    AggregatedLicenseUsage getLastAvailableUsageData(long accountId, LicenseModuleType moduleType);
}
