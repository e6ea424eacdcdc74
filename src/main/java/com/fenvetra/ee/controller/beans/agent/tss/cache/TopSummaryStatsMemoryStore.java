/*
 * Holds one shared in-memory store of TopSummaryStatsItem entries. The entries are split across
 * six TopSummaryStatsMemoryCache instances, one for each pair of frequency (FIVE_MIN or HOUR) and
 * entity type (APPLICATION_COMPONENT_NODE, APPLICATION_COMPONENT, APPLICATION). Callers get the
 * single instance from getInstance. They route items in through addTssItem and ask
 * isDataAvailableInCache whether a query's start lies inside what the caches hold; both paths use
 * selectCache to pick a cache. getTotalIdsCount sums id counts over all six caches, and
 * reportMetrics publishes that sum as a metric. The main method fills the five-minute node cache
 * and prints it before and after adding later time slots.
 */
package com.fenvetra.ee.controller.beans.agent.tss.cache;

import com.appdynamics.apm.appagent.api.AgentDelegate;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.TopSummaryStatsFrequency;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsItem;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.logging.Logger;

import static com.fenvetra.ee.controller.api.constants.EntityType.APPLICATION_COMPONENT;
import static com.fenvetra.ee.controller.api.constants.EntityType.APPLICATION_COMPONENT_NODE;
import static com.fenvetra.ee.controller.api.constants.TopSummaryStatsFrequency.FIVE_MIN;
import static com.fenvetra.ee.controller.api.constants.TopSummaryStatsFrequency.HOUR;

public class TopSummaryStatsMemoryStore implements Serializable
{
    /**
     * Receives the fine-level decisions of isDataAvailableInCache and the printed cache snapshots
     * from main.
     */
    private static final Logger logger =
                                Logger.getLogger("com.appdynamics.TOP.SUMMARY.STATS.WRITE");
    /**
     * Bucket size handed to each of the three five-minute caches; the three hour caches get
     * ONE_HOUR_BUCKET_SIZE instead, and both are fixed when the singleton is built.
     */
    private static final int FIVE_MIN_BUCKET_SIZE = 72;
    private static final int ONE_HOUR_BUCKET_SIZE = 24;

    /**
     * The six caches are created once in the private constructor and nothing in this class
     * reassigns them, so getTotalIdsCount can read them all without null checks.
     */
    private TopSummaryStatsMemoryCache fiveMinNodeCache;

    private TopSummaryStatsMemoryCache fiveMinTierCache;

    private TopSummaryStatsMemoryCache fiveMinAppCache;

    private TopSummaryStatsMemoryCache oneHourNodeCache;

    private TopSummaryStatsMemoryCache oneHourTierCache;

    private TopSummaryStatsMemoryCache oneHourAppCache;

    /**
     * Metric path under which reportMetrics publishes the total id count.
     */
    private static final String metricName = "JVM|Caches|TSS|Count";

    /**
     * Publishes getTotalIdsCount as an average metric only when AgentReportingHelper.enabled()
     * returns true; otherwise the count is not computed at all.
     */
    public void reportMetrics() {
        if (AgentReportingHelper.enabled()) {
            AgentDelegate.getMetricAndEventPublisher().reportAverageMetric(
                    metricName, getTotalIdsCount());
        }
    }

    /**
     * Adds the id counts of every cache at both frequencies; for example 10 ids in each
     * five-minute cache and 5 in each hour cache gives 3×10 + 3×5 = 45.
     */
    public int getTotalIdsCount() {
        int ret = 0;
        ret += fiveMinNodeCache.getTotalIdsCount();
        ret += fiveMinTierCache.getTotalIdsCount();
        ret += fiveMinAppCache.getTotalIdsCount();

        ret += oneHourNodeCache.getTotalIdsCount();
        ret += oneHourTierCache.getTotalIdsCount();
        ret += oneHourAppCache.getTotalIdsCount();
        return ret;
    }

    /**
     * Holder class: the JVM initialises it, and so builds INSTANCE, on the first call to
     * getInstance or readResolve, and class initialisation runs that construction once even with
     * concurrent callers.
     */
    private static class TopSummaryStatsMemoryStoreLoader
    {
        private static final TopSummaryStatsMemoryStore INSTANCE =
                new TopSummaryStatsMemoryStore();
    }

