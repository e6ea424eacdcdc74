/*
 * Declares create, read, update and delete of rule schedules, most of them scoped by application
 * id, and an init call that schedules them. Every method may throw ServerException.
 */
package com.fenvetra.ee.controller.api.services.model;

import com.fenvetra.ee.controller.api.dto.RuleSchedule;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface IRuleScheduleManager
{
    RuleSchedule createSchedule(RuleSchedule object) throws ServerException;

    /**
     * Removes the schedules of one application in a single call, whereas deleteSchedule takes one
     * schedule id.
     */
    void deleteAllRuleSchedulesForApplication(long applicationId) throws ServerException;

    void deleteSchedule(long id) throws ServerException;

    String[] getAllScheduleNamesForApplication(long applicationId) throws ServerException;

    RuleSchedule[] getAllSchedulesForApplication(long applicationId) throws ServerException;

    RuleSchedule getScheduleById(long id) throws ServerException;

    /**
     * Both the application id and the name identify the schedule, as in the other per-application
     * lookups above.
     */
    RuleSchedule getScheduleByNameForApplication(long applicationId, String name) throws ServerException;

    /**
     * Schedules the rule schedules of all applications.
     */
    void init() throws ServerException;

    RuleSchedule updateSchedule(RuleSchedule object) throws ServerException;
}
