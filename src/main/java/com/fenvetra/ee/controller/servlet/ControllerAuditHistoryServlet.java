/*
 * Returns audit entries for a caller-supplied window of at most one day as a downloadable JSON
 * attachment. doGet lets the system role through, requires account VIEW permission from everyone
 * else, and reports the elapsed time as telemetry on every path. doGetInternal parses and checks
 * startTime and endTime and picks the output time zone. When a feature flag is on, it also builds
 * include and exclude filters. It then queries the audit manager and rewrites each entry's display
 * date in the chosen zone. The entries are serialized to a JSON file named after the window, the
 * file is streamed to the response, and then it is deleted.
 */
package com.fenvetra.ee.controller.servlet;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.trackingservice.api.PublicAPI;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.AuditFilter;
import com.fenvetra.ee.controller.api.dto.ControllerAuditEntry;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.scheduledreports.AuditFilterType;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.api.services.model.IControllerAuditQueryManager;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.util.io.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet that retrieves audit records for a time range into a temporary JSON file, and then transfers the content
 * of this temporary file to the output stream of the response.
 */
 
public class ControllerAuditHistoryServlet extends  HttpServlet {

    private static final Logger logger = Logger.getLogger(ControllerAuditHistoryServlet.class.getName());
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, the largest allowed gap between startTime and endTime.
     */
    private static final long MILLISECONDS_PER_DAY = 86400000L;
    /**
     * Used for both parsing the request times and formatting the output dates. It needs
     * milliseconds and a numeric zone offset such as -0700.
     */
    static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    static final String START_TIME_PARAM_NAME  = "startTime";
    static final String END_TIME_PARAM_NAME = "endTime";
    static final String INCLUDE_FILTER_PARAM_NAME = "include";
    static final String EXCLUDE_FILTER_PARAM_NAME = "exclude";
    private static final String OUTPUT_TIME_ZONE_ID_PARAM_NAME = "timeZoneId";
    /**
     * Appended to a parameter name to build the 400 message for a missing or unparsable time.
     */
    static final String DATE_FORMAT_ERROR_MESSAGE = " is either not specified or in wrong format. Expect format like "
            + "2015-08-07T15:50:03.607-0700.";
    private IPermissionsManagerInternal permissionsManager;

    @Override
    public void init() {
        // The permission manager is taken from the Guice injector once at init. Everything else
        // reads it through getPermissionManager, which tests can override.
        permissionsManager = GuiceEJBInjectorHolder.getInjector().getInstance(IPermissionsManagerInternal.class);
    }

