/*
 * Purges the audit log on a schedule run through the no-transaction base class. The interval is
 * read in milliseconds from a system property, defaulting to 3,600,000 (one hour). The first purge
 * runs right after init. Any failure while setting up is logged as severe and swallowed, leaving
 * the bean with no timer.
 */
package com.fenvetra.ee.controller.beans;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.Timer;

@Stateless
@Local(ISchedulerTimerTask.class)
public class AuditLogPurgerTimerTaskBean extends ANoTxnScheduleTimerTask
{

    private static final Logger logger = Logger.getLogger(AuditLogPurgerTimerTaskBean.class.getName());

    private static final String AUDIT_PURGE_DELAY_PROPERTY = "appdynamics.controller.audit.purge.delay";

    @EJB
    private IControllerManagerInternal controllerMgr;

    @Override
    protected void doInit()
    {
        if (logger.isLoggable(Level.FINE))
        {
            logger.fine("creating TIMER for Audit Log Purger");
        }

        try
        {
            // interval in milliseconds between purges
            long intervalDuration = Long.parseLong(System.getProperty(AUDIT_PURGE_DELAY_PROPERTY, "3600000"));
            // A zero initial delay makes the first purge run as soon as the scheduler picks the
            // task up.
            createTimer(0, intervalDuration, null);
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Error creating TIMER for Audit Log Purger", ex);
        }
    }

    @Override
    protected void doProcess(Timer timer)
    {
        controllerMgr.purgeAuditLog();
    }

}
