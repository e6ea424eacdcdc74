package com.appdynamics.platform.persistence;

/**
 * Same as {@link java.util.concurrent.Callable} but allows to throw a checked exception of a predefined type.
 *
 * @param <V>
 *         return value type
 * @param <E>
 *         declared checked exception type
 */
public interface IPersistenceCallable<V, E extends Exception> {
    /**
     * Unlike Callable.call, only E may escape as a checked exception.
     */
    V call() throws E;
}
