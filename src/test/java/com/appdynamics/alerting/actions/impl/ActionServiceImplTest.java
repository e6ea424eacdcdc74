/*
 * Tests of ActionServiceImpl, each run against a mocked EntityManager, delete helper and
 * application service, with the entity manager handed in through a lambda. The first test makes
 * the query for policies that use the given action ids return one policy name, and expects the
 * delete to be refused before the delete helper is reached. The second test places application 5
 * in account 1 and makes the permission check for that pair throw ObjectNotFoundException. It then
 * sends read, update, create, delete, export and import through one service and checks that none
 * of them reads, changes or removes the action of that application.
 */
package com.appdynamics.alerting.actions.impl;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyCollection;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.expectThrows;

import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.platform.apm.IApplicationService;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.EmailAction;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.beans.manage.IWorkflowManagerInternal;
import com.fenvetra.ee.controller.entity.ActionEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.EmailActionEntity;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Optional;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

import org.testng.annotations.Test;

/**
 * An action that a policy runs is not deleted: the policy would point at an action that is gone. An
 * action of another account's application is answered as an unknown one.
 */
public class ActionServiceImplTest {

    @Test(expectedExceptions = IllegalOperationException.class)
    @SuppressWarnings("unchecked")
    public void anActionAPolicyRunsIsRefused() throws Exception {
        TypedQuery<String> policiesUsing = mock(TypedQuery.class);
        // The query mock returns itself from setParameter so chained calls keep going, but only
        // for a parameter named "ids"; the action ids must be bound under that name for the
        // stubbed result to come back.
        when(policiesUsing.setParameter(eq("ids"), any())).thenReturn(policiesUsing);
        // One policy name in the result is enough to mark action 2 as in use.
        when(policiesUsing.getResultList()).thenReturn(Collections.singletonList("pol2"));
        EntityManager entityManager = mock(EntityManager.class);
        when(entityManager.createQuery(anyString(), eq(String.class))).thenReturn(policiesUsing);
        DeleteEntitiesHelper deleteEntitiesHelper = mock(DeleteEntitiesHelper.class);
        try {
            new ActionServiceImpl(() -> entityManager, deleteEntitiesHelper, mock(IWorkflowManagerInternal.class),
                    mock(IApplicationService.class)).deleteActions(new long[] {2L});
        } finally {
            // Checked in finally so it still runs after the expected exception leaves
            // deleteActions: nothing may reach the delete helper.
            verify(deleteEntitiesHelper, never()).deleteEntities(any(), anyCollection(), any());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anotherAccountsActionIsNotReadChangedCreatedOrDeleted() throws Exception {
        ApplicationEntity application = new ApplicationEntity();
        application.setId(5L);
        EmailActionEntity action = new EmailActionEntity();
        action.setApplication(application);
        action.setId(2L);
        action.setName("mail2");
        TypedQuery<ActionEntity> query = mock(TypedQuery.class);
        // Any parameter name is accepted here, so every ActionEntity query the service builds
        // yields action 2 whatever it filters on; only the permission check can keep it out.
        when(query.setParameter(anyString(), any())).thenReturn(query);
        when(query.getResultList()).thenReturn(Collections.singletonList(action));
        EntityManager entityManager = mock(EntityManager.class);
        when(entityManager.createQuery(anyString(), eq(ActionEntity.class))).thenReturn(query);
        // find is stubbed as well, so a lookup of action 2 by id reaches the entity unless the
        // permission check comes first.
        when(entityManager.find(ActionEntity.class, 2L)).thenReturn(action);
        when(entityManager.find(ApplicationEntity.class, 5L)).thenReturn(application);
        IApplicationService applications = mock(IApplicationService.class);
        when(applications.getAccountIdForApplication(5L)).thenReturn(Optional.of(1L));
        // The check for application 5 under account 1 throws, which is how an application outside
        // the caller's account looks to the service.
        doThrow(new ObjectNotFoundException("Invalid application id: 5 specified"))
                .when(applications).checkPermissionsForApplication(5L, 1L);
        DeleteEntitiesHelper deleteEntitiesHelper = mock(DeleteEntitiesHelper.class);
        ActionServiceImpl service = new ActionServiceImpl(() -> entityManager, deleteEntitiesHelper,
                mock(IWorkflowManagerInternal.class), applications);
        EmailAction mail = new EmailAction();
        mail.setApplicationId(5L);
        mail.setToAddress("b@example.com");

        // Both reads return an empty array instead of passing the not-found error on.
        assertEquals(service.getActionsForApplication(5L).length, 0);
        assertEquals(service.getActionsByIds(new long[] {2L}).length, 0);
        mail.setId(2L);
        // The update fails with the same message as for an id that does not exist, so the foreign
        // action cannot be told apart from a missing one.
        assertEquals(expectThrows(IllegalArgumentException.class, () -> service.updateAction(mail)).getMessage(),
                "Action id: 2 does not exist");
        // Id 0 turns the same DTO into a creation request in application 5.
        mail.setId(0L);
        expectThrows(IllegalArgumentException.class, () -> service.createAction(mail));
        // The address set on the DTO never reached the entity, and neither the update nor the
        // create persisted anything.
        assertNull(action.getToAddress());
        verify(entityManager, never()).persist(any());
        // Deleting returns normally but hands nothing to the delete helper.
        service.deleteActions(new long[] {2L});
        verify(deleteEntitiesHelper, never()).deleteEntities(any(), anyCollection(), any());
        StringWriter export = new StringWriter();
        service.exportActions(5L, export, Logger.getAnonymousLogger());
        // The export of application 5 must not name mail2; the exported text is given as the
        // failure message.
        assertFalse(export.toString().contains("mail2"), export.toString());
        Application foreign = new Application();
        foreign.setId(5L);
        // Import into application 5 is refused even for an empty JSON array.
        expectThrows(IllegalArgumentException.class, () -> service.importActions(foreign,
                new ByteArrayInputStream("[]".getBytes()), Logger.getAnonymousLogger()));
    }
}
