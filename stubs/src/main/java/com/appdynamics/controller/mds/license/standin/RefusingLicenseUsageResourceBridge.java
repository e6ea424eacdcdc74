// Stand-in for the licence service of the metadata services, which is not available: it records no licence usage and has none to report.
package com.appdynamics.controller.mds.license.standin;

import com.appdynamics.controller.mds.license.LicenseUsageResourceBridge;
import com.appdynamics.platform.services.license.dto.AggLicenseUsageDto;
import com.appdynamics.platform.services.license.dto.LicenseUsageDto;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Reports no usage for any account or licence rule, and refuses to store, roll up or purge usage.
 */
public class RefusingLicenseUsageResourceBridge implements LicenseUsageResourceBridge {

    @Override
    public List<LicenseUsageDto> getFiveMinAccountUsage(Object value, String usageType, long startTime, long endTime) {
        return Collections.emptyList();
    }

    @Override
    public List<AggLicenseUsageDto> getHourAccountUsage(Object value, String usageType, long startTime, long endTime) {
        return Collections.emptyList();
    }

    @Override
    public Map<String, AggLicenseUsageDto> getHourUsageSummary(Object value, long startTime, long endTime) {
        return Collections.emptyMap();
    }

    @Override
    public Map<String, AggLicenseUsageDto> getFiveMinUsageSummary(Object value, long startTime, long endTime) {
        return Collections.emptyMap();
    }

    @Override
    public List<AggLicenseUsageDto> getHourLicenseRuleUsage(UUID licenseRuleId, String usageType, long startTime, long endTime) {
        return Collections.emptyList();
    }

    @Override
    public List<LicenseUsageDto> getFiveMinLicenseRuleUsage(UUID licenseRuleId, String usageType, long startTime, long endTime) {
        return Collections.emptyList();
    }

    @Override
    public Map<String, AggLicenseUsageDto> getHourUsageSummary(UUID licenseRuleId, long startTime, long endTime) {
        return Collections.emptyMap();
    }

    @Override
    public Map<String, AggLicenseUsageDto> getFiveMinUsageSummary(UUID licenseRuleId, long startTime, long endTime) {
        return Collections.emptyMap();
    }

    @Override
    public Map<UUID, AggLicenseUsageDto> getHourAllUsageSummary(long startTime, long endTime) {
        return Collections.emptyMap();
    }

    @Override
    public Map<UUID, AggLicenseUsageDto> getFiveMinAllUsageSummary(long startTime, long endTime) {
        return Collections.emptyMap();
    }

    @Override
    public List<AggLicenseUsageDto> getHourAccountUsage(UUID mdsAccountId, String licenseConsumerType, long startDate, long endDate) {
        return Collections.emptyList();
    }

    @Override
    public List<LicenseUsageDto> getFiveMinAccountUsage(UUID mdsAccountId, String licenseConsumerType, long startDate, long endDate) {
        return Collections.emptyList();
    }

    @Override
    public void persistHourAccountUsage(AggLicenseUsageDto licenseUsage) {
        throw new IllegalStateException(RefusingLicenseEnforcerResourceBridge.REASON);
    }

    @Override
    public void persistFiveMinAccountUsage(LicenseUsageDto licenseUsageDto) {
        throw new IllegalStateException(RefusingLicenseEnforcerResourceBridge.REASON);
    }

    @Override
    public void rollupUsage() {
        throw new IllegalStateException(RefusingLicenseEnforcerResourceBridge.REASON);
    }

    @Override
    public void purgeUsage(long now) {
        throw new IllegalStateException(RefusingLicenseEnforcerResourceBridge.REASON);
    }
}
