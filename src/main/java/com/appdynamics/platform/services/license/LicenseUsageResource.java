package com.appdynamics.platform.services.license;

import com.appdynamics.platform.services.license.dto.AggLicenseUsageDto;
import com.appdynamics.platform.services.license.dto.LicenseUsageDto;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * External API for delegator MDS instances.
 */
public interface LicenseUsageResource {

  /**
   * Accumulated time series usage for the given license rule in the given diff time window
   *
   * return empty list if there are no lease usages for the specified license rule and diff time window
   *
   * @param accountId uuid of the TenantAccount
   * @param startTime time in milliseconds since epoch, beginning of aggregated usage request
   * @param endTime end time in milliseconds since epoch, end of aggregated usage request
   * @return a list of all usages captured for given account and time window
   */
  List<LicenseUsageDto> getFiveMinAccountUsage(UUID accountId, String ruleName, long startTime, long endTime);

  /**
   * Accumulated time series usage for the given license rule in the given diff time window
   * This function returns hourly aggregated usage values
   *
   * return empty list if there are no lease usages for the specified license rule and diff time window
   *
   * @param accountId uuid of the TenantAccount
   * @param startTime time in milliseconds since epoch, beginning of aggregated usage request
   * @param endTime end time in milliseconds since epoch, end of aggregated usage request
   * @return a list of all usages captured for given account and time window
   */
  List<AggLicenseUsageDto> getHourAccountUsage(UUID accountId, String ruleName, long startTime, long endTime);

  /**
   * Accumulated time series usage for the given license rule and time window
   *
   * return empty list if there are no lease usages for the specified license rule and time window
   *
   * @param ruleName name of the license rule
   * @param startTime time in milliseconds since epoch, beginning of aggregated usage request
   * @param endTime time in milliseconds since epoch, end of the aggregated usage request
   * @return a list of all usages captured for given account and time window
   */
  List<LicenseUsageDto> getFiveMinLicenseRuleUsage(UUID accountId, String ruleName, long startTime, long endTime);

  /**
   * Accumulated time series usage for the given license rule and time window
   * This function returns hourly aggregated usage values
   *
   * return empty list if there are no lease usages for the specified license rule and time window
   *
   * @param ruleName  name of the license rule
   * @param startTime time in milliseconds since epoch, beginning of aggregated usage request
   * @param endTime   time in milliseconds since epoch, end of the aggregated usage request
   * @return a list of all usages captured for given account and time window
   */
  List<AggLicenseUsageDto> getHourLicenseRuleUsage(UUID accountId, String ruleName, long startTime, long endTime);

  /**
   * Usage summary results for specified account at five minute interval
   * @param accountId uuid of the TenantAccount
   * @param startTime start of the summary start time in milliseconds
   * @param endTime end of the summary start time in milliseconds
   * @return a map containing the rule name and aggregate usages captured for given account and time window
   */
  Map<String, AggLicenseUsageDto> getFiveMinUsageSummary(UUID accountId, long startTime, long endTime);

  /**
   * Usage summary results for specified account at an hour interval
   * @param accountId uuid of the TenantAccount
   * @param startTime start of the summary start time in milliseconds
   * @param endTime end of the summary start time in milliseconds
   * @return a map containing the rule name and aggregate usages captured for given account and time window
   */
  Map<String, AggLicenseUsageDto> getHourUsageSummary(UUID accountId, long startTime, long endTime);

  /**
   * Usage summary results for all accounts at five minute interval
   * @param startTime start of the summary start time in milliseconds
   * @param endTime end of the summary start time in milliseconds
   * @return a map containing the accountId and aggregate usages captured for each account and time window
   */
  Map<UUID,AggLicenseUsageDto> getFiveMinAllUsageSummary(long startTime, long endTime);

  /**
   * Usage summary results for all accounts at an hour interval
   * @param startTime start of the summary start time in milliseconds
   * @param endTime end of the summary start time in milliseconds
   * @return a map containing the accountId and aggregate usages captured for each account and time window
   */
  Map<UUID,AggLicenseUsageDto> getHourAllUsageSummary(long startTime, long endTime);

  /**
   * Write a five minute account usage to the datastore
   * @param usage the account license rule usage
   */
  void persistFiveMinAccountUsage(LicenseUsageDto usage);


  /**
   * Write a hourly aggregated account usage to the datastore
   * @param usage the account license rule usage
   */
  void persistHourAccountUsage(AggLicenseUsageDto usage);

  /**
   * Aggregate rule usages into an hour interval
   */
  void rollupUsage();

  /**
   * Purge usage
   *
   * @param cutoffTime extent of usage near the purge start time
   */
  void purgeUsage(final long cutoffTime);

}
