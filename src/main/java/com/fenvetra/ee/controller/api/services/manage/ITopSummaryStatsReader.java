/*
 * Reads top summary stats items for a filter and entity type in three ways: one general method and
 * two that restrict the source to the cache only or to the database only.
 */
package com.fenvetra.ee.controller.api.services.manage;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsItem;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface ITopSummaryStatsReader
{
    TopSummaryStatsItem[] getTopSummaryStatsItem(TopSummaryStatsFilter filter, EntityType entityType) throws ServerException;

    TopSummaryStatsItem[] getTopSummaryStatsItemFromCacheOnly(TopSummaryStatsFilter filter, EntityType entityType) throws ServerException;

    TopSummaryStatsItem[] getTopSummaryStatsItemFromDBOnly(TopSummaryStatsFilter filter, EntityType entityType) throws ServerException;
}
