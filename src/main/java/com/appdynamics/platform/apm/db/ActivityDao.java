/*
 * Looks up the activities whose parameters reference a given application component, using a JPQL
 * join over the activity's applicationComponents collection.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.entity.ActivityEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;

import java.util.Collection;

import javax.persistence.EntityManager;
import javax.persistence.Query;

@Singleton
public class ActivityDao extends JPADao<Long,ActivityEntity>
{
    /**
     * distinct collapses repeated rows that the collection join can produce for the same activity.
     */
    private static final String FIND_APP_COMPONENT_ACTIVITIES = "" +
            "select distinct e from ActivityEntity e join e.activityParameters.applicationComponents c where c.id = :componentId";

    @Inject
    public ActivityDao(Provider<EntityManager> emProvider)
    {
        super(emProvider);
    }

    public Collection<ActivityEntity> findApplicationComponentActivities(ApplicationComponentEntity component)
    {
        Query activitiesQuery = emProvider.get().createQuery(FIND_APP_COMPONENT_ACTIVITIES);
        // Only the component's id is bound, so the entity need not be managed by this
        // EntityManager; a null component throws before the query runs.
        activitiesQuery.setParameter("componentId",component.getId());
        return activitiesQuery.getResultList();
    }
}