    @VisibleForTesting
    protected IPermissionsManagerInternal getPermissionManager() {
        return permissionsManager;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Captured before the permission check, so the telemetry duration also covers requests
        // rejected with 403.
        long startTime = System.currentTimeMillis();
        try {
            // Callers with the system role skip the account VIEW check entirely.
            if (!UserLoginContext.isSystemRole()) {
                try {
                    getPermissionManager().checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.VIEW, true);
                } catch (UnauthorizedAccessException | PermissionException pEx) {
                    logger.warning(pEx.toString());
                    // After the 403 the method returns; the finally block still sends telemetry.
                    resp.sendError(HttpServletResponse.SC_FORBIDDEN, "Current user does not have access to this API.");
                    return;
                }
            }

            doGetInternal(req, resp);
        } finally {
            // Runs on every exit, including 403, 400 and thrown exceptions.
            TrackingServiceHelper.sendTelemetryEvents(PublicAPI.RETRIEVE_CONTROLLER_AUDITORY_HISTORY, System.currentTimeMillis() - startTime);

        }
    }

    @VisibleForTesting
    protected void doGetInternal(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // A new SimpleDateFormat is created per request because that class is not thread-safe and
        // the servlet instance is shared across requests.
        DateFormat dateFormat = new SimpleDateFormat(ControllerAuditHistoryServlet.DATE_FORMAT_PATTERN);

        // These zero values are never used. Every path that leaves them unset returns with a 400
        // first.
        long startTimeInMs = 0L;
        long endTimeInMs = 0L;
        // Stays null when the scheduled-report audit flag is off, and is then passed to the query
        // manager as null.
        AuditFilter[] auditFilters = null;
        boolean invalidInput = false;

        // Validate startTime
        try {
            String startTimeString = req.getParameter(START_TIME_PARAM_NAME);
            // A missing parameter and an unparsable one set the same flag, so both produce the
            // same 400 message.
            if (startTimeString == null) {
                invalidInput = true;
            } else {
                Date startTime = dateFormat.parse(startTimeString);
                startTimeInMs = startTime.getTime();
            }
        } catch (ParseException e) {
            invalidInput = true;
        }

        if (invalidInput) {
            String errorMsg = START_TIME_PARAM_NAME + DATE_FORMAT_ERROR_MESSAGE;
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, START_TIME_PARAM_NAME + DATE_FORMAT_ERROR_MESSAGE);
            return;
        }

        // Validate endTime
        try {
            String endTimeString = req.getParameter(END_TIME_PARAM_NAME);
            // Same handling as startTime: absent or unparsable gives a 400 naming endTime.
            if (endTimeString == null) {
                invalidInput = true;
            } else {
                Date endTime = dateFormat.parse(req.getParameter(END_TIME_PARAM_NAME));
                endTimeInMs = endTime.getTime();
            }
        } catch (ParseException e) {
            invalidInput = true;
        }

        if (invalidInput) {
            String errorMsg = END_TIME_PARAM_NAME + DATE_FORMAT_ERROR_MESSAGE;
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, END_TIME_PARAM_NAME + DATE_FORMAT_ERROR_MESSAGE);
            return;
        }

        // Validate time range
        if (endTimeInMs <= startTimeInMs) {
            String errorMsg = "endTime cannot be earlier than or equal to startTime.";
            // Equal times are rejected too, so the window must span at least one millisecond.
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "endTime cannot be earlier than or equal to startTime.");
            return;
        }
        // Times exactly 86,400,000 ms apart pass. A gap of 86,400,001 ms is rejected and the
        // caller must split the range.
        if (endTimeInMs - startTimeInMs > MILLISECONDS_PER_DAY) {
            String errorMsg = "Query time range is up to one day. You may divide the time range into multiple calls.";
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Query time range is up to one day. You may divide the"
                    + " time range into multiple calls.");
            return;
        }

        // The JVM default zone is used when timeZoneId is absent. TimeZone.getTimeZone returns GMT
        // for an ID it does not recognize rather than failing.
        TimeZone timeZone = TimeZone.getDefault();
        String timeZoneId = req.getParameter(OUTPUT_TIME_ZONE_ID_PARAM_NAME);
        if(timeZoneId != null) {
            timeZone = TimeZone.getTimeZone(timeZoneId);
        }

        // Validate audit filters
        try {
            String [] includeFilterParams = req.getParameterValues(INCLUDE_FILTER_PARAM_NAME);
            String [] excludeFilterParams = req.getParameterValues(EXCLUDE_FILTER_PARAM_NAME);
            List<AuditFilter> includeFilters = Lists.newArrayList();
            List<AuditFilter> excludeFilters = Lists.newArrayList();
            // When this flag is off, include and exclude parameters are ignored without an error
            // and no filters are applied.
            if (ControllerFlags.getInstance().isScheduledReportAuditEnhancementEnabled()) {
                if (includeFilterParams != null) {
                    for (String includeFilterParam : includeFilterParams) {
                        AuditFilter filter = createAuditFilters(includeFilterParam, AuditFilterType.INCLUDE);
                        includeFilters.add(filter);
                    }
                }

                if (excludeFilterParams != null) {
                    for (String excludeFilterParam : excludeFilterParams) {
                        AuditFilter filter = createAuditFilters(excludeFilterParam, AuditFilterType.EXCLUDE);
                        excludeFilters.add(filter);
                    }
                }

                // Include filters come before exclude filters in the combined array.
                auditFilters = Stream.concat(includeFilters.stream(), excludeFilters.stream()).toArray(AuditFilter[]::new);
            }
        } catch (Exception e) {
            String errorMsg = "Audit filters are not specified in correct format.";
            // Any filter parsing error becomes a ServletException rather than a 400 response. The
            // original message is appended after "..".
            throw new ServletException(errorMsg + ".. " + e.getMessage());
        }

        try {
            // Order matters: entries are fetched, then their display dates are rewritten in the
            // requested zone, and only then serialized.
            ControllerAuditEntry[] auditEntries = getAuditEntryArray(startTimeInMs, endTimeInMs, auditFilters);
            formatAuditDateTime(auditEntries, timeZone);
            readAndTransferAuditHistoryRecords(startTimeInMs, endTimeInMs, auditEntries, resp);
        } catch(Exception ex) {
            throw new ServletException(ex);
        }
    }

    /**
     * Overwrites each entry's audit date-time string with its epoch-millisecond timestamp
     * formatted in the requested zone. A null array is left as is.
     */
    private void formatAuditDateTime(ControllerAuditEntry[] auditEntries, TimeZone timeZone) {
        if(auditEntries == null) {
            return;
        }
        DateFormat dateFormat = new SimpleDateFormat(ControllerAuditHistoryServlet.DATE_FORMAT_PATTERN);
        dateFormat.setTimeZone(timeZone);
        for (ControllerAuditEntry auditEntry : auditEntries) {
            auditEntry.setAuditDateTime(dateFormat.format(new Date(auditEntry.getTimeStamp())));
        }
    }

    private ControllerAuditEntry[] getAuditEntryArray(long startTimeInMs, long endTimeInMs, AuditFilter[] auditFilters) throws ServerException {

        IControllerAuditQueryManager controllerAuditQueryManager = getIControllerAuditQueryManager();
        TimeRangeSpecifier trs = new TimeRangeSpecifier();
        // Builds an explicit BETWEEN_TIMES range from the validated bounds.
        trs.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
        trs.setStartTime(new Date(startTimeInMs));
        trs.setEndTime(new Date(endTimeInMs));
        ControllerAuditEntry[] auditEntries = controllerAuditQueryManager.getControllerAuditEntriesForTimeRangeSpecifier(trs, auditFilters, false);
        return auditEntries;
    }

    protected void readAndTransferAuditHistoryRecords(long startTimeInMs, long endTimeInMs,
                                                      ControllerAuditEntry[] auditEntries,
                                                      HttpServletResponse resp) throws IOException {
        // The name embeds the window and the current time. Start 1000, end 2000 and current time
        // 3000 give "audit_history_1000_2000__3000.json". The same name is sent, URL-encoded, as
        // the download filename.
        String fileName = "audit_history_" + startTimeInMs + "_" + endTimeInMs + "__" + System.currentTimeMillis() + ".json";
        // createFile throws if a file with this name already exists.
        File file = createFile(fileName);
        try (FileWriter fileWriter = new FileWriter(file)) {
            // Gson writes the whole array in one string. A null array serializes as "null".
            String auditHistoryDataInJson = new Gson().toJson(auditEntries);
            fileWriter.write(auditHistoryDataInJson);
            // The content type and attachment header are set while writing the file, before the
            // response output stream is obtained and the body is sent.
            resp.setContentType("application/json");
            resp.setHeader("Content-Disposition", "attachment; filename=\"" + URLEncoder.encode(fileName, "UTF-8") + "\"");
        } catch (IOException e) {
            // A write failure becomes an IllegalStateException, which doGetInternal's catch wraps
            // in a ServletException.
            throw new IllegalStateException("Failed to write audit history records to temporary file", e);
        }
        // Copies the file contents to the response body, passing 4096 to the transfer helper.
        FileUtil.transferContent(resp.getOutputStream(), new FileInputStream(file), 4096);
        // The deletion result is only logged at FINEST. A failed delete does not affect the
        // response.
        boolean isfileDeleted = file.delete();
        if (logger.isLoggable(Level.FINEST)){
            logger.log(Level.FINEST, "Temporary audit file {0} deletion status: {1}", new Object[] {fileName, isfileDeleted});
        }
    }

    /**
     * Protected so tests can supply their own audit query manager instead of the global bean.
     */
    protected IControllerAuditQueryManager getIControllerAuditQueryManager() {
        return ContextImpl.getInstance().getGlobalBeanInstance(IControllerAuditQueryManager.class);
    }

    /**
     * Splits on ':' and requires exactly two parts. "a:b" gives a filter with "a" and "b". "a" and
     * "a:b:c" are rejected. "a:" is also rejected, because String.split drops the trailing empty
     * string and leaves one part.
     */
    private AuditFilter createAuditFilters(String auditFilterParam, AuditFilterType filterType) {
        boolean invalidInput = false;
        AuditFilter auditFilter = null;
        if (auditFilterParam != null) {
            try {
                String [] f = auditFilterParam.split(":");
                if (f.length == 2) {
                    auditFilter = new AuditFilter(f[0], f[1], filterType);
                } else {
                    invalidInput = true;
                }
            } catch (Exception e) {
                invalidInput = true;
            }
        }
        // A null parameter leaves auditFilter null and is rejected the same way as a malformed
        // one.
        if (invalidInput || auditFilter == null) {
            throw new IllegalArgumentException("Invalid request parameters for audit filters");
        }
        return auditFilter;
    }
    
    /**
     * The relative name resolves against the JVM's working directory. createNewFile returns false
     * if the file already exists, and that case is turned into an exception.
     */
    File createFile(String fileName) throws IOException {
        File file = new File(fileName);

        if (file.createNewFile()) {
            return file;
        } else {
            throw new IllegalStateException("Failed to create temporary audit history file");
        }
    }
}
