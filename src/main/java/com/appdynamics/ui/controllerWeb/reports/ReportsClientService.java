/*
 * Builds a JSON request for a scheduled report and posts it to an external reporting service. Both
 * public entry points create a run logger, check the email setup, then hand off to internalSend.
 * internalSend reads the host settings and builds the JSON, which holds an email section and a
 * section for the report type. It tries HTTPS with the socket factory loaded once at class init,
 * may fall back to HTTP, and throws a user-facing exception if neither call worked. Most
 * data-gathering failures are logged and replaced with empty strings rather than aborting the run,
 * so a partial report can still be sent.
 */
package com.appdynamics.ui.controllerWeb.reports;

import com.appdynamics.ui.api.apm.errors.ErrorSummary;
import com.appdynamics.ui.apm.impl.app.ApplicationUiServiceImpl;
import com.appdynamics.ui.apm.impl.bt.BusinessTransactionUiServiceImpl;
import com.appdynamics.ui.apm.impl.errors.ErrorsUiServiceImpl;
import com.appdynamics.ui.common.api.events.EventsUiService;
import com.appdynamics.ui.common.impl.events.EventsUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.controllerWeb.services.apm.DashboardGraphService;
import com.appdynamics.ui.controllerWeb.services.customdashboard.CustomDashboardUiService;
import com.google.common.annotations.VisibleForTesting;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ControllerAuditEntry;
import com.fenvetra.ee.controller.api.dto.DashboardGraphData;
import com.fenvetra.ee.controller.api.dto.EventCounts;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.NotificationConfig;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReport;
import com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReportType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceRequestStats;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.api.services.model.IControllerAuditQueryManager;
import com.fenvetra.ee.controller.api.services.model.IScheduledReportsSender;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.eumcloud.UserFriendlyServerException;
import com.fenvetra.ee.controller.beans.model.ScheduledReportRunLogger;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.version.ControllerVersion;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.IOUtils;

/**
 * Main logic for constructing and sending a scheduled report
 *
 */
public class ReportsClientService extends AUiService implements IScheduledReportsSender {

	/**
	 * Width in pixels passed to getEntityStatsData for the key-metric graphs of the app health
	 * report.
	 */
	private static final int COMMON_BROWSER_WIDTH_IN_PIXELS = 1950;

    /**
     * serializeNulls keeps members whose value is null, such as a missing report name, in the
     * output as explicit JSON nulls instead of dropping them. The date pattern applies to any Date
     * fields inside DTOs serialized by this instance.
     */
    private Gson gson = new GsonBuilder().serializeNulls().setDateFormat("EEEE, LLLL d, yyyy hh:mm:ss a Z").create();
	/**
	 * Used to turn gson output back into JsonElement trees, so that whole DTOs can be nested
	 * inside the JsonObjects being built.
	 */
	private JsonParser parser = new JsonParser();
	private CustomDashboardUiService dashboardUi = new CustomDashboardUiService();
	/**
	 * Shared instance returned by getDashboardGraphService, which getAppHealthData calls instead
	 * of reading this field directly.
	 */
	private DashboardGraphService dashboardGraphService = new DashboardGraphService();
	/**
	 * Set only by the static block; stays null if loading the store failed.
	 * HttpsURLConnection.setSSLSocketFactory rejects null with IllegalArgumentException, which
	 * sendScheduledReportWithHttps catches and treats as a failed HTTPS send.
	 */
	private static SSLSocketFactory sslFactory = null;

