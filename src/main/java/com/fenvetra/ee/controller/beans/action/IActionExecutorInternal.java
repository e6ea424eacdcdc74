/*
 * Extends the local executor contract with controller-side hooks: a test mode fed a latch and a
 * list that collects tasks, a lookup of an event reactor entity by action id, and the recording of
 * an action's execution on a node. The last two run in a transaction, joining the caller's or
 * starting a new one, and permit any caller role.
 */
package com.fenvetra.ee.controller.beans.action;

import com.appdynamics.alerting.policies.api.EventReactorActionTask;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.entity.EventReactorEntity;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.annotation.security.PermitAll;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

public interface IActionExecutorInternal extends IActionExecutor
{

    void setTestMode(final boolean testMode, final CountDownLatch taskLatch, final List<EventReactorActionTask> taskSink);

    @PermitAll
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    EventReactorEntity getEventReactorEntityPreloaded(final Long actionId);

    @PermitAll
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    void registerExecutionDetails(long accountId, long nodeId, Action action, String title, com.fenvetra.ee.controller.api.dto.ActionType nodeExecutionTriggerType);

}
