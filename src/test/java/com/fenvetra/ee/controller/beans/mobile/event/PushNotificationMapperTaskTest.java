/*
 * Maps one push notification event to its devices while a simulated reducer swaps the device's
 * queue at the worst moment. The test checks that the event ends up in the queue now held by the
 * map, not in the swapped-out one. The device manager is reached through the global Context, which
 * the test replaces with a mock for the call and restores in finally. The segment map's overridden
 * get replaces the queue on every lookup and copies the old queue's contents into reduced at that
 * moment, before the mapper has added anything.
 */
package com.fenvetra.ee.controller.beans.mobile.event;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.mobile.IMobileDeviceManagerInternal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.testng.annotations.Test;

/**
 * A push notification event is queued for each device to notify until a reducer run takes it.
 */
public class PushNotificationMapperTaskTest {

    @Test
    public void eventMappedWhileTheReducerSwapsTheQueueWaitsForTheNextRun() {
        PushNotificationEventDetails event = new PushNotificationEventDetails(1L, 1000L, EventType.APPLICATION_ERROR, 2L,
                "customer1", "error", "Orders");
        IMobileDeviceManagerInternal deviceManager = mock(IMobileDeviceManagerInternal.class);
        when(deviceManager.getDevicesToNotifyForAppEventType(2L, EventType.APPLICATION_ERROR))
                .thenReturn(Collections.singletonList("mapper-test-device"));
        // Saved first so the real global context can be put back.
        Context context = ContextImpl.getInstance();
        Context mockContext = mock(Context.class);
        when(mockContext.getGlobalBeanInstance(IMobileDeviceManagerInternal.class)).thenReturn(deviceManager);
        // The instance is global, so it is restored in finally even if mapping throws.
        ContextImpl.setInstance(mockContext);
        // A reducer run swaps in a fresh queue and reduces the old one right after the mapper reads it.
        List<PushNotificationEventDetails> reduced = new ArrayList<>();
        // An anonymous subclass is used so that get can change the map as a side effect.
        ConcurrentHashMap<String, Queue<PushNotificationEventDetails>> segment = new ConcurrentHashMap<String, Queue<PushNotificationEventDetails>>() {
            @Override
            public Queue<PushNotificationEventDetails> get(Object key) {
                Queue<PushNotificationEventDetails> queue = super.get(key);
                // replace returns the previous queue, whose contents are copied now. An event
                // added to that queue afterwards would be in neither reduced nor the map.
                reduced.addAll(replace((String) key, new ConcurrentLinkedQueue<PushNotificationEventDetails>()));
                // The mapper receives the queue that has just been detached from the map.
                return queue;
            }
        };
        segment.put("mapper-test-device", new ConcurrentLinkedQueue<PushNotificationEventDetails>());
        try {
            // The task is given a single segment; the 1 is passed as it stands.
            new PushNotificationMapperTask(Collections.singletonList(segment), 1).mapPushNotificationToDevices(event);
        } finally {
            ContextImpl.setInstance(context);
        }

        // The old queue was empty when it was swapped out, so reduced stays empty in every case.
        assertTrue(reduced.isEmpty());
        // The map holds one key, so this is that device's current queue. It must hold the event
        // exactly once, so an event added twice also fails.
        assertEquals(new ArrayList<>(segment.values().iterator().next()), Collections.singletonList(event));
    }
}
