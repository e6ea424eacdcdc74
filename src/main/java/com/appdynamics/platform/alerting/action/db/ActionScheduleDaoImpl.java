/*
 * Implements the action-schedule contract on the shared application-config base, which supplies
 * the EntityManager and the per-application entity lookup. Reads turn entities into DTOs, and
 * deletes are handed by id to a shared delete helper.
 */
package com.appdynamics.platform.alerting.action.db;

import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.ActionSchedule;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.model.AAppConfigObjectDao;
import com.fenvetra.ee.controller.entity.ActionScheduleEntity;

import java.util.Arrays;
import java.util.Collection;

import javax.persistence.EntityManager;

import org.apache.commons.lang.ArrayUtils;

public class ActionScheduleDaoImpl extends
        AAppConfigObjectDao<Long, ActionSchedule, ActionScheduleEntity> implements ActionScheduleDao {
    private final DeleteEntitiesHelper deleteEntitiesHelper;

    @Inject
    public ActionScheduleDaoImpl(Provider<EntityManager> emProvider,
                                 DeleteEntitiesHelper deleteEntitiesHelper) {
        super(emProvider);
        this.deleteEntitiesHelper = deleteEntitiesHelper;
    }

    @Override
    public ActionSchedule[] getActionSchedulesForApp(long applicationId) {
        // Entities from the inherited per-application lookup are converted into an ActionSchedule
        // array.
        return ActionScheduleEntity.toDTOs(getAllEntitiesForApplication(applicationId), ActionSchedule.class);
    }

    @Override
    public void deleteSchedules(Collection<ActionSchedule> schedulesDTOs) throws ServerException {
        // The DTO ids come out as a primitive long array, are boxed and wrapped in a list, and go
        // to the helper with the current EntityManager; for schedules with ids 4 and 9 the helper
        // receives the list [4, 9].
        deleteEntitiesHelper.deleteEntities(ActionScheduleEntity.class,
                Arrays.asList(ArrayUtils.toObject(APersistentObject.getIds(schedulesDTOs))),
                getEntityManager());
    }
}