	static {
		// setup SSL trust manager for HTTPS calls
		try {
			// The trust anchors come from the file named by the javax.net.ssl.keyStore system
			// property. If that property is unset, new File(null) throws NullPointerException,
			// which the catch below handles.
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			URL keyStoreURL = new File(System.getProperty("javax.net.ssl.keyStore")).toURI().toURL();
			InputStream in = keyStoreURL.openStream();
			try {
			    // A null password makes KeyStore.load skip the integrity check, so the file is
			    // read without a password.
			    trustStore.load(in, null);
			} finally {
			    // Closed in finally so the stream is released even when load throws.
			    in.close();
			}
			SSLContext ctx = SSLContext.getInstance("TLS");
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trustStore);
			// Only trust managers are supplied: no key managers, so no client certificate is
			// offered, and the default SecureRandom is used.
			ctx.init(null, tmf.getTrustManagers(), null);
			sslFactory = ctx.getSocketFactory();
		} catch (Exception ex) {
			Logger logger = Logger.getLogger(ReportsClientService.class.getSimpleName());
			logger.log(Level.WARNING, "Exception: " + ex.getMessage() + " while loading trust store");
		}
	}

	/**
	 * Uses a fresh random run UUID, unlike sendScheduledReport, which takes the caller's.
	 * Exceptions propagate here without an extra run-logger warning.
	 */
	public void send(
	            ScheduledReport scheduledReport,
	            String userToken,
	            String urlPrefix) throws ServerException {
		// set run UUID
		ScheduledReportRunLogger runLogger = new ScheduledReportRunLogger(scheduledReport.getId(), UUID.randomUUID());

		// test report email configuration
        checkEmailConfigured(runLogger);

		// build and send the scheduled report
		internalSend(scheduledReport, runLogger, userToken, urlPrefix);
	}

	/**
	 * Same flow as send, but with the caller's run UUID. Any ServerException is also recorded in
	 * the run log before being rethrown.
	 */
	@Override
	public void sendScheduledReport(ScheduledReport scheduledReport, UUID runUUID, String userToken, String urlPrefix) throws ServerException {

		// create run logger
		ScheduledReportRunLogger runLogger = new ScheduledReportRunLogger(scheduledReport.getId(),  runUUID);

		try {
			// test report email configuration
	        checkEmailConfigured(runLogger);

			// build and send the scheduled report
			internalSend(scheduledReport, runLogger, userToken, urlPrefix);

		} catch (ServerException ex) {
			runLogger.warning("Exception: " + ex.getMessage() + " while sending scheduled report.");
			throw ex;
		}
	}

	/**
	 * Must be called after the email check. The JSON is built once and reused for both transports,
	 * so an HTTP fallback sends exactly what HTTPS would have sent.
	 */
	private void internalSend(
            ScheduledReport scheduledReport,
            ScheduledReportRunLogger runLogger,
            String userToken,
            String urlPrefix) throws ServerException {
		// Get schedule report host location
		String reportsServiceHost = getReportsServiceHost(runLogger);
		// Both host lookups return null instead of throwing when the setting cannot be read, and a
		// null host simply skips that transport.
		String reportsServiceHostSecure = getReportsServiceHostSecure(runLogger);

		// build the report request for reports service
		String reportJSON = constructReport(scheduledReport, runLogger, userToken, urlPrefix);

		long currentTimeAfterConstructReport = ClockUtils.getCurrentTime();
		// Measured from the run logger's start time, so this figure also covers the email check
		// and the host lookups, not only JSON building.
		long timeSpentConstructReport = currentTimeAfterConstructReport - runLogger.getRunStartTime();
		runLogger.info("Time spent on constructing report in milliseconds:" + timeSpentConstructReport);

		// Starts false so that the HTTP branch is still considered when no HTTPS host is
		// configured.
		Boolean reportSent = false;
		// Defaults to true if the setting cannot be read; see isHttpFallbackEnabled.
		boolean httpFallbackEnabled = isHttpFallbackEnabled(runLogger);
		// call report service over HTTPS first
		if (reportsServiceHostSecure != null && !reportsServiceHostSecure.isEmpty()) {
			reportSent = sendScheduledReportWithHttps(reportsServiceHostSecure, reportJSON,runLogger);
		}
		// fall back to call report service over HTTP
		if (!reportSent && httpFallbackEnabled && reportsServiceHost != null && !reportsServiceHost.isEmpty()) {
			runLogger.info("Trying to send report with HTTP as HTTPS failed.");
			reportSent = sendScheduledReportWithHttp(reportsServiceHost, reportJSON,runLogger);
		}

		// Covers both attempts when the fallback ran.
		long timeSpentOnRemoteCall = ClockUtils.getCurrentTime() - currentTimeAfterConstructReport;
		runLogger.info("Time spent on calling report service in milliseconds:" + timeSpentOnRemoteCall);

		// Raised only after the timing has been logged, so failed runs still record how long the
		// remote calls took.
		if (!reportSent) {
			ServerException reportNotSent = new UserFriendlyServerException("Error sending report." +
					" Unable to connect to reporting service. See server logs.");
			runLogger.warning(reportNotSent.getMessage());
			throw reportNotSent;
		}

	}

	/**
	 * A lookup error inside isEmailConfigValid also counts as invalid, so it surfaces as the same
	 * "No email configuration." exception.
	 */
	private void checkEmailConfigured(ScheduledReportRunLogger runLogger)
			throws ServerException {
		boolean configValid = isEmailConfigValid(runLogger);
		if (!configValid) {
			throw new UserFriendlyServerException("No email configuration.");
		}
	}

	/**
	 * The email section is built first; a ServerException from fetching the email settings aborts
	 * the run before any network call is made.
	 */
	private String constructReport(ScheduledReport scheduledReport, ScheduledReportRunLogger runLogger, String userToken, String urlPrefix) throws ServerException {
		JsonObject root = new JsonObject();
		JsonObject email = constructReportEmailJson(scheduledReport, runLogger);
		JsonObject report = constructReportTypeJson(scheduledReport, runLogger, userToken, urlPrefix);

		root.addProperty("reportName", scheduledReport.getName());
		root.addProperty("reportSubTitle", scheduledReport.getScheduledReportSubTitle());
		root.addProperty("showTitlePage", Boolean.valueOf(scheduledReport.getShowTitlePage()));
		root.addProperty("reportTimeoutInMilliseconds", scheduledReport.getScheduledReportTimeoutInMilliseconds());
		// The same UUID the run logger uses, so log lines and the request carry one identifier.
		root.addProperty("runUUID", runLogger.getRunUUID().toString());
		root.add("email", email);
		root.add("report", report);
		root.addProperty("tokenTimeout", ControllerFlags.getInstance().getReportingServiceTokenCacheEvictionPeriodInMinutes());
		root.addProperty("controllerVersion", getControllerVersion());

		// Null values added via addProperty become JsonNull and, because of serializeNulls, are
		// written as null rather than omitted.
		return gson.toJson(root);
	}

    private String getControllerVersion() {
        IConfigurationManager configurationManager = getConfigurationManager();
        return new ControllerVersion(configurationManager.getSchemaVersion(),  configurationManager.getPerformanceProfile()).toString();
    }

    private IConfigurationManager getConfigurationManager() {
        return getUIServiceLocator().getConfigurationManager();
    }

    /**
     * If the notification config is null, config stays an empty object and "from" is absent. If a
     * getter throws partway, the properties added before the failure remain and the rest are
     * missing, for example auth without a config host.
     */
    private JsonObject constructReportEmailJson(ScheduledReport scheduledReport, ScheduledReportRunLogger runLogger) throws ServerException {
		NotificationConfig emailConfig = getEmailConfig(runLogger);
		JsonObject email = new JsonObject();
		JsonObject config = new JsonObject();
		JsonObject auth = new JsonObject();

		if (emailConfig != null) {
			try {
				auth.addProperty("user", emailConfig.getEmailUser());
				auth.addProperty("pass", emailConfig.getEmailPasswd());

				config.addProperty("host", emailConfig.getSmtpHost());
				config.addProperty("port", emailConfig.getSmtpPort());
				config.addProperty("secureConnection", emailConfig.isSecureConnectionSSL());
				config.addProperty("ignoreTLS", emailConfig.isSecureConnectionNever());
				config.add("auth" , auth);

				email.addProperty("from", emailConfig.getFromAddress());
			} catch (Exception ex) {
				runLogger.warning("Exception: " + ex.getMessage() + " Undefined email config object.");
			}
		}
		// Added whether filled or empty, so the email object always has a config member.
		email.add("config", config);
		email.addProperty("type", "SMTP");
		email.addProperty("html",  "Your AppDynamics Report");
		email.addProperty("subject", "AppDynamics Report");
		ArrayList<String> recipients = new ArrayList<String>();
		// getRecipients must not be null, because the for-each loop would throw
		// NullPointerException.
		for (String recipient : scheduledReport.getRecipients()) {
			recipients.add(recipient);
		}
		// Serializing the list and parsing it back yields a JsonArray of strings that can be added
		// as a member.
		email.add("recipients", parser.parse(gson.toJson(recipients)));

		return email;
	}

	/**
	 * CUSTOM_DASH and ANY_PAGE share one builder and both produce an ANY_PAGE payload. An
	 * unhandled type is logged as severe and leaves an empty object, so the request still goes out
	 * with an empty report section. A null type makes the enum switch throw NullPointerException.
	 */
	private JsonObject constructReportTypeJson(ScheduledReport scheduledReport, ScheduledReportRunLogger runLogger, String userToken, String urlPrefix) throws UnauthorizedAccessException {
		JsonObject reportTypeJson = new JsonObject();
		switch (scheduledReport.getType()) {
		case APP_HEALTH:
			reportTypeJson = constructAppHealthReport(scheduledReport, runLogger);
			break;
		case CUSTOM_DASH:
			reportTypeJson = constructAnyPageReport(scheduledReport, runLogger, userToken, urlPrefix);
			break;
		case CONTROLLER_AUDIT:
			reportTypeJson = constructAuditReport(scheduledReport, runLogger);
			break;
		case ANY_PAGE:
			reportTypeJson = constructAnyPageReport(scheduledReport, runLogger, userToken, urlPrefix);
			break;
		default:
			runLogger.severe("scheduledReport type not supported:" + scheduledReport.getType());
		}
		return reportTypeJson;
	}

	/**
	 * Unlike isEmailConfigValid, a lookup failure here is logged and rethrown, which stops the
	 * run.
	 */
	private NotificationConfig getEmailConfig(ScheduledReportRunLogger runLogger) throws ServerException {
		NotificationConfig emailConfig = null;
		try {
			emailConfig = getUIServiceLocator().getAccountManager().getNotificationConfigForScheduledReports();
		} catch (ServerException ex) {
			runLogger.warning("Exception: " + ex.getMessage() + " Unable to get email config.");
			throw ex;
		}
		return emailConfig;
	}

	/**
	 * Swallows lookup errors and reports them as an invalid config.
	 */
	private boolean isEmailConfigValid(ScheduledReportRunLogger runLogger) {
		try {
			return getUIServiceLocator().getAccountManager().isNotificationConfigValid();
		} catch (ServerException ex) {
			runLogger.warning("Exception: " + ex.getMessage() + " Unable to check if email config is valid.");
			return false;
		}
	}

	/**
	 * Any exception, including a missing configuration item, yields null and a warning.
	 */
	private String getReportsServiceHost(ScheduledReportRunLogger runLogger) {
		String httpHostInfo = null;
		try {
			httpHostInfo =  getUIServiceLocator().getConfigurationManager().getConfigurationItem("reports.host.http").getValue();
		} catch (Exception ex) {
			runLogger.warning("Exception: " + ex.getMessage() + " Unable to get HTTP host info.");
		}
		return httpHostInfo;
	}

	private String getReportsServiceHostSecure(ScheduledReportRunLogger runLogger) {
		String httpsHostInfo = null;
		try {
			httpsHostInfo =  getUIServiceLocator().getConfigurationManager().getConfigurationItem("reports.host.https").getValue();
		} catch (Exception ex) {
			runLogger.warning("Exception: " + ex.getMessage() + " Unable to get HTTPS host info.");
		}

		return httpsHostInfo;
	}

	/**
	 * If the lookup throws, the default true is kept. Boolean.valueOf(String) gives true only for
	 * "true" in any case, so a null value gives false. For example, "TRUE" gives true and "yes"
	 * gives false.
	 */
	private Boolean isHttpFallbackEnabled(ScheduledReportRunLogger runLogger) {
		boolean httpFallbackEnabled = true;
		try {
			httpFallbackEnabled =  Boolean.valueOf(getUIServiceLocator().getConfigurationManager().getConfigurationItem("reports.httpfallback.enabled").getValue());
		} catch (Exception ex) {
			runLogger.warning("Exception: " + ex.getMessage() + " Unable to get HTTP fallback flag.");
		}
		return httpFallbackEnabled;
	}

	/**
	 * The page URL is the caller's urlPrefix and the user token travels in the payload; the type
	 * is always ANY_PAGE, whichever of the two types was requested.
	 */
	private JsonObject constructAnyPageReport(ScheduledReport scheduledReport, ScheduledReportRunLogger runLogger, String userToken, String urlPrefix) throws UnauthorizedAccessException {
		JsonObject reportUrlJson = new JsonObject();
		reportUrlJson.addProperty("url", urlPrefix);
		reportUrlJson.addProperty("selectors", scheduledReport.getSelectors());
		reportUrlJson.addProperty("token", userToken);
		reportUrlJson.addProperty("timeZone", scheduledReport.getTimeZoneId());

		JsonObject reportDataJson = new JsonObject();
		reportDataJson.addProperty("type", ScheduledReportType.ANY_PAGE.toString());
		reportDataJson.add("data", reportUrlJson);

		/* User Url Setting for ANY_PAGE type report */
		if (scheduledReport.getUserUrlSettings() != null && scheduledReport.getUserUrlSettings().length > 0) {
            JsonObject reportUserUrlSettingsJson = new JsonObject();

            // Null entries are skipped. With duplicate names, addProperty replaces the earlier
            // value, so the last one wins.
            for (NameValuePair userUrlSetting : scheduledReport.getUserUrlSettings()) {
                if (userUrlSetting != null) {
                    reportUserUrlSettingsJson.addProperty(userUrlSetting.getName(), userUrlSetting.getValue());
                }
            }

            // Added only when at least one setting exists, so consumers must treat userUrlSettings
            // as optional.
            reportDataJson.add("userUrlSettings", reportUserUrlSettingsJson);
        }

		return reportDataJson;
	}


	/**
	 * Type comes from the report itself, unlike the ANY_PAGE builder.
	 */
	private JsonObject constructAppHealthReport(ScheduledReport scheduledReport, ScheduledReportRunLogger runLogger) {
		JsonObject reportDataJson = new JsonObject();
		reportDataJson.addProperty("type", scheduledReport.getType().toString());
		reportDataJson.add("data", getAppHealthData(scheduledReport, runLogger));

		return reportDataJson;
	}

	private JsonObject getAppHealthData(ScheduledReport scheduledReport, ScheduledReportRunLogger runLogger) {
		JsonObject reportData = new JsonObject();
		// The first report data id is taken as the application id. An empty array throws
		// ArrayIndexOutOfBoundsException, which nothing here catches, so the run fails.
		long appId = scheduledReport.getReportDataIds()[0];
		long baselineId = 0;
		reportData.addProperty("timeRange", scheduledReport.getTimeRange());
		reportData.addProperty("timeZone", scheduledReport.getTimeZoneId());

		// Service instances are created on every call rather than shared.
		ApplicationUiServiceImpl appUi = new ApplicationUiServiceImpl();
		EventsUiServiceImpl eventsUi = new EventsUiServiceImpl();
		BusinessTransactionUiServiceImpl btUi = new BusinessTransactionUiServiceImpl();
		ErrorsUiServiceImpl errorsUi = new ErrorsUiServiceImpl();
		// Goes through the getter so a test can substitute the graph service.
		DashboardGraphService dashGraph = getDashboardGraphService();

		// get the application name
		try {
			String appName = appUi.getApplicationById(appId).getName();
			reportData.addProperty("appName", appName);
		} catch (Exception ex) {
			reportData.addProperty("appName", "");
			runLogger.warning("Exception: " + ex.getMessage() + " Unable to get app name.");
		}

		// get the BT and Node health summary
		try {
			ApplicationPerformanceSummary healthSummary = appUi.getBusinessTransactionAndNodeHealthSummary(appId,  scheduledReport.getTimeRange());
			// The cast assumes the DTO serializes to an object. A null summary serializes to
			// "null", which parses to JsonNull, fails the cast and ends up as an empty string
			// through the catch.
			JsonObject healthSummaryJson = (JsonObject) parser.parse(gson.toJson(healthSummary));
			reportData.add("healthSummary", healthSummaryJson);
		} catch (Exception ex) {
			reportData.addProperty("healthSummary", "");
			runLogger.warning("Exception: " + ex.getMessage() + " Unable to get health summary.");
		}

		// get the event counts
		try {
			// The application id serves both as the application and as the entity id, with
			// APPLICATION as the entity type.
			EventCounts eventCounts = eventsUi.getEventCounts(appId, EntityType.APPLICATION, appId, scheduledReport.getTimeRange());
			JsonObject eventCountJson = (JsonObject) parser.parse(gson.toJson(eventCounts));
			reportData.add("eventCounts", eventCountJson);
		} catch (Exception ex) {
			reportData.addProperty("eventCounts", "");
			runLogger.warning("Exception: " + ex.getMessage() + " Unable to get event counts.");
		}

		// get the performance request stats
		try {
			PerformanceRequestStats performanceRequestStats =
					btUi.getPerformanceRequestStats(appId, EntityType.APPLICATION, appId, scheduledReport.getTimeRange());
			JsonObject performanceRequestStatsJson = (JsonObject) parser.parse(gson.toJson(performanceRequestStats));
			reportData.add("performanceRequestStats", performanceRequestStatsJson);
		} catch (Exception ex) {
			reportData.addProperty("performanceRequestStats", "");
			runLogger.warning("Exception: " + ex.getMessage() + " Unable to get performance stats");
		}

		// get the error summary
		try {
			ErrorSummary errorSummary = errorsUi.getErrorSummary(appId, EntityType.APPLICATION, appId, scheduledReport.getTimeRange());
			JsonObject errorSummaryJson = (JsonObject) parser.parse(gson.toJson(errorSummary));
			reportData.add("errorSummary", errorSummaryJson);
		} catch (Exception ex) {
			reportData.addProperty("errorSummary", "");
			runLogger.warning("Exception: " + ex.getMessage() + " Unable to get error summary.");
		}

		// the key metrics snapshot graphs datafeeds
		try {
			// Graph data is requested at the fixed browser width so the rendered graphs have a
			// consistent resolution.
			DashboardGraphData entityStatsData =
							dashGraph.getEntityStatsData(appId, EntityType.APPLICATION.toString(),
								scheduledReport.getTimeRange(), baselineId, COMMON_BROWSER_WIDTH_IN_PIXELS);
			JsonObject entityStatsDataJson =
							(JsonObject) parser.parse(gson.toJson(entityStatsData));
			reportData.add("entityStatsData", entityStatsDataJson);
		} catch (Exception ex) {
			reportData.addProperty("entityStatsData", "");
			runLogger.warning("Exception: " + ex.getMessage() + " Unable to get entity stats.");
		}
		return reportData;
	}

	/**
	 * Public for tests so the graph service used by getAppHealthData can be replaced.
	 */
	@VisibleForTesting
	public DashboardGraphService getDashboardGraphService() {
		return dashboardGraphService;
	}

	private JsonObject constructAuditReport(ScheduledReport scheduledReport, ScheduledReportRunLogger runLogger) {
		JsonObject reportDataJson = new JsonObject();
		reportDataJson.addProperty("type", scheduledReport.getType().toString());
		reportDataJson.addProperty("reportFormat", scheduledReport.getReportFormat().toString());
		reportDataJson.addProperty("hideAuditDiff", scheduledReport.isHideAuditDiff());

		// hideApplicationName is setup based on ApplicationContext Enhancement flags enabled status
		reportDataJson.addProperty("hideApplicationName", !ControllerFlags.getInstance().isAuditApplicationContextEnhancementEnabled());
		reportDataJson.add("data", getAuditData(scheduledReport, runLogger));

		return reportDataJson;
	}

	private JsonObject getAuditData(ScheduledReport scheduledReport, ScheduledReportRunLogger runLogger) {
		JsonObject reportData = new JsonObject();
		// The stored time range string is split on literal dots; the regex is escaped because a
		// bare "." would match any character.
		TimeRangeSpecifier trs =  TimeRangeUtil.createFromPreferenceString(scheduledReport.getTimeRange(), "\\.");
		reportData.addProperty("timeRange", scheduledReport.getTimeRange());
		reportData.addProperty("timeZone", scheduledReport.getTimeZoneId());

		// get the controller audit entries
		try {
			ControllerAuditEntry[] entries = getAuditQueryManager().getControllerAuditEntriesForTimeRangeSpecifier( trs, scheduledReport.getAuditFiltersV2(), true);
			// Serialized as an array; a null result becomes JsonNull and fails the cast, which
			// lands in the catch.
			JsonArray entriesJson = (JsonArray) parser.parse(gson.toJson(entries));
			reportData.add("auditData", entriesJson);
		} catch (Exception ex) {
			// On failure the error text is also sent as auditError, so the report can show why the
			// data is missing.
			reportData.addProperty("auditData", "");
			reportData.addProperty("auditError", ex.getMessage());
			runLogger.warning("Exception: " + ex.getMessage() + " Unable to fetch controller audit report data.");
		}
		return reportData;
	}

    private IControllerAuditQueryManager getAuditQueryManager()
    {
       return getUIServiceLocator().getControllerAuditQueryManager();
    }

    private EventsUiService getUiEventService() {
		return getUIServiceLocator().getEventsUiService();
	}

	/**
	 * The host setting must be an https URL; an http URL gives a plain connection whose cast
	 * throws ClassCastException. That is caught as a failed send, which triggers the HTTP fallback
	 * when enabled.
	 */
	private boolean sendScheduledReportWithHttps(String reportsServiceHostSecure, String reportJSON, ScheduledReportRunLogger runLogger) {
		// make request to Scheduled reports service (via HTTPS)
		try {
		    URL url = new URL(reportsServiceHostSecure);
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			// Must be set before the connection is opened, which happens in sendToReportingService
			// when the output stream is requested.
			conn.setSSLSocketFactory(sslFactory);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");

			return sendToReportingService(conn, reportJSON, runLogger);
		} catch (Exception ex) {
			runLogger.warning("Exception: " + ex.getMessage() + " while sending report HTTPS call");
			return false;
		}
	}

	/**
	 * Uses a plain URLConnection with no socket factory, so the connection type follows the URL
	 * scheme.
	 */
	private boolean sendScheduledReportWithHttp(String reportsServiceHost, String reportJSON, ScheduledReportRunLogger runLogger) {
		// make request to Scheduled reports service (via HTTP)
		try {
		    URL url = new URL(reportsServiceHost);
			URLConnection conn = url.openConnection();
			// For an HTTP connection, asking for the output stream with doOutput set turns the
			// request into a POST.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");

			return sendToReportingService(conn, reportJSON, runLogger);
		} catch (Exception ex) {
			runLogger.warning("Exception: " + ex.getMessage() + " while sending report HTTP call");
			return false;
		}
	}

	/**
	 * Returns true only if the whole body was written and the whole response read; an IOException
	 * propagates to the calling send method, which maps it to false. For an HTTP connection,
	 * getInputStream throws on an error status such as 500, so such replies also count as
	 * failures.
	 */
	@VisibleForTesting
	public boolean sendToReportingService(URLConnection conn, String reportJson, ScheduledReportRunLogger runLogger) throws IOException {
		OutputStreamWriter writer = null;
		BufferedReader reader = null;
		try {
			// No charset is given, so the JSON is encoded in the platform default charset.
			writer = new OutputStreamWriter(conn.getOutputStream());
			writer.write(reportJson);
			writer.flush();
			// Reading the response is what completes the exchange and surfaces the server's
			// status, so the response must be read before success is assumed.
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
			// echo the reporting service response
				 System.out.println(line);
			}
		} finally {
			// Close errors are ignored; the reader is closed before the writer.
			IOUtils.closeQuietly(reader);
			IOUtils.closeQuietly(writer);
		}
		return true;
	}
}
