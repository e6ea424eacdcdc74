/*
 * Joins the scheduling contract with runnable removal from IAgentThreadPoolExecutor. It adds
 * setters for a logger and a scheduler measurer provider, plus further configuration methods.
 */
package com.fenvetra.ee.util.spi;

import com.fenvetra.ee.util.javaspecific.scheduler.IAgentSchedulerMeasurerProvider;
import com.fenvetra.ee.util.logging.ILogger;

public interface IAgentScheduledThreadPoolExecutor extends IAgentScheduledExecutorService, IAgentThreadPoolExecutor {

    void setLogger(ILogger logger);
    void look();
    void setLimit(int i);
    void setGuardAgainstNanoTimeInconsistencies();
    void setAgentSchedulerMeasurerProvider(IAgentSchedulerMeasurerProvider agentSchedulerMeasurerProvider);
}
