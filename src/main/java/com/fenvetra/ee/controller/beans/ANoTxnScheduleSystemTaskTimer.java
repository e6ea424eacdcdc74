package com.fenvetra.ee.controller.beans;

import com.appdynamics.platform.RequestOrigin;
import com.sun.enterprise.security.SecurityContext;

import javax.ejb.Timer;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

/**
 * Timer task that runs subclass work with request origin TIMER and under a system-user security
 * context.
 */
public abstract class ANoTxnScheduleSystemTaskTimer extends ANoTxnScheduleTimerTask {
    @Override
    protected void doProcess(Timer timer) throws LoginException {
        // Save the caller's origin so it can be restored exactly: null means no origin was set, so
        // it is unset rather than set to null.
        RequestOrigin originBefore = RequestOrigin.get();
        try {
            // Set before login, so the login itself also runs with origin TIMER.
            RequestOrigin.setAs(RequestOrigin.TIMER);
            runAsSystem(timer);
        } finally {
            if (originBefore == null)  {
                RequestOrigin.unSet();
            } else  {
                RequestOrigin.setAs(originBefore);
            }
        }
    }
    /**
     * Implementors of this method are invoked as system user and are expected
     * to perform the processing that needs system role.
     */
    protected abstract void doSystemProcess(Timer timer);

    /**
     * Logs in as system user, installs that subject as the current security context
     * and calls doSystemProcess with the given timer. The timer passed in is passed through.
     */
    private void runAsSystem(Timer timer) throws LoginException {

        final UserLoginContext authContext = new UserLoginContext();
        // Left null if getCurrent fails, in which case reset receives null.
        SecurityContext prevSecurityContext = null;
        try {
            prevSecurityContext = SecurityContext.getCurrent();
            // A failing login is caught below and rethrown wrapped in RuntimeException, not as
            // LoginException.
            Subject newSubject = authContext.login(true);
            SecurityContext.setCurrent(new SecurityContext(newSubject));


            doSystemProcess(timer);

        } catch (RuntimeException e) {
            // runtime exceptions pass through unchanged; checked ones are wrapped below
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // Reset the security context no matter what.
            SecurityContext.reset(prevSecurityContext);
            // Runs after the context reset. An exception here replaces any exception already
            // propagating from the try block.
            authContext.logout();
        }
    }
}
