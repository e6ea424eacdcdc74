/*
 * Drains one segment of the shared per-device event queues and turns each device's collected
 * events into notification messages posted on the push notification event bus. For every device
 * with a non-empty queue, it swaps in an empty queue and reduces what it took out. A single event
 * becomes a single-event message with the event's summary and an event instance. Several events
 * are grouped by application: a lone event for an application is sent the same way, and a larger
 * group becomes a count message such as "3 events occurred for application Orders." run wraps the
 * pass so that an exception is logged as a warning instead of reaching the executor.
 */
package com.fenvetra.ee.controller.beans.mobile.event;

import com.appdynamics.push.notification.api.PushNotificationAPI;
import com.appdynamics.push.notification.api.PushNotificationAPI.EventInstance;
import com.appdynamics.push.notification.api.PushNotificationAPI.NotificationMessage;
import com.appdynamics.push.notification.api.PushNotificationAPI.PushNotificationMessageType;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * This is a reducer task executed upon pending push notification event. The task scans through the cache segment to
 * see if there are any pending tasks. If there are pending tasks, for each device in the segment a push notification
 * aggregate request is formed and dispatched via the event bus.
 */
public class PushNotificationReducerTask implements Runnable
{
    private static final Logger logger = Logger.getLogger(PushNotificationReducerTask.class.getName());
    private static final int MAX_EVENT_SUMMARY_LENGTH = 150;
    private static final String ALERT_BODY_FOR_MULTIPLE_EVENTS = " events occurred for application ";
    private static final String PERIOD = ".";

    private final int segmentId;
    /**
     * The same map the mapper writes for this segment id. The reducer only replaces queues and
     * never removes device keys, so a device once seen keeps an entry, possibly with an empty
     * queue.
     */
    private final ConcurrentHashMap<String, Queue<PushNotificationEventDetails>> notificationCacheSegment;

    public PushNotificationReducerTask(int segmentId, ConcurrentHashMap<String, Queue<PushNotificationEventDetails>> notificationCacheSegment)
    {
        this.segmentId = segmentId;
        this.notificationCacheSegment = notificationCacheSegment;
    }

    @Override
    public void run()
    {
        try {
            reducePushNotificationForDevicesInSegment();
        }
        catch (Exception exception) {
            // The exception ends this pass and is not itself logged; devices not yet visited keep
            // their queues for a later run.
            logger.warning("Error occurred while reducing events for segment: " + this.segmentId);
        }
    }

