/*
 * Answers per-account questions about Analytics. A license check looks up the account's license
 * module through LicenseModules and accepts it only when it is present, licensed and unexpired;
 * the remaining feature flags are read directly from the configuration manager.
 * shouldAccountBeRegisteredWithEventService combines all five license checks with two
 * configuration flags. Log output from license checks is throttled through markers per license,
 * account and outcome, registered lazily with a repetitive message logger. The singleton uses
 * bean-managed concurrency, so the container does not serialize calls to it.
 */
package com.fenvetra.ee.controller.beans.analytics.feature;

import com.appdynamics.licensing.model.LicenseModules;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.appdynamics.platform.services.license.dto.LicenseModuleType;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogger;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.EJB;
import javax.ejb.Singleton;
import javax.interceptor.Interceptors;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Implements the {@link IAnalyticsFeatureManager} interface
 * that is used by various other beans and managers in the Controller to determine
 * if various operations related to Analytics are enabled for a particular account.
 * See {@link IAnalyticsFeatureManager} for additional information and note.
 */
@Singleton
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@Interceptors(GuiceInterceptor.class)
public class AnalyticsFeatureManagerBean implements IAnalyticsFeatureManager {

    /**
     * Throttling settings passed when a marker is first registered: a limit of 1 entry over a
     * 60000 ms (one minute) interval.
     */
    private static final int MAX_DUPLICATE_LOG_ENTRIES = 1;
    private static final long DUPLICATE_LOG_INTERVAL_MILLIS = 60000L;
    /**
     * The cast requires the log manager to return a RepetitiveMessageLogger; otherwise loading
     * this class fails.
     */
    private static final RepetitiveMessageLogger LOGGER = (RepetitiveMessageLogger) RepetitiveMessageLogManager
            .getLogger(AnalyticsFeatureManagerBean.class.getName());

    /**
     * Container-injected source of the Event Service flags and of the analytics feature toggles
     * below.
     */
    @EJB
    protected IConfigurationManagerInternal configMgr;

    /**
     * Guice-injected through the interceptor; modules are looked up by account id and license
     * module name.
     */
    @Inject
    private LicenseModules licenseModules;

    @Override
    public boolean shouldAccountBeRegisteredWithEventService(String localAccountName, long accountId) throws ServerException {
        // Evaluation stops at the first true result, so license lookups run in this order. The two
        // configuration flags are read only when no license check passes, and any ServerException
        // thrown along the way propagates.
        return (isDatabaseMonitoringLicensed(localAccountName, accountId)
                || isLogAnalyticsLicensed(localAccountName, accountId)
                || isTransactionAnalyticsLicensed(localAccountName, accountId)
                || isBrowserAnalyticsLicensed(localAccountName, accountId)
                || isMobileAnalyticsLicensed(localAccountName, accountId)
                || configMgr.getApmEventServiceGlobalControlEventsFlag() || configMgr.isEntitySearchSyncEnabled());
    }

    /** @see IAnalyticsFeatureManager#isLogAnalyticsLicensed */
    @Override
    public boolean isLogAnalyticsLicensed(String localAccountName, long accountId) throws ServerException {
        // Each license method passes its module type to isLicenseEnabled; the account name is used
        // only for logging, while the id drives the lookup.
        return isLicenseEnabled(localAccountName, LicenseModuleType.LOG_ANALYTICS, accountId);
    }

    /** @see IAnalyticsFeatureManager#isTransactionAnalyticsLicensed */
    @Override
    public boolean isTransactionAnalyticsLicensed(String localAccountName, long accountId) throws ServerException {
        return isLicenseEnabled(localAccountName, LicenseModuleType.TRANSACTION_ANALYTICS, accountId);
    }

    /** @see IAnalyticsFeatureManager#isMobileAnalyticsLicensed */
    @Override
    public boolean isMobileAnalyticsLicensed(String localAccountName, long accountId) throws ServerException {
        return isLicenseEnabled(localAccountName, LicenseModuleType.MOBILE_ANALYTICS, accountId);
    }

