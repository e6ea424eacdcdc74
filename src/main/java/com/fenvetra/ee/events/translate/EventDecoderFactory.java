/*
 * Holds one decoder per supported details class, each a BeanEventTranslator built eagerly, behind
 * a single shared instance from getDecoderFactory. Each getter returns the same decoder every
 * time. The translators keep only their class and look up methods per call, so sharing them
 * carries no state from one decode to the next.
 */
package com.fenvetra.ee.events.translate;

import com.fenvetra.ee.controller.api.dto.ActivityTraceEventDetails;
import com.fenvetra.ee.controller.api.dto.BTOverflowEventDetails;
import com.fenvetra.ee.controller.api.dto.BTResponseTimeViolationEventDetails;
import com.fenvetra.ee.controller.api.dto.EventDetails;
import com.fenvetra.ee.controller.api.dto.ObjectContentSummaryEventDetails;

/**
 * Decoders of the details of the event types with typed details.
 */
public final class EventDecoderFactory
{
    private static final EventDecoderFactory INSTANCE = new EventDecoderFactory();

    /**
     * The alert decoder targets the base EventDetails class, so it fills only setters visible on
     * EventDetails; the other decoders use their specific subclasses.
     */
    private final IEventDecoder<EventDetails> alertEventDecoder = new BeanEventTranslator<>(EventDetails.class);
    private final IEventDecoder<BTResponseTimeViolationEventDetails> btResponseTimeViolationEventDecoder =
            new BeanEventTranslator<>(BTResponseTimeViolationEventDetails.class);
    private final IEventDecoder<ActivityTraceEventDetails> activityTraceEventDecoder =
            new BeanEventTranslator<>(ActivityTraceEventDetails.class);
    private final IEventDecoder<ObjectContentSummaryEventDetails> objectContentSummaryDecoder =
            new BeanEventTranslator<>(ObjectContentSummaryEventDetails.class);
    private final IEventDecoder<BTOverflowEventDetails> btOverflowDataDecoder =
            new BeanEventTranslator<>(BTOverflowEventDetails.class);

    private EventDecoderFactory()
    {
    }

    /**
     * The instance is created at class initialization, so this needs no locking.
     */
    public static EventDecoderFactory getDecoderFactory()
    {
        return INSTANCE;
    }

    public IEventDecoder<EventDetails> getAlertEventDecoder()
    {
        return alertEventDecoder;
    }

    public IEventDecoder<BTResponseTimeViolationEventDetails> getBTResponseTimeViolationEventDecoder()
    {
        return btResponseTimeViolationEventDecoder;
    }

    public IEventDecoder<ActivityTraceEventDetails> getActivityTraceEventDecoder()
    {
        return activityTraceEventDecoder;
    }

    public IEventDecoder<ObjectContentSummaryEventDetails> getObjectContentSummaryDecoder()
    {
        return objectContentSummaryDecoder;
    }

    public IEventDecoder<BTOverflowEventDetails> getBtOverflowDataDecoder()
    {
        return btOverflowDataDecoder;
    }
}
