/*
 * Reads and writes per-account license usage through a bridge to MDS, where accounts are
 * identified by the UUID held in the account's key. Read calls map a controller account id to its
 * MDS account through the metadata cache, fetch five-minute or hourly rows, and convert them back
 * into controller DTOs; the string overloads resolve a module type and delegate to the typed ones.
 * Write calls push five-minute samples from a supplied map and from every injected usage source,
 * or query the analytics event service for the previous UTC hour of each analytics module and
 * store one hourly row per account. Rollup and purge are passed straight to the bridge.
 */
package com.fenvetra.ee.controller.beans.license;

import com.appdynamics.analytics.shared.rest.client.auth.AccountServiceClient;
import com.appdynamics.analytics.shared.rest.client.eventservice.EventServiceClient;
import com.appdynamics.controller.mds.license.LicenseUsageResourceBridge;
import com.appdynamics.licensing.ControllerToMdsLicenseUsageMapper;
import com.appdynamics.licensing.ILicenseUsageSource;
import com.appdynamics.licensing.model.LicenseModules;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.appdynamics.platform.services.license.dto.AggLicenseUsageDto;
import com.appdynamics.platform.services.license.dto.LicenseUsageDto;
import com.appdynamics.platform.services.time.SystemTime;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.LicenseModuleType;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.AggregatedLicenseUsage;
import com.fenvetra.ee.controller.api.dto.LicenseUsage;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.ILicenseUsageManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.analytics.AnalyticsConstants;
import com.fenvetra.ee.controller.beans.analytics.client.IAnalyticsClientProvider;
import com.fenvetra.ee.controller.beans.analytics.feature.IAnalyticsFeatureManager;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.ILicenseUsageManagerInternal;
import com.fenvetra.ee.controller.entity.AccountEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Named;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

@Stateless
@Local(ILicenseUsageManager.class)
@Interceptors({GuiceInterceptor.class})
public class LicenseUsageManagerBean extends AControllerSessionBean implements ILicenseUsageManagerInternal {

    private static final Logger logger = Logger.getLogger(LicenseUsageManagerBean.class.getName());

    // Event type queried for log analytics, measured in bytes; package-visible so tests can
    // reference it.
    @VisibleForTesting
    static final String ANALYTICS_EVENTTYPE_LOG = "log_v1";
    // Transaction analytics event type, measured in document fragments rather than bytes.
    private static final String ANALYTICS_EVENTTYPE_TXN = "biz_txn_v1";
    // Joda pattern for the day part of an event-service query; the hour of day is passed
    // separately.
    private static final String ANALYTICS_DATE_FORMAT = "yyyy-MM-dd";
    // Field read as a long from the event service's JSON reply.
    private static final String ANALYTICS_JSON_USAGE_KEY = "usage";

    public static final String LEGACY_EUM_WEB_NAME = "web-eum-agent";
    public static final String LEGACY_EUM_MOBILE_NAME = "mobile-eum-agent";

    // Module names for which five-minute reads return an empty list before any cache or bridge
    // lookup; the hourly read does not consult this list.
    private static final List<String> AGENT_TYPES_TO_SKIP = Arrays.asList(LEGACY_EUM_WEB_NAME, LEGACY_EUM_MOBILE_NAME,
            LicenseModuleType.BROWSER_RUM.getName(), LicenseModuleType.MOBILE_RUM.getName());

    @EJB
    private IAccountManagerInternal accountManager;
    @EJB
    private IAnalyticsClientProvider analyticsClientProvider;
    @EJB
    private IAnalyticsFeatureManager analyticsFeatureManager;

    @Inject
    private LicenseModules licenseModules;
    @Inject
    private ControllerToMdsLicenseUsageMapper controllerToMdsLicenseUsageMapper;
    @Inject
    private LicenseUsageResourceBridge licenseUsageResourceBridge;
    @Inject
    private SystemTime systemTime;
    // Every source in this list is asked for usage for each account handed to persistUsage.
    @Inject
    @Named("LicenseUsageSources")
    private List<ILicenseUsageSource> licenseUsageSources;

