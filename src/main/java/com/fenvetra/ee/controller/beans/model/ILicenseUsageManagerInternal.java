/*
 * Local view of the license usage manager that reads an account's usage for one module over a time
 * range, at five-minute or hourly resolution. It persists batches of usage grouped by account and
 * runs hourly analytics persistence, rollup and purge operations.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.constants.LicenseModuleType;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.AggregatedLicenseUsage;
import com.fenvetra.ee.controller.api.dto.LicenseUsage;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.ILicenseUsageManager;

import java.util.List;
import java.util.Map;

import javax.ejb.Local;

@Local
public interface ILicenseUsageManagerInternal extends ILicenseUsageManager {

	/**
	 * Five-minute reads return LicenseUsage records and hourly reads return
	 * AggregatedLicenseUsage; both take start and end times as longs.
	 */
	public List<LicenseUsage> getUsageForFiveMinuteResolution(long accountId, long startTime, long endTime, LicenseModuleType applicationModuleType);

	public List<AggregatedLicenseUsage> getUsageForHourlyResolution(long accountId, long startTime, long endTime, LicenseModuleType applicationModuleType);

	public void persistUsage(Map<Account, List<LicenseUsage>> dataToPersist) throws ServerException;

	public void persistHourlyAnalyticsUsage() throws ServerException;

	public void rollupUsage() throws ServerException;

	public void purgeAllUsage() throws ServerException;
}
