/*
 * Declares the data-access contract for action schedules: it joins the generic JPA entity
 * operations with the application-scoped DTO operations, and adds a per-application lookup and a
 * bulk delete by DTO.
 */
package com.appdynamics.platform.alerting.action.db;

import com.appdynamics.db.IJPADao;
import com.google.inject.ImplementedBy;
import com.fenvetra.ee.controller.api.dto.ActionSchedule;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.AppConfigObjectDao;
import com.fenvetra.ee.controller.entity.ActionScheduleEntity;

import java.util.Collection;

/**
 * Guice binds this interface to ActionScheduleDaoImpl when no other binding is configured.
 */
@ImplementedBy(ActionScheduleDaoImpl.class)
public interface ActionScheduleDao extends
        IJPADao<Long, ActionScheduleEntity>,
        AppConfigObjectDao<Long, ActionSchedule, ActionScheduleEntity> {

    ActionSchedule[] getActionSchedulesForApp(long applicationId);

    void deleteSchedules(Collection<ActionSchedule> schedulesDTOs) throws ServerException;
}
