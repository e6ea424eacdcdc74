/*
 * Deprecated local stateless EJB that implements IEventReactorManager by forwarding each call
 * unchanged to the injected IEventReactorManagerInternal. Its only logic is the transaction
 * attribute on each method. Create, update, delete, enable and policy import/export use REQUIRED.
 * The two reads marked SUPPORTS use SUPPORTS. Runbook approve and cancel use NEVER. Methods
 * without an attribute fall back to the container default, which for container-managed
 * transactions is REQUIRED. The Guice interceptor declared on the class is what fills the @Inject
 * field.
 */
package com.fenvetra.ee.controller.beans.manage.events;

import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.ActionSuppressionWindow;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IEventReactorManager;
import com.fenvetra.ee.controller.beans.model.IEventReactorManagerInternal;

import java.io.InputStream;
import java.io.Writer;
import java.util.logging.Logger;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

@Deprecated
@Stateless
@Local(IEventReactorManager.class)
@Interceptors(GuiceInterceptor.class)
public class EventReactorManagerBean implements IEventReactorManager {

    /**
     * Every method here forwards to this delegate, and none adds checks or changes arguments or
     * results.
     */
    @Inject
    private IEventReactorManagerInternal eventReactorManager;

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public EventReactor createEventReactor(EventReactor dto) throws ServerException {
        return eventReactorManager.createEventReactor(dto);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public EventReactor updateEventReactor(EventReactor dto) throws ServerException {
        return eventReactorManager.updateEventReactor(dto);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteEventReactors(long... ids) throws ServerException {
        eventReactorManager.deleteEventReactors(ids);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EventReactor[] getAllEventReactorsForApp(long appId) throws ServerException {
        return eventReactorManager.getAllEventReactorsForApp(appId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public EventReactor[] getEventReactorById(long... eventReactorIds) throws ServerException {
        return eventReactorManager.getEventReactorById(eventReactorIds);
    }

    @Override
    public void setEventReactorsEnabledForApplication(long appId, boolean enabled) throws ServerException {
        eventReactorManager.setEventReactorsEnabledForApplication(appId, enabled);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void approveRunbookAction(long applicationId, String triggerType, long triggerId, long actionId, long eventReactorId) throws ServerException {
        eventReactorManager.approveRunbookAction(applicationId, triggerType, triggerId, actionId, eventReactorId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void cancelRunbookAction(long applicationId, String triggerType, long triggerId, long actionId) throws ServerException {
        eventReactorManager.cancelRunbookAction(applicationId, triggerType, triggerId, actionId);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void setEnabled(boolean enabled, long[] eventReactorIds) throws ServerException {
        eventReactorManager.setEnabled(enabled, eventReactorIds);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public void exportPolicies(long applicationId, Writer contentWriter, Logger logger, Long policyId) throws ServerException {
        eventReactorManager.exportPolicies(applicationId, contentWriter, logger, policyId);

    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @Override
    public String importPolicies(Application application, InputStream inputStream, boolean shouldOverwrite, Logger importerLogger) throws ServerException {
        return eventReactorManager.importPolicies(application, inputStream, shouldOverwrite, importerLogger);
    }

    @Override
    public ActionSuppressionWindow createSnooze(ActionSuppressionWindow dto) throws ServerException {
        return eventReactorManager.createSnooze(dto);
    }

    @Override
    public void updateActionSuppressionWindow(ActionSuppressionWindow actionSuppressionWindow) throws ServerException {
        eventReactorManager.updateActionSuppressionWindow(actionSuppressionWindow);
    }

    @Override
    public EntityDefinition[] getRuntimeStateForSnooze(ActionSuppressionWindow dto) throws ServerException {
        return eventReactorManager.getRuntimeStateForSnooze(dto);
    }

    @Override
    public void cancelSnooze(ActionSuppressionWindow dto) throws ServerException {
        eventReactorManager.cancelSnooze(dto);
    }

    @Override
    public ActionSuppressionWindow[] getWindowsOfApplication(long appId) throws ServerException {
        return eventReactorManager.getWindowsOfApplication(appId);
    }

    @Override
    public ActionSuppressionWindow getWindowById(long id) {
        return eventReactorManager.getWindowById(id);
    }

    @Override
    public Action createAction(Action dto) throws ServerException {
        return eventReactorManager.createAction(dto);
    }

    @Override
    public Action updateAction(Action dto) throws ServerException {
        return eventReactorManager.updateAction(dto);
    }

    @Override
    public Action[] getActionsForApplication(long appId) throws ServerException {
        return eventReactorManager.getActionsForApplication(appId);
    }

    @Override
    public Action[] getActionByIds(long... actionIds) throws ServerException {
        return eventReactorManager.getActionByIds(actionIds);
    }

    @Override
    public void deleteActions(long... ids) throws ServerException {
        eventReactorManager.deleteActions(ids);
    }

    @Override
    public void exportActions(long applicationId, Writer contentWriter, Logger logger, long... actionsIds) throws ServerException {
        eventReactorManager.exportActions(applicationId, contentWriter, logger, actionsIds);
    }

    @Override
    public String importActions(Application application, InputStream inputStream, Logger logger) throws ServerException {
        // The action import likewise relies on the default attribute and returns the delegate's
        // string unchanged.
        return eventReactorManager.importActions(application, inputStream, logger);
    }
}
