package com.fenvetra.ee.controller.beans.analytics.feature;

import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * Provides methods for determining whether various Analytics features are enabled or disabled.
 *
 * @see AnalyticsFeatureManagerBean
 */
public interface IAnalyticsFeatureManager
{

    /**
     * This is one of the most important methods in this manager that is used to determine whether or
     * not an account needs to be registered with the EventService. Generally, if any
     * Analytics-specific feature is enabled for an account, then the account should be
     * registered with the Event Service.
     */
    boolean shouldAccountBeRegisteredWithEventService(String localAccountName, long accountId)
            throws ServerException;

    /**
     * Returns whether or not the Log Analytics module is enabled for an account. As a general rule,
     * if any Analytics module is enabled for an account, then the account will
     * be registered with the Event Service.
     */
    boolean isLogAnalyticsLicensed(String localAccountName, long accountId) throws ServerException;

    /**
     * Returns whether or not the Transaction Analytics module is enabled for an account.
     * As a general rule, if any Analytics module is enabled for an account, then the account will
     * be registered with the Event Service.
     */
    boolean isTransactionAnalyticsLicensed(String localAccountName, long accountId) throws ServerException;

    /**
     * Returns whether or not the Mobile Analytics module is enabled for an account.
     * As a general rule, if any Analytics module is enabled for an account, then the account will
     * be registered with the Event Service.
     */
    boolean isMobileAnalyticsLicensed(String localAccountName, long accountId) throws ServerException;

    /**
     * Returns whether or not the Browser Analytics (EUM analytics) module is enabled for an account.
     * As a general rule, if any Analytics module is enabled for an account, then the account will
     * be registered with the Event Service.
     */
    boolean isBrowserAnalyticsLicensed(String localAccountName, long accountId) throws ServerException;
    
    /**
     * Returns whether or not the Database Monitoring module is enabled for an account.
     * As a general rule, if any Analytic module is enabled for an account, then the account will
     * be registered with the Event Service.
     */
    boolean isDatabaseMonitoringLicensed(String localAccountName, long accountId) throws ServerException;

    /**
     * Returns whether relevant fields is turned on in analytics agent
     */
    boolean isRelevantFieldsEnabled() throws ServerException;

    /**
     * Returns whether the queries sent by Analytics search and analytics graphs are chunked.
     */
    boolean isADQLQueryChunkingEnabled() throws ServerException;

    /**
     * Returns whether the flowmaps show configured business outcomes.
     */
    boolean isBusinessOutcomesFlowmapEnabled() throws ServerException;

    /**
     * Returns true if analytics decision tree anaylsis is enabled, false otherwise.
     */
    boolean isDecisionTreeAnalysisEnabled() throws ServerException;

    /**
     * Returns true if schema field type conversion is enabled during event ingestion, false otherwise.
     */
    boolean isAnalyticsTypeConversionEnabled() throws ServerException;

    /**
     * Returns true if BA landing page is enabled, false otherwise.
     */
    boolean isAnalyticsLandingPageEnabled() throws ServerException;

    /**
     * Returns true if analytics auto data collection is enabled, false otherwise.
     */
    boolean isAnalyticsAutoDataCollectionEnabled() throws ServerException ;


}
