/*
 * Implements event-reactor persistence on the application-config base with a single JPQL lookup by
 * application id.
 */
package com.appdynamics.platform.alerting.eventreactor;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.beans.model.AAppConfigObjectDao;
import com.fenvetra.ee.controller.entity.EventReactorEntity;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

public class EventReactorDaoImpl extends AAppConfigObjectDao<Long, EventReactor, EventReactorEntity>
        implements EventReactorDao {

    /**
     * Matches on the owning application's id through the application association.
     */
    private static final String FIND_ALL_EVENT_REACTORS_FOR_APP =
            "select e from EventReactorEntity e where e.application.id = :applicationId";

    @Inject
    public EventReactorDaoImpl(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    @Override
    public List<EventReactorEntity> getAllEventReactorsForApplication(long appId) {

        TypedQuery<EventReactorEntity> query = getEntityManager()
                .createQuery(FIND_ALL_EVENT_REACTORS_FOR_APP, EventReactorEntity.class);

        // The method's appId is bound to the query's applicationId parameter; an application with
        // no reactors yields an empty list.
        query.setParameter("applicationId", appId);

        return query.getResultList();
    }
}
