/*
 * Reads the current account's audit rows from the controller_audit_v2 table over JDBC for a time
 * range and turns each row into a ControllerAuditEntry. Both public entry points go through
 * getControllerAuditEntriesInternal, which checks that the audit log is available, validates the
 * range and, if asked, appends a row limit. For each row it skips the excluded users and resolves
 * a missing object name through the manager for that object type. It then blanks internal
 * application names and keeps the entry only if the audit filters match. A failure in one row is
 * logged and that row is dropped, while an SQLException becomes an InternalServerException.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.controller.audit.AuditManager;
import com.appdynamics.platform.ControllerDataSource;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.dashboard.CustomDashboardServiceInternal;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.AuditFilter;
import com.fenvetra.ee.controller.api.dto.ControllerAuditEntry;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.CustomDashboardV2;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IControllerAuditQueryManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.scheduledreport.ScheduledReportFilterUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;
import javax.sql.DataSource;

/**
 * This bean is responsible for querying Controller Audit
 */
@Stateless
@Interceptors({GuiceInterceptor.class})
public class ControllerAuditQueryManagerBean extends AControllerSessionBean implements IControllerAuditQueryManager
{
    // Parameters in order are start ms, end ms and account id, and both time bounds are inclusive.
    // The select list positions 1 to 12 are the indexes read from the result set below, so
    // reordering columns here means changing every getString and getLong index. The IFNULL keeps
    // rows with a null user name, since comparing NULL with <> yields NULL and would drop them.
    private static final String SELECT_AUDIT_RECORDS_BETWEEN_TIME_RANGE_FOR_ACCCOUNT_ID = "SELECT ts_ms, account_name, user_security_provider_type, user_name," +
            " action, object_type, object_name, object_id, api_key_id, api_key_name, changes, application_name FROM controller_audit_v2 WHERE " +
            "ts_ms >= ? AND ts_ms <= ? AND account_id = ? AND IFNULL(user_name, '') <> 'singularity-agent'";

    // The spaces matter because the row count is concatenated straight after this clause, so the
    // query ends in, say, "limit 5000".
    private static final String QUERY_LIMIT_CLAUSE = " limit ";

    /**
     * Exclude these entries from controller audit
     */
    private static final List<String> INTERNAL_APPS = Arrays.asList("Database Monitoring", "Server & Infrastructure Monitoring");
    // With matches() below, the whole name must be the fixed prefix, a dash and one or more
    // digits: prefix-12 is hidden, but prefix-12a or the bare prefix is not.
    private static final String INTERNAL_ANALYTICS_APP = "^AppDynamics Analytics-([0-9])+";

    // Compiled once and shared, because Pattern is immutable and each row creates its own Matcher.
    private static final Pattern INTERNAL_ANALYTICS_APP_REGEX_PATTERN = Pattern.compile(INTERNAL_ANALYTICS_APP);


    private static final Logger logger = Logger.getLogger(ControllerAuditQueryManagerBean.class.getName());

    @EJB
    private IUserManagerInternal userManagerInternal;

    @EJB
    private IApplicationManagerInternal applicationManagerInternal;

    @EJB
    private IApplicationComponentManagerInternal applicationComponentManagerInternal;

    @Inject
    private CustomDashboardServiceInternal customDashboardServiceInternal;

    @Inject
    private IPolicyManagerInternal policyManagerInternal;

    @Inject
    private AuditLogService auditLogService;

    @Inject
    @ControllerDataSource
    private DataSource dataSource;

    @Inject
    private BtService btService;

    // This check runs in Java after the query, and since the SQL already drops one of these names,
    // in practice it adds the exclusion of the system user. A null user name is not in the set, so
    // that row is kept.
    private static final Set<String> disabledUserNames = new HashSet<>(Arrays.asList("system", "singularity-agent"));

    // Only the audit service is set here, and dataSource and every manager field stay null.
    @VisibleForTesting
    ControllerAuditQueryManagerBean(AuditLogService auditLogService)
    {
        this.auditLogService = auditLogService;
    }

    // This is enough for the query path, but the object-name managers stay null, so a row needing
    // a name lookup fails inside getObjectName, which logs the error and leaves the name null.
    @VisibleForTesting
    public ControllerAuditQueryManagerBean(AuditLogService auditLogService, DataSource dataSource)
    {
        this.auditLogService = auditLogService;
        this.dataSource = dataSource;
    }

    // The container uses this constructor and then fills the fields through @EJB and @Inject.
    public ControllerAuditQueryManagerBean()
    {
    }

    // No filters (null is passed to ScheduledReportFilterUtility) and no limit clause.
    @Override
    public ControllerAuditEntry[] getControllerAuditEntries(long startTimeStampMs,
                                                            long endTimeStampMs)
            throws ServerException
    {
       return getControllerAuditEntriesInternal(startTimeStampMs, endTimeStampMs, null, false);
    }

