/*
 * Builds the current account's licence figures. The two current-usage calls each create a new
 * LicenseRuleUiServiceImpl and give it a range that ends now and starts one hour earlier,
 * recomputed by currentUsagePeriod on every call. The trend call first maps the controller account
 * to its metadata-services GUID. Then, for each UI EUM module type, it asks the licence usage
 * resource for hourly rows and turns them into graph points and a running total. The only value
 * shared between calls is the constant window length.
 */
package com.appdynamics.ui.controllerWeb.services.admin;

import com.appdynamics.platform.services.license.dto.AggLicenseUsageDto;
import com.appdynamics.ui.api.platform.license.LicensePropertiesUI;
import com.appdynamics.ui.api.platform.license.LicenseUiService;
import com.appdynamics.ui.api.platform.license.UiEumUnifiedLicenseModuleType;
import com.appdynamics.ui.api.platform.license.UiUnifiedEumLicenseUsageTrend;
import com.appdynamics.ui.common.api.account.EUMLicenseUsageUI;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.LicenseModuleType;
import com.fenvetra.ee.controller.api.dto.GraphPoint;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The licences and licence usage of the current account, through the licence rule service of the
 * administration pages and the licence usage of the metadata services. Current usage is the peak
 * of the last hour.
 */
public class LicenseUiServiceImpl extends AUiService implements LicenseUiService {

    /**
     * One hour is 3,600,000 ms, the length of the window that currentUsagePeriod ends at the
     * current time.
     */
    private static final long CURRENT_USAGE_PERIOD_MS = TimeUnit.HOURS.toMillis(1);

    @Override
    public EUMLicenseUsageUI getCurrentAccountEUMLicenseUsage() throws Exception {
        // A new rule service is created on each call, so nothing is cached between requests.
        return new LicenseRuleUiServiceImpl().getEumLicenseUsage(currentUsagePeriod());
    }

    @Override
    public LicensePropertiesUI getAllLicenseModuleProperties() throws Exception {
        return new LicenseRuleUiServiceImpl().getAllLicenseModuleProperties(currentUsagePeriod());
    }

    /**
     * The hourly usage of the browser and mobile EUM licences in the time range, with the units
     * used over the whole range.
     */
    @Override
    public List<UiUnifiedEumLicenseUsageTrend> getCurrentAccountUnifiedEumLicenseUsageTrendData(long startTime, long endTime) throws Exception {
        // The usage resource keys accounts by this GUID rather than the controller's numeric id;
        // UUID.fromString below throws if the string is null or not in UUID form.
        String mdsAccountId = getUIServiceLocator().getMdsMappingRowManager()
                .getMdsGuidForEntity(EntityType.ACCOUNT, getCurrentAccount().getId());
        List<UiUnifiedEumLicenseUsageTrend> trends = new ArrayList<>();
        // One trend per constant of UiEumUnifiedLicenseModuleType, in declaration order.
        for (UiEumUnifiedLicenseModuleType moduleType : UiEumUnifiedLicenseModuleType.values()) {
            // BROWSER maps to BROWSER_RUM; every other constant maps to MOBILE_RUM.
            LicenseModuleType licenseModuleType = moduleType == UiEumUnifiedLicenseModuleType.BROWSER
                    ? LicenseModuleType.BROWSER_RUM : LicenseModuleType.MOBILE_RUM;
            UiUnifiedEumLicenseUsageTrend trend = new UiUnifiedEumLicenseUsageTrend();
            trend.moduleType = moduleType;
            trend.dataPoints = new ArrayList<>();
            // Reset for each module, so each trend's total covers only that module's rows.
            long consumed = 0;
            for (AggLicenseUsageDto usage : getUIServiceLocator().getLicenseUsageResource().getHourAccountUsage(
                    UUID.fromString(mdsAccountId), licenseModuleType.getName(), startTime, endTime)) {
                // A null max stays a null point rather than zero; tsMin is in minutes, so tsMin
                // 28,000,000 becomes 1,680,000,000,000 ms.
                trend.dataPoints.add(new GraphPoint(usage.getMaxUnitsUsed() == null ? null : usage.getMaxUnitsUsed().doubleValue(),
                        TimeUnit.MINUTES.toMillis(usage.getTsMin())));
                // Rows without a total are skipped, so totals 5, null and 7 sum to 12.
                if (usage.getTotalUnitsUsed() != null) {
                    consumed += usage.getTotalUnitsUsed();
                }
            }
            // Holds the sum over the requested start and end times; no billing-cycle boundary is
            // computed here.
            trend.unitsConsumedInThisBillingCycle = consumed;
            trends.add(trend);
        }
        return trends;
    }

    private static TimeRangeSpecifier currentUsagePeriod() {
        long now = System.currentTimeMillis();
        return new TimeRangeSpecifier(now - CURRENT_USAGE_PERIOD_MS, now);
    }
}
