/*
 * Works out how many days of metrics to keep for an application. The account's
 * metric.stale.duration property is read first, the application's own property is consulted only
 * when that exists, and the application value wins. A missing, zero or negative result falls back
 * to the controller-wide maximum flag. Lookup failures are logged at debug level through the
 * repetitive message logger and degrade to DEFAULT_RETENTION_DAYS instead of throwing.
 */
package com.fenvetra.ee.controller.beans.util;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogger;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;

import org.slf4j.Marker;

@Singleton
public class MetricRetentionTimeHandler {

    public static final int DEFAULT_RETENTION_DAYS = 0;
    private static final RepetitiveMessageLogger repetitiveMessageLogger =
        (RepetitiveMessageLogger)RepetitiveMessageLogManager
            .getLogger(MetricRetentionTimeHandler.class.getName(), 3, 1000L, new Marker[]{Markers.METRIC_PURGER});


    private final IApplicationManagerInternal applicationManager;
    private final IMetadataCache entityCache;
    private final IAccountManagerInternal accountManagerInternal;

    @Inject
    public MetricRetentionTimeHandler(IApplicationManagerInternal applicationManager, IMetadataCache entityCache, IAccountManagerInternal accountManagerInternal) {
        this.applicationManager = applicationManager;
        this.entityCache = entityCache;
        this.accountManagerInternal = accountManagerInternal;
    }

    public int getMetricRetentionDaysByAppId(long appId) {
        int days = getAcctOrAppMetricRetentionDays(appId);
        // Example: account "30" with no app value gives 30, and account "30" with app "90" gives
        // 90. No account value gives 0 here, so the flag is used instead, and a negative flag
        // returns 0.
        if (days <= 0)
        {
            days = ControllerFlags.getInstance().getMaxMetricsRetentionPeriodDays();
            if(days < 0)
                return DEFAULT_RETENTION_DAYS;
        }

        return days;
    }

    private int getAcctOrAppMetricRetentionDays(long appId) {
        ApplicationProto.Application application = entityCache.getApplicationById(appId);
        // An application missing from the metadata cache yields 0, which the caller then replaces
        // with the flag value.
        if (application == null)
        {
            return DEFAULT_RETENTION_DAYS;
        }
        long accountId = application.getAccount();
        try
        {
            String acctStaleDurationStr = accountManagerInternal.getProperty(accountId, "metric.stale.duration");
            if (acctStaleDurationStr == null)
            {
                return DEFAULT_RETENTION_DAYS;
            }
            return getAppMetricRetentionDays(appId, acctStaleDurationStr);
        }
        catch (ServerException e)
        {
            repetitiveMessageLogger
                    .debug(String.format("ID000342 Failed to get metric retention days for application %d", appId), e);
            return DEFAULT_RETENTION_DAYS;
        }
    }

    private int getAppMetricRetentionDays(long appId, String acctStaleDurationStr)
    {
        try
        {
            String appStaleDurationStr = applicationManager.getProperty(appId, "metric.stale.duration");
            // Whichever string is chosen is parsed as a plain integer and returned as the number
            // of days.
            return (appStaleDurationStr==null) ? Integer.parseInt(acctStaleDurationStr) : Integer.parseInt(appStaleDurationStr);
        }
        catch (ServerException e)
        {
            repetitiveMessageLogger.debug(String.format("ID000342 Failed to get metric retention days for application " +
                    "%d with account metric retention days %s", appId, acctStaleDurationStr), e);
            // When the application lookup fails, the account value already fetched still applies,
            // so one failure does not lose the account setting.
            return Integer.parseInt(acctStaleDurationStr);
        }
    }
}
