/*
 * Tests FlowMapUiService with its locator replaced by mocks of the UI, user and user preference
 * managers. The first test stubs the UI manager to find no saved map for any entity, so the only
 * map available is the one returned when a preference named Default Flow Map is created; the test
 * then checks the properties reported for it. The second test stubs a saved map with one node and
 * checks that saving a new position for that node changes the stored member in place and keeps its
 * flags.
 */
package com.appdynamics.ui.controllerWeb.services.apm.dashboards;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.appdynamics.ui.controllerWeb.dto.d3.FlowMapGraphProperties;
import com.appdynamics.ui.controllerWeb.dto.d3.FlowViewPreferenceItem;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.FlowViewMember;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.HTMLFlowViewPreferenceValue;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.Position3D;
import com.fenvetra.ee.controller.api.services.ui.IUIManager;
import com.fenvetra.ee.controller.api.services.model.IUserManager;
import com.fenvetra.ee.controller.api.services.model.IUserPreferenceManager;

import org.testng.annotations.Test;

/**
 * The flow map properties of an application whose map was never saved are those of the default
 * map it gets, as when the map is drawn.
 */
public class FlowMapUiServiceTest {

    @Test
    public void anApplicationWithNoSavedMapAnswersItsDefaultMap() throws Exception {
        User user = new User();
        // The same user is both the map's owner and the current user, which is why the properties
        // are expected to say the user owns the flow.
        user.setId(3L);
        UserPreference defaultMap = new UserPreference();
        defaultMap.setId(11L);
        defaultMap.setName("Default Flow Map");
        defaultMap.setOwner(user);
        defaultMap.setValue(new HTMLFlowViewPreferenceValue());
        IUIManager uiManager = mock(IUIManager.class);
        // Returning null for any entity, flag and id stands for an application whose map was never
        // saved.
        when(uiManager.getHTMLFlowViewPreferenceForEntity(any(), anyBoolean(), anyLong())).thenReturn(null);
        // Only a call naming Default Flow Map returns the stubbed map; any other name gets null
        // from the mock.
        when(uiManager.createHTMLFlowViewPreference(any(), any(), eq("Default Flow Map"))).thenReturn(defaultMap);
        IUserManager users = mock(IUserManager.class);
        when(users.getCurrentUser()).thenReturn(user);
        UiServiceLocator locator = mock(UiServiceLocator.class);
        when(locator.getUIManager()).thenReturn(uiManager);
        when(locator.getUserManager()).thenReturn(users);
        FlowMapUiService service = new FlowMapUiService() {
            @Override
            public UiServiceLocator getUIServiceLocator() {
                return locator;
            }
        };

        // Id 11 and the name can only come from the created default preference, since the lookup
        // finds no saved map.
        FlowMapGraphProperties properties = service.getFlowmapProperties(5L, "APPLICATION", -1L);

        assertEquals(properties.getMapId(), 11L);
        assertEquals(properties.getName(), "Default Flow Map");
        assertTrue(properties.getOwnsFlow());
        // The created map must be reported as the default one.
        assertTrue(properties.getDefaultValue());
    }

    /**
     * A node moved on the map keeps its saved hidden and groupable flags; only its position changes.
     */
    @Test
    public void aMovedNodeKeepsItsFlags() throws Exception {
        HTMLFlowViewPreferenceValue value = new HTMLFlowViewPreferenceValue();
        // The stored node n1 starts with the flags the assertions below read as true, so any reset
        // during the move would show as false.
        value.setMembers(new FlowViewMember[] {new FlowViewMember("n1", true, true)});
        UserPreference map = new UserPreference();
        map.setValue(value);
        IUIManager uiManager = mock(IUIManager.class);
        when(uiManager.getHTMLFlowViewPreferenceForEntity(any(), anyBoolean(), anyLong())).thenReturn(map);
        UiServiceLocator locator = mock(UiServiceLocator.class);
        when(locator.getUIManager()).thenReturn(uiManager);
        // The preference manager is a bare mock, so whatever the service calls on it does nothing.
        // The change is read from value, the object the stubbed map holds.
        when(locator.getUserPreferenceManager()).thenReturn(mock(IUserPreferenceManager.class));
        FlowMapUiService service = new FlowMapUiService() {
            @Override
            public UiServiceLocator getUIServiceLocator() {
                return locator;
            }
        };
        // The incoming member carries only the id and a position; its flags are whatever the
        // one-argument constructor leaves.
        FlowViewMember moved = new FlowViewMember("n1");
        moved.setPosition(new Position3D(10, 20, 0));
        FlowViewPreferenceItem item = new FlowViewPreferenceItem();
        item.setPreferenceValue(moved);

        service.setEntityLocation(item);

        // The result is read from the stored array itself: x must be 10 and both flags still true.
        FlowViewMember saved = value.getMembers()[0];
        assertEquals(saved.getPosition().getX(), 10f);
        assertTrue(saved.isHidden());
        assertTrue(saved.isGroupable());
    }
}
