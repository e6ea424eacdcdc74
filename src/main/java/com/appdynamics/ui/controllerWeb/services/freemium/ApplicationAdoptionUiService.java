/*
 * Exposes REST endpoints under "adoption" that report how far an application has got through
 * onboarding, returned as an ApplicationAdoptionIndex, plus helpers for the Java tour and for
 * turning on analytics. getApplicationAdoptionIndexForApplication computes the status by name:
 * WAITING_FOR_LOAD_ON_APPLICATION once the application exists, HAS_DISCOVERED_BTS when business
 * transactions are found, and APPLICATION_FLOW_READY when the recent flow map has nodes. The
 * unknown-component endpoint and the Java tour fallback both reuse that check. The "new
 * application" endpoints take the ids the client already knows and return the first server-side
 * entry missing from that list, or NO_APPLICATION_REGISTERED with id -1.
 */
package com.appdynamics.ui.controllerWeb.services.freemium;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.adoption.ApplicationAdoptionIndex;
import com.appdynamics.ui.controllerWeb.dto.adoption.ApplicationAdoptionStatus;
import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardGraph;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PropertyType;
import com.fenvetra.ee.controller.api.dto.AnalyticsDynamicServiceConfiguration;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.eumcloud.UserFriendlyServerException;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

/**
 * Declares no instance fields; each endpoint fetches what it needs through getUIServiceLocator()
 * on every call.
 */
@UiCodeGen
@Path("adoption")
public class ApplicationAdoptionUiService extends AUiService {

    /**
     * Description stored with the legacy agent property that enableAnalyticAllApps writes; the
     * same text is attached for every agent type it sets.
     */
    public static final String ANALYTICS_ENABLED_PROPERTY_DESCRIPTION = "This property is deprecated and should no longer be " +
            "used. In application agents, versions 4.2 and earlier, the Analytics Dynamic Service was enabled or " +
            "disabled using this node property. Application agents 4.3 and newer no longer use this property and " +
            "modifying this property will have no affect on those agents. The enabling and disabling of the Analytics " +
            "Dynamic Service should now be done only through the Analytics Configuration UI, which works " +
            "for both old and new application agents.";

    @Path("application/{applicationName}")
    @GET
    @Produces("application/json")
    public ApplicationAdoptionIndex getApplicationAdoptionIndexForApplication(@PathParam("applicationName") String applicationName) throws ServerException {
        // Only the name is set here, so an unknown application gets back whatever status
        // ApplicationAdoptionIndex holds by default.
        ApplicationAdoptionIndex applicationAdoptionIndex = new ApplicationAdoptionIndex(applicationName);
        Application application = getUIServiceLocator().getApplicationManager().getApplicationByName(applicationName);
        if (application == null) {
            return applicationAdoptionIndex;
        }

        // Set before the later checks, so an existing application never reports less than this
        // status.
        applicationAdoptionIndex.setApplicationAdoptionStatus(ApplicationAdoptionStatus.WAITING_FOR_LOAD_ON_APPLICATION);
        applicationAdoptionIndex.setApplicationId(application.getId());
        ABusinessTransactionObject[] bts = getUIServiceLocator().getBtService().getBusinessTransactionObjects(application.getId());
        // A null or empty array leaves the status at WAITING_FOR_LOAD_ON_APPLICATION.
        if (bts !=  null && bts.length > 0) {
            applicationAdoptionIndex.setApplicationAdoptionStatus(ApplicationAdoptionStatus.HAS_DISCOVERED_BTS);
        }

        // time range: the last 15 minutes before now
        String last15Minutes = "last_15_minutes.BEFORE_NOW.-1.-1.15";
        MainDashboardGraph graph = getUIServiceLocator().getApplicationFlowmapUiService().getApplicationFlowMap(application.getId(), last15Minutes, -1, -1, true);
        // With no flow map nodes, the earlier status (waiting or HAS_DISCOVERED_BTS) is returned
        // as is.
        if (graph == null || graph.getNodes() == null || graph.getNodes().size() == 0) {
            return applicationAdoptionIndex;
        }
        // Replaces HAS_DISCOVERED_BTS, and is also reached when no BTs were found, so the BT step
        // can be skipped in the reported progression.
        applicationAdoptionIndex.setApplicationAdoptionStatus(ApplicationAdoptionStatus.APPLICATION_FLOW_READY);

        return applicationAdoptionIndex;
    }

