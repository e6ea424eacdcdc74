package com.appdynamics.alerting.actions.impl;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyCollection;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.beans.manage.IWorkflowManagerInternal;

import java.util.Collections;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

import org.testng.annotations.Test;

/**
 * An action that a policy runs is not deleted: the policy would point at an action that is gone.
 */
public class ActionServiceImplTest {

    @Test(expectedExceptions = IllegalOperationException.class)
    @SuppressWarnings("unchecked")
    public void anActionAPolicyRunsIsRefused() throws Exception {
        TypedQuery<String> policiesUsing = mock(TypedQuery.class);
        when(policiesUsing.setParameter(eq("ids"), any())).thenReturn(policiesUsing);
        when(policiesUsing.getResultList()).thenReturn(Collections.singletonList("pol2"));
        EntityManager entityManager = mock(EntityManager.class);
        when(entityManager.createQuery(anyString(), eq(String.class))).thenReturn(policiesUsing);
        DeleteEntitiesHelper deleteEntitiesHelper = mock(DeleteEntitiesHelper.class);
        try {
            new ActionServiceImpl(() -> entityManager, deleteEntitiesHelper, mock(IWorkflowManagerInternal.class))
                    .deleteActions(new long[] {2L});
        } finally {
            verify(deleteEntitiesHelper, never()).deleteEntities(any(), anyCollection(), any());
        }
    }
}