    /** @see IAnalyticsFeatureManager#isBrowserAnalyticsLicensed */
    @Override
    public boolean isBrowserAnalyticsLicensed(String localAccountName, long accountId) throws ServerException {
        return isLicenseEnabled(localAccountName, LicenseModuleType.BROWSER_ANALYTICS, accountId);
    }
    
    /** @see IAnalyticsFeatureManager#isDatabaseMonitoringLicensed */
    @Override
    public boolean isDatabaseMonitoringLicensed(String localAccountName, long accountId) throws ServerException {
        return isLicenseEnabled(localAccountName, LicenseModuleType.DATABASE, accountId);
    }
    
    @Override
    public boolean isRelevantFieldsEnabled() throws ServerException {
        // Toggles from here on take no account and return the configuration manager's value
        // unchanged.
        return configMgr.isAnalyticsRelevantFieldsEnabled();
    }
    
    @Override
    public boolean isADQLQueryChunkingEnabled() throws ServerException {
        return configMgr.isAnalyticsADQLQueryChunkingEnabled();
    }
    
    @Override
    public boolean isBusinessOutcomesFlowmapEnabled() throws ServerException {
        return configMgr.isAnalyticsBusinessOutcomesFlowmapEnabled();
    }
    
    @Override
    public boolean isDecisionTreeAnalysisEnabled() throws ServerException {
        return configMgr.isAnalyticsDecisionTreeAnalysisEnabled();
    }

    @Override
    public boolean isAnalyticsTypeConversionEnabled() throws ServerException {
        return configMgr.isAnalyticsTypeConversionEnabled();
    }

    @Override
    public boolean isAnalyticsLandingPageEnabled() throws ServerException {
        return configMgr.isAnalyticsLandingPageEnabled();
    }

    @Override
    public boolean isAnalyticsAutoDataCollectionEnabled() throws ServerException {
        return configMgr.isAnalyticsAutoDataCollectionEnabled();
    }
    
    private boolean isLicenseEnabled(String localAccountName, LicenseModuleType licenseType, long accountId) throws ServerException {
        // The lookup key is the enum constant's name(), whereas log messages use the type's
        // getName().
        final Optional<AccountLicenseModule> licenseModule =
                licenseModules.get(accountId, licenseType.name());
        // An account with no module counts as not enabled, and nothing is logged.
        if (!licenseModule.isPresent()) {
            return false;
        }
        final String licenseName = licenseType.getName();
        final String logPrefix = "License [" + licenseName + "] for account [" + localAccountName + "]";
        if (!licenseModule.get().isLicensed()) {
            LOGGER.debug(getMarker(licenseName, localAccountName, "notEnabled"), logPrefix + " is not enabled for analytics "
                    + "since it is not licensed.");
            return false;
        }
        // Expiry is judged against the current wall-clock time on each call, so the result can
        // change between calls without any license update.
        if (licenseModule.get().isExpired(System.currentTimeMillis())) {
            // Expiry is logged at info level; the other outcomes are logged at debug.
            LOGGER.info(getMarker(licenseName, localAccountName, "expired"), logPrefix + " is not enabled for analytics "
                    + "since it is expired.");
            return false;
        }
        LOGGER.debug(getMarker(licenseName, localAccountName, "enabled"), logPrefix + " is enabled for analytics.");
        return true;
    }

    private Marker getMarker(String licenseName, String localAccountName, String type) {
        // One throttled marker per license, account and outcome
        final Marker marker = MarkerFactory.getMarker(licenseName + ":" + localAccountName + ":" + type);
        // A marker is registered only when it has no throttler yet, so later calls reuse the
        // existing limit.
        if (LOGGER.getRateThrottler(marker) == null) {
            LOGGER.registerMarker(marker, MAX_DUPLICATE_LOG_ENTRIES, DUPLICATE_LOG_INTERVAL_MILLIS);
        }
        return marker;
    }
}
