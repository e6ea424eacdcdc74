/*
 * Handles each posted event by asking the device manager which devices want that application's
 * event type, then appending the event to each device's queue. The queues live in a
 * caller-supplied list of concurrent maps, one map per segment. A device always lands in the same
 * segment because the index comes from a SHA-1 hash of its UUID, memoized in a static bounded
 * cache. Reducer tasks later drain the queues segment by segment, so this class is the producer
 * side of that shared structure.
 */
package com.fenvetra.ee.controller.beans.mobile.event;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.mobile.IMobileDeviceManagerInternal;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is a mapper task executed upon a push notification event. The task will find out the target devices for which
 * the push notification will be generated for the current event, by consulting with the Mobile Device Manager. The
 * target devices will be chunked as a list of cache segments. Each such segment contains the list of target devices and
 * the event specific information.
 */
public class PushNotificationMapperTask
{
    private static final Logger logger = Logger.getLogger(PushNotificationMapperTask.class.getName());
    private static final String MESSAGE_DIGEST_ALGORITHM = "SHA-1";

    /**
     * Static, so every mapper instance shares it; its size limit and access-based expiry in days
     * come from controller flags read at class load. An evicted entry only costs a recomputation,
     * since the hash of a UUID is deterministic.
     */
    private static final Cache<String, Integer> deviceUuidVsSegmentIdCache = CacheBuilder.newBuilder()
            .maximumSize(ControllerFlags.getInstance().getPushNotificationDeviceCacheSize())
            .expireAfterAccess(ControllerFlags.getInstance().getPushNotificationDeviceCacheExpirationInDays(), TimeUnit.DAYS)
            .build();

    /**
     * The list index is the segment id, so the list must hold at least numberOfSegments maps, or
     * notificationCache.get(segmentId) throws IndexOutOfBoundsException.
     */
    private final List<ConcurrentHashMap<String, Queue<PushNotificationEventDetails>>> notificationCache;
    private final CacheSegmentIdCalculator segmentIdCalculator;
    private final IMobileDeviceManagerInternal mobileDeviceMgr;

    public PushNotificationMapperTask(List<ConcurrentHashMap<String, Queue<PushNotificationEventDetails>>> notificationCache, int numberOfSegments)
    {
        this.notificationCache = notificationCache;
        // Kept for its numberOfSegments. lookupDeviceSegment builds a fresh calculator per lookup
        // because a calculator holds a mutable UUID that concurrent handler calls would overwrite.
        this.segmentIdCalculator = new CacheSegmentIdCalculator(numberOfSegments);
        this.mobileDeviceMgr = ContextImpl.getInstance().getGlobalBeanInstance(IMobileDeviceManagerInternal.class);
    }

    @Subscribe
    @AllowConcurrentEvents
    public void mapPushNotificationToDevices(PushNotificationEventDetails eventDetails)
    {
        // Lookup the applicable devices and add the event instance to the devices.
        Collection<String> devicesToNotify = this.mobileDeviceMgr.getDevicesToNotifyForAppEventType(
                eventDetails.getAppId(), eventDetails.getEventType());

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Event " + eventDetails + " will be pushed to devices: " + devicesToNotify);
        }

        for (String deviceUuid : devicesToNotify) {
            Integer segmentId = lookupDeviceSegment(deviceUuid);
            ConcurrentHashMap<String, Queue<PushNotificationEventDetails>> notificationCacheSegment =
                    notificationCache.get(segmentId);

            // The plain get skips allocating a queue when the device already has one. If two
            // threads race, putIfAbsent returns the winner's queue and the loser's new queue is
            // dropped, so a device never gets two queues.
            Queue<PushNotificationEventDetails> existingEventQueue = notificationCacheSegment.get(deviceUuid);
            if (existingEventQueue == null) {
                Queue<PushNotificationEventDetails> newEventQueue = new ConcurrentLinkedQueue<PushNotificationEventDetails>();
                existingEventQueue = notificationCacheSegment.putIfAbsent(deviceUuid, newEventQueue);
                if (existingEventQueue == null) {
                    existingEventQueue = newEventQueue;
                }
            }

            // Appended under the map's lock on this device, so a reducer's replace either sees the
            // event in the queue it swaps out or leaves it in the fresh queue.
            notificationCacheSegment.computeIfPresent(deviceUuid, (uuid, eventQueue) -> {
                // Appends to whatever queue is mapped at that moment, which may be a fresh queue a
                // reducer has swapped in since the lookup above.
                eventQueue.add(eventDetails);
                return eventQueue;
            });
        }
    }

    private Integer lookupDeviceSegment(String deviceUuid)
    {
        Integer segmentId = null;
        try {
            // The fast path avoids allocating a calculator when the UUID is already cached.
            segmentId = deviceUuidVsSegmentIdCache.getIfPresent(deviceUuid);
            if (segmentId == null) {
                CacheSegmentIdCalculator calculator = new CacheSegmentIdCalculator(segmentIdCalculator.numberOfSegments);
                calculator.setDeviceUuid(deviceUuid);
                // Cache.get runs the calculator only if the key is still absent and stores its
                // result; a checked exception thrown by call() arrives here as ExecutionException.
                segmentId = deviceUuidVsSegmentIdCache.get(deviceUuid, calculator);
            }
        }
        catch (ExecutionException exception) {
            // After this failure the method returns null as the segment id.
            logger.log(Level.SEVERE, "Failed to look up segment for deviceUuid: " + deviceUuid, exception);
        }

        return segmentId;
    }

    private static class CacheSegmentIdCalculator implements Callable<Integer>
    {
        private final int numberOfSegments;
        private String deviceUuid;

        private CacheSegmentIdCalculator(int numberOfSegments)
        {
            this.numberOfSegments = numberOfSegments;
        }

        public void setDeviceUuid(String deviceUuid)
        {
            this.deviceUuid = deviceUuid;
        }

        @Override
        public Integer call() throws Exception
        {
            return computeCacheSegmentId();
        }

        private int computeCacheSegmentId()
        {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance(MESSAGE_DIGEST_ALGORITHM);
                messageDigest.reset();
                messageDigest.update(this.deviceUuid.getBytes());

                byte[] digestBytes = messageDigest.digest();
                // Builds an unsigned big-endian number from the first four digest bytes. For
                // example, bytes 0x01 0x02 0x03 0x04 give 0x01020304 = 16909060, and with 8
                // segments 16909060 % 8 = 4.
                long segmentId = 0L;
                for (int i = 0; i < 4; i++) {
                    segmentId <<= 8;
                    // The & 0xFF stops a negative byte such as -1 from sign-extending over the
                    // higher bits; it contributes 255 instead.
                    segmentId |= (digestBytes[i] & 0xFF);
                }

                // Four bytes in a long give at most 2^32 - 1 and never a negative value, so the
                // result lies in 0..numberOfSegments-1; a segment count of zero would throw
                // ArithmeticException.
                segmentId = Math.abs(segmentId) % this.numberOfSegments;
                logger.info("Device: " + deviceUuid + " is mapped to segmentId: " + segmentId);

                return (int) segmentId;
            }
            catch (NoSuchAlgorithmException exception) {
                throw new IllegalStateException("Invalid message digest algorithm " + MESSAGE_DIGEST_ALGORITHM);
            }
        }
    }
}
