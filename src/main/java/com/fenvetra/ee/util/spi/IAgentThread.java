/*
 * Declares a runnable thread handle that can be started, joined and marked as daemon.
 */
package com.fenvetra.ee.util.spi;

import com.fenvetra.ee.util.javaspecific.threads.IAgentRunnable;

public interface IAgentThread extends IAgentRunnable {

    void start();
    void join() throws InterruptedException;
    void setDaemon(boolean on);
}
