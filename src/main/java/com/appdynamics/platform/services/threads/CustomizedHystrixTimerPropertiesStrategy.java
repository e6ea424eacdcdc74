package com.appdynamics.platform.services.threads;

import com.netflix.hystrix.HystrixTimerThreadPoolProperties;
import com.netflix.hystrix.strategy.HystrixPlugins;
import com.netflix.hystrix.strategy.properties.HystrixPropertiesStrategy;
import com.netflix.hystrix.strategy.properties.HystrixProperty;

/**
 * Hystrix properties strategy whose timer pool size can be set with the system property
 * {@value #TIMER_THREADS_PROPERTY}; the Hystrix default is kept when it is absent.
 */
public class CustomizedHystrixTimerPropertiesStrategy extends HystrixPropertiesStrategy {

    public static final String TIMER_THREADS_PROPERTY = "appdynamics.hystrix.timer.threads";

    private static volatile boolean initialized;

    /**
     * Registers the strategy with Hystrix once.
     */
    public static synchronized void init() {
        if (!initialized) {
            HystrixPlugins.getInstance().registerPropertiesStrategy(new CustomizedHystrixTimerPropertiesStrategy());
            initialized = true;
        }
    }

    @Override
    public HystrixTimerThreadPoolProperties getTimerThreadPoolProperties() {
        final HystrixTimerThreadPoolProperties defaults = super.getTimerThreadPoolProperties();
        final Integer threads = Integer.getInteger(TIMER_THREADS_PROPERTY);
        if (threads == null) {
            return defaults;
        }
        return new HystrixTimerThreadPoolProperties() {
            @Override
            public HystrixProperty<Integer> getCorePoolSize() {
                return HystrixProperty.Factory.asProperty(threads);
            }
        };
    }
}
