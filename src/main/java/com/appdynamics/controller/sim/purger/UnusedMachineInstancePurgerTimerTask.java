package com.appdynamics.controller.sim.purger;

import com.appdynamics.controller.sim.internal.ISimUnusedMachineInstancePurgerManager;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.beans.ANoTxnScheduleSystemTaskTimer;
import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;

import java.util.concurrent.TimeUnit;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.Timer;
import javax.interceptor.Interceptors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@Local(ISchedulerTimerTask.class)
@Interceptors(GuiceInterceptor.class)
public class UnusedMachineInstancePurgerTimerTask extends ANoTxnScheduleSystemTaskTimer {

    private static final Logger log = LoggerFactory.getLogger(UnusedMachineInstancePurgerTimerTask.class);

    @Inject
    private ISimUnusedMachineInstancePurgerManager purgerManager;

    public UnusedMachineInstancePurgerTimerTask() {
    }

    /**
     * Constructor injection; the container uses the no-arg constructor, like the other purger
     * tasks, and the field is then injected.
     */
    @Inject
    public UnusedMachineInstancePurgerTimerTask(ISimUnusedMachineInstancePurgerManager purgerManager) {
        this.purgerManager = purgerManager;
    }

    // We want to check for unused machine instances every 10 minutes.
    @Override
    protected void doInit() {
        // No start offset is added here; the first argument is 0L and the interval is 600,000 ms.
        createTimer(0L, TimeUnit.MINUTES.toMillis(10), null);
    }

    @Override
    protected void doSystemProcess(Timer timer) {
        purgerManager.purgeUnusedMachines();
    }
}
