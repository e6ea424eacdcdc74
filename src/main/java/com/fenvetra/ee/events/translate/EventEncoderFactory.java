/*
 * Gives out one encoder for policy event details, a BeanEventTranslator held by the single
 * instance that getEncoderFactory returns; the same encoder object comes back on every call.
 */
package com.fenvetra.ee.events.translate;

import com.fenvetra.ee.controller.api.dto.PolicyEventDetails;

/**
 * Encoders of typed event details into the details stored with events.
 */
public final class EventEncoderFactory
{
    private static final EventEncoderFactory INSTANCE = new EventEncoderFactory();

    private final IEventEncoder<PolicyEventDetails> policyEventEncoder = new BeanEventTranslator<>(PolicyEventDetails.class);

    private EventEncoderFactory()
    {
    }

    public static EventEncoderFactory getEncoderFactory()
    {
        return INSTANCE;
    }

    public IEventEncoder<PolicyEventDetails> getPolicyEventEncoder()
    {
        return policyEventEncoder;
    }
}
