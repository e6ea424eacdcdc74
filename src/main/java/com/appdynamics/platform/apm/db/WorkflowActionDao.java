/*
 * Finds the workflow actions whose runtime activity parameters refer to a given application
 * component. It joins from each action through its runtime parameters to the components and
 * filters on the component's id.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.WorkflowActionEntity;

import java.util.Collection;

import javax.persistence.EntityManager;
import javax.persistence.Query;

@Singleton
public class WorkflowActionDao extends JPADao<Long, WorkflowActionEntity> {

    /**
     * Distinct is needed because an action that reaches the same component through several runtime
     * parameters would otherwise appear once per matching joined row.
     */
    private static final String FIND_APP_COMPONENT_WORKFLOW_ACTIONS = "select distinct e from WorkflowActionEntity e " +
            "join e.runtimeActivityParameters r join r.activityParameters.applicationComponents c" +
            " where c.id = :componentId";

    @Inject
    public WorkflowActionDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    /**
     * The component must be non-null because its id is read directly; a component whose id is
     * still null binds null, which the equality test never matches.
     */
    public Collection<WorkflowActionEntity> findApplicationComponentWorkflowActions(ApplicationComponentEntity component) {
        EntityManager em = emProvider.get();
        Query workflowActionsQuery = em.createQuery(FIND_APP_COMPONENT_WORKFLOW_ACTIONS);
        workflowActionsQuery.setParameter("componentId", component.getId());
        return (Collection<WorkflowActionEntity>) workflowActionsQuery.getResultList();
    }
}
