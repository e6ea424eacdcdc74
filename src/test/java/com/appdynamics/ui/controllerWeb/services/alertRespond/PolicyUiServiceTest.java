/*
 * Stubs the event reactor manager and the action service so that each answers either an
 * application-wide list, where the wanted item is second, or a lookup by id. The assertions then
 * show that the service returns the item found by id, and only when that item's application id
 * matches the one asked for.
 */
package com.appdynamics.ui.controllerWeb.services.alertRespond;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertNull;
import static org.testng.Assert.assertSame;

import com.appdynamics.alerting.actions.api.ActionService;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.EmailAction;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.services.model.IEventReactorManager;

import org.testng.annotations.Test;

/**
 * A policy and an action of an application are read by their ids, not as the application's first,
 * and not under another application's id.
 */
public class PolicyUiServiceTest {

    @Test
    public void policyAndActionAreReadByTheirIdsInTheirApplication() throws Exception {
        EventReactor second = new EventReactor();
        second.setApplicationId(5L);
        IEventReactorManager policies = mock(IEventReactorManager.class);
        // The unrelated first element makes sure that returning element 0 of the application list
        // would fail assertSame.
        when(policies.getAllEventReactorsForApp(5L)).thenReturn(new EventReactor[] {new EventReactor(), second});
        when(policies.getEventReactorById(2L)).thenReturn(new EventReactor[] {second});
        Action secondAction = new EmailAction();
        secondAction.setApplicationId(5L);
        ActionService actions = mock(ActionService.class);
        when(actions.getActionsForApplication(5L)).thenReturn(new Action[] {new EmailAction(), secondAction});
        // Mockito compares array arguments by content, so the new array holding 2 that the service
        // builds still matches this stub.
        when(actions.getActionsByIds(new long[] {2L})).thenReturn(new Action[] {secondAction});
        UiServiceLocator locator = mock(UiServiceLocator.class);
        when(locator.getEventReactorManager()).thenReturn(policies);
        when(locator.getActionService()).thenReturn(actions);
        PolicyUiService service = new PolicyUiService() {
            @Override
            public UiServiceLocator getUIServiceLocator() {
                return locator;
            }
        };

        assertSame(service.getPolicy(5L, 2L), second);
        assertSame(service.getActions(5L, 2L), secondAction);
        // Application 6 is never stubbed, and the id lookups still return items of application 5.
        // Null here shows that the service checks the item's application id.
        assertNull(service.getPolicy(6L, 2L));
        assertNull(service.getActions(6L, 2L));
    }
}
