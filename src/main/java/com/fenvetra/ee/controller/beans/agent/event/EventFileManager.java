/*
 * Manages per-crash directories for app agent crash logs under one root directory.
 * getDirectoryForCrash makes a subdirectory named after the current millisecond time, and
 * createErrorLogPropertiesFile writes an errorLog.properties file into it. purgeAgentCrashLogs
 * reads that file back from each subdirectory to check the linked event and application against
 * the database, and deletes directories whose event is gone, is not an application crash, or whose
 * application is gone. deleteDirectoriesIfCapacityExceeded instead bounds disk use, deleting
 * subdirectories in name order until their total size fits under a configurable cap.
 */
package com.fenvetra.ee.controller.beans.agent.event;

import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.KAppServerConstants;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.agent.db.EventDataRetriever;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataPersistor;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.util.string.StringOperations;
import com.fenvetra.ee.util.system.SystemUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.Marker;

@Singleton
public class EventFileManager {
    /**
     * Pairs a crash subdirectory with its size, computed lazily; -1 means the size has not been
     * measured yet.
     */
    private class CrashSubDirectory {
        private final File dir;
        private long size = -1L;

        CrashSubDirectory(File dir) {
            this.dir = dir;
        }

        long getSize() {
            // The directory tree is walked at most once, so the value subtracted in the trim loop
            // equals the value added to the total earlier.
            if (size < 0L) {
                size = FileUtils.sizeOfDirectory(dir);
            }
            return size;
        }

        void delete() throws IOException {
            deleteDirectory(dir);
        }
    }

    private static final Logger LOGGER = RepetitiveMessageLogManager.getLogger("com.appdynamics.EVENTS.FILE.MANAGER", 1, 300000L, new Marker[]{Markers.WRITE_EVENTS});

    private static volatile EventFileManager instance;

    private final File appAgentCrashLogsDir = KAppServerConstants.getAppAgentCrashLogsDir();
    /**
     * 100 * 1024 * 1024 = 104857600 bytes (100 MiB), the fallback cap passed to safeParseLong.
     */
    private static final long DEFAULT_MAX_SIZE = 100L * 1024L * 1024L;
    /**
     * Cap on the combined size of all crash subdirectories, read from a system property.
     */
    private final long MAX_SIZE = StringOperations.safeParseLong(SystemUtils.getProperty("appdynamics.controller.max.crash.logs.size"), DEFAULT_MAX_SIZE);
    @Inject
    private ApplicationDao applicationDao;
    @Inject
    private AccountDao accountDao;

