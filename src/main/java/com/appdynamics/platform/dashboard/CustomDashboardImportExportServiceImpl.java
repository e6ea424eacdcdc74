/*
 * Turns stored custom dashboards into JSON-ready templates and turns such templates back into new
 * dashboards. Export runs from a dashboard id through the DAO lookup and a per-call
 * CustomDashboardEntityExporter, then Jackson writes indented JSON to the caller's writer. Import
 * parses JSON with a lenient mapper, validates the refresh interval and updates widget view
 * properties when the template has widgets and a format version, then importDashboard checks the
 * CREATE_DASHBOARDS permission, converts through a per-call CustomDashboardTemplateImporter,
 * stamps creator and timestamps, and persists. Both stream-facing methods catch failures and
 * report them on a CustomDashboardImportExportResult rather than throwing.
 */
package com.appdynamics.platform.dashboard;

import com.appdynamics.alerting.actions.api.ActionService;
import com.appdynamics.alerting.entitystash.RelevantAppEntitiesFactory;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.baselines.metadata.api.MetricBaselineService;
import com.appdynamics.controller.mds.rbac.MdsIdentityAccessClient;
import com.appdynamics.controller.sim.internal.ISimMachineIdToNodeIdMapper;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metricbrowser.api.MetricBrowserService;
import com.appdynamics.platform.apm.service.backend.BackendService;
import com.appdynamics.platform.dashboard.db.CustomDashboardDao;
import com.appdynamics.platform.dashboard.entity.CustomDashboardEntity;
import com.appdynamics.platform.dashboard.template.CustomDashboardTemplate;
import com.appdynamics.platform.services.configuration.impl.business.exceptions.InvalidInputException;
import com.appdynamics.topology.api.IMachineInstanceManagerInternal;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IJMXEntityManagerInternal;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IEventReactorManagerInternal;
import com.fenvetra.ee.controller.beans.model.IIdentityManager;
import com.fenvetra.ee.controller.beans.model.IInfoPointGathererConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IMobileApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IPolicyManagerInternal;
import com.fenvetra.ee.controller.config.xml.CustomDashboardImportExportResult;
import com.fenvetra.ee.controller.config.xml.ILoggerWrapper;
import com.fenvetra.ee.controller.entity.IdentityEntity;
import com.fenvetra.ee.controller.importexport.ImportExportEntityService;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.io.InputStream;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Singleton;
import javax.persistence.EntityManager;

import org.hibernate.Hibernate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * As a javax.inject singleton the one instance is shared by concurrent callers, so it holds only
 * injected collaborators and keeps the non-thread-safe date formatter per thread.
 */
@Singleton
public class CustomDashboardImportExportServiceImpl implements CustomDashboardImportExportService {

    private static final Logger logger = LoggerFactory.getLogger(CustomDashboardImportExportServiceImpl.class);

    /**
     * Prefixed to every log message this class writes, so all import and export log lines share
     * one searchable tag.
     */
    private static final String IMPORT_EXPORT_ID000549 = "ID000549";

