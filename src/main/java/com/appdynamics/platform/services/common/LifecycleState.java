/*
 * BaseLifecycleListenerImpl starts in STOPPED and moves to STARTED after run.
 */
package com.appdynamics.platform.services.common;

public enum LifecycleState {
    STOPPED,
    STARTED;
}
