/*
 * Local EJB view of the rule schedule manager. It adds configuration object listener callbacks and
 * two internal update methods: one for a set of schedules and one for a single schedule with a
 * create flag. Both can report a missing object.
 */
package com.fenvetra.ee.controller.beans.agent.schedule;

import com.fenvetra.ee.controller.api.dto.RuleSchedule;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IRuleScheduleManager;
import com.fenvetra.ee.controller.beans.IConfigObjectListener;

import java.util.Set;

import javax.ejb.Local;

@Local
public interface IRuleScheduleManagerInternal extends IRuleScheduleManager, IConfigObjectListener
{
    void updateScheduleInternal(Set<RuleSchedule> ruleSchedules) throws ObjectNotFoundException, ServerException;

    public RuleSchedule updateScheduleInternal(RuleSchedule sched, boolean create) throws ObjectNotFoundException, ServerException;
}