    // Availability is checked before the range, so while the log is unavailable even a bad range
    // yields InternalServerException. The result is an array, empty when no row survives.
    private ControllerAuditEntry[] getControllerAuditEntriesInternal(long startTimeStampMs,
                                                                     long endTimeStampMs,
                                                                     AuditFilter[] auditFilters,
                                                                     boolean limitReturnedRows) throws ServerException {
        if (!getAuditManager().isAuditLogAvailable()) {
            String errorMessage = "Controller audit log is not currently available, migration in progress.";
            Level logLevel = Level.WARNING;
            logger.log(logLevel, "ID000244: Controller audit log is not currently available, migration in progress.");
            throw new InternalServerException(errorMessage);
        }

        // Equal bounds are allowed and select only rows at that exact millisecond, while start
        // 2000 with end 1000 throws IllegalOperationException.
        if (startTimeStampMs > endTimeStampMs) {
            String errorMessage = "ID000244: Start time stamp: " + startTimeStampMs + " is greater than end time stamp" + endTimeStampMs + " . Illegal operation.";
            logger.log(Level.WARNING, errorMessage);
            throw new IllegalOperationException(errorMessage);
        }

        String queryString;

        // The limit caps rows read from the database before the user, application and filter
        // checks, so fewer entries than the limit can come back even when more matching rows
        // exist.
        if (limitReturnedRows) {
            queryString = SELECT_AUDIT_RECORDS_BETWEEN_TIME_RANGE_FOR_ACCCOUNT_ID + QUERY_LIMIT_CLAUSE +
                    ControllerFlags.getInstance().getScheduledReportMaximumAuditRowsToRetrieve();
        } else {
            queryString = SELECT_AUDIT_RECORDS_BETWEEN_TIME_RANGE_FOR_ACCCOUNT_ID;
        }

        logger.log(Level.FINEST, "ID000151: Query to get controller audit records for scheduled report: %", queryString);
        // Built once per call, it is applied to each finished entry, so filters see resolved
        // object names and see hidden applications as null.
        ScheduledReportFilterUtility filterUtility = new ScheduledReportFilterUtility(auditFilters);

        // Try-with-resources closes the statement and connection on every exit, including the
        // return of the array.
        try (Connection connection = dataSource.getConnection();
             PreparedStatement preparedStatement = connection.prepareStatement(queryString)) {
            preparedStatement.setLong(1, startTimeStampMs);
            preparedStatement.setLong(2, endTimeStampMs);
            // The account comes from the inherited session state, which scopes results to the
            // caller's current account.
            preparedStatement.setLong(3, _getCurrentAccount().getId());
            ArrayList<ControllerAuditEntry> entries = new ArrayList<>();
            // This counts every row read, including skipped and failed ones, because the increment
            // sits in finally, which also runs on continue. It feeds only the FINEST log.
            long totalRecordsRetrievedCount = 0;

            try (ResultSet resultSet = preparedStatement.executeQuery()) {
                while (resultSet.next()) {
                    try {
                        String userName = resultSet.getString(4);

                        // Checked before any other column is read, so skipped rows trigger no
                        // lookups.
                        if (disabledUserNames.contains(userName)) {
                            continue;
                        }

                        ControllerAuditEntry entry = new ControllerAuditEntry();
                        entry.setUserName(userName);
                        entry.setTimeStamp(resultSet.getLong(1));
                        entry.setAccountName(resultSet.getString(2));
                        entry.setSecurityProviderType(resultSet.getString(3));

                        entry.setAction(resultSet.getString(5));

                        String objectType = resultSet.getString(6);
                        String objectName = resultSet.getString(7);
                        // getLong returns 0 for SQL NULL, so a row without object_id gets id 0 and
                        // any name lookup uses 0.
                        long objectId = resultSet.getLong(8);

                        // A stored name is used as is, and a row with neither type nor name keeps
                        // both null.
                        if (objectType != null && objectName == null) {

                            objectName = getObjectName(objectId, objectType);
                        }

                        entry.setObjectType(objectType);
                        entry.setObjectName(objectName);
                        entry.setObjectId(objectId);

                        String apiKeyId = resultSet.getString(9);
                        String apiKeyName = resultSet.getString(10);
                        entry.setApiKeyId(apiKeyId);
                        entry.setApiKeyName(apiKeyName);

                        String changes = resultSet.getString(11);
                        entry.setChanges(changes);

                        String applicationName = resultSet.getString(12);

                        // The application name stays null when it is empty, one of the two listed
                        // internal names, or a match for the pattern; otherwise it is copied
                        // unchanged.
                        if (applicationName != null && !applicationName.isEmpty()) {
                            if (!INTERNAL_APPS.contains(applicationName)) {
                                // There exists an internal analytics app, excluding it from the audit for the customer
                                Matcher matcher = INTERNAL_ANALYTICS_APP_REGEX_PATTERN.matcher(applicationName);
                                if (!matcher.matches()) {
                                    entry.setApplicationName(applicationName);
                                }
                            }
                            // else not set application name, which will continue to have null as default value
                        }
                        // else not set application name, which will continue to have null as default value

                        if (filterUtility.isMatch(entry)) {
                            // Entries are appended in result-set order, which is the order of the
                            // returned array.
                            entries.add(entry);
                        }
                    } catch (Exception ex) {
                        // A failure in one row, including one from the filter, drops only that row
                        // and the loop moves on.
                        logger.log(Level.SEVERE,"ID000152: Exception occurred for single controller audit record " + ex.getMessage());
                    } finally {
                        totalRecordsRetrievedCount++;
                    }

                }
            }

            logger.log(Level.FINEST, "ID000153: Total records retrieved from controller audit: " + totalRecordsRetrievedCount +
                            "Total records passing to the reporting service: " + entries.size());

            return entries.toArray(new ControllerAuditEntry[entries.size()]);
        } catch (SQLException ex) {
            // A SQL failure is logged and reported to the caller as a server error.
            logger.log(Level.SEVERE, "ID000152: Exception: " + ex.getMessage() + " while polling for controller audit entries", ex);
            throw new InternalServerException("ID000152: Exception: " + ex.getMessage() + " while polling for controller audit entries");
        }

    }

