package com.fenvetra.ee.controller.beans.alerting.action;

import com.appdynamics.alerting.entitystash.RelevantAppEntities;
import com.fenvetra.ee.controller.api.dto.ActionSuppressionWindow;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.IConfigObjectListener;

import java.util.Collection;
import java.util.Set;

/**
 * Service for snoozes (action suppression windows); it also receives config object changes through
 * IConfigObjectListener.
 */
public interface ActionSuppressionWindowService extends IConfigObjectListener {

    /**
     * Create a snooze
     *
     * @param snooze The snooze window
     * @return The snooze window with snoozeId set on them
     */
    ActionSuppressionWindow createSnooze(ActionSuppressionWindow snooze) throws ServerException;

    /**
     * update an action suppression window
     *
     * @param snooze The snooze window
     */
    void updateActionSuppressionWindow(ActionSuppressionWindow snooze) throws ServerException;


    /**
     * Pre-populate the snoozeCache
     */
    void initializeCaches();

    /**
     * Returns the runtime state for a snooze.
     *
     * @param snooze the snooze for which to query for
     * @return the entities the snooze is bound to
     */
    EntityDefinition[] getRuntimeStateForSnooze(ActionSuppressionWindow snooze) throws ServerException;


    /**
     * Returns the entities affected by a snooze.
     *
     * @param relevantAppEntities the relevantAppEntities object containing a relationship graph of entities relevant to a snooze
     * @param snooze the snooze for which the entities need to be collected
     * @return the set of affected entities, including their children
     */
    Set<EntityDefinition> getAffectedEntitiesInternalWithChildren(RelevantAppEntities relevantAppEntities, ActionSuppressionWindow snooze) throws ServerException;

    /**
     * Cancel a snooze
     *
     * @param window the action suppression window
     */
    void cancelSnooze(ActionSuppressionWindow window) throws ServerException;

    /**
     * Cancel snooze by id;
     *
     *
     * @param applicationId the applicationId
     * @param snoozeId the snooze id
     */
    void cancelSnoozeById(long applicationId, long snoozeId) throws ServerException;


    /**
     * Return all snooze actions for an application id
     *
     * @param applicationId the application id
     * @return an array of ActionSuppressionWindows
     */
    ActionSuppressionWindow[] getWindowsOfApplication(long applicationId);

    /**
     * Return a snooze for the given snooze id
     *
     * @param snoozeId the id of the snooze entity
     * @return the snooze
     */
    ActionSuppressionWindow getWindowById(long snoozeId);

    /***
     * Loops through all snoozes and removes all stale snoozes
     *
     */
    void removeStaleSnoozes() throws ServerException;

    /**
     * Returns the windows for the given application as a set rather than an array.
     */
    Set<ActionSuppressionWindow> getSetOfWindowsOfApplication(long applicationId);

    /**
     * Keyed by application id, and limited to windows that affect agent reporting.
     */
    Set<ActionSuppressionWindow> getAgentReportingSuppressionWindows(long appId);

    // Figures out if the agent reporting for entity should stop reporting
    boolean shouldAgentStopReporting(EntityDefinition entity, Collection<Long> appIds);
}
