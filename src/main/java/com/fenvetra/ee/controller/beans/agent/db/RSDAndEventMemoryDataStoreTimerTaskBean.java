/*
 * Schedules a repeating timer that refreshes the RSD and event caches of the injected
 * IMemoryDataStore every 15 seconds. The first run comes between about one and two minutes after
 * init.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.fenvetra.ee.controller.beans.AScheduleTimerTask;
import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.Timer;

@Stateless
@Local (ISchedulerTimerTask.class)
public class RSDAndEventMemoryDataStoreTimerTaskBean extends AScheduleTimerTask
{

    private static Logger logger = Logger.getLogger(RSDAndEventMemoryDataStoreTimerTaskBean.class.getName());

    @EJB
    private IMemoryDataStore memoryDataStore;

    protected void doInit()
    {
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("creating TIMER for IN MEMORY CACHE UPDATES");
        }
        try
        {
            // start 4 seconds past the minute, two minutes from now
            long mins = (System.currentTimeMillis() / ((long) 60000));
            // Rounds down to whole minutes, adds two minutes, then adds 4 seconds. At 10:00:30,
            // mins is 10:00, so the first run is at 10:02:04. The first run is therefore between
            // 64 and 124 seconds away.
            Date startDate = new Date(((mins + 2L) * ((long) 60000)) + 4000L);
            logger.log(Level.INFO, "START TIME for timer service(datastore) will be: " + startDate);
            // the second parameter will repeat the timer task every 15 seconds
            this.createTimer(startDate, 15000L, null);
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Error creating 15 SECOND TIMER", ex);
        }
    }

    protected void doProcess(Timer timer)
    {
        try
        {
            // Refresh errors are caught and logged here, so they do not propagate out of the timer
            // callback.
            this.memoryDataStore.refreshRSDAndEventCaches();
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Error occurred while refreshing caches", e);
        }
    }
}
