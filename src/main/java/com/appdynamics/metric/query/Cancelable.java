package com.appdynamics.metric.query;

/**
 * A unit of work that can be called off before it is carried out.
 */
public interface Cancelable {

    void cancel();

    boolean isCanceled();
}
