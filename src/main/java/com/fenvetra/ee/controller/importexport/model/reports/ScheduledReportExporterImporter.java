/*
 * Turns scheduled reports into portable templates and back again. Export (convertReportToTemplate)
 * copies each report attribute into a ScheduledReportTemplate stamped "1.0". It also replaces the
 * report's numeric data id with the name and type of the application or dashboard the report
 * points at. Import (createScheduledReport) builds a new ScheduledReport from a template, renames
 * it when the name is already taken, resolves the stored entity name back to an id on this
 * controller and saves it. A lookup that finds no matching application or dashboard adds a warning
 * to the import result and does not stop the import.
 */
package com.fenvetra.ee.controller.importexport.model.reports;

import com.appdynamics.platform.dashboard.CustomDashboardServiceInternal;
import com.appdynamics.platform.dashboard.entity.CustomDashboardEntity;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.CustomDashboardV2;
import com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReport;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IScheduledReportsManagerInternal;
import com.fenvetra.ee.controller.config.xml.ILoggerWrapper;
import com.fenvetra.ee.controller.config.xml.ScheduledReportImportExportResult;
import com.fenvetra.ee.controller.importexport.model.shared.EntityUniqueIdentifierTemplate;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.security.PermitAll;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

public class ScheduledReportExporterImporter {

    /**
     * Used in both directions: looked up by id when exporting a dashboard report and by name when
     * importing one.
     */
    private CustomDashboardServiceInternal customDashMgr;
    /**
     * Same split as the dashboard service: getApplicationById on export and getApplicationByName
     * on import.
     */
    private IApplicationManagerInternal appMgr;
    /**
     * Supplies the existing reports for the name check and persists the new report on import.
     */
    private IScheduledReportsManagerInternal reportsMgr;
    private IAccountManagerInternal accountMgr;

    public ScheduledReportExporterImporter(IScheduledReportsManagerInternal reportsMgr, CustomDashboardServiceInternal customDashMgr, IApplicationManagerInternal appMgr, IAccountManagerInternal accountManager) {
        this.reportsMgr = reportsMgr;
        this.customDashMgr = customDashMgr;
        this.appMgr  = appMgr;
    }

    /**
     * Builds the export form of a report. The version string written here is the one
     * createScheduledReport later switches on. The associated-entity list is computed last from
     * the report's type and data ids, so it is empty for any type other than APP_HEALTH or
     * CUSTOM_DASH.
     */
    public ScheduledReportTemplate convertReportToTemplate(ScheduledReport report) throws ServerException {
        ScheduledReportTemplate template = new ScheduledReportTemplate();

        template.setVersionNumber("1.0");
        template.setName(report.getName());
        template.setNameUnique(report.isNameUnique());
        template.setBuiltIn(report.isBuiltIn());
        template.setEnabled(report.isEnabled());
        template.setUserReportType(report.getUserReportType());
        template.setType(report.getType());
        template.setReportFormat(report.getReportFormat());
        template.setHideAuditDiff(report.isHideAuditDiff());
        template.setScheduledReportLocation(report.getScheduledReportLocation());
        template.setScheduledReportObject(report.getScheduledReportObject());
        template.setScheduledReportObjectId(report.getScheduledReportObjectId());
        template.setRecipients(report.getRecipients());
        template.setShowTitlePage(report.getShowTitlePage());
        template.setScheduledReportSubTitle(report.getScheduledReportSubTitle());
        template.setScheduledReportTimeoutInMilliseconds(report.getScheduledReportTimeoutInMilliseconds());
        template.setTimeRange(report.getTimeRange());
        template.setSecond(report.getSecond());
        template.setMinute(report.getMinute());
        template.setHours(report.getHours());
        template.setDayOfWeek(report.getDayOfWeek());
        template.setDayOfMonth(report.getDayOfMonth());
        template.setMonth(report.getMonth());
        template.setYear(report.getYear());
        template.setStartTime(report.getStartTime());
        template.setEndTime(report.getEndTime());
        template.setSelectors(report.getSelectors());
        template.setTimeZoneId(report.getTimeZoneId());
        template.setAuditFilters(report.getAuditFiltersV2());
        template.setUserUrlSettings(report.getUserUrlSettings());
        // Ids are recorded as entity names, and the import side resolves those names again with
        // getApplicationByName or getDashboardByName2.
        template.setAssociatedEntities(createEntityUniqueIdentifierTemplates(report));
        return template;
    }

