/*
 * Builds one EventDataWriterBean.EventDataBuffer by reflection, gives its event summary buffer one
 * byte of room and the other buffers 1024, and places it in the bean's static buffer array. It
 * adds one event and checks that the buffer's event count and queue are still empty. Static fields
 * and the persistor flag are saved first and restored in finally, so later tests see their old
 * values even if the call throws.
 */
package com.fenvetra.ee.controller.beans.agent.event;

import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.dis.events.processing.IdGenerator;
import com.appdynamics.limits.RateLimiter;
import com.appdynamics.platform.services.cache.MonitoredByteBuffer;
import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataPersistor;
import com.fenvetra.ee.controller.beans.events.EventInternal;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;

import org.testng.annotations.Test;

/**
 * An event whose row does not fit in a full event buffer is not counted nor queued for the event
 * reactor, since it is never written.
 */
public class EventDataWriterBeanTest {

    @Test
    public void anEventWhoseRowDoesNotFitIsNeitherCountedNorQueued() throws Exception {
        // The one-byte summary buffer is the case under test. The other four buffers get 1024
        // bytes, so only the summary row lacks room.
        EventDataWriterBean.EventDataBuffer buffer = new EventDataWriterBean.EventDataBuffer();
        set(buffer, "eventBuffer", new MonitoredByteBuffer("Event Summary", 1));
        // The queue is set to an empty ArrayList so its size can be read after the call.
        for (String name : new String[] {"eventAffectedBuffer", "eventCorrelationKeyBuffer", "eventDetailBuffer", "eventPropertyBuffer"}) {
            set(buffer, name, new MonitoredByteBuffer(name, 1024));
        }
        set(buffer, "eventQueue", new ArrayList<EventInternal>());
        RateLimiter rateLimiter = mock(RateLimiter.class);
        // The rate limiter accepts every data point and the id generator answers 7 for any key.
        // Neither can be what keeps the event out of the count.
        when(rateLimiter.acceptDataPoint(anyLong())).thenReturn(true);
        IdGenerator idGenerator = mock(IdGenerator.class);
        when(idGenerator.getNextId(anyString())).thenReturn(7L);
        EventDataWriterBean bean = new EventDataWriterBean(mock(ExecutorRegistry.class));
        bean.setIdGenerator(idGenerator);

        // Saves the static values the test overwrites, so the finally block can put them back.
        EventDataWriterBean.EventDataBuffer[] dataBuffers = EventDataWriterBean.dataBuffers;
        Object limiter = get("rateLimiter");
        Object threads = get("parallelThreads");
        Object overflow = get("MAX_EVENTS_OVERFLOW");
        boolean connectionless = PerfDataPersistor.stayConnectionlessForUnitTests;
        try {
            // With this single buffer and parallelThreads set to 1, there is one buffer for the
            // event to go to.
            EventDataWriterBean.dataBuffers = new EventDataWriterBean.EventDataBuffer[] {buffer};
            set(null, "rateLimiter", rateLimiter);
            set(null, "parallelThreads", 1);
            set(null, "MAX_EVENTS_OVERFLOW", 100);
            PerfDataPersistor.stayConnectionlessForUnitTests = true;

            // An account owner with id 2 and an otherwise empty event are enough to reach the
            // write.
            bean.addEventData(new EventOwner(EntityType.ACCOUNT, 2L), new EventInternal(), 2L);
        } finally {
            EventDataWriterBean.dataBuffers = dataBuffers;
            set(null, "rateLimiter", limiter);
            set(null, "parallelThreads", threads);
            set(null, "MAX_EVENTS_OVERFLOW", overflow);
            PerfDataPersistor.stayConnectionlessForUnitTests = connectionless;
        }

        // eventCount is read back as a boxed int, so it is compared with 0 rather than 0L.
        assertEquals(get(buffer, "eventCount"), 0);
        assertEquals(((Collection<?>) get(buffer, "eventQueue")).size(), 0);
    }

    /**
     * Reads a static field of EventDataWriterBean.
     */
    private static Object get(String name) throws Exception {
        return field(EventDataWriterBean.class, name).get(null);
    }

    /**
     * Looks the field up on the target's runtime class; getDeclaredField only finds fields
     * declared in that exact class, not inherited ones.
     */
    private static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    /**
     * A null target means a static field of EventDataWriterBean; otherwise the field is looked up
     * on the target's own class.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        field(target == null ? EventDataWriterBean.class : target.getClass(), name).set(target, value);
    }

    /**
     * setAccessible lets the helpers read and write private fields.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
