/*
 * Adapts a java.lang.Thread to IAgentThread. The constructor wraps the runnable in one Thread and
 * gives it a DefaultUncaughtExceptionHandler built from the logger, and every method forwards to
 * that thread.
 */
package com.fenvetra.ee.util.javaspecific.threads;

import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IAgentThread;

public class AgentThreadImpl implements IAgentThread {

    private final Thread thread;

    public AgentThreadImpl(final IAgentRunnable inRunnable, ILogger logger) {
        thread = new Thread(new Runnable() {
            public void run() {
                inRunnable.run();
            }
        });

        DefaultUncaughtExceptionHandler exceptionHandler = new DefaultUncaughtExceptionHandler(logger);
        thread.setUncaughtExceptionHandler(exceptionHandler);

    }

    public String toString() {
        return thread.toString();
    }

    public void run() {
        // Thread.run executes the runnable on the calling thread, so exceptions reach the caller
        // and not the handler; only start uses a new thread.
        thread.run();
    }

    public void start() {
        thread.start();
    }

    public void join() throws InterruptedException {
        thread.join();
    }

    public void setDaemon(boolean on) {
        thread.setDaemon(on);
    }

    protected Thread getThread() {
        return thread;
    }
}
