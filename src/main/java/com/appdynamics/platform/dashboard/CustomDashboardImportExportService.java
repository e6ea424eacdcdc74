package com.appdynamics.platform.dashboard;

import com.appdynamics.platform.dashboard.entity.CustomDashboardEntity;
import com.appdynamics.platform.dashboard.template.CustomDashboardTemplate;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.config.xml.CustomDashboardImportExportResult;
import com.fenvetra.ee.controller.config.xml.ILoggerWrapper;

import java.io.InputStream;
import java.io.Writer;

/**
 * Converts custom dashboards to and from the template form used for JSON import and export.
 */
public interface CustomDashboardImportExportService {

    /**
     * Export the given dashboard to an export template DTO that can be serialized to JSON.
     */
    CustomDashboardTemplate exportDashboard(long dashboardId) throws ServerException;

    /**
     * Import the given export template DTO to a dashboard. persistNow indicates whether the dashboard should be
     * persisted immediately when no target application is given.
     */

    CustomDashboardEntity importDashboard(CustomDashboardTemplate template,
                                          boolean resolveReferences,
                                          ILoggerWrapper loggerWrapper,
                                          CustomDashboardImportExportResult importResult,
                                          boolean persistNow,
                                          long applicationId) throws ServerException;

    /**
     * Reads a JSON export from the stream, then creates and persists a new dashboard. Failures are
     * reported in the returned result, not thrown.
     */
    CustomDashboardImportExportResult convertAndPersistFromInputStream(InputStream exportContents,
                                                                       ILoggerWrapper loggerWrapper);

    /**
     * Writes the dashboard's export template as JSON to contentWriter. Errors are recorded in the
     * returned result.
     */
    CustomDashboardImportExportResult convertCustomDashboardToExportFormat(long dashboardId,
                                                                             Writer contentWriter,
                                                                             ILoggerWrapper loggerWrapper);

}
