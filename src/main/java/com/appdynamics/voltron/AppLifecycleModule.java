package com.appdynamics.voltron;

import com.appdynamics.voltron.utils.ManagedExecutorService;
import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;
import com.google.inject.matcher.Matchers;
import com.google.inject.spi.InjectionListener;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks the managed executor services and closeable objects the injector creates or injects and
 * releases them, last created first, when the application stops. Stopping more than once releases
 * each object only once.
 */
public class AppLifecycleModule extends AbstractModule {

    private static final Logger log = LoggerFactory.getLogger(AppLifecycleModule.class);

    private final List<Object> managedObjects = new ArrayList<Object>();

    @Override
    protected void configure() {
        bindListener(Matchers.any(), new TypeListener() {
            @Override
            public <I> void hear(TypeLiteral<I> type, TypeEncounter<I> encounter) {
                Class<? super I> rawType = type.getRawType();
                if (ManagedExecutorService.class.isAssignableFrom(rawType) || Closeable.class.isAssignableFrom(rawType)) {
                    encounter.register(new InjectionListener<I>() {
                        @Override
                        public void afterInjection(I injectee) {
                            manage(injectee);
                        }
                    });
                }
            }
        });
    }

    private void manage(Object object) {
        synchronized (managedObjects) {
            for (Object managed : managedObjects) {
                if (managed == object) {
                    return;
                }
            }
            managedObjects.add(object);
        }
    }

    /**
     * Shuts down the tracked executor services and closes the tracked closeables. A failure is
     * logged and the remaining objects are still released.
     */
    public void stop() {
        List<Object> toRelease;
        synchronized (managedObjects) {
            toRelease = new ArrayList<Object>(managedObjects);
            managedObjects.clear();
        }
        for (int i = toRelease.size() - 1; i >= 0; i--) {
            Object object = toRelease.get(i);
            try {
                if (object instanceof ManagedExecutorService) {
                    ((ManagedExecutorService) object).shutdown();
                } else {
                    ((Closeable) object).close();
                }
            } catch (Exception e) {
                log.warn("Failed to stop {}", object, e);
            }
        }
    }
}