    /**
     * This method will perform several functions:
     * 1) foreach sub-dir (there will be one for any crash events)
     * 2) Load the properties file stored in that dir, and find the associated event id
     * 3) Connect to the DB and issue query to find the event for that event id
     * 4) if no crash event exists then delete the crash log dir
     * 5) if the related application no longer exists then delete the crash log dir
     * <p/>
     * Note:
     * Parsing the event id throws an exception if it is not a long, so
     * each iteration is wrapped in try/catch
     */
    public void purgeAgentCrashLogs() {

        if (appAgentCrashLogsDir.isDirectory()) {
            File[] subDirectories = appAgentCrashLogsDir.listFiles();
            // listFiles returns null on an I/O error, in which case nothing is examined.
            if (subDirectories != null) {
                for (File nextDir : subDirectories) {
                    if (nextDir.isDirectory()) {
                        if (LOGGER.isTraceEnabled()) {
                            LOGGER.trace(String.format("Examining crash log sub-directory %s", nextDir.getAbsolutePath()));
                        }
                        try {
                            Properties props = getCrashLogProperties(nextDir);
                            if (props != null) {
                                // -1 marks a missing event id, which skips the event check but
                                // still allows the application check below.
                                long eventId = -1L;
                                String eventPropValue = props.getProperty("event");
                                if (eventPropValue != null) {
                                    // A non-numeric value throws NumberFormatException, caught
                                    // below, so the application check is also skipped for this
                                    // directory.
                                    eventId = Long.parseLong(eventPropValue);
                                } else {
                                    LOGGER.warn(String.format("Unable to find %s key in %s file", "event", nextDir.getAbsolutePath()));
                                }

                                if (eventId >= 0L) {
                                    if (LOGGER.isTraceEnabled()) {
                                        LOGGER.trace(String.format("Looking for agent event with id %d for crash log sub-directory %s", eventId, nextDir.getAbsolutePath()));
                                    }
                                    EventSummary event = getEventSummary(eventId);

                                    // An event that now has any type other than APPLICATION_CRASH
                                    // counts the same as a missing one.
                                    if (event == null || event.getEventType() != EventType.APPLICATION_CRASH) {
                                        deleteDirectory(nextDir);
                                        LOGGER.info(String.format("Crash log directory %s has been deleted, as related event no longer exists", nextDir.getAbsolutePath()));
                                    }
                                }

                                String appName = props.getProperty("appName");
                                String accountKey = props.getProperty("accountKey");
                                if (appName != null) {
                                    final boolean isAppPresent;
                                    // With no account key, or an empty one, the lookup falls back
                                    // to matching the application name in any account.
                                    if (accountKey != null && !accountKey.isEmpty()) {
                                        isAppPresent = isApplicationWithNameAndAccountExists(appName, accountKey);
                                    } else {
                                        isAppPresent = isApplicationWithNameExists(appName);
                                    }
                                    if (!isAppPresent) {
                                        deleteDirectory(nextDir);
                                        LOGGER.info(String.format("Crash log directory %s has been deleted, as related application %s no longer exists", nextDir.getAbsolutePath(), appName));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Errors are handled per directory, so one bad directory does not stop
                            // the rest of the loop.
                            LOGGER.error(String.format("Error %s attempting to manage crash log directory %s", e.toString(), nextDir.getAbsolutePath()), e);
                        }
                    }
                }
            }
        } else if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(String.format("Crash log directory %s does not exist, or is not a directory", appAgentCrashLogsDir.getAbsolutePath()));
        }
    }

    /**
     * True if any application id carries this name, whatever its account; a null or empty result
     * counts as absent.
     */
    private boolean isApplicationWithNameExists(String appName) {
        List<Long> allApps = applicationDao.findAllAppIdsWithAppName(appName);
        return allApps != null && !allApps.isEmpty();
    }

    private boolean isApplicationWithNameAndAccountExists(String appName, String accountKey) {
        //get account from key & then look up id;
        long accountId = accountDao.getIdByAccountKey(accountKey);
        // A negative id means the key matched no account, and returning false lets the caller
        // delete the directory.
        if (accountId < 0) { //not found
            LOGGER.warn("Invalid account key " + accountKey);
            return false;
        }
        long appId = applicationDao.getIdByAppNameAndAccount(appName, accountId);
        // Only a positive id counts as present; zero or negative means the application was not
        // found.
        return appId > 0;
    }

    /**
     * Returns null when errorLog.properties is absent, which makes the caller skip the directory;
     * open and load errors are logged, not thrown.
     */
    private Properties getCrashLogProperties(File directory) {

        // get the properties file
        Properties props = null;
        File propsFile = new File(directory, "errorLog.properties");
        if (propsFile.exists()) {
            InputStream is = null;
            try {
                // The inner finally closes the stream, and the outer catch also covers a failing
                // close.
                try {
                    is = new FileInputStream(propsFile);
                    props = new Properties();
                    props.load(is);
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }
            } catch (Exception e) {
                LOGGER.error(String.format("Error %s attempting to load properties from crash log directory %s", e.toString(), directory.getAbsolutePath()), e);
            }
        } else {
            LOGGER.warn(String.format("File %s does not exist", propsFile.getAbsolutePath()));
        }
        return props;
    }

    /**
     * Package-private; the log line names only the directory, not its full path.
     */
    void deleteDirectory(File directory) throws IOException {
        FileUtils.deleteDirectory(directory);
        LOGGER.info(String.format("Crash log directory %s has been deleted", directory.getName()));
    }

    /**
     * A fresh PerfDataPersistor is built on each call, one per event id checked during a purge.
     */
    private EventSummary getEventSummary(long eventId) throws ServerException {

        // create the DAO
        PerfDataPersistor qhelper = new PerfDataPersistor();
        EventDataRetriever edr = qhelper.getEventDataRetriever();
        TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
        // search across all time ranges
        timeRangeSpecifier.setType(TimeRangeSpecifierType.ALL);
        // With the ALL time range type, the event is found no matter when it happened.
        EventSummary event = edr.getEventSummary(eventId, timeRangeSpecifier);
        return event;
    }


    /**
     * Each call returns a new subdirectory named after the current time in milliseconds, creating
     * the root first if needed.
     */
    public File getDirectoryForCrash() throws Exception {
        // if the app agent crash logs dir does not exist, make it.
        if (!appAgentCrashLogsDir.exists()) {
            appAgentCrashLogsDir.mkdir();
        }


        // make the dir
        String subDirectoryName = Long.toString(System.currentTimeMillis());

        File crashSpecificDirectory = new File(appAgentCrashLogsDir, subDirectoryName);

        if (!crashSpecificDirectory.exists()) {
            // mkdirs also creates any missing parent directories, in case the root could not be
            // made above.
            crashSpecificDirectory.mkdirs();
        }


        return crashSpecificDirectory;

    }

    /**
     * Writes the file that purgeAgentCrashLogs reads, which looks for the keys event, appName and
     * accountKey; an existing file is overwritten.
     */
    public void createErrorLogPropertiesFile(File crashSpecificDirectory, Properties props) throws IOException {
        File logPropFile = new File(crashSpecificDirectory, "errorLog.properties");
        FileOutputStream fos = new FileOutputStream(logPropFile);
        try {
            props.store(fos, "");
        } finally {
            // Closing in finally releases the file handle even when store fails.
            fos.close();
        }
    }

    public void deleteDirectoriesIfCapacityExceeded() {
        if (appAgentCrashLogsDir.isDirectory()) {
            try {
                String[] subDirectories = appAgentCrashLogsDir.list();
                // Names are millisecond timestamps, so for names with the same digit count this
                // ascending sort puts the oldest directories first.
                Arrays.sort(subDirectories);
                List<CrashSubDirectory> listOfSubDirectories = new ArrayList<CrashSubDirectory>(subDirectories.length);
                long totalSize = 0L;
                for (String nextSub : subDirectories) {
                    File nextDir = new File(appAgentCrashLogsDir, nextSub);
                    // Plain files in the root are neither counted toward the total nor deleted.
                    if (nextDir.isDirectory()) {
                        CrashSubDirectory crashSubDir = new CrashSubDirectory(nextDir);
                        listOfSubDirectories.add(crashSubDir);
                        totalSize += crashSubDir.getSize();
                    }
                }
                Iterator<CrashSubDirectory> iter = listOfSubDirectories.iterator();
                // Example with a 100 MiB cap and directories of 60, 50 and 30 MiB in name order:
                // the total is 140, deleting the first leaves 80, and the loop stops.
                while (totalSize > MAX_SIZE && iter.hasNext()) {
                    CrashSubDirectory nextSubDir = iter.next();
                    totalSize -= nextSubDir.getSize();
                    nextSubDir.delete();
                }
            } catch (Exception e) {
                // A failed listing or deletion ends the pass, so later directories are left in
                // place until the next call.
                LOGGER.error(String.format("Error %s attempting to delete excessive crash log directories", e.toString()), e);
            }
        }
    }

}