    private static final String DATE_FORMAT_STRING = "MM/dd/yyyy HH:mm:ss";
    /**
     * SimpleDateFormat is not thread-safe, so each thread lazily gets its own instance; both the
     * reading mapper and the writing mapper use it, so dates are written and read with the same
     * month/day/year 24-hour pattern.
     */
    private static final ThreadLocal<DateFormat> dateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat(DATE_FORMAT_STRING));

    /**
     * These three values only feed the error text at 270. TimeUnit conversion truncates, so a
     * maximum of 129,600,000 ms would show as 129600 secs but only 1 day.
     */
    private static final long MIN_INTERVAL_SECS = TimeUnit.MILLISECONDS.toSeconds(CustomDashboardTemplate.MIN_REFRESH_INTERVAL);
    private static final long MAX_INTERVAL_SECS = TimeUnit.MILLISECONDS.toSeconds(CustomDashboardTemplate.MAX_REFRESH_INTERVAL);
    private static final long MAX_INTERVAL_DAYS = TimeUnit.MILLISECONDS.toDays(CustomDashboardTemplate.MAX_REFRESH_INTERVAL);

    /**
     * Most of these collaborators are never called here; they are handed to the importer or
     * exporter constructors, while this class itself calls only the DAO, the permission and
     * identity managers and the EntityManager provider.
     */
    private final IApplicationManagerInternal appMgr;
    private final IDBMonService dbMonService;
    private final IInfoPointGathererConfigManagerInternal infoPointMgr;
    private final IMobileApplicationManagerInternal maMgr;
    private final ImportExportEntityService importExportEntityService;
    private final BtService btService;
    private final IJMXEntityManagerInternal jmxMgr;
    private final IApplicationDiagnosticDataManagerInternal addMgr;
    private final IPolicyManagerInternal policyMgr;
    private final IEventReactorManagerInternal eventReactorMgr;
    private final IApplicationComponentManagerInternal applicationComponentManagerInternal;
    private final IMachineInstanceManagerInternal machineMgr;
    private final ISimMachineIdToNodeIdMapper simMachineNodeMapper;
    private final MdsIdentityAccessClient identityAccessClient;
    private final RelevantAppEntitiesFactory relevantAppEntitiesFactory;
    private final IMetadataCache metadataCache;
    private final Provider<EntityManager> emProvider;
    private final IAccountManagerInternal accountMgr;
    private final MetricBrowserService metricBrowser;
    private final IMetricQueryManagerInternal metricQueryMgr;
    private final CustomDashboardServiceInternal customDashboardMgr;
    private final CustomDashboardDao dashboardDao;
    private final ActionService actionService;
    private final MetricBaselineService metricBaselineService;
    private final IPermissionsManagerInternal permissionManager;
    private final IIdentityManager identityManager;
    private final BackendService backendService;

    /**
     * Guice supplies every dependency; the constructor only stores them and does no null checks.
     */
    @Inject
    public CustomDashboardImportExportServiceImpl(IApplicationManagerInternal appMgr,
                                                  IDBMonService dbMonService,
                                                  IInfoPointGathererConfigManagerInternal infoPointMgr,
                                                  IMobileApplicationManagerInternal maMgr,
                                                  ImportExportEntityService importExportEntityService,
                                                  BtService btService,
                                                  IJMXEntityManagerInternal jmxMgr,
                                                  IApplicationDiagnosticDataManagerInternal addMgr,
                                                  IPolicyManagerInternal policyMgr,
                                                  IEventReactorManagerInternal eventReactorMgr,
                                                  IApplicationComponentManagerInternal applicationComponentManagerInternal,
                                                  IMachineInstanceManagerInternal machineMgr,
                                                  ISimMachineIdToNodeIdMapper simMachineNodeMapper,
                                                  MdsIdentityAccessClient identityAccessClient,
                                                  RelevantAppEntitiesFactory relevantAppEntitiesFactory,
                                                  IMetadataCache metadataCache,
                                                  Provider<EntityManager> emProvider,
                                                  IAccountManagerInternal accountMgr,
                                                  MetricBrowserService metricBrowser,
                                                  IMetricQueryManagerInternal metricQueryMgr,
                                                  CustomDashboardServiceInternal customDashboardMgr,
                                                  CustomDashboardDao dashboardDao,
                                                  ActionService actionService,
                                                  IPermissionsManagerInternal permissionManager,
                                                  IIdentityManager identityManager,
                                                  MetricBaselineService metricBaselineService,
                                                  BackendService backendService) {

        this.appMgr = appMgr;
        this.dbMonService = dbMonService;
        this.infoPointMgr = infoPointMgr;
        this.maMgr = maMgr;
        this.importExportEntityService = importExportEntityService;
        this.btService = btService;
        this.jmxMgr = jmxMgr;
        this.addMgr = addMgr;
        this.policyMgr = policyMgr;
        this.eventReactorMgr = eventReactorMgr;
        this.applicationComponentManagerInternal = applicationComponentManagerInternal;
        this.machineMgr = machineMgr;
        this.simMachineNodeMapper = simMachineNodeMapper;
        this.identityAccessClient = identityAccessClient;
        this.relevantAppEntitiesFactory = relevantAppEntitiesFactory;
        this.metadataCache = metadataCache;
        this.emProvider = emProvider;
        this.accountMgr = accountMgr;
        this.metricBrowser = metricBrowser;
        this.metricQueryMgr = metricQueryMgr;
        this.customDashboardMgr = customDashboardMgr;
        this.dashboardDao = dashboardDao;
        this.actionService = actionService;
        this.permissionManager = permissionManager;
        this.identityManager = identityManager;
        this.metricBaselineService = metricBaselineService;
        this.backendService = backendService;
    }

    /**
     * Loads the entity in a REQUIRED transaction and delegates to the private overload that builds
     * the template.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public CustomDashboardTemplate exportDashboard(long dashboardId) throws ServerException {
        CustomDashboardEntity dashboard = dashboardDao.getById(dashboardId);
        // A missing id fails fast with the id in the message, e.g. id 42 gives "Dashboard with id:
        // 42 not found", and no exporter is created.
        if (dashboard == null) throw new ObjectNotFoundException(String.format("Dashboard with id: %d not found", dashboardId));
        logger.debug("{}: exporting dashboard {}:{}", IMPORT_EXPORT_ID000549, dashboard.getId(), dashboard.getName());
        return exportDashboard(dashboard);
    }

    /**
     * The permission check runs before any conversion, so no importer is built for a caller
     * without dashboard-creation rights.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public CustomDashboardEntity importDashboard(CustomDashboardTemplate template,
                                                 boolean resolveReferences,
                                                 ILoggerWrapper loggerWrapper,
                                                 CustomDashboardImportExportResult importResult,
                                                 boolean persistNow,
                                                 long applicationId) throws ServerException {

        permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CREATE_DASHBOARDS, true);

        // Read once so the same identity becomes both creator and last modifier.
        IdentityEntity currentIdentity = identityManager.getCurrentIdentityEntity();

        // A new importer per call, given the template's own template flag and entity type, the
        // caller's result and logger, and the EntityManager current for this call.
        CustomDashboardTemplateImporter converter = new CustomDashboardTemplateImporter(resolveReferences,
                template.isTemplate(),
                template.getTemplateEntityType(),
                customDashboardMgr, appMgr,
                applicationComponentManagerInternal,
                dbMonService, infoPointMgr, maMgr,
                importExportEntityService,
                jmxMgr, addMgr, accountMgr,
                policyMgr, eventReactorMgr,
                metricBrowser, metricQueryMgr,
                emProvider.get(), loggerWrapper,
                importResult, simMachineNodeMapper,
                machineMgr, identityAccessClient,
                metadataCache, relevantAppEntitiesFactory,
                actionService, backendService, metricBaselineService);

        // A non-zero applicationId selects a target application; this branch returns the converted
        // entity without initializing its account or calling dashboardDao.create, whatever
        // persistNow says. Zero means no target application.
        if (applicationId != 0) {
            logger.debug("{}: convert template to dashboard with target application as {}", IMPORT_EXPORT_ID000549, applicationId);
            converter.setTargetApplication(applicationId);
            return convertTemplateToDashboard(template, currentIdentity, converter);
        } else {
            CustomDashboardEntity newEntity = convertTemplateToDashboard(template, currentIdentity, converter);

            // Forces the account association to load if it is a lazy proxy, so callers can read it
            // after this method returns.
            Hibernate.initialize(newEntity.getAccount());

            // With persistNow false the entity is returned unsaved and persisting it is left to
            // the caller.
            if (persistNow) dashboardDao.create(newEntity);
            return newEntity;
        }
    }

    /**
     * Never throws for a failed import: every exception is caught, turned into one error on the
     * result, and success is set from the result's error list.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public CustomDashboardImportExportResult convertAndPersistFromInputStream(InputStream exportContents,
                                                                              ILoggerWrapper loggerWrapper) {
        CustomDashboardImportExportResult result = new CustomDashboardImportExportResult();
        // Holds the single failure recorded by the catch blocks; it stays null when the import
        // completed without an exception.
        ErrorMessage statusMessage = null;
        try {

            // The mapper ignores unknown JSON fields, so only syntax errors (JsonParseException)
            // or type mismatches (JsonMappingException) fail parsing.
            CustomDashboardTemplate template = getObjectMapper().readValue(exportContents, CustomDashboardTemplate.class);

            // Widget view properties are only updated when the template has widgets and a format version
            if(null != template && template.getWidgetTemplates() != null && template.getDashboardFormatVersion() != null) {
                //Refresh Interval Validation
                if (template.isRefreshIntervalInvalid()) {
                    // Thrown inside the try, so the handler at 289 copies this message verbatim
                    // into the result.
                    throw new InvalidInputException(String.format("Refresh interval must be between %d and %d secs (%d day).",
                            MIN_INTERVAL_SECS, MAX_INTERVAL_SECS, MAX_INTERVAL_DAYS));
                }

                // Called for its effect on the template, after the interval check and before
                // importDashboard reads the template.
                WidgetHelper.updateWidgetViewProps(template);
            } else {
                // A template without widgets or a format version is only warned about; the import
                // below still runs.
                logger.warn("{}: Unknown canvasType or dashboardFormat version", IMPORT_EXPORT_ID000549);
            }

            // Passing applicationId 0 and persistNow true takes the no-target branch, so the
            // entity is saved through the DAO; the shared result object is also handed down to the
            // importer.
            CustomDashboardEntity newEntity = importDashboard(template, true, loggerWrapper, result, true, 0);
            // Name and DTO are set only after the import returned, so a failed import leaves both
            // unset.
            result.setCreatedDashboardName(newEntity.getName());
            result.setDashboard(newEntity.toDTO());
        } catch (JsonParseException ex) {
            // Syntax errors get a fixed user-facing message; the Jackson detail goes only to the
            // log.
            logger.error("{}: {} - {}", IMPORT_EXPORT_ID000549, "Invalid Json format. Please validate the Json syntax for the input file.", ex.getMessage(), ex);
            statusMessage = new ErrorMessage("Invalid Json format. Please validate the Json syntax for the input file.", ex);
        } catch (JsonMappingException ex) {
            // Well-formed JSON whose shape does not fit CustomDashboardTemplate gets its own fixed
            // message.
            logger.error("{}: {} - {}", IMPORT_EXPORT_ID000549, "Invalid Json format. Json doesn't match the expected format", ex.getMessage(), ex);
            statusMessage = new ErrorMessage("Invalid Json format. Json doesn't match the expected format", ex);
        } catch (PermissionException | InvalidInputException ex) {
            // Permission and input failures pass their own message through to the caller, e.g. the
            // refresh interval text from 270.
            logger.error("{}: {}", IMPORT_EXPORT_ID000549, ex.getMessage(), ex);
            statusMessage = new ErrorMessage(ex.getMessage(), ex);
        } catch (Exception ex) {
            // Any other failure is reported with a generic message; its cause is kept only in the
            // logs.
            logger.error("{}: {} - {}", IMPORT_EXPORT_ID000549, "Error creating dashboard.", ex.getMessage(), ex);
            statusMessage = new ErrorMessage("Error creating dashboard.", ex);
        }
        // The one place a caught failure reaches the caller: logged again, sent to the caller's
        // logger wrapper and appended to the result.
        if (statusMessage != null) {
            logger.error("{}: {}", IMPORT_EXPORT_ID000549, statusMessage.getMessage(), statusMessage.getException());
            loggerWrapper.log(statusMessage.getMessage(), statusMessage.getException());
            result.appendError(statusMessage.getMessage());
        }

        // Success is decided by the result's error list, not by statusMessage, so an error
        // appended by any holder of result counts as a failure too.
        if (result.getErrors().isEmpty()) {
            result.setSuccess(true);
            return result;
        } else {
            result.setSuccess(false);
            return result;
        }
    }


    /**
     * Every failure, including an unknown id, is reported as the same generic "Error exporting
     * dashboard" error; only the log keeps the cause.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public CustomDashboardImportExportResult convertCustomDashboardToExportFormat(long dashboardId, Writer contentWriter, ILoggerWrapper loggerWrapper) {
        CustomDashboardImportExportResult result = new CustomDashboardImportExportResult();
        try {
            CustomDashboardTemplate template = exportDashboard(dashboardId);
            // A null template from the exporter gets its own error naming the id, e.g. dashboardId
            // 7, and nothing is written to the writer.
            if (template == null) {
                result.setSuccess(false);
                result.appendError("Exported CustomDashboardTemplate is null for dashboardId: " + dashboardId);
                return result;
            }
            // A fresh mapper with the shared date pattern and indentation; with Jackson defaults
            // writeValue also closes the writer when it finishes.
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.setDateFormat(dateFormat.get());
            objectMapper.enable(SerializationFeature.INDENT_OUTPUT);
            objectMapper.writeValue(contentWriter, template);
            result.setSuccess(true);
        } catch (Exception exp) {
            logger.error("{}: {} - {}", IMPORT_EXPORT_ID000549, "Error exporting dashboard", exp.getMessage(), exp);
            result.setSuccess(false);
            result.appendError("Error exporting dashboard");
        }
        return result;
    }

    /**
     * Pairs the user-facing text with its cause so the block at 295 can log the exception yet
     * report only the text.
     */
    private class ErrorMessage {
        private final String message;
        private final Exception exception;

        ErrorMessage(String message, Exception exception) {
            this.message = message;
            this.exception = exception;
        }

        public String getMessage() {
            return message;
        }

        public Exception getException() {
            return exception;
        }
    }

    /**
     * Gives a newly converted dashboard one timestamp for both creation and modification and the
     * current identity as both creator and modifier.
     */
    private CustomDashboardEntity convertTemplateToDashboard(CustomDashboardTemplate template, IdentityEntity currentIdentity, CustomDashboardTemplateImporter converter) throws ServerException {

        CustomDashboardEntity newEntity = converter.createNewEntity(template);
        long now = ClockUtils.getCurrentTime();
        newEntity.setCreatedOn(now);
        newEntity.setModifiedOn(now);
        newEntity.setCreatedBy(currentIdentity);
        newEntity.setModifiedBy(currentIdentity);
        return newEntity;
    }

    /**
     * A new mapper per call; unknown properties are tolerated so JSON carrying fields the template
     * class lacks still parses.
     */
    private static ObjectMapper getObjectMapper() {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.setDateFormat(dateFormat.get());
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return objectMapper;
    }

    /**
     * Builds a fresh exporter around the EntityManager current for this call and returns the
     * template it creates for the entity.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    private CustomDashboardTemplate exportDashboard(CustomDashboardEntity dashboard) throws ServerException {

        CustomDashboardEntityExporter converter = new CustomDashboardEntityExporter(appMgr,
                applicationComponentManagerInternal,
                dbMonService, infoPointMgr, maMgr,
                importExportEntityService,
                btService, jmxMgr, addMgr,
                policyMgr, eventReactorMgr,
                emProvider.get(),
                simMachineNodeMapper,
                machineMgr, identityAccessClient,
                metadataCache, relevantAppEntitiesFactory);

        return converter.createNewTemplate(dashboard);
    }
}