    /**
     * Creates and saves one report from a template, within the caller's transaction or a new one.
     * Existing reports are loaded first so a clashing name can be detected. The report is saved
     * only after its direct attributes and associated id are set. If the associated application or
     * dashboard cannot be found, the report is still saved without data ids, and the reason is
     * appended to importResult.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @PermitAll
    public ScheduledReport createScheduledReport(ScheduledReportTemplate template, ILoggerWrapper loggerWrapper, ScheduledReportImportExportResult importResult) throws ServerException {
        // Is there already a report with this name?
        ScheduledReport[] existingReports = reportsMgr.getAllScheduledReports();
        ScheduledReport matchingReport = null;
        // The loop runs over every report and keeps the last exact, case-sensitive match; any
        // single match is enough to trigger renaming.
        for (int i = 0; i < existingReports.length; i++) {
            if (existingReports[i].getName().equals(template.getName())) {
                matchingReport = existingReports[i];
            }
        }

        String newReportName = template.getName();
        if (matchingReport != null) {
            // A template named "Weekly Health" that clashes becomes "Weekly Health-" followed by
            // the current time in milliseconds. The check runs only once, so the suffixed name is
            // not compared against existing reports again.
            newReportName = newReportName + "-" + System.currentTimeMillis();
        }

        ScheduledReport report = new ScheduledReport();

        report.setName(newReportName);

        // Every version string, known or not, reaches the same block, so a template stamped with
        // another version is imported as if it were "1.0".
        switch (template.getVersionNumber()) {
            case "1.0":
            default:
            {  /* currently, this section of code is the same for the 1.0 and default */

                // Copies everything except three things: the name, which was set above, the
                // version, and the associated entities, which need lookups.
                this.copyDirectAttributesFromTemplate(report, template);
                // Only these two report types carry an associated entity; other types are saved
                // with no data ids set here.
                switch (template.getType()) {

                    case APP_HEALTH:
                        setAssociatedApplicationId(report, template, importResult);
                        break;

                    case CUSTOM_DASH:
                        setAssociatedDashboardId(report, template, importResult);
                        break;
                    default:
                        break;
                }
                // Finally, save the report
                ScheduledReport createdReport = reportsMgr.createScheduleReport(report);

