/*
 * Builds per-account license usage records for every active account, reporting for each module the
 * larger of the current usage and the usage cached from the previous run.
 * getInMemoryLicenseUsageForAllAccounts reads usage for the DATABASE module only and wraps it as
 * raw usages with a max allowed. It then calls transform, which converts each raw usage through
 * transformRawLicenseUsageAndSetPrevious under one shared timestamp. Previous usage lives in a
 * two-level Guava cache, keyed first by account id and then by module type. Both levels expire on
 * the injected ticker a few minutes after the sync period, so an entry survives from one run to
 * the next.
 */
package com.fenvetra.ee.controller.beans.license;

import com.appdynamics.licensing.model.LicenseModules;
import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.appdynamics.platform.services.time.SystemTime;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Ticker;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.LicenseModuleType;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.LicenseUsage;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.dbmon.license.DBMonLicenseManager;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.entity.AccountEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@Singleton
public class LicenseUsageService {

  private final DBMonLicenseManager dbMonitorLicenseManager;

  private final IAccountManagerInternal accountManager;

  private final LicenseModules licenseModules;

  private final SystemTime systemTime;

  /**
   * Shared by the outer cache and every inner cache, so expiry for both levels follows this one
   * clock and tests can move time by hand.
   */
  private final Ticker ticker;

  /**
   * stores the account's license usage from the previous iteration period.
   * <code>
   *   Long accountId,
   *   |
   *   |       Cache&lt;LicenseModuleType, Long&gt;
   *   |       (key: LicenseModuleType, value: Previous license units used)
   *   v                    |
   * Cache&lt;Long, Cache&lt;LicenseModuleType, Long&gt;&gt;
   * </code>
   */
  private final Cache<Long, Cache<LicenseModuleType, Long>> previousLicenseUsage;

  @VisibleForTesting
  static final long CACHE_EXPIRE_TIME = PersistLicenseUsageTimerTask.SYNC_PERIOD_MIN + 4;

  @VisibleForTesting
  static final TimeUnit CACHE_EXPIRE_TIME_UNIT = TimeUnit.MINUTES;

  @Inject
  LicenseUsageService(DBMonLicenseManager dbMonitorLicenseManager,
                              IAccountManagerInternal accountManager,
                              LicenseModules licenseModules,
                              SystemTime systemTime,
                              Ticker ticker) {
    this.dbMonitorLicenseManager = dbMonitorLicenseManager;
    this.accountManager = accountManager;
    this.licenseModules = licenseModules;
    this.systemTime = systemTime;
    this.ticker = ticker;

    // The outer level expires after access, so each getPreviousUsage or setPreviousUsage call for
    // an account keeps its inner cache alive; an account left alone for CACHE_EXPIRE_TIME loses
    // all its module entries at once.
    previousLicenseUsage = CacheBuilder
        .newBuilder()
        .expireAfterAccess(CACHE_EXPIRE_TIME, CACHE_EXPIRE_TIME_UNIT)
        .ticker(ticker)
        .build();
  }

  /**
   * Returns the number of licenses provisioned for the account's license module, or 0 if the
   * account has no such module.
   */
  private long getNumberOfProvisionedLicenseUnits(final LicenseModuleType licenseModuleType, final long accountId) {
    long provisionedUnits = 0L;
    // The module is looked up by the enum constant's name(), not by getName(), which is what the
    // built LicenseUsage carries.
    final Optional<AccountLicenseModule> licenseModule = licenseModules.get(accountId, licenseModuleType.name());
    if (licenseModule.isPresent()) {
      provisionedUnits = licenseModule.get().getNumberOfLicenses();
    }
    return provisionedUnits;
  }

  LicenseUsage transformRawLicenseUsageAndSetPrevious(final RawLicenseUsage rawLicenseUsage,
                                                              final long accountId,
                                                              final long createdOn) throws ServerException {
    final LicenseModuleType licenseModuleType = rawLicenseUsage.getLicenseModuleType();
    final long currentLicenseUsage = rawLicenseUsage.getCurrentNumberOfLicensesUsed();
    // A missing account or module entry, including one that has expired, counts as a previous
    // usage of 0.
    final Optional<Long> previousUsageOptional = getPreviousUsage(accountId, licenseModuleType);
    final long previousUsage;
    if (!previousUsageOptional.isPresent()) {
      previousUsage = 0;
    } else {
      previousUsage = previousUsageOptional.get();
    }

    // Nothing is written when both values are 0, so accounts with no usage never create cache
    // entries. A drop to 0 from a nonzero value is still stored, so the following run reports 0
    // instead of the older peak.
    if (previousUsage != 0 || currentLicenseUsage != 0) {
      setPreviousUsage(accountId, licenseModuleType, currentLicenseUsage);
    }

    final long provisionedUnits = getNumberOfProvisionedLicenseUnits(licenseModuleType, accountId);
    // maxAllowed comes from the raw usage, while provisionedUnits is read here from the module's
    // number of licenses; the two values come from different sources.
    final long maxAllowedUnits = rawLicenseUsage.getMaxAllowed();

    //report the larger of the previous and the current usage for each license module type
    final long currentLicenseUnitsUsed = previousUsage > currentLicenseUsage ? previousUsage : currentLicenseUsage;

    final LicenseUsage licenseUsage = new LicenseUsage.LicenseUsageBuilder(accountId, licenseModuleType.getName(),
        currentLicenseUnitsUsed, maxAllowedUnits, provisionedUnits)
        .withCreatedOn(createdOn)
        .build();
    return licenseUsage;
  }

