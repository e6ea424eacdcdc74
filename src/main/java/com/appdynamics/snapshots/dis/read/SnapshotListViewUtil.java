/*
 * Supports paging through snapshot lists by a time cursor. getServerCursor takes the last item's
 * server start time as the cursor's scroll id, in milliseconds, and gathers the ids of the
 * trailing items that share that timestamp. adjustFilter, for a filter that carries a scroll id,
 * reads that id as a millisecond time, makes it the end of the filter's time range and clears the
 * request-id bounds.
 */
package com.appdynamics.snapshots.dis.read;

import com.appdynamics.dis.snapshots.read.api.dto.SnapshotListItem;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ServerCursor;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SnapshotListViewUtil
{
    private static final Logger log = Logger.getLogger(SnapshotListViewUtil.class.getName());

    public static void adjustFilter(final RequestSegmentDataFilter filter)
    {
        if(filter.isRsdScrollIdSet())
        {
            // Kept only for the FINE log message below.
            final TimeRangeSpecifier previousRangeSpecifier = filter.getRangeSpecifier();
            TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
            timeRangeSpecifier.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
            // The start time is copied into a new Date, so the new range keeps the old start and
            // only its end moves to the cursor.
            timeRangeSpecifier.setStartTime(new Date(filter.getRangeSpecifier().getTimeRange().getStartTime().getTime()));
            timeRangeSpecifier.setEndTime(new Date(filter.getServerCursor().getScrollId()));
            filter.setRangeSpecifier(timeRangeSpecifier);
            filter.setStartingRequestId(-1L);
            filter.setEndRequestId(-1L);
            if(log.isLoggable(Level.FINE))
                log.fine("ServerCursor is given. TimeRangeSpecifier updated from " + previousRangeSpecifier.toString()
                        + " to " + timeRangeSpecifier.toString());
        }
    }

    public static ServerCursor getServerCursor(SnapshotListItem result[])
    {
        ServerCursor cursor = new ServerCursor();
        // Requires a non-empty array: with zero items the index here is -1 and the access throws
        // ArrayIndexOutOfBoundsException.
        final long lastRSDTimestamp = result[result.length - 1].getServerStartTime();
        cursor.setScrollId(lastRSDTimestamp);
        Set<Long> dedupIds = new HashSet<Long>();
        dedupIds.add(result[result.length -1].getRsdId());
        //traverse in reverse order from the second last and add till the RSD time stamps match
        for (int i= result.length - 2; i >= 0; i--)
        {
            // Only the contiguous run at the end counts: for timestamps [100, 200, 150, 200, 200]
            // the ids of the last two items are kept, and the loop stops at 150 without reaching
            // the earlier 200.
            if(result[i].getServerStartTime() == lastRSDTimestamp)
                dedupIds.add(result[i].getRsdId());
            else
                break;
        }
        cursor.setIdsToDeDuplicate(dedupIds.stream().mapToLong(Long::longValue).toArray());
        if(log.isLoggable(Level.FINE))
            log.fine("Updating serverCursor to " + cursor.toString());
        return cursor;
    }
}