    /**
     * Reports progress only once a component of the requested agent type appears that the client
     * did not already list; otherwise it returns the name-only index.
     */
    @Path("unknownComponent")
    @POST
    @Consumes("application/json")
    @Produces("application/json")
    public ApplicationAdoptionIndex getApplicationAdoptionIndexForUnknownComponent(ApplicationComponent[] knownAppComponents, @QueryParam("agentType") AgentType agentType, @QueryParam("applicationName") String applicationName) throws ServerException {
        ApplicationAdoptionIndex applicationAdoptionIndex = new ApplicationAdoptionIndex(applicationName);
        Application application = getUIServiceLocator().getApplicationManager().getApplicationByName(applicationName);
        if (application == null) {
            return applicationAdoptionIndex;
        }

        ApplicationComponent[] applicationComponents = getUIServiceLocator().getApplicationComponentManager().getAllApplicationComponents(application.getId());
        Set<Long> knownComponentIdsSet = new HashSet<Long>();
        // A null or empty body leaves the set empty, so every server component counts as new.
        if (knownAppComponents != null && knownAppComponents.length > 0) {
            for (ApplicationComponent knownComponent : knownAppComponents) {
                knownComponentIdsSet.add(knownComponent.getId());
            }
        }

        if (applicationComponents != null) {
            for (ApplicationComponent component : applicationComponents) {
                if (component != null && !knownComponentIdsSet.contains(component.getId())) {
                    // Only a new component whose component type maps to the requested agentType
                    // counts; enum identity comparison.
                    if (component.getComponentType().getAgentType() == agentType) {
                        // Returns on the first match; the result does not depend on which
                        // component matched, because the full index is recomputed by name.
                        // Example: known ids {10, 11}, server components 10, 11 and 12
                        // (APP_AGENT), agentType APP_AGENT gives the full check because of 12.
                        return getApplicationAdoptionIndexForApplication(applicationName);
                    }
                }
            }
        }

        return applicationAdoptionIndex;
    }

    @Path("unknownApplication")
    @POST
    @Consumes("application/json")
    @Produces("application/json")
    public ApplicationAdoptionIndex getApplicationAdoptionIndexForUnnamedApplication(long[] knownApplicationIds) throws ServerException {
        HashSet<Long> knownApplicationIdsHashSet = new HashSet<>();
        // Each primitive id is boxed into the set so it can be compared with application.getId().
        for (Long id : knownApplicationIds) {
            knownApplicationIdsHashSet.add(id);
        }

        Application[] applications = getUIServiceLocator().getApplicationManager().getAllVisibleApplications();

        Application newApplication = null;
        for (Application application : applications) {
            if (application != null && !knownApplicationIdsHashSet.contains(application.getId())) {
                newApplication = application;
                // Stops at the first unknown id, so with several new applications only the
                // earliest in the returned array is reported.
                break;
            }
        }

        ApplicationAdoptionIndex applicationAdoptionIndex = new ApplicationAdoptionIndex();
        if (newApplication == null) {
            applicationAdoptionIndex.setApplicationAdoptionStatus(ApplicationAdoptionStatus.NO_APPLICATION_REGISTERED);
            // -1 stands for no new application in the response.
            applicationAdoptionIndex.setApplicationId(-1);
        } else {
            applicationAdoptionIndex.setApplicationAdoptionStatus(ApplicationAdoptionStatus.APPLICATION_REGISTERED);
            applicationAdoptionIndex.setApplicationId(newApplication.getId());
            applicationAdoptionIndex.setApplicationName(newApplication.getName());
        }

        return applicationAdoptionIndex;
    }

