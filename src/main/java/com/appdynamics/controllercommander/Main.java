/*
 * Command-line entry point with two modes chosen by the arguments. With no arguments it asks an
 * ApplicationManager for every application name, prints each on its own line, and ends the JVM
 * with status 0 even if that lookup threw ServerException. With arguments it builds a task
 * performer from them plus JVM system properties, then runs each Runnable the performer returns,
 * one after another on the main thread. Arguments that do not form a perfSetup command print an
 * invalid-command message instead.
 */
package com.appdynamics.controllercommander;

import com.appdynamics.controllercommander.implementation.ApplicationManager;
import com.appdynamics.controllercommander.implementation.PerformanceSetUpHelper;
import com.appdynamics.controllercommander.interfaces.TaskPerformer;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {

    public static final Logger logger = LoggerFactory.getLogger(Main.class.getName());

    public static void main(String[] args) {

        if (args == null || args.length == 0) {
            ApplicationManager applicationManager = new ApplicationManager();
            try {
                String[] applications = applicationManager.getAllApplicationNames();

                System.out.println("Currently These Applications exist on the controller:");
                for (String application : applications) {
                    System.out.println(application);
                }

            } catch (ServerException e) {
                // The failure is only printed, and control still reaches the exit below, so the
                // process reports success either way.
                e.printStackTrace();
            }
            // Without this exit, a run with no arguments would fall through to the final else
            // branch and also print the invalid-command message.
            System.exit(0);
        }

        if (args.length > 0) {
            // Yields null unless the arguments form a perfSetup command with a task name; for
            // example, {"perfSetup"} alone gives null.
            TaskPerformer taskPerformer = getTaskPerformer(args);
            if (taskPerformer != null) {
                List<Runnable> runnableTask = taskPerformer.getRunnableTask();
                // Tasks run in list order on this thread, and an unchecked exception from one
                // skips the rest and propagates out of main.
                for (Runnable runnable : runnableTask) {
                    runnable.run();
                }
            } else {
                System.out.println("Invalid Command : Please follow the instruction");
                new PerformanceSetUpHelper("help").getRunnableTask();
            }
        } else {
            System.out.println("Invalid Command : Please follow the instruction");
            new PerformanceSetUpHelper("help").getRunnableTask();
        }
    }

    /**
     * Accepts only "perfSetup <task>", matching the first word case-insensitively; taskName[1]
     * becomes the helper's task and any further arguments are ignored. taskName[0] is read before
     * the length check, so the array needs at least one element, which main guarantees.
     */
    private static PerformanceSetUpHelper getTaskPerformer(String... taskName) {
        if (taskName[0].equalsIgnoreCase("perfSetup") && taskName.length > 1) {
            // Each setting comes from a -D system property when set, otherwise from the default
            // beside it; for example, -DstartIndex=3 gives startIndex 3 and endIndex 10.
            // startIndex, endIndex and appPerAccount go through Integer.parseInt, so a non-numeric
            // value throws NumberFormatException out of main, while config.count stays a String.
            return new PerformanceSetUpHelper(taskName[1])
                    .withControllerHost(System.getProperty("controller.host") == null ? "localhost" : System.getProperty("controller.host"))
                    .withControllerPort(System.getProperty("controller.port") == null ? "8090" : System.getProperty("controller.port"))
                    .withUserName(System.getProperty("controller.user") == null ? "admin" : System.getProperty("controller.user"))
                    .withRootUserName(System.getProperty("rootUserName") == null ? "root@system" : System.getProperty("rootUserName"))
                    .withRootUserPassword(System.getProperty("rootUserPassword") == null ? "changeme" : System.getProperty("rootUserPassword"))
                    .withPassword(System.getProperty("controller.password") == null ? "<controller-password>" : System.getProperty("controller.password"))
                    .withEUMLicenseFilePath(System.getProperty("eumLicFilePath") == null ? "eumAccountInfo.properties" : System.getProperty("eumLicFilePath"))
                    .withAppKeyFile(System.getProperty("appKeyFile") == null ? "eumAppKeyInfo.properties" : System.getProperty("appKeyFile"))
                    .withMobileAppKeyFile(System.getProperty("mobileAppKeyFile") == null ? "mobileAppKeyInfo.properties" : System.getProperty("mobileAppKeyFile"))
                    .withEUMAggURL(System.getProperty("agg.url") == null ? "http://localhost:7001" : System.getProperty("agg.url"))
                    .withStartIndex(System.getProperty("startIndex") == null ? 1 : Integer.parseInt(System.getProperty("startIndex")))
                    .withEndIndex(System.getProperty("endIndex") == null ? 10 : Integer.parseInt(System.getProperty("endIndex")))
                    .withAppPerAccount(System.getProperty("appPerAccount") == null ? 5 : Integer.parseInt(System.getProperty("appPerAccount")))
                    .withAccountName(System.getProperty("controller.account") == null ? "customer2" : System.getProperty("controller.account"))
                    .withAccountKey(System.getProperty("controller.account.key") == null ? "<account-access-key>" : System.getProperty("controller.account.key"))
                    .withApplicationName(System.getProperty("application.name") == null ? "perf-app" : System.getProperty("application.name"))
                    .withBTGroupName(System.getProperty("bt.group.name") == null ? "BTGroup" : System.getProperty("bt.group.name"))
                    .withBTNames(System.getProperty("bt.names") == null ? "BT1,BT2" : System.getProperty("bt.names"))
                    .withFileName(System.getProperty("file.name") == null ? "configure" : System.getProperty("file.name"))
                    .withFileLocation(System.getProperty("file.location") == null ? "/opt" : System.getProperty("file.location"))
                    .withConfigClassName(System.getProperty("class.name") == null ? "ClassName" : System.getProperty("class.name"))
                    .withConfigMethodName(System.getProperty("method.name") == null ? "methodName" : System.getProperty("method.name"))
                    .withConfigCount(System.getProperty("config.count") == null ? "100" : System.getProperty("config.count"))
                    .withAgentType(System.getProperty("agent.type") == null ? "java" : System.getProperty("agent.type"));
        } else {
            // The caller treats null as an unrecognised command.
            return null;
        }

    }
}
