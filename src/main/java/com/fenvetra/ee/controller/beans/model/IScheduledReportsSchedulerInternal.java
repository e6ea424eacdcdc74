/*
 * Local EJB view over container timers. One call creates a timer from a ScheduleExpression and a
 * TimerConfig, and the other two cancel or fetch a timer by a long key.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;
import javax.ejb.ScheduleExpression;
import javax.ejb.Timer;
import javax.ejb.TimerConfig;

@Local
public abstract interface IScheduledReportsSchedulerInternal
{
  public abstract void createTimer(ScheduleExpression paramScheduleExpression, TimerConfig paramTimerConfig)
    throws ServerException;
  
  public abstract void cancelTimer(long paramLong);
  
  public abstract Timer getTimer(long paramLong);
}
