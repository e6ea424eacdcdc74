/*
 * Receives a timestamp notification for a backend id.
 */
package com.appdynamics.dis.metrics.metadata;

public interface TimeNotification {

    void notify(String backendId, long timeStamp);
}
