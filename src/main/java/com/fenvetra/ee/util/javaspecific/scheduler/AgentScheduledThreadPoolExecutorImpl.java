/*
 * A concrete scheduler that supplies the measurer from an optional provider and adds logging
 * control on top of the base adapter. The same executor is stored here and in the base class.
 * setLogger swaps the logger, starts a SchedulerMonitor when a non-null logger arrives, stops it
 * when the logger is cleared, and forwards the logger to the executor. look dumps the executor's
 * state through that logger.
 */
package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.util.javaspecific.threads.IAgentRunnable;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IAgentScheduledThreadPoolExecutor;

class AgentScheduledThreadPoolExecutorImpl extends AgentScheduledExecutorServiceImpl
        implements IAgentScheduledThreadPoolExecutor {

    private ADScheduledThreadPoolExecutor executor;
	private SchedulerMonitor monitor;

    /**
     * Volatile because task threads read it in getMeasurer while another thread may set it.
     */
    private volatile IAgentSchedulerMeasurerProvider agentSchedulerMeasurerProvider;

    ////////////////////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////////////////////

    AgentScheduledThreadPoolExecutorImpl(ADScheduledThreadPoolExecutor executor, ILogger logger) {
        super(executor, logger);

        this.executor = executor;
        // The logger reaches the executor here without a monitor. Because the base class already
        // holds this logger, a monitor is only created once setLogger is called with a different
        // non-null logger.
        this.executor.setLogger(logger);
    }

    ////////////////////////////////////////////////////////////
    // Public methods
    ////////////////////////////////////////////////////////////

    public boolean remove(IAgentRunnable task) {
        return executor.remove(task);
    }

    @Override
    public synchronized void setLogger(ILogger logger) {
        // Passing the current logger again changes nothing.
        if (this.logger != logger) {
            this.logger = logger;
            if (this.logger != null) {
                if (monitor == null) {
                    monitor = new SchedulerMonitor(this, logger);
                }
            } else {
                if (monitor != null) {
                    monitor.stopMonitoring();
                    monitor = null;
                }
            }
            if (executor != null) {
                executor.setLogger(logger);
            }
        }
    }

    public void look() {
        if (logger != null) {
            try {
                // The field's declared type already matches, so this test only fails when the
                // field is null.
                if (scheduledExecutorService instanceof ADScheduledThreadPoolExecutor) {
                    ADScheduledThreadPoolExecutor adExecutor = scheduledExecutorService;
                    logger.info(String.format("Looking at %s", toString()));
                    adExecutor.log(logger);
                }
            } catch (Throwable t) {
                logger.error(t.toString(), t);
            }
        }
    }
    
    public ADScheduledThreadPoolExecutor getExecutor(){
        return this.executor;
    }

    public void setLimit(int limit) {
        if (executor != null) {
            executor.setQueueLimit(limit);
        }
    }

    public void setGuardAgainstNanoTimeInconsistencies() {
        if (executor != null) {
            executor.setGuardAgainstNanoTimeInconsistencies();
        }
    }

    public void setAgentSchedulerMeasurerProvider(IAgentSchedulerMeasurerProvider agentSchedulerMeasurerProvider) {
        this.agentSchedulerMeasurerProvider = agentSchedulerMeasurerProvider;
    }

    ////////////////////////////////////////////////////////////
    // Protected methods
    ////////////////////////////////////////////////////////////

    protected IAgentRunnableMeasurer getMeasurer() {
        if (agentSchedulerMeasurerProvider != null) {
            return agentSchedulerMeasurerProvider.getAgentRunnableMeasurer();
        }
        return null;
    }
}