                return createdReport;
            }
        }

    }


    private void copyDirectAttributesFromTemplate(ScheduledReport report,
                                                  ScheduledReportTemplate template)
    {
        report.setNameUnique(template.isNameUnique());
        report.setBuiltIn(template.isBuiltIn());
        report.setEnabled(template.isEnabled());
        report.setUserReportType(template.getUserReportType());
        report.setType(template.getType());
        report.setReportFormat(template.getReportFormat());
        report.setHideAuditDiff(template.isHideAuditDiff());
        report.setScheduledReportLocation(template.getScheduledReportLocation());
        report.setScheduledReportObject(template.getScheduledReportObject());
        report.setScheduledReportObjectId(template.getScheduledReportObjectId());
        report.setRecipients(template.getRecipients());
        report.setShowTitlePage(template.isShowTitlePage());
        report.setScheduledReportSubTitle(template.getScheduledReportSubTitle());
        report.setScheduledReportTimeoutInMilliseconds(template.getScheduledReportTimeoutInMilliseconds());
        report.setTimeRange(template.getTimeRange());
        report.setSecond(template.getSecond());
        report.setMinute(template.getMinute());
        report.setHours(template.getHours());
        report.setDayOfWeek(template.getDayOfWeek());
        report.setDayOfMonth(template.getDayOfMonth());
        report.setMonth(template.getMonth());
        report.setYear(template.getYear());
        report.setStartTime(template.getStartTime());
        report.setEndTime(template.getEndTime());
        report.setSelectors(template.getSelectors());
        report.setTimeZoneId(template.getTimeZoneId());
        report.setUserUrlSettings(template.getUserUrlSettings());
        report.setAuditFiltersV2(template.getAuditFilters());

    }

    /**
     * Resolves the first associated entity's name to an application id. With an empty list it does
     * nothing, and when there are several entries only index 0 is used. For example, an entity
     * named "Orders" that exists with id 42 gives the report data ids {42}. If no such application
     * exists, the warning names "Orders" and the data ids stay unset.
     */
    private void setAssociatedApplicationId(ScheduledReport report,
                                            ScheduledReportTemplate template, ScheduledReportImportExportResult importResult) throws ServerException
    {

        List<EntityUniqueIdentifierTemplate> associatedEntities = null;

        associatedEntities = template.getAssociatedEntities();


        if (associatedEntities.size() > 0)
        {
           EntityUniqueIdentifierTemplate associatedEntityInfo = associatedEntities.get(0);
            String appName = associatedEntityInfo.getEntityName();
            Application app = appMgr.getApplicationByName(appName);
            if (app == null) {
                importResult.appendWarning("Application associated with imported Report does not exist - " + appName);
            }
            else
            {
               long[] ids = new long[1];
                ids[0] = app.getId();
                report.setReportDataIds(ids);
            }
        }
    }



    /**
     * Works like setAssociatedApplicationId, but for dashboards. Here a missing dashboard shows up
     * as a ServerException from getDashboardByName2 rather than a null result, and that exception
     * becomes a warning so the import carries on.
     */
    private void setAssociatedDashboardId(ScheduledReport report,
                                          ScheduledReportTemplate template,  ScheduledReportImportExportResult importResult)
    {
        List<EntityUniqueIdentifierTemplate> associatedEntities = template.getAssociatedEntities();
        if (associatedEntities.size() > 0) {
            EntityUniqueIdentifierTemplate associatedEntityInfo = associatedEntities.get(0);
            String dashboardName = associatedEntityInfo.getEntityName();
            CustomDashboardV2 dashboard;
            try
            {
                dashboard = customDashMgr.getDashboardByName2(dashboardName);
                report.setReportDataIds(new long[] { dashboard.getId() });

            } catch (ServerException ex)
            {
                importResult.appendWarning("Dashboard associated with imported Report does not exist - " + dashboardName);
            }
        }
    }

    /**
     * Reverses the two lookups above: it reads the first data id of an APP_HEALTH or CUSTOM_DASH
     * report and returns a one-element list holding that entity's name and type. An empty list
     * results from null data ids, from an application id that no longer resolves, or from any
     * other report type; the result is never null.
     */
    private List<EntityUniqueIdentifierTemplate> createEntityUniqueIdentifierTemplates(ScheduledReport report) throws ServerException
    {
        long [] dataIds = report.getReportDataIds();
        List<EntityUniqueIdentifierTemplate> entityUniqueIdentifierTemplate = new ArrayList<EntityUniqueIdentifierTemplate>();

        switch (report.getType()) {
            case APP_HEALTH:
            {
                if (dataIds != null)
                {
                    Application app = appMgr.getApplicationById(dataIds[0]);
                    if (app != null)
                    {
                        EntityUniqueIdentifierTemplate entityTemplate = new EntityUniqueIdentifierTemplate();
                        entityTemplate.setEntityName(app.getName());
                        entityTemplate.setEntityType(EntityType.APPLICATION);
                        entityUniqueIdentifierTemplate.add(entityTemplate);
                    }

                }
                break;
            }

            case CUSTOM_DASH:
            {
                if (dataIds != null)
                {
                    CustomDashboardEntity dashboard = customDashMgr.getDashboardEntityById(dataIds[0],true);

                    EntityUniqueIdentifierTemplate entityTemplate = new EntityUniqueIdentifierTemplate();
                    entityTemplate.setEntityName(dashboard.getName());
                    entityTemplate.setEntityType(EntityType.DASHBOARD);
                    entityUniqueIdentifierTemplate.add(entityTemplate);
                }
                break;
            }
            default:
                break;
        }

        return entityUniqueIdentifierTemplate;
    }

}
