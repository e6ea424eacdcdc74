package com.fenvetra.ee.controller.beans;

import com.fenvetra.ee.controller.KAppServerConstants;
import com.fenvetra.ee.util.io.StreamGobbler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * This singleton object is responsible for monitoring the AppDynamics Database when the Controller is installed on
 * Windows.
 * <p>
 * It is used to start the MySQL process if it dies.
 * <p>
 * It pings the local MySQL database every N millis (15 secs by default) with a JDBC connection. If it fails to get
 * the connection, it starts the AppDynamics Database Service if the database is installed as a Windows service,
 * otherwise it starts MySQL directly in stand-alone mode.
 * <p>
 * It uses the database connection pool (jdbc/controller_ds) to get the JDBC connection
 * therefore successful creation of the connection indicates a successful ping.
 * <p>
 * The top-level logic that this class implements is as follows:
 * <ol>
 * <li>Make sure that the JVM is running on a Windows platform</li>
 * <li>Schedule a JVM-level java.util.TimerTask that is activated every N millis ("pings" the database connection
 * pool)</li>
 * <li>When the task activates:
 *  <ol>
 *    <li>Get a connection from the connection pool</li>
 *    <li>If #1 is successful, the MySQL database is considered to be running</li>
 *    <li>If #1 is unsuccessful because the db is down:</li>
 *    <li>Query the operating system to figure out if the AppDynamics Database has been installed as a service</li>
 *    <li>If so, and the service is stopped, start the AppDynamics Database service using the operating system
 *        "sc start" command</li>
 *    <li>If not, assume the db has been installed as a stand-alone process
 *        and use the operating system "mysqld --defaults-file..." command to start the db process in the background</li>
 *  </ol>
 * </li>
 * </ol>
 */
public class WindowsMySQLWatchdog {
  /**
   * This is the number of millis that the underlying TimerTask waits between polls.
   */
  public static final String MYSQL_WATCHDOG_POLLING_PERIOD_PROPERTY = "mysql.watchdog.polling.period";

  /**
   * Run through cmd.exe with /C because "start /b" is a cmd.exe built-in; it launches mysqld in
   * the background in the same console. The canonical db.cnf path is appended to this prefix.
   */
  private static final String START_DB_STANDALONE_CMD = "start /b mysqld --defaults-file=";
  private static final String CMD = "cmd.exe";
  private static final String CMD_ARG = "/C";

  /**
   * One lock guards timer start, timer stop and every check. All of them use tryLock, so a call
   * that finds the lock held is skipped rather than queued.
   */
  private static final ReentrantLock globalLock = new ReentrantLock();

  private static Logger logger = Logger.getLogger(WindowsMySQLWatchdog.class.getName());
  
  /**
   * Set once in the static initializer. The service name is wrapped in double quotes so a name
   * with spaces stays a single argument to sc.
   */
  private static String QUERY_DB_SERVICE_CMD;
  private static String START_DB_SERVICE_CMD;
  private static Timer timer;

  private static final WindowsMySQLWatchdog INSTANCE;

  static {
    // The service name is configurable through a system property.
    String dbWindowsServiceName = System.getProperty("appdynamics.controller.database.windowsServiceName", "AppDynamics Database");

    // A blank or whitespace-only name makes class initialization fail, so no instance is ever
    // created.
    if (dbWindowsServiceName.trim().length() == 0) {
      throw new IllegalStateException("The [" + "appdynamics.controller.database.windowsServiceName" + "] system property cannot have an empty string value");
    }

    QUERY_DB_SERVICE_CMD = "sc query \"" + dbWindowsServiceName + "\"";

    START_DB_SERVICE_CMD = "sc start \"" + dbWindowsServiceName + "\"";

    // Created last so that both sc command strings are already set before any instance exists.
    INSTANCE = new WindowsMySQLWatchdog();
  }

  public static WindowsMySQLWatchdog getInstance() {
    return INSTANCE;
  }

  private WindowsMySQLWatchdog() {
  }

  /**
   * Starts the daemon timer at most once; calling it again while the timer exists does nothing. It
   * does nothing on a non-Windows platform, when appdynamics.controller.disableWinMySQLWatchdog is
   * true, or while another thread holds the lock, for example during a running check.
   */
  public void start() {

    // Only one thread initializes the timer; others that cannot get the lock return immediately.
    if (isWindowsPlatform() && !Boolean.getBoolean("appdynamics.controller.disableWinMySQLWatchdog") && globalLock.tryLock()) {

      try {
        if (timer == null) {
          // The default is to ping the database every 15 seconds
          long pollingPeriod = Long.getLong(MYSQL_WATCHDOG_POLLING_PERIOD_PROPERTY, 15 * 1000);
          // A daemon thread, so the timer never keeps the JVM alive. The first ping comes one
          // period after start, not immediately.
          timer = new Timer("MySQL Watch Dog", true);
          // Timer.schedule throws IllegalArgumentException for a period of zero or less, so the
          // polling property must be positive. The lock is still released by the finally block.
          timer.schedule(new WatchDogTimerTask(), pollingPeriod, pollingPeriod);

          logger.info("Initialized the Windows MySQL Watch Dog: os.name=" + System.getProperty("os.name"));
        }
      } finally {
        globalLock.unlock();
      }

    }
  }

