/*
 * Keeps one process-wide analytics client pair, built from the configured analytics host name, the
 * server's proxy settings and timeouts taken from system properties. getInstance rebuilds the
 * cached instance when the reset flag on EUMManagerBean is set or when the configured host differs
 * from the host used last. A double-checked lock on the class lets concurrent callers share one
 * build. When the controller flag disables analytics, the instance still exists but both clients
 * are null.
 */
package com.fenvetra.ee.controller.util;

import com.appdynamics.analytics.shared.rest.client.DefaultAnalyticsClient;
import com.appdynamics.eumanalytics.esclient.ESClient;
import com.appdynamics.eumanalytics.esclient.ESClientRest;
import com.fenvetra.ee.controller.KAppServerConstants;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.ui.EUMManagerBean;
import com.fenvetra.ee.util.io.FileUtil;
import com.fenvetra.ee.util.system.SystemUtils;

import java.io.File;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class EUMAnalyticsConfigure {
  private static Logger logger = Logger.getLogger(EUMAnalyticsConfigure.class.getName());
  private ESClientRest esClientRest;
  private DefaultAnalyticsClient defaultAnalyticsClient;
  /**
   * Volatile so that threads reading outside the lock see a fully published instance and its
   * matching host name.
   */
  private static volatile EUMAnalyticsConfigure eumAnalyticsConfigure = null;
  private static volatile String hostName;

  public static EUMAnalyticsConfigure getInstance() throws EUMAnalyticsConfigureException {

    IConfigurationManager configMgr = ContextImpl.getInstance().getGlobalBeanInstance(IConfigurationManager.class);
    String newEumESHostName = configMgr.getEumAnalyticsServiceHostName();
    // A reset drops the cached instance so it is rebuilt even when the host name is unchanged; the
    // flag is read and cleared outside the lock.
    if (EUMManagerBean.resetAnalyticsConfig) {
      logger.info("EUM UI Analytics Configure has been reset. The new AnalyticsServiceHostName : " + newEumESHostName);
      eumAnalyticsConfigure = null;
      EUMManagerBean.resetAnalyticsConfig = false;
    }
    if (eumAnalyticsConfigure == null || !newEumESHostName.equals(hostName)) {
      synchronized (EUMAnalyticsConfigure.class) {
        // Checked again inside the lock because another thread may have rebuilt the instance while
        // this one waited.
        if (eumAnalyticsConfigure == null || !newEumESHostName.equals(hostName)) {
          eumAnalyticsConfigure = buildConfig(newEumESHostName);
          // Assigned after the build so buildConfig can still read the previous host name for its
          // change log.
          hostName = newEumESHostName;
        }
      }
    }

    return eumAnalyticsConfigure;
  }

  private static EUMAnalyticsConfigure buildConfig(String newHostName) throws EUMAnalyticsConfigureException {
    try {
      String origHostName = hostName;
      if (origHostName != null && !origHostName.equals(newHostName)) {
        logger.info("Eum Analytics hostname is changed from " + origHostName + " to " + newHostName);
      }

      boolean enabled = ControllerFlags.getInstance().isEumAnalyticsEnabled();

      String proxyHost = KAppServerConstants.getProxyHost();

      // -1 stands for "no proxy port" when none is configured.
      int proxyPort = KAppServerConstants.getProxyPort() == null ? -1 : KAppServerConstants.getProxyPort().intValue();

      String proxyUser = KAppServerConstants.getProxyUser();
      String proxyPassword = getPasswordFromFile(KAppServerConstants.getProxyPasswordFile());

      String socketTimeoutString = SystemUtils.getProperty("com.appdynamics.analytics.client.socketTimeoutMillis");
      // Defaults are 600000 ms (10 minutes) for the socket and 30000 ms (30 seconds) for the
      // connection. A non-numeric property throws NumberFormatException, which the catch below
      // rethrows unchanged.
      int socketTimeout = socketTimeoutString == null ? 600000 : Integer.parseInt(socketTimeoutString);

      String connectionTimeoutString = SystemUtils.getProperty("com.appdynamics.analytics.client.connectionTimeoutMillis");
      int connectionTimeout = connectionTimeoutString == null ? 30000 : Integer.parseInt(connectionTimeoutString);

      return new EUMAnalyticsConfigure(enabled, newHostName, proxyHost, proxyPort, proxyUser, proxyPassword, socketTimeout, connectionTimeout);
    } catch (Exception e) {
      logger.severe("failed retrieving analytics config::" + e + ":" + e.getCause());
      // Only a RuntimeException caused by a URISyntaxException is turned into
      // EUMAnalyticsConfigureException with a readable message; every other exception propagates
      // as it is.
      if (e instanceof RuntimeException
          && e.getCause() instanceof URISyntaxException) {
        URISyntaxException uriSyntaxException = (URISyntaxException) e.getCause();
        String errorMessage = String.format("Invalid analytics configuration: %s", uriSyntaxException.getMessage());
        throw new EUMAnalyticsConfigureException(errorMessage, e.getCause());
      } else {
        throw e;
      }
    }
  }

  /**
   * Returns the file's first line, or null when the path is null or empty, or when reading fails,
   * which is logged.
   */
  private static String getPasswordFromFile(String passwordFile) {
    if (StringUtils.isNotEmpty(passwordFile)) {
      File proxyPasswordFileObj = new File(passwordFile);
      try {
        return FileUtil.readFirstLine(proxyPasswordFileObj);

      } catch (Exception e) {
        logger.log(Level.SEVERE, "Error reading password file: " + proxyPasswordFileObj.getAbsolutePath(), e);
      }
    }
    return null;
  }


  private EUMAnalyticsConfigure(Boolean enableAnalytics, String restHost, String proxyHost, int proxyPort, String proxyUser,
                                String proxyPassword, int socketTimeout, int connectionTimeout) {
    // When disabled, both client fields stay null, so the two getters below return null.
    if (enableAnalytics) {
      esClientRest = new ESClientRest(restHost, proxyHost, proxyPort, proxyUser, proxyPassword,
          socketTimeout, connectionTimeout);
      defaultAnalyticsClient = esClientRest.getAnalyticsClient();
    }
  }


  public ESClient getESClient() {
    return esClientRest;
  }

  public DefaultAnalyticsClient getEventServiceClient() {
    return defaultAnalyticsClient;
  }

}
