/*
 * Local view of the event reactor manager that also listens for config object changes. It adds
 * lookups of reactor entities within one application: all of them, by ids, or by names. It also
 * adds methods to initialise and shut down reactors, and an internal update that declares
 * ObjectNotFoundException.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IEventReactorManager;
import com.fenvetra.ee.controller.beans.IConfigObjectListener;
import com.fenvetra.ee.controller.entity.EventReactorEntity;

import java.util.List;

import javax.ejb.Local;

@Local
public interface IEventReactorManagerInternal extends IEventReactorManager, IConfigObjectListener {
    List<EventReactorEntity> getAllEventReactorsForApplication(long applicationId);

    void init() throws ServerException;

    /**
     * Ids are varargs, so a call with no ids passes an empty array.
     */
    List<EventReactorEntity> getEventReactorsByIds(long applicationId, long... eventReactorIds);

    List<EventReactorEntity> getEventReactorsByNames(long applicationId, List<String> names);

    void shutdownEventReactors();

    EventReactor updateEventReactorInternal(EventReactor eventReactor) throws ObjectNotFoundException, ServerException;
}