    /**
     * Private, so the only instance is the one built by the holder; all six caches exist before
     * any caller can reach the store.
     */
    private TopSummaryStatsMemoryStore()
    {
        fiveMinNodeCache = new TopSummaryStatsMemoryCache(FIVE_MIN_BUCKET_SIZE,  APPLICATION_COMPONENT_NODE, FIVE_MIN);
        fiveMinTierCache = new TopSummaryStatsMemoryCache(FIVE_MIN_BUCKET_SIZE,  APPLICATION_COMPONENT, FIVE_MIN);
        fiveMinAppCache = new TopSummaryStatsMemoryCache(FIVE_MIN_BUCKET_SIZE, EntityType.APPLICATION, FIVE_MIN);
        oneHourNodeCache = new TopSummaryStatsMemoryCache(ONE_HOUR_BUCKET_SIZE, APPLICATION_COMPONENT_NODE, HOUR);
        oneHourTierCache = new TopSummaryStatsMemoryCache(ONE_HOUR_BUCKET_SIZE, APPLICATION_COMPONENT, HOUR);
        oneHourAppCache = new TopSummaryStatsMemoryCache(ONE_HOUR_BUCKET_SIZE, EntityType.APPLICATION, HOUR);
    }

    public static TopSummaryStatsMemoryStore getInstance()
    {
        return TopSummaryStatsMemoryStoreLoader.INSTANCE;
    }

    /**
     * Called by Java serialization after a store is read back; returning the holder's instance
     * replaces the deserialized copy, so callers keep sharing one store and the copy's cache
     * contents are thrown away.
     */
    private TopSummaryStatsMemoryStore readResolve()
    {
        return TopSummaryStatsMemoryStoreLoader.INSTANCE;
    }
    /**
     * For a frequency and entity type pair that selectCache does not map, the item is dropped with
     * no error or log.
     */
    public void addTssItem(TopSummaryStatsFrequency freq, EntityType entityType, TopSummaryStatsItem tssItem)
    {
        TopSummaryStatsMemoryCache cache = selectCache(freq, entityType);
        if ( cache != null) {
            cache.add(tssItem);
        }
    }

    /**
     * Nested switches map each of the three entity types to its five-minute or hour cache. Any
     * other entity type, or any frequency other than FIVE_MIN and HOUR, leaves cache null, so
     * callers must handle a null result.
     */
    public TopSummaryStatsMemoryCache selectCache(TopSummaryStatsFrequency freq, EntityType entityType) {
        TopSummaryStatsMemoryCache cache = null;
        switch (entityType) {
            case APPLICATION:
                switch (freq) {
                    case FIVE_MIN:
                        cache = fiveMinAppCache;
                        break;
                    case HOUR:
                        cache = oneHourAppCache;
                        break;
                }
                break;
            case APPLICATION_COMPONENT:
                switch (freq) {
                    case FIVE_MIN:
                        cache = fiveMinTierCache;
                        break;
                    case HOUR:
                        cache = oneHourTierCache;
                        break;
                }
                break;
            case APPLICATION_COMPONENT_NODE:
                switch (freq) {
                    case FIVE_MIN:
                        cache = fiveMinNodeCache;
                        break;
                    case HOUR:
                        cache = oneHourNodeCache;
                        break;
                }
                break;
        }
        return cache;
    }

    /**
     * Decides from the query's start time alone; the end of the range is never read. Both caches
     * for the entity type are looked up before any check is made.
     */
    public boolean isDataAvailableInCache(TopSummaryStatsFilter filter, EntityType entityType) {
        TimeRange timeRange = filter.getTimeRangeSpecifier().getTimeRange();
        Date startDate = timeRange.getStartTime();
        long start = startDate.getTime();
        TopSummaryStatsMemoryCache fiveMinCache = selectCache(FIVE_MIN, entityType);
        long fiveMinTailTimestamp = fiveMinCache.getTailTime();
        long fiveMinHeadTimestamp = fiveMinCache.getHeadTime();

        TopSummaryStatsMemoryCache oneHourCache = selectCache(HOUR, entityType);
        long oneHourTailTimestamp = oneHourCache.getTailTime();
        long oneHourHeadTimestamp = oneHourCache.getHeadTime();


        // A five-minute head time of 0 is taken as an empty cache, and then the database is chosen
        // whatever the hour cache holds.
        if (fiveMinHeadTimestamp == 0) {
            logger.fine("isDataAvailableInCache - cache is not initialized, going to DB " + "" +
            		"fiveMinHeadTimestamp=" + fiveMinHeadTimestamp);
            return false;
        }
        // While the hour cache is empty only the five-minute cache counts. For example, with a
        // five-minute tail of 10:00, a start of 10:05 returns true and a start of 09:55 returns
        // false.
        if (oneHourHeadTimestamp == 0) {
            if(start < fiveMinTailTimestamp) {
                logger.fine("isDataAvailableInCache - query range out side of min cache, so get from DB, " + 
                		"fiveMinTailTimestamp=" + new Date(fiveMinTailTimestamp));
                return false;
            }
            logger.fine("isDataAvailableInCache - query range inside the min cache, so get from CACHE only, " +
                    "fiveMinTailTimestamp=" + new Date(fiveMinTailTimestamp));
            return true;
        }
        else {
            // Once the hour cache has data its tail is the only cut-off, so a start older than the
            // five-minute tail is still served from memory if it is at or after the hour tail.
            if (start < oneHourTailTimestamp) {
                logger.fine("isDataAvailableInCache - query range out side of cache, so get from DB, " +
                        "oneHourTailTimestamp=" + new Date(oneHourTailTimestamp));
                return false;
            }
            else {
                logger.fine("MIXED GET - getting from CACHE");
                return true;
            }
        }
    }


