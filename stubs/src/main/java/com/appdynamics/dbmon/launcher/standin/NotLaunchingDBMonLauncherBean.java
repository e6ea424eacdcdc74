// Stand-in for the database monitoring launcher, an outside program that starts and stops the
// database monitoring service beside the controller; it is not available. This stand-in is bound
// where the controller looks the launcher up (java:global/dbmon/launcher) and starts nothing.
package com.appdynamics.dbmon.launcher.standin;

import com.appdynamics.dbmon.api.launcher.ILauncher;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Singleton;

/**
 * Answers the launcher servlet: no database monitoring service process is run by this launcher,
 * so it reports that nothing runs, and that start and kill did nothing.
 */
@Singleton
@Local(ILauncher.class)
@EJB(name = "java:global/dbmon/launcher", beanInterface = ILauncher.class, beanName = "NotLaunchingDBMonLauncherBean")
public class NotLaunchingDBMonLauncherBean implements ILauncher {

    private static final String NOTE = "The database monitoring launcher is not available here: this stand-in runs no"
            + " database monitoring service process.";

    @Override
    public String start() {
        return "Not started. " + NOTE;
    }

    @Override
    public String kill() {
        return "Nothing to stop. " + NOTE;
    }

    @Override
    public String status() {
        return "Not running. " + NOTE;
    }
}
