/*
 * Scheduled timer task whose work is done by process, which receives an EJB Timer.
 */
package com.fenvetra.ee.controller.beans;

import com.appdynamics.platform.services.threads.ScheduledTimer;

import javax.ejb.Timer;

public interface ISchedulerTimerTask extends ScheduledTimer
{
    void process(Timer timer) throws Exception;
}