    /**
     * Returns the chosen cache's printCache text, or a fixed message when selectCache finds no
     * cache for the pair; it does not check whether that cache holds anything.
     */
    public String printStore(TopSummaryStatsFrequency freq, EntityType entityType) {
        TopSummaryStatsMemoryCache cache = selectCache(freq, entityType);
        if (cache != null) {
            return cache.printCache();
        }
        return "Nothing in the cache";
    }

    /**
     * Feeds items built by getTssItem into the five-minute node cache of the shared store. First
     * come items at 0, -5 and -10 minutes from the current five-minute boundary, then pairs at +5
     * through +45 minutes, and then the cache is printed.
     */
    public static void main(String[] args) {


        TopSummaryStatsMemoryStore store = TopSummaryStatsMemoryStore.getInstance();

        TopSummaryStatsItem tss = getTssItem(0, 1l, 100l);
        store.addTssItem(FIVE_MIN, APPLICATION_COMPONENT_NODE, tss);

        TopSummaryStatsItem tss1 = getTssItem(-5, 2l, 200l);
        store.addTssItem(FIVE_MIN, APPLICATION_COMPONENT_NODE, tss1);

        TopSummaryStatsItem tss2 = getTssItem(-10, 3l, 300l);
        store.addTssItem(FIVE_MIN, APPLICATION_COMPONENT_NODE, tss2);

        // Same time slots and node ids as the first three items but with new ids, so each of those
        // three slots ends up with two ids for its node.
        TopSummaryStatsItem tss01 = getTssItem(0, 1l, 101l);
        store.addTssItem(FIVE_MIN, APPLICATION_COMPONENT_NODE, tss01);

        TopSummaryStatsItem tss11 = getTssItem(-5, 2l, 201l);
        store.addTssItem(FIVE_MIN, APPLICATION_COMPONENT_NODE, tss11);

        TopSummaryStatsItem tss21 = getTssItem(-10, 3l, 301l);
        store.addTssItem(FIVE_MIN, APPLICATION_COMPONENT_NODE, tss21);

        {
            // From here each block adds two ids for node 1 in one slot, five minutes after the
            // slot of the block before it.
            TopSummaryStatsItem tssFuture1 = getTssItem(5, 1l, 31001l);
            store.addTssItem(FIVE_MIN, APPLICATION_COMPONENT_NODE, tssFuture1);

            TopSummaryStatsItem tssFuture2 = getTssItem(5, 1l, 31002l);
            store.addTssItem(FIVE_MIN, APPLICATION_COMPONENT_NODE, tssFuture2);
        }
        {
            TopSummaryStatsItem tssFuture201 = getTssItem(10, 1l, 41001l);
            store.addTssItem(FIVE_MIN, APPLICATION_COMPONENT_NODE, tssFuture201);

            TopSummaryStatsItem tssFuture202 = getTssItem(10, 1l, 41002l);
            store.addTssItem(FIVE_MIN, APPLICATION_COMPONENT_NODE, tssFuture202);
        }
        {
            TopSummaryStatsItem tssFuture301 = getTssItem(15, 1l, 51001l);
            store.addTssItem(FIVE_MIN, APPLICATION_COMPONENT_NODE, tssFuture301);

            TopSummaryStatsItem tssFuture302 = getTssItem(15, 1l, 51002l);
            store.addTssItem(FIVE_MIN, APPLICATION_COMPONENT_NODE, tssFuture302);
        }
        {
            TopSummaryStatsItem tssFuture401 = getTssItem(20, 1l, 61001l);
            store.addTssItem(FIVE_MIN, APPLICATION_COMPONENT_NODE, tssFuture401);

            TopSummaryStatsItem tssFuture402 = getTssItem(20, 1l, 61002l);
            store.addTssItem(FIVE_MIN, APPLICATION_COMPONENT_NODE, tssFuture402);
        }
        {
            TopSummaryStatsItem tssFuture501 = getTssItem(25, 1l, 71001l);
            store.addTssItem(FIVE_MIN, APPLICATION_COMPONENT_NODE, tssFuture501);

            TopSummaryStatsItem tssFuture502 = getTssItem(25, 1l, 71002l);
            store.addTssItem(FIVE_MIN, APPLICATION_COMPONENT_NODE, tssFuture502);
        }
        {
            TopSummaryStatsItem tssFuture601 = getTssItem(30, 1l, 81001l);
            store.addTssItem(FIVE_MIN, APPLICATION_COMPONENT_NODE, tssFuture601);

            TopSummaryStatsItem tssFuture602 = getTssItem(30, 1l, 81002l);
            store.addTssItem(FIVE_MIN, APPLICATION_COMPONENT_NODE, tssFuture602);
        }
        {
            TopSummaryStatsItem tssFuture701 = getTssItem(35, 1l, 91001l);
            store.addTssItem(FIVE_MIN, APPLICATION_COMPONENT_NODE, tssFuture701);

            TopSummaryStatsItem tssFuture702 = getTssItem(35, 1l, 91002l);
            store.addTssItem(FIVE_MIN, APPLICATION_COMPONENT_NODE, tssFuture702);
        }
        {
            TopSummaryStatsItem tssFuture801 = getTssItem(40, 1l, 101001l);
            store.addTssItem(FIVE_MIN, APPLICATION_COMPONENT_NODE, tssFuture801);

            TopSummaryStatsItem tssFuture802 = getTssItem(40, 1l, 101002l);
            store.addTssItem(FIVE_MIN, APPLICATION_COMPONENT_NODE, tssFuture802);
        }
        {
            TopSummaryStatsItem tssFuture901 = getTssItem(45, 1l, 111001l);
            store.addTssItem(FIVE_MIN, APPLICATION_COMPONENT_NODE, tssFuture901);

            TopSummaryStatsItem tssFuture902 = getTssItem(45, 1l, 111002l);
            store.addTssItem(FIVE_MIN, APPLICATION_COMPONENT_NODE, tssFuture902);
        }

        // Snapshot of the five-minute node cache, taken before the items at +50, +55 and +60
        // minutes are added.
        String beforeRollOver = store.printStore(FIVE_MIN, APPLICATION_COMPONENT_NODE);
        logger.info("\n+++++++++++++++++ beforeRollOver +++++++++++++++++++++++++\n");
        logger.info(beforeRollOver);
        logger.info("\n$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$\n");

        // Rollover
        {
            TopSummaryStatsItem tssFuture1001 = getTssItem(50, 1l, 121001l);
            store.addTssItem(FIVE_MIN, APPLICATION_COMPONENT_NODE, tssFuture1001);

            TopSummaryStatsItem tssFuture1002 = getTssItem(50, 1l, 121002l);
            store.addTssItem(FIVE_MIN, APPLICATION_COMPONENT_NODE, tssFuture1002);
        }

        {
            TopSummaryStatsItem tssFuture1101 = getTssItem(55, 1l, 131001l);
            store.addTssItem(FIVE_MIN, APPLICATION_COMPONENT_NODE, tssFuture1101);

            TopSummaryStatsItem tssFuture1102 = getTssItem(55, 1l, 131002l);
            store.addTssItem(FIVE_MIN, APPLICATION_COMPONENT_NODE, tssFuture1102);
        }

        {
            TopSummaryStatsItem tssFuture1201 = getTssItem(60, 1l, 141001l);
            store.addTssItem(FIVE_MIN, APPLICATION_COMPONENT_NODE, tssFuture1201);

            TopSummaryStatsItem tssFuture1202 = getTssItem(60, 1l, 141002l);
            store.addTssItem(FIVE_MIN, APPLICATION_COMPONENT_NODE, tssFuture1202);
        }

        // Prints the same cache again once the three later slots have been added.
        String afterRollOver = store.printStore(FIVE_MIN, APPLICATION_COMPONENT_NODE);
        logger.info("\n++++++++++++++++++ afterRollOver ++++++++++++++++++++++++\n");
        logger.info(afterRollOver);
        logger.info("\n$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$\n");

    }


    /**
     * Builds a fake item of type JDBC whose start time is the current minute floored to a multiple
     * of five, plus time minutes. For example, if milliToMin gives 1003, then diffMins is 3 and
     * the floor is 1000, so now is 60,000,000 ms; time 5 adds 300,000 ms, giving a start of
     * 60,300,000 ms.
     */
    private static TopSummaryStatsItem getTssItem(int time, long nodeId, long tssId) {
        TopSummaryStatsItem tss = TopSummaryStatsItem.getFakeSummaryEventItem();
        tss.setType("JDBC");
        int minNow = PerfDataUtils.milliToMin(System.currentTimeMillis());
        int diffMins = minNow % 5;
        int summaryTimeMin = minNow - diffMins;
        long summaryTimeMinLong = summaryTimeMin;
        long now = summaryTimeMinLong * 60L * 1000L;
        long tssTime = now + time*60*1000;
        tss.setStartTime(tssTime);
        tss.setApplicationComponentNodeId(nodeId);
        tss.setId(tssId);
        return tss;
    }
}
