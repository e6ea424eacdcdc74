/*
 * Stateless timer task that refreshes controller caches every 60 seconds. doInit chooses the delay
 * before the first run from a controller flag. doProcess switches on commit-flush mode around each
 * refresh and switches it off again even if the refresh throws.
 */
package com.fenvetra.ee.controller.beans.agent.bt;

import com.fenvetra.ee.controller.beans.AScheduleTimerTask;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.IControllerManagerInternal;
import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;
import com.fenvetra.ee.controller.beans.model.AHierarchicalConfigObjectPersistorBean;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.Timer;

@Stateless
@Local(value = {ISchedulerTimerTask.class})
public class MinuteBasedAgentRequestCacheRefresherTimerTaskBean extends AScheduleTimerTask
{

	private static final Logger logger = Logger.getLogger(MinuteBasedAgentRequestCacheRefresherTimerTaskBean.class.getName());

	@EJB 
	private IControllerManagerInternal controllerMgr;
	/* (non-Javadoc)
	 * @see com.fenvetra.ee.controller.beans.AScheduleTimerTask#doInit()
	 */
	@Override
	protected void doInit()
	{
		try
		{
			if(ControllerFlags.getInstance().isLoadAgentConfigurationCachesOnStartupEnabled())
			{
				// When caches are loaded at startup, the first refresh waits a full minute;
				// otherwise the first run starts immediately. Either way the period is 60000 ms.
				createTimer(60000L, 60000L, null);
			}
			else
			{
				createTimer(0L, 60000L, null); // millis
			}
		}
		catch (Exception ex)
		{
			// A failure to create the timer is only logged, so the bean stays deployed with no
			// refresh scheduled.
			logger.log(Level.SEVERE, "Error creating minute agent request cache refresher", ex);
		}


	}

	/* (non-Javadoc)
	 * @see com.fenvetra.ee.controller.beans.AScheduleTimerTask#doProcess(javax.ejb.Timer)
	 */
	@Override
	protected void doProcess(Timer timer)
	{
		try
		{
			AHierarchicalConfigObjectPersistorBean.enableCommitFlushMode();
			controllerMgr.refreshCaches();
		}
		finally
		{
			// Runs even when refreshCaches throws, so the flush mode is reset before the exception
			// leaves doProcess.
			AHierarchicalConfigObjectPersistorBean.disableCommitFlushMode();
		}
	}

}