    @Path("getEUMApplications/{applicationId}")
    @POST
    @Consumes("application/json")
    @Produces("application/json")
    public ApplicationAdoptionIndex getApplicationAdoptionIndexForEUMApplication(MobileApplication[] knownApplications, @PathParam("applicationId") long applicationId) throws ServerException {
        HashSet<Long> knownApplicationIdsHashSet = new HashSet<>();
        // A null or empty body means every mobile application found counts as new.
        if (knownApplications != null && knownApplications.length > 0) {
            for (MobileApplication app : knownApplications) {
                long appId = app.getId();
                knownApplicationIdsHashSet.add(appId);
            }
        }

        ApplicationAdoptionIndex applicationAdoptionIndex = new ApplicationAdoptionIndex();

        try {
            // Runs before the lookup below; if it throws UserFriendlyServerException the method
            // stops with APPLICATION_REGISTRATION_FAILED and id -1, and other exceptions are not
            // caught here.
            getUIServiceLocator().getEUMCloudManager().registerNewMobileApplications();
        } catch (UserFriendlyServerException e) {
            applicationAdoptionIndex.setApplicationAdoptionStatus(ApplicationAdoptionStatus.APPLICATION_REGISTRATION_FAILED);
            applicationAdoptionIndex.setApplicationId(-1);
            return applicationAdoptionIndex;
        }

        MobileApplication[] mobileApplications = getUIServiceLocator().getEumApplicationsUiService().getMobileAppsForApp(applicationId);

        MobileApplication newMobileApplication = null;
        if (mobileApplications != null && mobileApplications.length > 0) {
            for (MobileApplication app : mobileApplications) {
                // The first unknown entry wins, so the order of getMobileAppsForApp decides which
                // one is reported.
                if (app != null && !knownApplicationIdsHashSet.contains(app.getId())) {
                    newMobileApplication = app;
                    break;
                }
            }
        }

        if (newMobileApplication == null) {
            applicationAdoptionIndex.setApplicationAdoptionStatus(ApplicationAdoptionStatus.NO_APPLICATION_REGISTERED);
            applicationAdoptionIndex.setApplicationId(-1);
        } else {
            applicationAdoptionIndex.setApplicationAdoptionStatus(ApplicationAdoptionStatus.APPLICATION_REGISTERED);
            applicationAdoptionIndex.setApplicationName(newMobileApplication.getName());
            applicationAdoptionIndex.setApplicationId(newMobileApplication.getId());
        }

        return applicationAdoptionIndex;
    }

    @POST
    @Path("renameMobileApplication/{applicationId}")
    public void renameMobileApplication(@PathParam("applicationId") long mobileApplicationId, @QueryParam("appNewName") String appNewName)  throws ServerException {
        MobileApplication mobileApplication = getUIServiceLocator().getMobileApplicationManager().getMobileApplicationById(mobileApplicationId);
        mobileApplication.setName(appNewName);
        getUIServiceLocator().getMobileApplicationManager().updateMobileApplication(mobileApplication);
    }

    @Path("getJavaTourApplication")
    @GET
    @Produces("application/json")
    public Application getJavaTourApplication() throws ServerException {
        Application application = getTourInProgressApplication();
        if (application == null) {
            application = getFirstApplicationWithAdoptionStatus(ApplicationAdoptionStatus.APPLICATION_FLOW_READY);
        }

        return application;
    }