    // Never throws: any exception from the lookup, such as a null manager, is logged and becomes
    // null, so a bad reference leaves the entry with a null name rather than dropping the row.
    private String getObjectName(long objectId, String objectType)
    {
        try
        {
            return getObjectNameInternal(objectId, objectType);
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "ID000152: Exception: " + ex.getMessage() + " while getting object name for " +
                    "object type: " + objectType + " and id: " + objectId);
        }

        return null;
    }

    private String getObjectNameInternal(long objectId, String objectType) throws ServerException
    {
        // A String switch compares with equals, so the type must match these upper-case values
        // exactly. A null type would throw, but the only caller passes a non-null type.
        switch (objectType)
        {
            case "USER":

                User user = userManagerInternal.getUserById(objectId);

                return user == null ? null : user.getDisplayName();

            case "APPLICATION":

                Application application = applicationManagerInternal.getApplicationById(objectId);

                return application == null ? null : application.getName();

            case "APPLICATION_COMPONENT":

                ApplicationComponent applicationComponent = applicationComponentManagerInternal.getApplicationComponentById(objectId);

                return applicationComponent == null ? null : applicationComponent.getName();

            case "APPLICATION_COMPONENT_NODE":

                ApplicationComponentNode applicationComponentNode = applicationComponentManagerInternal.getApplicationComponentNodeById(objectId);

                return applicationComponentNode == null ? null : applicationComponentNode.getName();

            case "DASHBOARD":

                CustomDashboardV2 customDashboard = customDashboardServiceInternal.getDashboardById2(objectId);

                return customDashboard == null ? null : customDashboard.getName();

            // Both transaction types resolve through the same btService lookup by id.
            case "BUSINESS_TRANSACTION":
            case "BUSINESS_TRANSACTION_GROUP":

                ABusinessTransactionObject bt = btService.getBusinessTransactionObjectNoPermCheck(objectId);

                return bt == null ? null : bt.getName();

            case "POLICY":

                PolicyTemplate policyTemplate = policyManagerInternal.getPolicyById(objectId);

                return policyTemplate == null ? null : policyTemplate.getName();

            // An unknown type is logged at SEVERE and yields null instead of failing the row.
            default:

                logger.log(Level.SEVERE, "ID000152: Object type: %s not supported for object names", objectType);

                return null;
        }
    }

    // Converts the range to milliseconds with getTime() on its start and end and delegates,
    // passing the filters and limit flag through unchanged.
    @Override
    public ControllerAuditEntry[] getControllerAuditEntriesForTimeRangeSpecifier(TimeRangeSpecifier timeRangeSpecifier,
                                                                                 AuditFilter[] auditFilters,
                                                                                 boolean limitReturnedRows)
            throws ServerException {
        // A null specifier is rejected as an illegal operation before any database work.
        if (timeRangeSpecifier == null) {
            String errorMessage = "ID000152: TRS is NULL";
            logger.log(Level.SEVERE, "ID000152: TRS is NULL");
            throw new IllegalOperationException(errorMessage);
        }

        TimeRange timeRange = timeRangeSpecifier.getTimeRange();
        //Get the ms value for the timeranges
        return getControllerAuditEntriesInternal(timeRange.getStartTime().getTime(), timeRange.getEndTime().getTime(),
                auditFilters, limitReturnedRows);

    }

    // The internal query calls this for its availability check, so overriding it in a test changes
    // that check.
    @VisibleForTesting
    public AuditManager getAuditManager() {
        return auditLogService.getAuditManager();
    }
}