  /**
   * Cancels and clears the timer so a later start creates a fresh one, since a cancelled Timer
   * cannot take new tasks. Like start, it does nothing if the lock is held at that moment.
   */
  public void stop() {

    if (globalLock.tryLock()) {
      try {
        if (timer != null) {
          timer.cancel();

          timer = null;

          logger.info("Stopped the Windows MySQL Watch Dog");
        }
      } finally {
        globalLock.unlock();
      }

    }
  }

  /**
   * Runs on the timer's single thread. checkMySQL catches every Exception, so a failed check does
   * not cancel the Timer and later runs still happen.
   */
  private class WatchDogTimerTask extends TimerTask{
    @Override
    public void run() {
      checkMySQL();
    }
  }

  /**
   * One probe and, if the pool cannot hand out a connection, one start attempt. Failures are
   * logged and retried on the next run, and calls that overlap a running check are skipped.
   */
  public void checkMySQL() {
    // Be absolutely sure to run lock code ONLY for Windows
    if (!this.isWindowsPlatform()) return;

    // If another thread is already holding the global lock, quietly exit this method.
    if (globalLock.tryLock()) {
      try {
        if (!isMySQLAlive()) {
          startMySQL();
        }
      } catch (Exception e) {
        // Only a short message here; the methods below log the full exception before rethrowing
        // it.
        logger.severe("MySQL Watch Dog failed...Trying next time.");
      } finally {
        globalLock.unlock();
      }
    }
  }


  private boolean  isWindowsPlatform() {
    String osName = System.getProperty("os.name");
    // Matches any os.name containing "windows" in any letter case, e.g. "Windows Server 2019".
    return (osName != null && osName.toLowerCase().contains("windows"));
  }

  private boolean isMySQLAlive() {
    Connection conn = null;
    try {
      // A NamingException means the pool is not bound, not that the database is down. It is
      // therefore rethrown instead of returning false, so no restart is attempted.
      DataSource ds = (DataSource) InitialContext.doLookup("jdbc/controller_ds");
      conn = ds.getConnection();

      return true;
    } catch (NamingException e) {
      logger.log(Level.SEVERE, "Error looking up jdbc/controller_ds", e);
      throw new RuntimeException("Error looking up jdbc/controller_ds");
    } catch (SQLException e) {
      logger.warning("MySQL Watch Dog detected that the AppDynamics Database is down!");
      return false;

    }
    finally {
      // The connection is only obtained, never used, and it is closed on both the success and the
      // failure path.
      safeCloseConnection(conn);
    }
  }

  private void startMySQL() throws Exception {
    // The database may not be fully down yet, so a Windows service is only started once it
    // is reported as stopped.

    if (isService()) {
      // Database is defined as a service.  We can keep going after we are absolutely SURE
      // that the service is stopped.
      if (!isMySQLServiceStopped()) {
        logger.warning("MySQL Watch Dog detected that the database is installed as a Windows service" +
                " but it is not yet STOPPED. Waiting until next time...");
        return;
      }

      // If we are still here, we are sure the service is stopped -- start it
      startMySQLService();
    } else {
      // We assume the database is installed as a stand-alone process.
      startMySQLStandalone();
    }
  }

  /**
   * Runs "sc query" through cmd.exe and returns true if any output line, after lower-casing,
   * contains stringToMatch, so callers must pass lower-case text. Every line is read to the end of
   * the stream and the exit code is ignored.
   */
  private boolean queryDatabaseServiceForStringMatch(String stringToMatch) throws IOException {
    BufferedReader br = null;
    boolean matches = false;
    String nextLine;

    try {
      ProcessBuilder checkService = new ProcessBuilder(CMD, CMD_ARG, QUERY_DB_SERVICE_CMD);
      // Merge standard error and standard out and then just suck up everything to the buffered reader.
      checkService.redirectErrorStream(true);

      Process process = checkService.start();

      br = new BufferedReader(new InputStreamReader(process.getInputStream()));
      nextLine = br.readLine();

      while (nextLine != null) {

        // Note that we don't taint the condition with the exit code of the process...
        if (nextLine.toLowerCase().contains(stringToMatch)) {
          logger.warning("MySQL Watch Dog detected the following output from the [" +
                  QUERY_DB_SERVICE_CMD + "] command: " + nextLine);
          matches = true;
        }

        nextLine = br.readLine();
      }

      return matches;

    } catch (IOException e) {
      throw e;
    } finally {
      safeCloseReader(br);
    }
  }

