package com.appdynamics.sim.common.rest.id;

/**
 * A transfer object that has an id.
 *
 * @param <T> the type of the object itself
 */
public interface Identifiable<T> {

    long getId();
}
