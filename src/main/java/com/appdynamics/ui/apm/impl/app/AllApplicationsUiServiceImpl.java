/*
 * Application changes pass straight to the application manager; only creation adds work, building
 * the type info from an optional type name. getAppContainerData gathers one application's summary
 * from several managers: its type info, tiers, nodes, mobile apps, non-excluded business
 * transactions and diagnostic data counted by type. Importing first resolves an upload token to a
 * file and hands the manager that file's absolute path.
 */
package com.appdynamics.ui.apm.impl.app;

import com.appdynamics.ui.api.apm.app.AllApplicationsUiService;
import com.appdynamics.ui.api.apm.app.AppContainerData;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.ApplicationType;
import com.fenvetra.ee.controller.api.dto.ApplicationTypeInfo;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.beans.model.FileManagerBean;

import java.util.Arrays;

/**
 * Creates, changes, imports and deletes applications and reads what an application holds, through
 * the application manager and the managers of its tiers, business transactions and EUM data.
 */
public class AllApplicationsUiServiceImpl extends AUiService implements AllApplicationsUiService {

    /**
     * The application type, when given, names an {@link ApplicationType}; an end user monitoring
     * type turns on the matching EUM setting of the new application.
     */
    @Override
    public Application createApplication(Application application, String applicationType) throws ServerException {
        // A null or empty type leaves the application's own type info untouched.
        if (applicationType != null && !applicationType.isEmpty()) {
            // Case does not matter, so web becomes WEB; a name outside ApplicationType makes
            // valueOf throw IllegalArgumentException.
            ApplicationType type = ApplicationType.valueOf(applicationType.toUpperCase());
            ApplicationTypeInfo typeInfo = new ApplicationTypeInfo();
            typeInfo.setApplicationTypes(new ApplicationType[] {type});
            typeInfo.setEumWebEnabled(type == ApplicationType.WEB);
            typeInfo.setEumMobileEnabled(type == ApplicationType.MOBILE);
            typeInfo.setEumIotEnabled(type == ApplicationType.IOT);
            // Overall EUM is on when any one of the three is, so WEB turns web and overall EUM on,
            // while APM leaves all four off.
            typeInfo.setEumEnabled(typeInfo.isEumWebEnabled() || typeInfo.isEumMobileEnabled() || typeInfo.isEumIotEnabled());
            application.setApplicationTypeInfo(typeInfo);
        }
        return getApplicationManager().createApplication(application);
    }

    @Override
    public void deleteApplication(long id) throws ServerException {
        getApplicationManager().deleteApplication(id);
    }

    @Override
    public Application updateApplication(Application application) throws ServerException {
        return getApplicationManager().updateApplication(application);
    }

    /**
     * Imports the application configuration uploaded under the token as an application of the
     * given name.
     */
    @Override
    public long importUploadedApplication(String token, String applicationName) throws ServerException {
        // The token names an earlier upload; the manager gets the file's absolute path, not its
        // contents.
        String path = FileManagerBean.getFileUploadContents(token).getAbsolutePath();
        return getApplicationManager().importUploadedApplication(applicationName, path);
    }

    @Override
    public AppContainerData getAppContainerData(long applicationId) throws ServerException {
        Application application = getApplicationManager().getApplicationById(applicationId);
        ApplicationTypeInfo typeInfo = getApplicationManager().getApplicationTypeInfo(application);
        ApplicationComponent[] tiers = getUIServiceLocator().getApplicationComponentManager()
                .getAllApplicationComponents(applicationId);
        ApplicationComponentNode[] nodes = getUIServiceLocator().getApplicationComponentManager()
                .getApplicationComponentNodesByApplicationId(applicationId);
        MobileApplication[] mobileApps = getUIServiceLocator().getMobileApplicationManager()
                .getAllMobileApplicationsForApps(new long[] {applicationId});

        AppContainerData data = new AppContainerData();
        data.name = application.getName();
        // hasApmApp needs APM among the listed types; a null type info or type list counts as
        // false.
        data.hasApmApp = typeInfo != null && typeInfo.getApplicationTypes() != null
                && Arrays.asList(typeInfo.getApplicationTypes()).contains(ApplicationType.APM);
        // Null arrays count as zero tiers or nodes.
        data.totalTiers = tiers == null ? 0 : tiers.length;
        data.totalNodes = nodes == null ? 0 : nodes.length;
        // Only non-excluded business transactions are counted.
        data.totalBusinessTransactions = getUIServiceLocator().getBtService().getAllNonExcludedBts(applicationId).size();
        data.hasWebApp = typeInfo != null && typeInfo.isEumWebEnabled();
        // Pages and synthetic jobs are counts of the application's diagnostic data of the matching
        // type.
        data.totalPages = countDiagnosticData(applicationId, ApplicationDiagnosticDataType.BASE_PAGE);
        data.totalSyntheticJobs = countDiagnosticData(applicationId, ApplicationDiagnosticDataType.SYNTH_JOB_REF);
        data.hasIotApp = typeInfo != null && typeInfo.isEumIotEnabled();
        // A null mobile app array stays null rather than becoming an empty list.
        data.mobileApps = mobileApps == null ? null : Arrays.asList(mobileApps);
        return data;
    }

    @Override
    public Application getApplicationById(long applicationId) throws ServerException {
        return getApplicationManager().getApplicationById(applicationId);
    }

    private long countDiagnosticData(long applicationId, ApplicationDiagnosticDataType type) throws ServerException {
        ApplicationDiagnosticData[] data = getUIServiceLocator().getApplicationDiagnosticDataManager()
                .getADDsForApplication(applicationId, type);
        // A null array counts as zero.
        return data == null ? 0 : data.length;
    }

    private IApplicationManager getApplicationManager() {
        return getUIServiceLocator().getApplicationManager();
    }
}
