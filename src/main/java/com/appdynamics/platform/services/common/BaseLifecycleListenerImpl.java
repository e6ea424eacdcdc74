/*
 * Template for lifecycle listeners: the final run and stop delegate to subclass hooks and then
 * record the state, which begins as STOPPED.
 */
package com.appdynamics.platform.services.common;

public abstract class BaseLifecycleListenerImpl<C> implements LifecycleListener<C> {

    private LifecycleState currentState;

    public BaseLifecycleListenerImpl() {
        this.currentState = LifecycleState.STOPPED;
    }

    @Override
    public final LifecycleState getCurrentState() {
        return currentState;
    }

    @Override
    public final void run(C config) {
        // The state becomes STARTED only after runInternal returns; if it throws, the recorded
        // state stays as it was.
        runInternal(config);
        currentState = LifecycleState.STARTED;
    }

    @Override
    public final void stop(C config) {
        stopInternal(config);
        currentState = LifecycleState.STOPPED;
    }

    protected abstract void runInternal(C config);

    protected abstract void stopInternal(C config);
}
