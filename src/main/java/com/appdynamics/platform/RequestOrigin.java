package com.appdynamics.platform;

import java.util.concurrent.Callable;

/**
 * Where the work on the current thread came from. The origin is kept per thread; nothing set means
 * the origin is unknown.
 */
public enum RequestOrigin {
    HTTP,
    HTTP_FLEX,
    TIMER;

    private static final ThreadLocal<RequestOrigin> CURRENT = new ThreadLocal<>();

    public static RequestOrigin get() {
        return CURRENT.get();
    }

    public static void setAs(RequestOrigin origin) {
        CURRENT.set(origin);
    }

    public static void unSet() {
        CURRENT.remove();
    }

    public static boolean isTimer() {
        return CURRENT.get() == TIMER;
    }

    /**
     * Request time-outs apply only to work started by an HTTP request.
     */
    public static boolean isRequestTimeOutEnabled() {
        RequestOrigin origin = CURRENT.get();
        return origin == HTTP || origin == HTTP_FLEX;
    }

    /**
     * Runs the callable with the given origin and restores the previous origin afterwards. A
     * checked exception of the callable is rethrown wrapped in a RuntimeException.
     */
    public static <T> T runAs(Callable<T> callable, RequestOrigin origin) {
        RequestOrigin before = CURRENT.get();
        CURRENT.set(origin);
        try {
            return callable.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            if (before == null) {
                CURRENT.remove();
            } else {
                CURRENT.set(before);
            }
        }
    }

    public static <T> T runAsTimer(Callable<T> callable) {
        return runAs(callable, TIMER);
    }

    /**
     * Wraps the callable so that it runs, on whatever thread, with the origin of the calling thread.
     */
    public static <V> Callable<V> propagate(final Callable<V> callable) {
        final RequestOrigin origin = CURRENT.get();
        return new Callable<V>() {
            @Override
            public V call() throws Exception {
                RequestOrigin before = CURRENT.get();
                if (origin == null) {
                    CURRENT.remove();
                } else {
                    CURRENT.set(origin);
                }
                try {
                    return callable.call();
                } finally {
                    if (before == null) {
                        CURRENT.remove();
                    } else {
                        CURRENT.set(before);
                    }
                }
            }
        };
    }
}
