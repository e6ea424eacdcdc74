package com.fenvetra.ee.controller.beans.action;

import com.appdynamics.alerting.policies.api.EventReactorActionTask;
import com.fenvetra.ee.controller.api.constants.LauncherType;
import com.fenvetra.ee.controller.api.dto.ActionSchedule;
import com.fenvetra.ee.controller.api.dto.EventSimulationDataItem;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

/**
 * Local view for running actions started by schedules, by event notifications or by adjudication
 * of a violated policy.
 */
@Local
public interface IActionExecutor
{

    /**
     * launcherType is passed through with the schedule so the executor knows how this run was
     * started.
     */
    public boolean executeScheduleActions(final ActionSchedule executorTask, final LauncherType launcherType);

    /**
     * Simulates action execution for an event notification
     */
    EventSimulationDataItem[] simulateEventNotificationActions(final EventReactorActionTask executorTask);

    public boolean executeEventNotificationActions(final EventReactorActionTask executorTask);

    /**
     * Adjudicated Action execution
     *
     * @param accountId - id of current account
     * @param actionId  - id of the action to execute
     * @param policyId  - id of violated policies
     * @throws ServerException
     */
    boolean executeAdjudicatedAction(final long accountId, final long actionId, final long policyId, final String eventString) throws ServerException;

}