  private boolean isService() throws Exception {
    boolean isService = false;
    try {
      // Relies on sc query printing a STATE line only for an installed service; output for a
      // missing service contains no "state".
      isService = queryDatabaseServiceForStringMatch("state");

      if (isService) {
        logger.warning("MySQL Watch Dog detected that the database is installed as a Windows service");
      }

      return isService;

    } catch (Exception e) {
      logger.log(Level.SEVERE, "Error while MySQL Watch Dog checking if database is installed as a Windows service", e);
      throw e;
    }
  }
  
  private boolean isMySQLServiceStopped() throws Exception {
    boolean isServiceStopped = false;
    try {
      // States such as STOP_PENDING do not contain "stopped", so a service still stopping is left
      // for the next run.
      isServiceStopped = queryDatabaseServiceForStringMatch("stopped");
      
      if (isServiceStopped) {
        logger.warning("MySQL Watch Dog detected that the database Windows service is STOPPED");
      }
      
      return isServiceStopped;
      
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Error while MySQL Watch Dog is checking Windows service state", e);
      throw e;
    }
  }

  /**
   * A non-zero exit from sc is only logged, not thrown; the next ping shows whether the database
   * came up.
   */
  private void startMySQLService() throws Exception {
    try {
      logger.warning("MySQL Watch Dog is starting the AppDynamics Database Windows service using the following command: " + START_DB_SERVICE_CMD);

      ProcessBuilder startService = new ProcessBuilder(CMD, CMD_ARG, START_DB_SERVICE_CMD);

      // Merge standard error into standard out
      startService.redirectErrorStream(true);

      Process process = startService.start();

      // Drain the process's output so the child process doesn't block on a full output buffer.
      StreamGobbler gobbler = new StreamGobbler(process.getInputStream(), "Start MySQL Service Gobbler");
      gobbler.start();

      // Wait for the process to finish
      int exitCode = process.waitFor();

      if (exitCode != 0) {
        logger.warning("MySQL Watch Dog detected error when starting the AppDynamics Database Windows service");
      } else {
        logger.warning("MySQL Watch Dog started the AppDynamics Database Windows service");
      }
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Error while MySQL Watch Dog starting the AppDynamics Database Windows service", e);
      throw e;
    }
  }

  private void startMySQLStandalone() throws Exception {
    try {
      File controllerHomeDir = KAppServerConstants.getControllerHomeDir();

      if (!controllerHomeDir.isDirectory()) {
        throw new IOException("Controller home directory does not exist: " + controllerHomeDir.getAbsolutePath());
      }

      // Look for the sub folder named db or mysql.  We will use this to look for the db.cnf in the db directory.
      File[] dbDirs = controllerHomeDir.listFiles(new FileFilter() {
        @Override
        public boolean accept(File file) {
          if (file.isDirectory() && (file.getName().equals("db") || file.getName().equals("mysql"))) {
            return true;
          }

          return false;
        }
      });

      if (dbDirs.length == 0) {
        throw new IOException("Controller database directory does not exist");
      }

      // listFiles returns entries in no guaranteed order, so when both db and mysql exist either
      // one may be used.
      File dbDir = dbDirs[0];
      File dbCnf = new File(dbDir, "db.cnf");
      File binDir = new File(dbDir, "bin");

      String standaloneCmd = START_DB_STANDALONE_CMD + "\"" + dbCnf.getCanonicalPath() + "\"";

      logger.warning("MySQL Watch Dog is starting the AppDynamics Database as a stand-alone process using the following command: " +
              standaloneCmd + "; working dir="  +binDir.getCanonicalPath());

      ProcessBuilder startProcess = new ProcessBuilder(CMD, CMD_ARG, standaloneCmd);
      // Merge standard error into standard out
      startProcess.redirectErrorStream(true);
      // Run mysqld from its bin directory
      startProcess.directory(binDir);

      Process process = startProcess.start();

      // See discussion in startMySQLService
      StreamGobbler gobbler = new StreamGobbler(process.getInputStream(), "Start MySQL Standalone Gobbler");
      gobbler.start();

      // Wait for the process to finish
      int exitCode = process.waitFor();

      if (exitCode != 0) {
        logger.warning("MySQL Watch Dog detected error when starting the Singularity Database");
      } else {
        logger.warning("MySQL Watch Dog started the Singularity Database");
      }
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Error while MySQL Watch Dog starting the Singularity Database", e);
      throw e;
    }
  }

  /**
   * Close failures are only logged, so cleanup never replaces the method's result.
   */
  private void safeCloseConnection(Connection conn) {
    if (conn != null) {
      try {
        conn.close();
      } catch (Exception e) {
        logger.log(Level.SEVERE, "Failure while closing jdbc connection", e);
      }
    }
  }

  private void safeCloseReader(Reader reader) {
    if (reader != null) {
      try {
        reader.close();
      } catch (Exception e) {
      }
    }
  }
}