  @VisibleForTesting
  Optional<Long> getPreviousUsage(final long accountId, final LicenseModuleType moduleType) {
    final Cache<LicenseModuleType, Long> accountsPreviousUsages = previousLicenseUsage.getIfPresent(accountId);
    if (accountsPreviousUsages == null) {
      return Optional.absent();
    }
    final Long accountsPreviousUsage = accountsPreviousUsages.getIfPresent(moduleType);
    return Optional.fromNullable(accountsPreviousUsage);
  }

  @VisibleForTesting
  void setPreviousUsage(final long accountId, final LicenseModuleType moduleType, final long usage) {
    Cache<LicenseModuleType, Long> accountsPreviousUsages = previousLicenseUsage.getIfPresent(accountId);
    if (accountsPreviousUsages == null) {
      // Inner caches expire after write rather than after access, so a module value older than
      // CACHE_EXPIRE_TIME goes away even while the outer entry keeps being touched.
      accountsPreviousUsages = CacheBuilder
          .newBuilder()
          .expireAfterWrite(CACHE_EXPIRE_TIME, CACHE_EXPIRE_TIME_UNIT)
          .ticker(ticker)
          .build();
      accountsPreviousUsages.put(moduleType, usage);
      previousLicenseUsage.put(accountId, accountsPreviousUsages);
    } else {
      accountsPreviousUsages.put(moduleType, usage);
    }
  }

  /**
   * The basic transform from {@link RawAccountLicenseUsage}s to the
   * {@link LicenseUsage}s of each account, adding the necessary timestamp.
   *
   */
  Map<Account, List<LicenseUsage>> transform(final List<RawAccountLicenseUsage> rawAccountLicenseUsages) throws ServerException {

    // One timestamp is taken for the whole run, so every LicenseUsage produced by this call shares
    // the same createdOn.
    final long createdOn = systemTime.getSystemTime();

    final Map<Account, List<LicenseUsage>> accountsLicenseUsages = new HashMap<>();

    for (RawAccountLicenseUsage rawAccountLicenseUsage : rawAccountLicenseUsages) {
      // lookup the account's unique id
      AccountEntity accountEntity = accountManager.internalGetAccountById(rawAccountLicenseUsage.getAccountId(), false);
      Account account = accountEntity.toDTO();

      final List<LicenseUsage> licenseUsages = new ArrayList<>();
      for (RawLicenseUsage rawLicenseUsage : rawAccountLicenseUsage.getRawLicenseUsages()) {
        //also records the current usage as the previous usage
        LicenseUsage licenseUsage = transformRawLicenseUsageAndSetPrevious(rawLicenseUsage, account.getId(), createdOn);
        licenseUsages.add(licenseUsage);
      }

      // Accounts are keyed by their DTO in a HashMap; an account with no raw usages still gets an
      // entry with an empty list.
      accountsLicenseUsages.put(account, licenseUsages);
    }

    return accountsLicenseUsages;
  }

  /**
   * Collects the current in-memory license usage of every active account.
   */
  public Map<Account, List<LicenseUsage>> getInMemoryLicenseUsageForAllAccounts() throws ServerException {
    // Only active accounts are included, so deleted or inactive accounts produce no records and
    // their cached usage is left to expire.
    List<Long> accountIds = accountManager.getAllActiveAccountIds();

    final List<RawAccountLicenseUsage> rawAccountLicenseUsages = new ArrayList<>(accountIds.size());

    for (Long accountId : accountIds) {
      Map<LicenseModuleType, Long> usages = new HashMap<>();

      // Only the DATABASE module is checked, so the usages map holds at most one entry. Accounts
      // without that module end up with an empty raw usage list.
      final Optional<AccountLicenseModule> dbLicenseModuleOptional = licenseModules.get(accountId, "DATABASE");
      if (dbLicenseModuleOptional.isPresent()) {
        Long unitsUsed = dbMonitorLicenseManager.getLicenseUsageSnapshot(accountId).getTotalUsage();
        usages.put(LicenseModuleType.DATABASE, unitsUsed);
      }

      final List<RawLicenseUsage> rawLicenseUsageList = new ArrayList<>();
      for (Map.Entry<LicenseModuleType, Long> typeToUsage : usages.entrySet()) {
        final LicenseModuleType licenseModuleType = typeToUsage.getKey();
        final long usage = typeToUsage.getValue();
        // The module is looked up again by the enum's name() to read its maximum; an absent module
        // gives a maxAllowed of 0.
        final Optional<AccountLicenseModule> licenseModuleOptional =
            licenseModules.get(accountId, licenseModuleType.name());
        final long maxAllowed;
        if (licenseModuleOptional.isPresent()) {
          maxAllowed = licenseModuleOptional.get().getMaxNumberOfLicenses().intValue();
        } else {
          maxAllowed = 0;
        }

        final RawLicenseUsage rawLicenseUsage = new RawLicenseUsage(accountId, licenseModuleType,
            usage, maxAllowed);
        rawLicenseUsageList.add(rawLicenseUsage);
      }

      rawAccountLicenseUsages.add(new RawAccountLicenseUsage(accountId, rawLicenseUsageList));
    }

    // The raw list holds one entry per active account, in the order the account manager returned
    // them.
    return transform(rawAccountLicenseUsages);
  }
}
