/*
 * Binds UriConfigProvider as an eager singleton, together with the UriConfig-qualified values it
 * consumes: a set of monitored URIs, a polling period, a set of deserializers, a hash function and
 * a scheduler. configure is final, so the binding order is fixed, and each value goes through an
 * overridable hook that receives a binding builder for its key. Only configureMonitoredUris must
 * be written by subclasses; the other hooks have defaults. UriConfigMonitor is linked to the same
 * singleton, so both types resolve to one provider instance.
 */
package com.appdynamics.voltron.configuration.providers;

import com.appdynamics.voltron.utils.ManagedScheduledExecutorService;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.inject.AbstractModule;
import com.google.inject.binder.LinkedBindingBuilder;
import com.google.inject.multibindings.Multibinder;

import java.net.URI;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A module class for configuring and binding a {@link UriConfigProvider}
 */
public abstract class UriConfigProviderModule extends AbstractModule {

    private static final Logger log = LoggerFactory.getLogger(UriConfigProviderModule.class);
    /**
     * 30000 milliseconds, i.e. 30 seconds, is the default bound by configurePollingPeriod.
     */
    private static final long DEFAULT_POLLING_PERIOD_MILLIS = 30000;
    /**
     * Returned by getShutdownTimeout next to a MILLISECONDS time unit, so the default is 10
     * seconds.
     */
    private static final long DEFAULT_SHUTDOWN_TIMEOUT = 10000;



    @Override
    protected final void configure() {
        bind(UriConfigProvider.class).asEagerSingleton();

        // Subclasses add URIs to this set; if they add none, Guice injects an empty set rather
        // than failing.
        Multibinder<URI> monitoredUriBinder =
            Multibinder.newSetBinder(binder(), URI.class, UriConfig.class);
        configureMonitoredUris(monitoredUriBinder);

        // Each key takes exactly one binding, so an override of configurePollingPeriod must
        // complete the builder once; leaving it unbound or binding it twice makes injector
        // creation fail.
        configurePollingPeriod(bind(Long.class).annotatedWith(UriConfig.class));

        // Extra deserializers can be added by overriding and calling super; overriding without
        // super drops the YAML and JSON defaults.
        Multibinder<Deserializer> deserializersBinder =
            Multibinder.newSetBinder(binder(), Deserializer.class, UriConfig.class);
        configureDeserializers(deserializersBinder);

        configureHashFunction(bind(HashFunction.class).annotatedWith(UriConfig.class));

        configureScheduler(bind(ScheduledExecutorService.class).annotatedWith(UriConfig.class));

        configureAdditionalBindings();

        // The UriConfigProvider is a singleton instance, so the monitor interface
        // resolves to the same provider.
        bind(UriConfigMonitor.class).to(UriConfigProvider.class);
    }


    protected void configureAdditionalBindings() {
        // nothing by default
    }


    protected void configurePollingPeriod(LinkedBindingBuilder<Long> bindPollingPeriod) {
        bindPollingPeriod.toInstance(DEFAULT_POLLING_PERIOD_MILLIS);
    }


    protected void configureDeserializers(Multibinder<Deserializer> deserializersBinder) {
        // Multibinder keeps binding order, so the injected set iterates YAML before JSON.
        deserializersBinder.addBinding().to(YamlDeserializer.class);
        deserializersBinder.addBinding().to(JsonDeserializer.class);
    }


    protected void configureHashFunction(LinkedBindingBuilder<HashFunction> bindHashFunction) {
        // A single shared instance under the UriConfig key; override configureHashFunction to use
        // another Guava hash.
        bindHashFunction.toInstance(Hashing.md5());
    }


    protected void configureScheduler(LinkedBindingBuilder<ScheduledExecutorService> bindScheduler) {
        // One executor instance is created at configure time and shared by every injection of the
        // UriConfig scheduler key.
        bindScheduler.toInstance(new ManagedScheduledExecutorService() {

            @Override
            protected ScheduledExecutorService createDelegate() {
                // A single thread runs the scheduled tasks one at a time; the daemon flag keeps it
                // from holding the JVM open at exit.
                return Executors.newSingleThreadScheduledExecutor(
                    new ThreadFactoryBuilder()
                        .setDaemon(true)
                        .setNameFormat("UriConfigPoller")
                        .build());
            }

            @Override
            protected TimeUnit getTimeUnit() {
                return TimeUnit.MILLISECONDS;
            }

            @Override
            protected long getShutdownTimeout() {
                return DEFAULT_SHUTDOWN_TIMEOUT;
            }

            @Override
            public String toString() {
                return "UriConfigPollerExecutorService";
            }
        });
    }


    /**
     * Subclasses should call {@code monitoredUriBinder.addBinding().toInstance(...)} to bind the URI
     * of each configuration object to be monitored
     *
     * @param monitoredUriBinder Guice multibinder used to configure set of monitored uris
     */
    protected abstract void configureMonitoredUris(Multibinder<URI> monitoredUriBinder);
}
