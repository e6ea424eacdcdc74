package com.fenvetra.ee.controller.api.services.model;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.ActionSuppressionWindow;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.io.InputStream;
import java.io.Writer;
import java.util.logging.Logger;

import javax.ejb.Local;

@Local
public interface IEventReactorManager {

    EventReactor createEventReactor(EventReactor eventReactor)
            throws ServerException;

    EventReactor updateEventReactor(EventReactor eventReactor)
            throws ServerException;

    /**
     * Varargs, so a call with no ids compiles.
     */
    void deleteEventReactors(long... ids) throws ServerException;

    EventReactor[] getAllEventReactorsForApp(long applicationId)
            throws ServerException;

    /**
     * Despite the singular name, this takes any number of ids and returns an array.
     */
    EventReactor[] getEventReactorById(long... ids) throws ServerException;

    void setEventReactorsEnabledForApplication(long applicationId,
            boolean enabled) throws ServerException;

    /**
     * actionId is a String while the other ids are long. Approval also takes an incidentId;
     * cancellation does not.
     */
    void cancelRunbookAction(long applicationId, String actionId,
            long triggerEventId, long runbookActionId) throws ServerException;

    void approveRunbookAction(long applicationId, String triggerType,
            long triggerId, long actionId, long eventReactorId)
            throws ServerException;

    /**
     * Takes a plain long[] rather than varargs, so callers must build an array, and a null array
     * compiles.
     */
    void setEnabled(boolean enabled, long[] eventReactorIds)
            throws ServerException;

    /**
     * Exports all policies for the specified application to the writer.
     *
     * @param applicationId
     *            application to export all policies
     * @param writer
     *            to output the exported policies to
     * @param logger
     *            to log export problems
     * @param exportRestrictionPolicyId
     *            restrict export to the specified policy
     * @throws ServerException
     *             server errors
     */
    @AS3CodeGen(exclude = true)
    void exportPolicies(long applicationId, Writer writer, Logger logger,
            Long exportRestrictionPolicyId) throws ServerException;

    /**
     * Imports policies from the reader to the application.
     * 
     * @param application
     *            the application that will get the policies
     * @param in
     *            the source of the policies
     * @param overwriteExisting
     *            whether to overwrite existing policies on the application
     * @param logger
     *            to log import problems
     * @return the import context
     * @throws ServerException
     *             server errors
     */
    @AS3CodeGen(exclude = true)
    String importPolicies(Application application, InputStream in,
            boolean overwriteExisting, Logger logger) throws ServerException;

    /**
     * Creates a new ActionSuppressionWindow entity.
     * 
     * @param window
     *            a new ActionSuppressionWindow entity to store.
     * @return The new ActionSuppressionWindow entity with auto-generated id
     *         property set
     * @throws ServerException
     *             server errors
     */
    @Deprecated
    ActionSuppressionWindow createSnooze(ActionSuppressionWindow window)
            throws ServerException;

    /**
     * Deprecated along with the other snooze and action-suppression-window methods.
     */
    @Deprecated
    void updateActionSuppressionWindow(ActionSuppressionWindow window)
            throws ServerException;

    @Deprecated
    EntityDefinition[] getRuntimeStateForSnooze(ActionSuppressionWindow window)
            throws ServerException;

    /**
     * Cancels the snooze represented by the specified ActionSuppressionWindow.
     *
     * @param window
     *            the ActionSuppressionWindow for which the entity should be
     *            cancelled.
     * @throws ServerException
     *             If there is an underlying error.
     */
    @Deprecated
    void cancelSnooze(ActionSuppressionWindow window) throws ServerException;

    /**
     * Get all of the ActionSuppressionWindow records for this application.
     *
     * @param applicationId
     *            of Application for which you want the current
     *            action-suppression window
     * @return the action-suppression-windows for this application
     * @throws ServerException
     *             If there is an underlying error.
     */
    @Deprecated
    ActionSuppressionWindow[] getWindowsOfApplication(long applicationId)
            throws ServerException;

    /**
     * The only method in this interface that declares no ServerException.
     */
    @Deprecated
    ActionSuppressionWindow getWindowById(long agentActionId);

    /**
     * Creates a new action.
     * 
     * @param agentAction
     *            a new action to store.
     * @return The new action with auto-generated id property set
     * @throws ServerException
     *             server errors
     */
    @Deprecated
    Action createAction(Action agentAction) throws ServerException;

    /**
     * createAction, updateAction and the action lookups are deprecated, but deleteActions is not.
     */
    @Deprecated
    Action updateAction(Action agentAction) throws ServerException;

    /**
     * Delete one or more action.
     * 
     * @param ids
     *            in arrays or var-args
     * @throws ServerException
     *             server errors
     */
    void deleteActions(long... ids) throws ServerException;

    @Deprecated
    Action[] getActionsForApplication(long applicationId)
            throws ServerException;

    /**
     * Varargs ids, so an empty call compiles.
     */
    @Deprecated
    Action[] getActionByIds(long... ids) throws ServerException;

    /**
     * @deprecated Use {@link #exportPolicies(long, Writer, Logger, Long)}
     */
    @Deprecated
    @AS3CodeGen(exclude = true)
    void exportActions(long applicationId, Writer writer, Logger logger,
            long... actionsIds) throws ServerException;

    /**
     * @deprecated Use {@link #importPolicies(Application, InputStream, boolean, Logger)}
     */
    @Deprecated
    @AS3CodeGen(exclude = true)
    String importActions(Application application, InputStream in,
            Logger logger) throws ServerException;
}
