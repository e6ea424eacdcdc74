package com.appdynamics.platform;

import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Injector;

/**
 * Holder for Guice injector for controller services. Since EJB handlers are not guice managed objects, we need a way
 * for them to access services.
 */
public class GuiceEJBInjectorHolder {

    // volatile variable for safe publication
    private static volatile Injector injector;

    /**
     * Initializes the injector object for this application.
     * This should be used only once during application initialization.
     */
    public static void initializeInjector(Injector injector) {
        // A second initialization throws instead of replacing the injector. Any caller that
        // already fetched it keeps a valid one. Tests must call resetInjector() between runs.
        if (GuiceEJBInjectorHolder.injector != null) {
            throw new IllegalStateException("Already initialized GuiceEJBInjectorHolder");
        }

        GuiceEJBInjectorHolder.injector = injector;
    }

    /**
     * Gets the injector object for the application.
     */
    public static Injector getInjector() {
        // read the volatile field once so the checked value is the one returned
        Injector currentInjector = injector;
        // Callers that run before startup fail fast here. isInitialized() lets them check first
        // without catching the exception.
        if (currentInjector == null) {
            throw new IllegalStateException("GuiceEJBInjectorHolder not initialized yet");
        }

        return currentInjector;
    }

    /**
     * Is the injector set yet for the application?
     */
    public static boolean isInitialized() {
        return injector != null;
    }

    /**
     * For reseting injector object to null.
     * Used only for tests. Tests can call this method after each run to clean up.
     */
    @VisibleForTesting
    public static void resetInjector() {
        injector = null;
    }

}
