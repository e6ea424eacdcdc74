package com.fenvetra.ee.controller.beans.agent.tss.cache;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.TopSummaryStatsFrequency;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsItem;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.util.clock.ClockUtils;

import edu.emory.mathcs.backport.java.util.Collections;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A memory cache for TopSummaryStats items.
 * <p/>
 * "TSS item" = TopSummaryStats item
 * The items are kept in a ring of time slot buckets, each bucket mapping a key
 * (entity id, type, to type, to id) to the ids of the TSS items written for it.
 */
public class TopSummaryStatsMemoryCache  implements Serializable {

    /**
     * All buckets start unused, with timestamp 0, and head and tail both start at 0. The first
     * item added sets the time of bucket 0.
     */
    public TopSummaryStatsMemoryCache(int bucketSize, EntityType entityType, TopSummaryStatsFrequency freq) {
        this.bucketSize = bucketSize;
        this.entityType = entityType;
        this.freq = freq;

        // Create the buckets
        timeSlotTable = new TopSummaryStatsMemoryStoreTimeSlotBucket[this.bucketSize];
        for (int i = 0; i < this.bucketSize; i++) {
            TopSummaryStatsMemoryStoreTimeSlotBucket bucket = new TopSummaryStatsMemoryStoreTimeSlotBucket(i);
            bucket.setTimestamp(0);
            timeSlotTable[i] = bucket;
        }
    }


    public Collection<Long> getTssItemIdSet(TopSummaryStatsFilter filter) {
        //Things I that I need from the filter are:
        //
        //The range of dates
        //An entity id
        //From type and from id,
        //The to type and to id
        //The transaction type(tssType)

        String type = filter.getType(); //can be null
        // "NONE" and -1 are the target part of the keys that add() writes for every item. A filter
        // without a target identifier therefore matches items with or without one.
        String toComponentType = "NONE";
        long toComponentId = -1;

        //This is the from part of the query
        if (type == null) {
            // A missing type means any type. add() writes every item under "ALL" as well as under
            // its own type.
            type = "ALL";
        }

        //This is the entire to part of the query -- the entity from is dealt with separately
        TransactionFlowItemIdentifier toIdentifierIncoming = filter.getToIdentifier();
        if (toIdentifierIncoming != null) {
            if (toIdentifierIncoming.isComponentIdentifier()) {
                // These type strings must match the ones add() uses for the same kind of target,
                // or no key is found.
                toComponentType = "RESOLVED";
                toComponentId = toIdentifierIncoming.getComponentId();
            }
            else {
                toComponentType = "UNRESOLVED";
                toComponentId = toIdentifierIncoming.getUnresolvedBackendCallId();
            }
        }

        //This is the range of dates
        TimeRange timeRangeSpecifier = filter.getTimeRangeSpecifier().getTimeRange();
        Date startDate = timeRangeSpecifier.getStartTime();
        Date endDate = timeRangeSpecifier.getEndTime();
        long start = startDate.getTime();
        long end = endDate.getTime();

        //This is the entity part of the from. The from type and from id part is dealt with separately
        long[] entityIdSet = null;
        switch (entityType) {
            case APPLICATION:
                entityIdSet = filter.getApplicationIds();
                break;
            case APPLICATION_COMPONENT:
                entityIdSet = filter.getApplicationComponentIds();
                break;
            case APPLICATION_COMPONENT_NODE:
                entityIdSet = filter.getApplicationComponentNodeIds();
                break;
        }

        //Now I have the range of dates I am looking for. Lets get the list of buckets I want to read from
        List<TopSummaryStatsMemoryStoreTimeSlotBucket> filteredBuckets = new ArrayList<TopSummaryStatsMemoryStoreTimeSlotBucket>();
        for (int i = 0; i < bucketSize; i++) {
            TopSummaryStatsMemoryStoreTimeSlotBucket bucket = timeSlotTable[i];

            long bucketTime = bucket.getTimestamp();
            // Both ends of the range are inclusive. An unused bucket at timestamp 0 is only
            // matched by a range that starts at 0 or earlier.
            if (bucketTime >= start && bucketTime <= end) {
                filteredBuckets.add(bucket);
            }
        }

        //Now I have the buckets I need to get the data from, lets start reading them
        // I want the entity id
        // I want the left part
        // I want the right part
        //Now I should read data specific to this entity id, left part and right part
        List<Long> ret = Collections.emptyList();
        // When no bucket falls inside the range, the empty list is returned without looking at the
        // entity ids.
        if (!filteredBuckets.isEmpty()) {
            ret = new ArrayList<Long>();

            for (long entityId : entityIdSet) {

                TssKey key = TssKeyFactory.create(entityId, type, toComponentType, toComponentId);

                for (TopSummaryStatsMemoryStoreTimeSlotBucket bucket : filteredBuckets) {
                    TssValue value = bucket.get(key);
                    if (value != null) {
                        value.collectIds(ret);
                    }
                }
            }
        }

        return ret;
    }


