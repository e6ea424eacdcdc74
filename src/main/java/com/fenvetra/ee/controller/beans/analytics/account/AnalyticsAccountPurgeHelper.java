/*
 * Removes or redacts a deleted account's or user's analytics data across scheduled queries, saved
 * searches, log source configs and data access settings. Scheduled-query work is done only when
 * the analytics event service key and URL are both set, while the other three deletions always run
 * by account id. All collaborators are supplied through constructor injection and held for the
 * helper's lifetime.
 */
package com.fenvetra.ee.controller.beans.analytics.account;

import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.analytics.accessfilter.IAnalyticsDataAccessManager;
import com.fenvetra.ee.controller.beans.analytics.config.IAnalyticsLogSourceConfigManager;
import com.fenvetra.ee.controller.beans.analytics.savedSearch.IAnalyticsSavedSearchManager;
import com.fenvetra.ee.controller.beans.analytics.scheduledquery.AnalyticsScheduledQueryRequestManager;
import com.fenvetra.ee.controller.entity.AccountEntity;

import org.apache.commons.lang3.StringUtils;

public class AnalyticsAccountPurgeHelper {

    private final IConfigurationManager configurationManager;
    private final AnalyticsScheduledQueryRequestManager analyticsScheduledQueryManager;
    private final IAnalyticsSavedSearchManager analyticsSavedSearchManagerBean;
    private final IAnalyticsLogSourceConfigManager analyticsLogSourceConfigManagerBean;
    private final IAnalyticsDataAccessManager analyticsDataAccessManager;

    /**
     * Guice constructor injection.
     */
    @Inject
    public AnalyticsAccountPurgeHelper(IConfigurationManager configurationManager,
            AnalyticsScheduledQueryRequestManager analyticsScheduledQueryManager,
            IAnalyticsSavedSearchManager analyticsSavedSearchManagerBean,
            IAnalyticsLogSourceConfigManager analyticsLogSourceConfigManagerBean,
            IAnalyticsDataAccessManager analyticsDataAccessManager) {
        this.configurationManager = configurationManager;
        this.analyticsScheduledQueryManager = analyticsScheduledQueryManager;
        this.analyticsSavedSearchManagerBean = analyticsSavedSearchManagerBean;
        this.analyticsLogSourceConfigManagerBean = analyticsLogSourceConfigManagerBean;
        this.analyticsDataAccessManager = analyticsDataAccessManager;
    }

    @VisibleForTesting
    public boolean isAnalyticsConfigured() {
        // isNoneEmpty is true only when both values are non-null and non-empty, so a missing key
        // or URL alone disables the scheduled-query steps.
        return StringUtils.isNoneEmpty(configurationManager.getAnalyticsEventServiceKey(),
                configurationManager.getAnalyticsEventServiceUrl());
    }

    /**
     * Deletes analytics entities for certain account
     *
     * @throws ServerException
     */
    public void deleteAnalyticsEntitiesAccount(AccountEntity accountEntity) throws ServerException {
        // Scheduled queries are addressed by global account name and access key, unlike the three
        // id-based deletions below, which run whether or not analytics is configured.
        if (isAnalyticsConfigured()) {
            analyticsScheduledQueryManager.deleteAllQueriesForAccount(accountEntity.getGlobalAccountName(),
                    accountEntity.getAccessKey());
        }

        analyticsSavedSearchManagerBean.deleteAllForAccount(accountEntity.getId());
        analyticsLogSourceConfigManagerBean.deleteAllForAccount(accountEntity.getId());
        analyticsDataAccessManager.deleteAllForAccount(accountEntity.getId());
    }

    /**
     * Redacts name of a deleted user in scheduled queries
     * @param username Name of a user deleted
     * @param userId ID of a user deleted
     * @param globalAccountName Name of an account which a user was deleted from
     */
    public void redactDeletedUser(String username, long userId, String globalAccountName) {
        // When analytics is not configured this does nothing; there are no local stores to redact
        // here.
        if (isAnalyticsConfigured()) {
            analyticsScheduledQueryManager.redactDeletedUser(username, userId, globalAccountName);

        }
    }
}
