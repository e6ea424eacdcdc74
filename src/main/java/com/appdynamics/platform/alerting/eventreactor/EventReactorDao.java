/*
 * Declares the data-access contract for event reactors. To the generic and application-scoped
 * operations it adds a lookup of every reactor entity that belongs to one application.
 */
package com.appdynamics.platform.alerting.eventreactor;

import com.appdynamics.db.IJPADao;
import com.google.inject.ImplementedBy;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.beans.model.AppConfigObjectDao;
import com.fenvetra.ee.controller.entity.EventReactorEntity;

import java.util.List;

@ImplementedBy(EventReactorDaoImpl.class)
public interface EventReactorDao extends IJPADao<Long, EventReactorEntity>,
        AppConfigObjectDao<Long, EventReactor, EventReactorEntity> {

    List<EventReactorEntity> getAllEventReactorsForApplication(long applicationId);
}
