package com.appdynamics.eum.dis.core.rpc.synth;

import com.appdynamics.eum.dis.core.rpc.hystrix.CommandExecutionException;

/**
 * A call to the synthetic service. Subclasses put the call in {@link #run()}; {@link #execute()}
 * runs it in the calling thread and wraps a failure in a {@link CommandExecutionException}.
 */
public abstract class SynthHystrixCommand<T> {

    protected abstract T run() throws Exception;

    public T execute() {
        try {
            return run();
        } catch (RuntimeException e) {
            throw new CommandExecutionException(getClass().getName() + " failed", e);
        } catch (Exception e) {
            throw new CommandExecutionException(getClass().getName() + " failed", e);
        }
    }
}