    private void reducePushNotificationForDevicesInSegment()
    {
        logger.fine("Reducing events in segment: " + this.segmentId);

        // ConcurrentHashMap iteration is weakly consistent, so a device a mapper adds during the
        // pass may or may not be visited in it.
        for (Map.Entry<String, Queue<PushNotificationEventDetails>> entry : this.notificationCacheSegment.entrySet())
        {
            String deviceUuid = entry.getKey();
            // The current mapping is read here, and empty queues are skipped so that no message is
            // built for a device with nothing pending.
            Queue<PushNotificationEventDetails> eventQueue = this.notificationCacheSegment.get(deviceUuid);

            if (eventQueue == null || eventQueue.isEmpty()) {
                continue;
            }

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Reducing events for deviceUuid: " + deviceUuid);
            }

            // Swap in an empty queue and reduce the events collected so far.
            eventQueue = this.notificationCacheSegment.replace(deviceUuid, new ConcurrentLinkedQueue<PushNotificationEventDetails>());

            // A queue of exactly one event takes the single-event path directly, without grouping
            // by application.
            if (eventQueue.size() == 1) {
                reduceSingleEventForDevice(deviceUuid, eventQueue.peek());
            }
            else {
                reduceMultipleEventsForDevice(deviceUuid, eventQueue);
            }
        }
    }

    private void reduceSingleEventForDevice(String deviceUuid, PushNotificationEventDetails event)
    {
        NotificationMessage.Builder messageBuilder = NotificationMessage.newBuilder();
        messageBuilder.setType(PushNotificationMessageType.SINGLE_EVENT_MESSAGE);
        messageBuilder.setGlobalAccountName(event.getGlobalAccountName());
        messageBuilder.setAlertBody(getAlertBodyContentForSingleEvent(event));
        messageBuilder.addDeviceUuids(deviceUuid);
        messageBuilder.addAllEventInstances(Collections.singleton(getEventInstance(event)));
        messageBuilder.setApplicationId(event.getAppId());

        PushNotificationDataBusService.getInstance().postEvent(messageBuilder.build());
    }

    private void reduceMultipleEventsForDevice(String deviceUuid, Queue<PushNotificationEventDetails> eventQueue)
    {
        // For example, events a and b for app 7 and c for app 9 give {7: [a, b], 9: [c]}, which
        // produces one multiple-events message for app 7 and one single-event message for app 9.
        Map<Long, List<PushNotificationEventDetails>> appIdVsEvents = extractEventDetailsPerApp(eventQueue);
        for (Map.Entry<Long, List<PushNotificationEventDetails>> entry : appIdVsEvents.entrySet()) {
            // The count is per application within this device's drained queue, not across devices.
            long eventCount = entry.getValue().size();
            // The account name and application name for the whole group are taken from its first
            // event; the other events' values are not compared.
            PushNotificationEventDetails firstEvent = entry.getValue().get(0);
            if (eventCount == 1) {
                reduceSingleEventForDevice(deviceUuid, firstEvent);
            }
            else {
                NotificationMessage.Builder messageBuilder = NotificationMessage.newBuilder();
                messageBuilder.setType(PushNotificationMessageType.MULTIPLE_EVENTS_MESSAGE);
                messageBuilder.setGlobalAccountName(firstEvent.getGlobalAccountName());
                // Multiple-event messages carry only a count in the alert body; no event instances
                // are added, unlike single-event messages.
                messageBuilder.setAlertBody(getAlertBodyContentForMultipleEvents(firstEvent.getAppName(), eventCount));
                messageBuilder.addDeviceUuids(deviceUuid);
                messageBuilder.setApplicationId(entry.getKey());

                PushNotificationDataBusService.getInstance().postEvent(messageBuilder.build());
            }
        }
    }

    private Map<Long, List<PushNotificationEventDetails>> extractEventDetailsPerApp(Queue<PushNotificationEventDetails> eventQueue)
    {
        Map<Long, List<PushNotificationEventDetails>> appIdVsEvents = new HashMap<Long, List<PushNotificationEventDetails>>();
        // Each list keeps the queue's FIFO order, but HashMap order across applications is
        // undefined, so messages for different applications can be posted in any order.
        for (PushNotificationEventDetails event : eventQueue) {
            List<PushNotificationEventDetails> events = appIdVsEvents.get(event.getAppId());
            if (events == null) {
                events = new LinkedList<PushNotificationEventDetails>();
                appIdVsEvents.put(event.getAppId(), events);
            }

            events.add(event);
        }

        return appIdVsEvents;
    }

    private PushNotificationAPI.EventInstance getEventInstance(PushNotificationEventDetails event)
    {
        EventInstance.Builder builder = EventInstance.newBuilder();
        return builder.setEventId(event.getEventId())
                .setTimestamp(event.getEventTimestamp())
                .build();
    }

    private String getAlertBodyContentForSingleEvent(PushNotificationEventDetails event)
    {
        // StringUtils.isEmpty is true for both null and "", so either falls back to the event
        // type's name. Otherwise a 200-character summary is cut to its first 150 characters and a
        // shorter one is used as is.
        if (!StringUtils.isEmpty(event.getEventSummary())) {
            if (event.getEventSummary().length() > MAX_EVENT_SUMMARY_LENGTH) {
                return event.getEventSummary().substring(0, MAX_EVENT_SUMMARY_LENGTH);
            }

            return event.getEventSummary();
        }

        return event.getEventType().toString();
    }

    private String getAlertBodyContentForMultipleEvents(String appName, long eventCount)
    {
        StringBuilder builder = new StringBuilder();
        // For example, a count of 3 and the application name Orders give "3 events occurred for
        // application Orders."
        builder.append(String.valueOf(eventCount));
        builder.append(ALERT_BODY_FOR_MULTIPLE_EVENTS);
        builder.append(appName);
        builder.append(PERIOD);

        return builder.toString();
    }
}
