/*
 * Supplies the feeder queue's capacity, always the fixed value 200, through a Guice provider.
 */
package com.appdynamics.cluster.configuration;

import com.google.inject.Provider;

public class MaxFeederQueueSizeProvider implements Provider<Integer>
{
    private static final int DEFAULT_MAX_QUEUE_SIZE = 200;

    @Override
    public Integer get()
    {
        return DEFAULT_MAX_QUEUE_SIZE;
    }
}