    @POST
    @Path("enableAnalyticsAllApps")
    public void enableAnalyticAllApps() throws ServerException {
        Application[] applications = getUIServiceLocator().getApplicationManager().getAllVisibleApplications();
        // One enabled configuration object is passed to every
        // updateAnalyticsDynamicServiceConfiguration call in the loop.
        AnalyticsDynamicServiceConfiguration config = new AnalyticsDynamicServiceConfiguration();
        config.setEnabled(true);

        for (Application application: applications) {
            // Agent types and the property type are passed by their enum name() strings.
            getUIServiceLocator().getUIManager().setApplicationLevelAgentPropertyWithDescription(
                    application.getName(),
                    AgentType.APP_AGENT.name(),
                    "analytics-dynamic-service-enabled",
                    "true",
                    PropertyType.BOOLEAN.name(),
                    ApplicationAdoptionUiService.ANALYTICS_ENABLED_PROPERTY_DESCRIPTION
            );
            getUIServiceLocator().getUIManager().setApplicationLevelAgentPropertyWithDescription(
                    application.getName(),
                    AgentType.DOT_NET_APP_AGENT.name(),
                    "analytics-dynamic-service-enabled",
                    "true",
                    PropertyType.BOOLEAN.name(),
                    ANALYTICS_ENABLED_PROPERTY_DESCRIPTION
            );
            getUIServiceLocator().getUIManager().setApplicationLevelAgentPropertyWithDescription(
                    application.getName(),
                    AgentType.NODEJS_APP_AGENT.name(),
                    "analytics-dynamic-service-enabled",
                    "true",
                    PropertyType.BOOLEAN.name(),
                    ANALYTICS_ENABLED_PROPERTY_DESCRIPTION
            );
            // Scopes the configuration to this application id; the same definition backs all four
            // hierarchical keys below.
            EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, application.getId());
            getUIServiceLocator().getAnalyticsDynamicServiceHierarchicalConfigManager().updateAnalyticsDynamicServiceConfiguration(
                    new HierarchicalConfigKey(entityDefinition, AgentType.APP_AGENT),
                    config
            );
            getUIServiceLocator().getAnalyticsDynamicServiceHierarchicalConfigManager().updateAnalyticsDynamicServiceConfiguration(
                    new HierarchicalConfigKey(entityDefinition, AgentType.DOT_NET_APP_AGENT),
                    config
            );
            getUIServiceLocator().getAnalyticsDynamicServiceHierarchicalConfigManager().updateAnalyticsDynamicServiceConfiguration(
                    new HierarchicalConfigKey(entityDefinition, AgentType.NODEJS_APP_AGENT),
                    config
            );
            getUIServiceLocator().getAnalyticsDynamicServiceHierarchicalConfigManager().updateAnalyticsDynamicServiceConfiguration(
                    new HierarchicalConfigKey(entityDefinition, AgentType.PHP_APP_AGENT),
                    config
            );
        }
    }

    private Application getTourInProgressApplication() throws ServerException {
        // Returns null when the preference is not set.
        String appIdString = getUIServiceLocator().getUserPreferenceUiService().getGeneralUserPreferenceValue("PRODUCT_TOUR_IN_PROGRESS_APP_ID");
        if (appIdString != null) {
            // Long.parseLong accepts only a decimal long, so the stored value must be one or
            // NumberFormatException is thrown.
            long appId = Long.parseLong(appIdString);
            return getUIServiceLocator().getApplicationManager().getApplicationById(appId);
        }

        return null;
    }

    /**
     * Walks the visible applications in array order and returns the first whose computed status
     * equals status, or null when none does.
     */
    private Application getFirstApplicationWithAdoptionStatus(ApplicationAdoptionStatus status) throws ServerException {
        Application[] applications = getUIServiceLocator().getApplicationManager().getAllVisibleApplications();

        for (Application application : applications) {
            // Each iteration repeats the full lookup by name: the application, its BTs and a flow
            // map fetch, so the cost grows with the number of applications checked.
            ApplicationAdoptionIndex applicationAdoptionIndex = getApplicationAdoptionIndexForApplication(application.getName());
            if (applicationAdoptionIndex.getApplicationAdoptionStatus() == status) {
                return application;
            }
        }
        return null;
    }
}
