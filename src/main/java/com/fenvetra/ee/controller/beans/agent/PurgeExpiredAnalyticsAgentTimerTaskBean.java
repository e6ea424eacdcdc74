/*
 * Timer bean that, on init, schedules a repeating timer whose every tick asks the controller
 * manager to purge expired analytics agents. Failures while creating the timer or while purging
 * are logged at SEVERE and swallowed.
 */
package com.fenvetra.ee.controller.beans.agent;

import com.fenvetra.ee.controller.beans.AScheduleTimerTask;
import com.fenvetra.ee.controller.beans.IControllerManagerInternal;
import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.Timer;

@Stateless
@Local(ISchedulerTimerTask.class)
public class PurgeExpiredAnalyticsAgentTimerTaskBean
        extends AScheduleTimerTask
{
  private static final Logger logger = Logger.getLogger(PurgeExpiredAnalyticsAgentTimerTaskBean.class.getName());
  
  @EJB
  private IControllerManagerInternal controllerMgr;
  
  @Override
  protected void doInit()
  {
    try
    {
      // Start an hour into the future, then run once a day
      createTimer(3600000L, 86400000L, null);
    }
    catch (Exception ex)
    {
      logger.log(Level.SEVERE, "Error creating Expired Analytics Agent Purger Timer", ex);
    }
  }

  @Override
  protected void doProcess(Timer timer)
  {
    try
    {
      // Catching every Exception here keeps one failed purge from escaping doProcess.
      controllerMgr.purgeExpiredAnalyticsAgents();
    }
    catch(Exception ex)
    {
      logger.log(Level.SEVERE, "Error deleting stale analytics agents", ex);

    }
  }
}
