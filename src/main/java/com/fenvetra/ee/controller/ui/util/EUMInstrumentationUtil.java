/*
 * Decides whether browser end-user monitoring is enabled and builds the script tag that loads its
 * agent, using a properties file. The file's location comes from a Java system property, then an
 * environment variable of the same name, then a fixed default path. isEUMInstrumentationEnabled
 * calls readFileIfNeeded, which reloads the file only when the check interval has elapsed and the
 * file's modification time has advanced. The flag, key and timestamps live in static fields shared
 * by every caller.
 */
package com.fenvetra.ee.controller.ui.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Logger;

public class EUMInstrumentationUtil {

  private static Logger logger = Logger.getLogger(EUMInstrumentationUtil.class.getName());

  /**
   * True only when the last read enabled instrumentation and supplied a non-empty key; an
   * IOException is printed and the previously cached values are used.
   */
  public static boolean isEUMInstrumentationEnabled() {
    try {
      readFileIfNeeded();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    return enableEumInstrumentation && (eumAppKey != null) && (eumAppKey.length() > 0);
  }

  // JS Agent Tag Script with given eumAppKey ("adrum-config") substituted
  public static String getJsAgentScriptTag() {
    return "<script>\n" +
        "    window[\"adrum-start-time\"] = new Date().getTime();\n" +
        "    window[\"adrum-config\"] = {spa: {angular: {disable: true}},appKey: \"" + getEUMAppKey() + "\"};\n" +
        "    </script>\n" +
        "    <script src=\"lib/adrum/adrum.js\"></script>\n";
  }

  public static String getEUMAppKey() {
    // Returns the cached key without triggering a read, so it is null until readFile has succeeded
    // once.
    return eumAppKey;
  }

  public static void readFile() throws IOException {
    FileInputStream fileInputStream = new FileInputStream(getAbsolutePathToEumConfigFile());
    eumConfigFileProperties = new Properties();
    eumConfigFileProperties.load(fileInputStream);

    // read properties and set defaults if needed
    enableEumInstrumentation = "true".equals(eumConfigFileProperties.getProperty(EUM_ENABLED_PROP));
    // Overwritten on every read, so removing the key from the file makes it null and disables
    // instrumentation.
    eumAppKey = eumConfigFileProperties.getProperty(EUM_APP_KEY_PROP);
  }

  public static void readFileIfNeeded() throws IOException {
    if (shouldReadFile()) {
      readFile();
    }
  }

  /**
   * Example: on the first call lastFileCheckTimeMillis is 0, so the elapsed time far exceeds
   * 300000 and an existing file with a modification time above 0 is read; further calls within
   * five minutes return false without touching the disk.
   */
  public static boolean shouldReadFile() {
    boolean result = false;

    long now = System.currentTimeMillis();
    long millisSinceLastFileCheck = now - lastFileCheckTimeMillis;
    if (millisSinceLastFileCheck > FILE_CHECK_INTERVAL_MILLISEC) { //only check at given interval
      // Recorded before the existence check, so a missing file is probed again only after another
      // full interval.
      lastFileCheckTimeMillis = now;
      File file = new File(getAbsolutePathToEumConfigFile());
      if (file != null && file.exists()) {
        long fileLastModified = file.lastModified(); //milliseconds since the epoch
        // Strictly greater, so a replacement file carrying the same or an older timestamp is not
        // reloaded.
        if (fileLastModified > fileLastModifiedMillis) { //return true if file modified since we last read
          fileLastModifiedMillis = fileLastModified;
          result = true;
        }
      }
    }
    return result;
  }

  public static String getAbsolutePathToEumConfigFile() {
    // Resolved once and then cached, so later changes to the system property or environment
    // variable have no effect.
    if (eumConfigFile == null) {
      //first check the java system properties for property enabling location to read from
      eumConfigFile = System.getProperty(PROP_FILE_LOCATION_PROP_NAME);
      if (eumConfigFile != null) {
        logger.info("Read eumConfigFile from java system properties: " + eumConfigFile);
      }
      //then check env variables for... see above
      if (eumConfigFile == null) {
        eumConfigFile = System.getenv().get(PROP_FILE_LOCATION_PROP_NAME);
        if (eumConfigFile != null) {
          logger.info("Read eumConfigFile from environment variable: " + eumConfigFile);
        }
      }
      //then just use the default
      if (eumConfigFile == null) {
        eumConfigFile = DEFAULT_CONFIG_FILE_LOCATION;
        if (eumConfigFile != null) {
          logger.info("Read eumConfigFile from it's default location: " + eumConfigFile);
        }
      }
    }
    return eumConfigFile;
  }

  private static long fileLastModifiedMillis = 0; //default to ms since epoch
  private static long lastFileCheckTimeMillis = 0; //default to ms since epoch
  private static Properties eumConfigFileProperties = null;
  private static boolean enableEumInstrumentation = false; // default if not set
  private static String eumAppKey = null;
  private static final long FILE_CHECK_INTERVAL_MILLISEC = 300000; //5 minutes
  private static final String EUM_ENABLED_PROP = "appdynamics.eum.instrumentation.enabled";
  private static final String EUM_APP_KEY_PROP = "appdynamics.eum.appKey";
  private static final String PROP_FILE_LOCATION_PROP_NAME = "APPDYNAMICS_EUM_INSTRUMENTATION_CONFIG_FILE";
  private static final String DEFAULT_CONFIG_FILE_LOCATION = "/opt/appdynamics/config/eum-instrumentation.properties";
  private static String eumConfigFile = null;
}
