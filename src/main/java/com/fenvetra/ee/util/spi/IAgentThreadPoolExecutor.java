/*
 * Declares removing a given runnable from an executor, with a boolean result.
 */
package com.fenvetra.ee.util.spi;

import com.fenvetra.ee.util.javaspecific.threads.IAgentRunnable;

public interface IAgentThreadPoolExecutor {

    boolean remove(IAgentRunnable runnable);
}
