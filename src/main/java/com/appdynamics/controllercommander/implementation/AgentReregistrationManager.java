/*
 * Requests agent reregistration from the controller, either for each tier (application component)
 * of one named application or for every visible application, and reads recent internal diagnostics
 * events for an application. Names are turned into ids through ApplicationComponentManager and
 * ApplicationManager. The reregistration service itself comes from ControllerManager. Requests are
 * sent one entity at a time in a loop, so an exception midway stops the loop: entities before it
 * have been requested and the rest have not.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.services.model.IAgentReregistrationManager;

/**
 *
 * Overview: class to manage agent reregistration tasks
 */
public class AgentReregistrationManager extends ControllerManager {

    /**
     * Backing service obtained from ControllerManager in the constructor; every reregistration
     * request goes through it.
     */
    private final IAgentReregistrationManager agentReregistrationManager;
    /**
     * The three helpers below are built from the same ControllerClient passed to the constructor,
     * so name lookups, application listing and event queries reach the same controller as the
     * requests.
     */
    private final ApplicationComponentManager appComponentMgr;
    private final ApplicationManager appManager;
    private final EventManager eventManager;

    private static final long THREAD_SLEEP_MILLIS = 10000;
    private static final int MAX_POLL_ITERATIONS = 30;

    public AgentReregistrationManager() {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public AgentReregistrationManager(ControllerClient controllerClient) {
        super(controllerClient);
        this.agentReregistrationManager = getAgentReRegistrationManager();
        this.appComponentMgr = new ApplicationComponentManager(controllerClient);
        this.appManager = new ApplicationManager(controllerClient);
        this.eventManager = new EventManager(controllerClient);
    }

    public IAgentReregistrationManager getAgentReregistrationManager() {
        return this.agentReregistrationManager;
    }

    /**
     * Request Agent Reregistration reset by Application Components
     * @param applicationName
     * @throws Exception
     */
    public void resetAllByComponents(String applicationName) throws Exception {
        // Resolves the application's tiers by name, then sends one request per component id; an
        // application with no components sends nothing.
        final ApplicationComponent[] applicationComponents = this.appComponentMgr.getAllApplicationComponents(applicationName);
            for (ApplicationComponent appComponent : applicationComponents) {
                agentReregistrationManager.requestAgentReregistrationForComponents(appComponent.getId());
            }
    }

    /**
     * Request Agent Reregistration by all applications
     * @throws Exception
     */
    public void resetAllbyApplications() throws Exception {
        // Goes through the backing application manager to list every visible application rather
        // than a named one, and each gets its own request by id.
        final Application[] applications = this.appManager.getBackingApplicationManager().getAllVisibleApplications();
        for (Application app : applications) {
                agentReregistrationManager.requestAgentReregistrationForApplications(app.getId());
        }
    }

    /**
     * get event summaries for agent reset event
     * @param applicationName
     * @return EventSummary[]
     * @throws Exception
     */
    public EventSummary[] getAgentResetEventSummaries(String applicationName) throws Exception {

        // The name is resolved to an id first; the scope then restricts results to events whose
        // affected entity is that application.
        final EventQueryScope queryScope = getEventQueryScope(this.appManager.getApplicationId(applicationName));
        return this.eventManager.getEventSummaries(queryScope);
    }

    private EventQueryScope getEventQueryScope(long appId) {

        final EventQueryScope queryScope = new EventQueryScope();
        final TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
        // The window is relative to the moment of the query, covering the ten minutes before now,
        // so calling this long after a reset can miss its events.
        timeRangeSpecifier.setType(TimeRangeSpecifierType.BEFORE_NOW);
        timeRangeSpecifier.setDurationInMinutes(10);
        queryScope.setTimeRange(timeRangeSpecifier);
        final EventType[] eventTypes = new EventType[]{EventType.APPDYNAMICS_INTERNAL_DIAGNOSTICS};
        queryScope.setEventTypes(eventTypes);
        // At most 1000 rows come back; all severities are included, so none is filtered out by
        // severity.
        queryScope.setMaxRows(1000);
        queryScope.setSeverities(NotificationSeverity.values());
        final EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, appId);
        final EntityDefinition[] entityDefinitions = new EntityDefinition[]{entityDefinition};
        queryScope.setAffectedEntities(entityDefinitions);

        return queryScope;
    }
}