    /**
     * Ring of time slot buckets.
     */
    private TopSummaryStatsMemoryStoreTimeSlotBucket timeSlotTable[];


    /**
     * Pointers to the time slot.
     * <p/>
     * Indicates "current" time slot, (head) into which writes must happen.
     */

    private int head = 0;
    private int tail = 0;

    public int getHead() {
        return head;
    }

    private int bucketSize;


    /**
     * Entity type. This is fixed for the class.
     */
    private EntityType entityType;

    public EntityType getEntityType() {
        return entityType;
    }

    public TopSummaryStatsFrequency getFreq() {
        return freq;
    }


    private TopSummaryStatsFrequency freq;

    public void addAll(Collection<TopSummaryStatsItem> tssList) {
        for (TopSummaryStatsItem topSummaryStatsItem : tssList) {
            add(topSummaryStatsItem);
        }
    }

    private void logTssDetail(TopSummaryStatsItem tssItem) {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("------------------------ TSS add in cache ------------------------");
            logger.fine("TSS item ID: " + tssItem.getId());
            logger.fine("TSS item timestamp: " + new Date(tssItem.getStartTime()));
            logger.fine("head: " + head);
            logger.fine("tail: " + tail);
            // The head bucket's time is logged as it is before the item is placed.
            TopSummaryStatsMemoryStoreTimeSlotBucket bucket = timeSlotTable[head];
            if (bucket != null) {
                logger.fine("HEAD bucket timestamp: " + new Date(bucket.getTimestamp()));
            }
            else {
                logger.fine("HEAD bucket NULL");
            }
            logger.fine("======================== TSS add in cache ========================");
        }
    }

    /**
     * 1. See if "tss" record coming, belogs to head bucket, right bucket, using its timestamp?
     * 2. If yes then return the head bucket
     * 3. If we dont' have that much buckets for particular frequency, then all that buckets are init and created here.
     *   Accordingly the HEAD and TAIL pointers are moved.
     */
    private TopSummaryStatsMemoryStoreTimeSlotBucket getBucket(TopSummaryStatsItem tssItem) {

        long tssTimeStamp = tssItem.getStartTime();
        long headTimeStamp = timeSlotTable[head].getTimestamp();

        TopSummaryStatsMemoryStoreTimeSlotBucket bucket = null;

        int oneSlotDiff = 0;
        int twoSlotDiff = 0;
        // Slot widths in minutes, used to match items one or two slots older than the head and to
        // size the future allowance.
        switch(freq) {
            case FIVE_MIN :
                oneSlotDiff = FIVE_MIN_DIFF;
                twoSlotDiff = TEN_MIN_DIFF;
                break;

            case HOUR :
                oneSlotDiff = SIXTY_MIN_DIFF;
                twoSlotDiff = ONETWENTY_MIN_DIFF;
                break;
        }

        // we are getting FIRST TSS record
        if (headTimeStamp == 0) {
            bucket = timeSlotTable[head];
            logger.fine("HEAD bucket is FIRST time initialized");
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "HEAD tssTimeStamp : {0} to the head: {1}", new Object[]{new Date(tssTimeStamp), head});
            }
            bucket.setTimestamp(tssTimeStamp);
        }
        // NOT first time
        else {
            logger.fine("HEAD bucket is ALREADY initialized");
            // TSS ocurred same time as HEAD
            if (headTimeStamp == tssTimeStamp) {
                logger.fine("head timestamp == tss timestamp, add item to the head bucket");
                bucket = timeSlotTable[head];
            }
            // TSS timestamp is OLDER than HEAD
            else if (headTimeStamp > tssTimeStamp) {
                logger.fine("head timestamp > tss timestamp, tss record is older than head time");
                long diff = headTimeStamp - tssTimeStamp;
                // Integer division truncates. Only an item exactly one or two slots older than the
                // head is placed. With FIVE_MIN and a head at 10:10, an item at 10:05 gives
                // diffMins 5 and goes to head-1. An item at 10:07 gives diffMins 3 and is
                // discarded.
                long diffMins = diff / (1000 * 60);
                logger.log(Level.FINE, "diffMins = {0}", diffMins);

                if (diffMins == oneSlotDiff) {
                    logger.log(Level.FINE, "{0} mins older", oneSlotDiff);
                    // Wraps index -1 to the last slot of the ring.
                    if (head - 1 < 0) {
                        logger.log(Level.FINE, "diff 5 slot = {0}", (bucketSize - 1));
                        bucket = timeSlotTable[bucketSize - 1];
                    }
                    else {
                        logger.log(Level.FINE, "diff 5 slot = {0}", (head - 1));
                        bucket = timeSlotTable[head - 1];
                    }
                }
                else if (diffMins == twoSlotDiff) {
                    logger.fine("10 mins older");
                    int twoSlotBehind = head - 2;
                    logger.log(Level.FINE, "10 mins older twoSlotBehind = {0} ", twoSlotBehind);
                    if (twoSlotBehind < 0) {
                        // Wraps a negative index to the end of the ring. With head 1 and
                        // bucketSize 12, -1 becomes 11.
                        twoSlotBehind = bucketSize + twoSlotBehind;
                    }
                    logger.log(Level.FINE, "10 mins older, FINAL twoSlotBehind = {0}", twoSlotBehind);
                    bucket = timeSlotTable[twoSlotBehind];
                }
                else {
                    logger.log(Level.FINE, "tss ID: {0} Older than 10 mins, hence discard it",
                            tssItem.getId());
                    bucket = null;
                }
            }
            // TSS timestamp is NEWER than HEAD
            // Will happen when there are no TSS records for a while, then we can abandon the Head time slot and keep create new ones
            // Get the time gap between timestamp and headtime
            // Clear that gap buckets, also abandon the head time bucket and create new time bucket
            // update the HEAD and TAIL pointers
            else {

                long now = ClockUtils.getCurrentTime();
                logger.log(Level.FINE, "tss timestamp  = {0}", new Date(tssTimeStamp));
                logger.log(Level.FINE, "head time stamp = {0} ", new Date(headTimeStamp));

                //Allow up to two slots beyond the current time
                long graceTime = now + (twoSlotDiff * 60 * 1000);
                logger.log(Level.FINE, "grace time stamp = {0} ", new Date(graceTime));

                // NOT a future timestamp TSS record, which is beyond GRACE period
                if (tssTimeStamp <= graceTime) {
                    logger.fine("tssTimeStamp<=graceTime");
                    long headToTssTimeDiff = tssTimeStamp - headTimeStamp;
                    long timeSlotDiff = 0;
                    switch (freq) {
                        case FIVE_MIN :
                            // A partial slot rounds down. A FIVE_MIN item 7 minutes after the head
                            // gives timeSlotDiff 1.
                            timeSlotDiff = headToTssTimeDiff / (5 * 60 * 1000);
                            break;

                        case HOUR :
                            timeSlotDiff = headToTssTimeDiff / (60 * 60 * 1000);
                            break;
                    }

                    logger.log(Level.FINE, "freq = {0}", freq);
                    logger.log(Level.FINE, "bucketSize = {0}", bucketSize);
                    logger.log(Level.FINE, "timeSlotDiff = {0}", timeSlotDiff);

                    // The gap is larger than the whole table
                    if(timeSlotDiff > bucketSize) {
                        logger.fine("timeSlotDiff>bucketSize - re initializing the cache");
                        //just re-init the cache
                        for (int i = 0; i < bucketSize; i++) {
                            TopSummaryStatsMemoryStoreTimeSlotBucket buck = new TopSummaryStatsMemoryStoreTimeSlotBucket(i);
                            buck.setTimestamp(0);
                            timeSlotTable[i] = buck;
                        }

                        // Reset head and tail
                        head = 0;
                        tail = 0;

                        // use the FIRST time slot, in 0 index
                        bucket = timeSlotTable[head];
                    }
                    // Otherwise advance the head over the missed slots
                    else {
                        // update the HEAD and TAIL pointers
                        int newHead = head;
                        int newTail = tail;
                        logger.fine("timeSlotDiff<bucketSize - setting the cache correctly");

                        // Create the buckets for the absolutely missed time slots
                        int next = head + 1;
                        int track = 0;
                        long trackingTime = headTimeStamp;
                        for (; next < bucketSize; next++) {
                            if (track < timeSlotDiff) {
                                TopSummaryStatsMemoryStoreTimeSlotBucket tempBucket = new TopSummaryStatsMemoryStoreTimeSlotBucket(next);
                                // Each slot created here is one slot width after the previous one,
                                // starting from the old head time. With FIVE_MIN, a head at 10:00 and an
                                // item at 10:15, timeSlotDiff is 3. Slots head+1 to head+3 get
                                // 10:05, 10:10 and 10:15, and the last one becomes the head.
                                trackingTime = trackingTime + (oneSlotDiff * 60 * 1000L);
                                tempBucket.setTimestamp(trackingTime);
                                timeSlotTable[next] = tempBucket;

                                newHead = next;
                                // When the advancing head reaches the tail, the tail moves one
                                // slot ahead, wrapping past the end. Once the ring is full, this
                                // keeps the tail on the slot just after the head, the oldest one.
                                if (next == newTail) {
                                    newTail++;
                                    // we are at extreme end of table
                                    // rotate to 0 index
                                    if (newTail >= bucketSize) {
                                        newTail = 0;
                                    }
                                }
                                track++;
                            }
                            else {
                                break;
                            }
                        }
                        logger.log(Level.FINE, "1st pass, track={0}", track);
                        logger.log(Level.FINE, "1st pass, next={0}", next);
                        //If we did not finish yet, then continue from 0
                        next = 0;
                        if (track < timeSlotDiff) {
                            for (; track < timeSlotDiff; next++) {
                                TopSummaryStatsMemoryStoreTimeSlotBucket tempBucket = new TopSummaryStatsMemoryStoreTimeSlotBucket(next);
                                trackingTime = trackingTime + (oneSlotDiff * 60 * 1000L);
                                tempBucket.setTimestamp(trackingTime);
                                timeSlotTable[next] = tempBucket;

                                newHead = next;
                                if (next == newTail) {
                                    newTail++;
                                    // we are at extreme end of table
                                    // rotate to 0 index
                                    if (newTail >= bucketSize) {
                                        newTail = 0;
                                    }
                                }
                                track++;
                            }
                        }
                        logger.log(Level.FINE, "2nd pass, track={0}", track);
                        logger.log(Level.FINE, "2nd pass, next={0}", next);

                        // re-set the head and tail
                        head = newHead;
                        tail = newTail;

                        logger.log(Level.FINE, "NEW HEAD={0}", head);
                        logger.log(Level.FINE, "NEW TAIL={0}", tail);

                        // use the new head time slot
                        bucket = timeSlotTable[head];
                    }
                }
                // TssTime out side the grace time, NOT accepting that
                else {
                    bucket = null;
                    logger.fine("TssTime out side the grace time, NOT Adding TSS record to cache");
                }
            }
        }
        return bucket;
    }


    /**
     * Add incoming TSS item to the target bucket.
     */
    public synchronized void add(TopSummaryStatsItem tssItem) {

        logTssDetail(tssItem);


        long tssTimeStamp = tssItem.getStartTime();

        // This is read before getBucket, which can move the head. It is used only in the discard
        // message, so that message shows the head as it was when the item arrived.
        long headTimeStamp = timeSlotTable[head].getTimestamp();

        TopSummaryStatsMemoryStoreTimeSlotBucket bucket = getBucket(tssItem);

        // A null bucket means the item was too old, older by a time that is not one or two slots,
        // or too far in the future. Such an item is not stored.
        if (bucket != null) {
        //Add all the various things the TSS record have in it, to the bucket.
            long entityId = -1;
            switch (entityType) {
                case APPLICATION:
                    entityId = tssItem.getApplicationId();
                    break;
                case APPLICATION_COMPONENT:
                    entityId = tssItem.getApplicationComponentId();
                    break;
                case APPLICATION_COMPONENT_NODE:
                    entityId = tssItem.getApplicationComponentNodeId();
                    break;
            }
            int bucketId = bucket.getBucketId();
            logger.log(Level.FINE, "BUCKET ID={0}", bucketId);

            //Could be bucket time not initialized yet -- can happen only at the beginning
            if (bucket.getTimestamp() == 0) {
                logger.fine("BUCKET not yet initialized, setting the tss timestamp");
                bucket.setTimestamp(tssTimeStamp);
            }

            {
                // A bucket created by the gap fill carries a slot step time, which can be
                // earlier than the item's. With a head at 10:00 and an item at 10:07, the new
                // bucket is stamped 10:05 and is refreshed with 10:07.
                if (bucket.getTimestamp() < tssTimeStamp) {
                    bucket.refresh(tssTimeStamp);
                }
            }

            //I want the entity id
            //I want the left part
            //I want the right part
            // KEY => entity id +LeftType+RightTyp
            // VALUE => Collection of all TSS ID for that key
            insertTssItem(entityId, "ALL", "NONE", -1, tssItem.getId(), bucket);
            insertTssItem(entityId, tssItem.getType(), "NONE", -1, tssItem.getId(), bucket);
            TransactionFlowItemIdentifier toIdentifier = tssItem.getToIdentifier();
            if (toIdentifier != null) {
                long toIdenfierId;
                String toIdentifierType;
                if (toIdentifier.isComponentIdentifier()) {
                    toIdenfierId = toIdentifier.getComponentId();
                    toIdentifierType = "RESOLVED";
                }
                else {
                    toIdenfierId = toIdentifier.getUnresolvedBackendCallId();
                    toIdentifierType = "UNRESOLVED";
                }
                insertTssItem(entityId, "ALL", toIdentifierType, toIdenfierId, tssItem.getId(), bucket);
                insertTssItem(entityId, tssItem.getType(), toIdentifierType, toIdenfierId, tssItem.getId(), bucket);
            }
        }
        else {
            if(logger.isLoggable(Level.FINE)) {
                logger.fine("DISCARDED tss ID: " + tssItem.getId() + ", tssTimeStamp:" + new Date(tssTimeStamp) + " is off the Head time stamp " + new Date(headTimeStamp));
            }
        }
    }

    private void insertTssItem(long entityId, final String type, final String toComponentType,
                               final long toComponentId,
                               long tssId, TopSummaryStatsMemoryStoreTimeSlotBucket bucket) {

        TssKey keyType = TssKeyFactory.create(entityId, type, toComponentType, toComponentId);
        TssValue valueInBucket = bucket.get(keyType);
        TssValue valueAfterWriting = TssValueFactory.addIdToValue(valueInBucket, tssId);
        // The bucket is written back only when the factory returns a different value object. If it
        // returns the same object, the bucket already holds it.
        if (valueAfterWriting != valueInBucket) {
            bucket.put(keyType, valueAfterWriting);
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("TSS ITEM ADDED => BUCKET ID=" + bucket.getBucketId() + ", bucket time=" +
                    (new Date(bucket.getTimestamp())) + " added tss item ID:" + keyType.getEntityId() + ", type=" + keyType.getType());
        }
    }


    private static final int FIVE_MIN_DIFF = 5;

    private static final int TEN_MIN_DIFF = 10;

    private static final int SIXTY_MIN_DIFF = 60;

    private static final int ONETWENTY_MIN_DIFF = 120;

    private static final Logger logger = Logger.getLogger("com.appdynamics.TOP.SUMMARY.STATS.WRITE");


    public int getTotalIdsCount() {
        int ret = 0;
        for (TopSummaryStatsMemoryStoreTimeSlotBucket bucket : timeSlotTable) {

            // Unused buckets, with timestamp 0, are left out of the count.
            if (bucket.getTimestamp() != 0) {
                ret += bucket.getTotalValuesCount();
            }
        }
        return ret;
    }

    public String printCache() {
        StringBuilder builder = new StringBuilder();
        builder.append("HEAD for this cache: " + head + "\n");
        builder.append("TAIL for this cache: " + tail + "\n");
        builder.append("\n=======================\n");
        for (int i = 0; i < bucketSize; i++) {
            TopSummaryStatsMemoryStoreTimeSlotBucket bucket = timeSlotTable[i];
            // Only buckets that have a time are printed.
            if (bucket.getTimestamp() != 0) {
                String bucketString = bucket.printTimeSlotBucket();
                builder.append(bucketString);
                builder.append("\n=======================\n");
            }
        }
        return builder.toString();
    }

    public long getHeadTime() {
        return timeSlotTable[head].getTimestamp();
    }


    /**
     * Until the head has wrapped round onto it, the tail stays at index 0.
     */
    public long getTailTime() {
        return timeSlotTable[tail].getTimestamp();
    }

}
