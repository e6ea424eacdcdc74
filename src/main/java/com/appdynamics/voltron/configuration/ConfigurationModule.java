/*
 * Wires ConfigurationManager as one singleton behind both ConfigurationWriter and
 * ConfigurationRegistrar, and installs a client module that adds no listeners or validators of its
 * own. Each annotated dependency of the manager is filled through a protected hook that subclasses
 * may override. The defaults are a 10000 ms timeout, the default Bean Validation validator, a
 * singleton ObjectMapper, an absent overrider, and an executor chosen by synchronousApply.
 */
package com.appdynamics.voltron.configuration;

import com.appdynamics.voltron.utils.ManagedExecutorService;
import com.appdynamics.voltron.utils.overrides.Overrider;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.TypeLiteral;
import com.google.inject.binder.LinkedBindingBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.validation.Validation;
import javax.validation.Validator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binds the {@link ConfigurationManager} together with its timeout, validator, executor,
 * mapper and overrider; subclasses may override the individual configure methods.
 */
public class ConfigurationModule extends AbstractModule {

    private static final Logger log = LoggerFactory.getLogger(ConfigurationModule.class);

    private static final long DEFAULT_CONFIG_TIMEOUT_MS = 10000;

    /**
     * When true, listeners run on the thread that writes or registers the configuration.
     */
    private final boolean synchronousApply;

    public ConfigurationModule() {
        this(false);
    }

    public ConfigurationModule(boolean synchronousApply) {
        this.synchronousApply = synchronousApply;
    }

    @Override
    protected final void configure() {
        install(new ConfigurationClientModule() {
            @Override
            protected void configureListenersAndValidators() {
            }
        });
        // A singleton makes the writer and the registrar the same instance, sharing one listener
        // table and one record of applied configurations.
        bind(ConfigurationManager.class).in(Scopes.SINGLETON);
        bind(ConfigurationWriter.class).to(ConfigurationManager.class);
        bind(ConfigurationRegistrar.class).to(ConfigurationManager.class);
        configureConfigurationTimeout(bind(long.class).annotatedWith(ConfigurationTimeout.class));
        configureValidator(bind(Validator.class).annotatedWith(ConfigurationValidator.class));
        configureConfigurationExecutor(bind(ExecutorService.class).annotatedWith(ConfigurationExecutor.class));
        configureMapper(bind(ObjectMapper.class).annotatedWith(ConfigurationMapper.class));
        configureOverrider(bind(new TypeLiteral<Optional<Overrider>>() {
        }).annotatedWith(Configuration.class));
    }

    protected void configureConfigurationExecutor(LinkedBindingBuilder<ExecutorService> bindExecutorService) {
        if (synchronousApply) {
            // A direct executor runs the task inside submit, so the future is already done when
            // the manager waits on it and the timeout cannot stop a slow listener.
            bindExecutorService.toInstance(MoreExecutors.newDirectExecutorService());
        } else {
            // Daemon threads do not keep the JVM alive; threads are named ConfigExecutor-0,
            // ConfigExecutor-1 and so on.
            final ThreadFactory threadFactoryBuilder =
                    new ThreadFactoryBuilder()
                            .setDaemon(true)
                            .setNameFormat("ConfigExecutor-%d")
                            .setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                                @Override
                                public void uncaughtException(Thread t, Throwable e) {
                                    // Exceptions thrown by listeners are captured in their
                                    // futures, so this handler sees only errors raised outside
                                    // submitted tasks.
                                    log.warn("Thread " + t + " threw an uncaught exception", e);
                                }
                            })
                            .build();

            bindExecutorService.toInstance(
                    new ManagedExecutorService() {
                        @Override
                        protected ExecutorService createDelegate() {
                            // A single worker runs listener applies one at a time, in the order
                            // they are submitted.
                            return Executors.newFixedThreadPool(1, threadFactoryBuilder);
                        }

                        @Override
                        protected TimeUnit getTimeUnit() {
                            return TimeUnit.MILLISECONDS;
                        }

                        @Override
                        protected long getShutdownTimeout() {
                            // Shutdown waits up to the same 10000 ms used as the apply timeout.
                            return DEFAULT_CONFIG_TIMEOUT_MS;
                        }
                    }
            );
        }
    }

    protected void configureConfigurationTimeout(LinkedBindingBuilder<Long> bindTimeoutMillis) {
        // Read as milliseconds by the manager, so 10000 gives each listener ten seconds.
        bindTimeoutMillis.toInstance(DEFAULT_CONFIG_TIMEOUT_MS);
    }

    protected void configureValidator(LinkedBindingBuilder<Validator> bindValidator) {
        bindValidator.toInstance(Validation.buildDefaultValidatorFactory().getValidator());
    }

    protected void configureMapper(LinkedBindingBuilder<ObjectMapper> bindMapper) {
        // Links the annotated mapper to the unannotated ObjectMapper binding as a singleton;
        // overriding this hook lets a subclass supply a configured mapper.
        bindMapper.to(ObjectMapper.class).in(Scopes.SINGLETON);
    }

    protected void configureOverrider(LinkedBindingBuilder<Optional<Overrider>> bindOverrider) {
        // Absent means neither the manager's build step nor ConfigurationProvider applies
        // overrides.
        bindOverrider.toInstance(Optional.<Overrider>absent());
    }
}