    // Returns an empty list when the type is null or the metadata cache has no account for the id;
    // otherwise fetches hourly aggregates for the MDS account and module name within the given
    // range and converts them to controller DTOs.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public final List<AggregatedLicenseUsage> getUsageForHourlyResolution(long accountId, long startDate, long endDate,
                                                                    LicenseModuleType licenseModuleType)
    {
        if (licenseModuleType == null) {
            return Collections.emptyList();
        }

        String licenseConsumerType = licenseModuleType.getName();
        //Get MDS accountId
        AccountProto.Account account = metadataCache.getAccountById(accountId);
        if (account == null) {
            return Collections.emptyList();
        } else {
            // UUID.fromString throws IllegalArgumentException for a key that is not a UUID string,
            // and nothing here catches it.
            UUID mdsAccountId = UUID.fromString(account.getKey());
            List<AggLicenseUsageDto> licenseUsages = licenseUsageResourceBridge.getHourAccountUsage(mdsAccountId, licenseConsumerType, startDate, endDate);
            return controllerToMdsLicenseUsageMapper.convertAggLicenseUsages(accountId, licenseModuleType, licenseUsages);
        }

    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public final List<LicenseUsage> getUsageForFiveMinuteResolution(long accountId, long startDate, long endDate,
            LicenseModuleType licenseModuleType) {

        if (licenseModuleType == null) {
            return Collections.emptyList();
        }

        String licenseConsumerType = licenseModuleType.getName();

        // Checked before the cache lookup, so skipped module types never reach the metadata cache
        // or the bridge.
        if (AGENT_TYPES_TO_SKIP.contains(licenseConsumerType)) {
            return Collections.emptyList();
        }

        //Get MDS accountId
        AccountProto.Account account = metadataCache.getAccountById(accountId);

        if (account == null) {
            return Collections.emptyList();
        } else {
            UUID mdsAccountId = UUID.fromString(account.getKey());
            List<LicenseUsageDto> licenseUsages = licenseUsageResourceBridge.getFiveMinAccountUsage(mdsAccountId, licenseConsumerType, startDate, endDate);
            return controllerToMdsLicenseUsageMapper.convertLicenseUsages(accountId, licenseModuleType, licenseUsages);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void persistHourlyAnalyticsUsage() throws ServerException {
        logger.log(Level.INFO, "Persisting analytics license usage");
        // Accounts are converted to DTOs once and the same list is reused for all four modules;
        // each module pass still checks the URL and fetches its own client.
        final List<Account> accountList = getAccountsList(accountManager.getAllAccountEntitiesInternal());

        persistHourlyAnalyticsUsage(LicenseModuleType.LOG_ANALYTICS, accountList);
        persistHourlyAnalyticsUsage(LicenseModuleType.TRANSACTION_ANALYTICS, accountList);
        persistHourlyAnalyticsUsage(LicenseModuleType.BROWSER_ANALYTICS, accountList);
        persistHourlyAnalyticsUsage(LicenseModuleType.MOBILE_ANALYTICS, accountList);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public final void persistUsage(Map<Account, List<LicenseUsage>> accountVsUsageMap) {
        // Global switch: when off, neither the supplied map nor the usage sources are written.
        if (!configManager.isLicenseUsagePersistingEnabled()) {
            return;
        }

        logger.log(Level.FINE, "About to start persisting license usage data");
        for (Map.Entry<Account, List<LicenseUsage>> accountLicenseUsage : accountVsUsageMap.entrySet()) {
            final Account account = accountLicenseUsage.getKey();
            final List<LicenseUsage> licenseUsageList = accountLicenseUsage.getValue();
            // Only emptiness is tested here, so a null list for an account would throw instead of
            // being skipped.
            if (!licenseUsageList.isEmpty()) {
                for (LicenseUsage licenseUsage : licenseUsageList) {
                    if (!shouldLicenseUsageBePersisted(account, licenseUsage.getAgentType())) {
                        continue;
                    }
                    persistFiveMinLicenseUsageToMds(licenseUsage);
                }
            }

            // Samples from usage sources are mapped and written without the
            // shouldLicenseUsageBePersisted filter, and sources are queried for each account in
            // the map even when that account's own list is empty.
            for (ILicenseUsageSource licenseUsageSource : licenseUsageSources) {
                for (LicenseUsage licenseUsage : licenseUsageSource.getLicenseUsage(account)) {
                    persistFiveMinLicenseUsageToMds(licenseUsage);
                }
            }
        }
    }

    // True only when the account has a non-empty access key, the module is not among the
    // MDS-native types, and licenseModules holds an entry for it that is marked licensed; a
    // missing entry is logged at FINE and counts as unlicensed.
    private boolean shouldLicenseUsageBePersisted(Account account, String moduleName) {
        if (!StringUtils.isNotEmpty(account.getAccessKey())) {
            return false;
        }
        LicenseModuleType licenseModuleType = LicenseModuleType.fromLicenseModuleTypeName(moduleName);
        if (LicenseModuleType.mdsLicenseTypes().contains(licenseModuleType)) {
            return false;
        }
        final Optional<AccountLicenseModule> licenseModule =
                licenseModules.get(account.getId(), licenseModuleType.name());
        if (licenseModule.isPresent()) {
            return licenseModule.get().isLicensed();
        }
        // The guard avoids building the log string when FINE logging is off.
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "Module " + moduleName + " not licensed for account " + account.getName());
        }

        return false;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    private void persistHourlyAnalyticsUsage(LicenseModuleType licenseModuleType, List<Account> accountList) {

        // Without an event service URL nothing can be queried, so the whole pass for this module
        // is skipped.
        if (StringUtils.isEmpty(configManager.getAnalyticsEventServiceUrl())) {
            logger.fine("Event Service URL is not configured, so Analytics license usage query cannot be performed for [" + licenseModuleType + "]");
            return;
        }

        EventServiceClient eventServiceClient = null;
        // A failure to obtain the client ends the pass for this module for all accounts; the
        // message is always logged at INFO, and the stack trace is added only when FINE is
        // enabled.
        try {
            eventServiceClient = analyticsClientProvider.getEventServiceClient();
        } catch (IllegalStateException e) {
            String msg = "Error retrieving event service client:" + e.getMessage();
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, msg, e);
            }
            logger.info(msg);
            return;
        }

        // Failures are caught per account, so one bad account is logged and the loop moves on to
        // the next.
        for (Account account : accountList) {

            try {
                // The key is parsed before the eligibility checks, so a malformed key is logged as
                // SEVERE even for an account that would have been skipped.
                UUID mdsAccountId = UUID.fromString(account.getKey());
                long currentTime = systemTime.getSystemTime();
                //length data is for this hour. Get previous hours number
                final Date expiryDate = account.getExpirationDate();
                // An account qualifies only if it has an expiry date that is not yet past (equal
                // to now still counts), exists on the analytics server, and has an access key; a
                // null expiry date means the account is skipped. The remote presence check runs
                // before the access-key test.
                if (expiryDate != null && currentTime <= expiryDate.getTime() && isAccountPresentOnAnalyticsServer(account)
                        && !StringUtils.isEmpty(account.getAccessKey())) {

                    final Optional<AccountLicenseModule> licenseModule = licenseModules.get(account.getId(), licenseModuleType.name());
                    if (!licenseModule.isPresent() || !licenseModule.get().isLicensed()) {
                        continue;
                    }

                    // The query targets the previous hour in UTC: at 02:15 UTC it asks for hour 1
                    // of the same day, and at 00:30 UTC the subtraction rolls back to hour 23 of
                    // the previous day, which also changes the date string.
                    final DateTime queryDate = new DateTime(currentTime, DateTimeZone.UTC).minusHours(1);
                    String date = queryDate.toString(ANALYTICS_DATE_FORMAT);
                    int hourOfDay = queryDate.getHourOfDay();
                    String logUsage;
                    // The default branch throws IllegalStateException, which the RuntimeException
                    // catch below logs for each account instead of aborting the loop.
                    switch (licenseModuleType) {
                        case TRANSACTION_ANALYTICS:
                            logUsage = eventServiceClient.getEventTypeUsageNumDocumentFragments(account.getGlobalAccountName(), account.getAccessKey(), ANALYTICS_EVENTTYPE_TXN, date,
                                    hourOfDay);
                            break;
                        case LOG_ANALYTICS:
                            logUsage = eventServiceClient.getEventTypeUsageNumBytes(account.getGlobalAccountName(), account.getAccessKey(), ANALYTICS_EVENTTYPE_LOG, date, hourOfDay);
                            break;
                        case MOBILE_ANALYTICS:
                            logUsage = eventServiceClient.getEventTypeUsageNumBytes(account.getGlobalAccountName(), account.getAccessKey(), AnalyticsConstants.MOBILE_ANALYTICS_EVENTS, date, hourOfDay);
                            break;
                        case BROWSER_ANALYTICS:
                            logUsage = eventServiceClient.getEventTypeUsageNumBytes(account.getGlobalAccountName(), account.getAccessKey(), AnalyticsConstants.BROWSER_ANALYTICS_EVENTS, date, hourOfDay);
                            break;
                        default:
                            throw new IllegalStateException(licenseModuleType + "is not an analytics type");
                    }
                    // An empty reply stores nothing for this account and hour.
                    if (!StringUtils.isEmpty(logUsage)) {
                        JSONObject usageJson = JSONObject.fromObject(logUsage);
                        // If the reply lacks the usage key, getLong throws, and the catch below
                        // logs it.
                        long usage = usageJson.getLong(ANALYTICS_JSON_USAGE_KEY);

                        //Start of the previous hour, in minutes since the epoch
                        long tsMin = (TimeUnit.MILLISECONDS.toHours(currentTime) - 1) * 60;

                        // With currentTime at 02:15 after the epoch (8,100,000 ms), toHours gives
                        // 2, minus 1 gives 1, and times 60 gives tsMin 60, the 01:00 bucket that
                        // matches the queried hour.
                        AggLicenseUsageDto licenseUsage = new AggLicenseUsageDto();
                        licenseUsage.setAccountId(mdsAccountId);
                        licenseUsage.setUsageType(licenseModuleType.getName());
                        // The hour has a single reading, so max and total are the same value with
                        // a sample count of 1.
                        licenseUsage.setMaxUnitsUsed(usage);
                        licenseUsage.setTotalUnitsUsed(usage);
                        licenseUsage.setSampleCount(1L);
                        licenseUsage.setTsMin(tsMin);

                        licenseUsageResourceBridge.persistHourAccountUsage(licenseUsage);
                    }
                }
            } catch (ServerException | RuntimeException e) {
                // Logs the account and module with the stack trace, then continues with the next
                // account.
                logger.log(Level.SEVERE, String.format("Unable to persist license usage for account: %s; usage type: %s",
                        account.getGlobalAccountName(), licenseModuleType), e);
                continue;
            }
        }
    }

    // Requires log or transaction analytics to be licensed through the feature manager, even when
    // called for the browser or mobile modules. A ServerException from those checks is thrown to
    // the caller, while any failure in the remote lookup yields false.
    private boolean isAccountPresentOnAnalyticsServer(Account account) throws ServerException {
        if (!analyticsFeatureManager.isLogAnalyticsLicensed(account.getName(), account.getId()) &&
                !analyticsFeatureManager.isTransactionAnalyticsLicensed(account.getName(), account.getId())) {
            return false;
        }

        final String accountName = account.getGlobalAccountName();
        try {
            // System accounts are reported absent without contacting the account service.
            if (AccountEntity.isSystemAccount(account.getName())) {
                return false;
            }
            // The configured event service key is sent with the global account name to ask whether
            // the account exists.
            String symmetricKey = configManager.getAnalyticsEventServiceKey();
            AccountServiceClient accountServiceClient = analyticsClientProvider.getAccountServiceClient();
            return accountServiceClient.isAccountPresent(symmetricKey, accountName);
        } catch (Exception e) {
            logger.severe("Analytics data not available for account " + accountName);
            // the stack trace of {@code e} is deliberately not logged
            return false;
        }
    }

    /**
     * Persists a five-minute license usage sample to MDS.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    private void persistFiveMinLicenseUsageToMds(LicenseUsage licenseUsage) {

        // When the mapper returns absent, the sample is logged at INFO and dropped without
        // throwing, so the caller's loop continues.
        final Optional<LicenseUsageDto> mdsLicenseUsageOptional = this.controllerToMdsLicenseUsageMapper.map(licenseUsage);
        if (!mdsLicenseUsageOptional.isPresent()) {
            logger.log(Level.INFO, String.format("Unable to persist license usage for account: %d; usage type: %s",
                    licenseUsage.getAccountId(), licenseUsage.getAgentType()));
            return;
        }
        this.licenseUsageResourceBridge.persistFiveMinAccountUsage(mdsLicenseUsageOptional.get());
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public LicenseUsage[] getUsageForFiveMinuteResolution(long accountId, long startDate, long endDate, String licenseModuleName) {
        // Whatever the name lookup yields is passed to the typed overload, which returns an empty
        // list for a null type, giving an empty array.
        LicenseModuleType licenseModuleType = LicenseModuleType.fromLicenseModuleTypeName(licenseModuleName);
        List<LicenseUsage> licenseUsages = getUsageForFiveMinuteResolution(accountId, startDate, endDate, licenseModuleType);
        // Copies the list into a presized array of the same length.
        return licenseUsages.toArray(new LicenseUsage[licenseUsages.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AggregatedLicenseUsage[] getUsageForHourlyResolution(long accountId, long startDate, long endDate, String licenseModuleName) {
        LicenseModuleType licenseModuleType = LicenseModuleType.fromLicenseModuleTypeName(licenseModuleName);
        List<AggregatedLicenseUsage> licenseUsages = getUsageForHourlyResolution(accountId, startDate, endDate, licenseModuleType);
        return licenseUsages.toArray(new AggregatedLicenseUsage[licenseUsages.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Deprecated
    public AggregatedLicenseUsage getLastAvailableUsageData(long currentAccountId, LicenseModuleType licenseModuleType){
        // The window is the last hour by wall-clock time via System.currentTimeMillis, not the
        // injected SystemTime, so replacing SystemTime in tests does not move it.
        long endTime = System.currentTimeMillis();
        long startTime = endTime - TimeUnit.HOURS.toMillis(1);

        // No account is passed to the summary query, so the entry found is not selected by
        // currentAccountId; reverseMap then attributes it to that id.
        Map<String, AggLicenseUsageDto> usageSummaries = licenseUsageResourceBridge.getFiveMinUsageSummary(null, startTime, endTime);

        AggLicenseUsageDto usageSummary  = usageSummaries.get(licenseModuleType.getName());
        // Returns null when the summary has no entry for this module's name.
        if(usageSummary == null){
            return null;
        }

        return controllerToMdsLicenseUsageMapper.reverseMap(currentAccountId, licenseModuleType, usageSummary);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @VisibleForTesting
    public void rollupUsage() {
        // Rollup is handled entirely by the bridge; this bean adds only the transaction boundary.
        this.licenseUsageResourceBridge.rollupUsage();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @VisibleForTesting
    public void purgeAllUsage() {
        // The current wall-clock time is passed as the reference point; which rows purgeUsage
        // removes relative to it is decided by the bridge.
        final long now = System.currentTimeMillis();
        this.licenseUsageResourceBridge.purgeUsage(now);
    }

    // Used by the container, which fills the fields through @EJB and @Inject.
    public LicenseUsageManagerBean() {
    }

    // Sets every dependency directly, including the inherited configManager and metadataCache, so
    // the bean can be built and exercised without a container.
    public LicenseUsageManagerBean(IAnalyticsClientProvider analyticsClientProvider,
                                   IConfigurationManagerInternal configurationManagerInternal,
                                   IAccountManagerInternal accountManager,
                                   IAnalyticsFeatureManager analyticsFeatureManager,
                                   LicenseModules licenseModules,
                                   IMetadataCache metadataCache,
                                   ControllerToMdsLicenseUsageMapper controllerToMdsLicenseUsageMapper,
                                   LicenseUsageResourceBridge licenseUsageResourceBridge,
                                   SystemTime systemTime,
                                   List<ILicenseUsageSource> licenseUsageSources)
    {
        this.analyticsClientProvider = analyticsClientProvider;
        this.configManager = configurationManagerInternal;
        this.accountManager = accountManager;
        this.analyticsFeatureManager = analyticsFeatureManager;
        this.licenseModules = licenseModules;
        this.controllerToMdsLicenseUsageMapper = controllerToMdsLicenseUsageMapper;
        this.metadataCache = metadataCache;
        this.licenseUsageResourceBridge = licenseUsageResourceBridge;
        this.systemTime = systemTime;
        this.licenseUsageSources = licenseUsageSources;
    }

    // Returns the inherited entity manager; protected so subclasses can supply another.
    protected EntityManager getEntityManagerForLicenseUsage() {
        return getEntityManager();
    }

    // Converts each entity with toDTO in list order; a null input yields an empty list rather than
    // null.
    protected List<Account> getAccountsList(List<AccountEntity> accountEntityList) {
        final List<Account> accountList = new ArrayList<Account>();
        if (accountEntityList != null) {
            for (AccountEntity accountEntity : accountEntityList) {
                accountList.add(accountEntity.toDTO());
            }
        }
        return accountList;
    }
}
