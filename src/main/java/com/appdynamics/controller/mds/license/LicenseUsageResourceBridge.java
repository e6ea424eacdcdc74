/*
 * Contract for licence usage at five-minute and hourly granularity: reads per account, per licence
 * rule or for everything, plus persisting, rollup and purge.
 */
package com.appdynamics.controller.mds.license;

import com.appdynamics.platform.services.license.dto.AggLicenseUsageDto;
import com.appdynamics.platform.services.license.dto.LicenseUsageDto;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface LicenseUsageResourceBridge {

    /**
     * The argument is typed Object. A call with a static type of UUID resolves to the UUID
     * overload at 825, not to this one.
     */
    List<LicenseUsageDto> getFiveMinAccountUsage(Object value, String usageType, long startTime, long endTime);

    List<AggLicenseUsageDto> getHourAccountUsage(Object value, String usageType, long startTime, long endTime);

    /**
     * A UUID argument resolves to the licence-rule overload at 815, not to this one; summary maps
     * here are keyed by String.
     */
    Map<String, AggLicenseUsageDto> getHourUsageSummary(Object value, long startTime, long endTime);

    Map<String, AggLicenseUsageDto> getFiveMinUsageSummary(Object value, long startTime, long endTime);

    List<AggLicenseUsageDto> getHourLicenseRuleUsage(UUID licenseRuleId, String usageType, long startTime, long endTime);

    List<LicenseUsageDto> getFiveMinLicenseRuleUsage(UUID licenseRuleId, String usageType, long startTime, long endTime);

    Map<String, AggLicenseUsageDto> getHourUsageSummary(UUID licenseRuleId, long startTime, long endTime);

    Map<String, AggLicenseUsageDto> getFiveMinUsageSummary(UUID licenseRuleId, long startTime, long endTime);

    /**
     * Covers every licence rule at once, keyed by UUID.
     */
    Map<UUID, AggLicenseUsageDto> getHourAllUsageSummary(long startTime, long endTime);

    Map<UUID, AggLicenseUsageDto> getFiveMinAllUsageSummary(long startTime, long endTime);

    List<AggLicenseUsageDto> getHourAccountUsage(UUID mdsAccountId, String licenseConsumerType, long startDate, long endDate);

    List<LicenseUsageDto> getFiveMinAccountUsage(UUID mdsAccountId, String licenseConsumerType, long startDate, long endDate);

    /**
     * Persists one record per call: hourly records are AggLicenseUsageDto and five-minute records
     * are LicenseUsageDto.
     */
    void persistHourAccountUsage(AggLicenseUsageDto licenseUsage);

    void persistFiveMinAccountUsage(LicenseUsageDto licenseUsageDto);

    void rollupUsage();

    /**
     * The caller passes the current time in, rather than the method reading a clock.
     */
    void purgeUsage(long now);
}
