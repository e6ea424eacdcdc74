/*
 * Contract for storing top summary statistics items per node and machine and flushing them. It
 * also purges at five-minute, one-hour, half-day and detail-string levels, where a flag can force
 * a purge. It rolls data up at the same three levels with an option to retain tables, refreshes a
 * detail string cache over a span of minutes, cleans up data or chosen tables, and reports row
 * counts and writer threads.
 */
package com.fenvetra.ee.controller.beans.agent.request;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsItem;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.agent.tss.TopSummaryStatsDBTables;
import com.fenvetra.ee.util.logging.ILogger;

import java.util.Collection;

public interface ITopSummaryStatsWriter {

    void addAll(Collection<TopSummaryStatsItem> dataList, long nodeId, long machineId, ILogger logger) throws ServerException;

    void flush(int numToFlush);

    void flushAll();

    void processFiveMinPurge(boolean force);

    void processOneHourPurge(boolean force);

    void processHalfDayPurge(boolean force);

    void processDetailStringPurge(boolean force);

    void refreshTssDetailStringCache(int minutes);

    void rollupFiveMinutesData(boolean retainTables) throws InternalServerException;

    void rollupOneHourData(boolean retainTables) throws InternalServerException;

    void rollupHalfDayData(boolean retainTables) throws InternalServerException;

    void cleanupTSSData() throws InternalServerException;

    void cleanupTSSTables(TopSummaryStatsDBTables[] tables) throws InternalServerException;

    /**
     * Counts the rows of one table for the given application, component and node.
     */
    int getTssTableCount(TopSummaryStatsDBTables tc, long appId, long componentId, long nodeId) throws InternalServerException;

    int getWriterThreads();

}
