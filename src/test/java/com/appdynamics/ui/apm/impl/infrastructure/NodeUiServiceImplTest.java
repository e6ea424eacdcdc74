/*
 * Tests the node service against a mocked component manager reached through a locator override.
 * Listing and lookup return the manager's results. Editing loads the node by id, sets the given
 * properties on it, and passes that same node back to the manager to update.
 */
package com.appdynamics.ui.apm.impl.infrastructure;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertSame;

import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.NodeType;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * The nodes of a tier and a node's details and properties.
 */
public class NodeUiServiceImplTest {

    private IApplicationComponentManager componentManager;
    private NodeUiServiceImpl service;

    @BeforeMethod
    public void setUp() {
        componentManager = mock(IApplicationComponentManager.class);
        UiServiceLocator locator = mock(UiServiceLocator.class);
        when(locator.getApplicationComponentManager()).thenReturn(componentManager);
        // Overriding getUIServiceLocator routes the service's manager lookups to the mock.
        service = new NodeUiServiceImpl() {
            @Override
            public UiServiceLocator getUIServiceLocator() {
                return locator;
            }
        };
    }

    @Test
    public void listsATiersNodesAndGivesANodesDetails() throws Exception {
        ApplicationComponentNode node = new ApplicationComponentNode();
        when(componentManager.getApplicationComponentNodesByComponentId(4L)).thenReturn(new ApplicationComponentNode[] {node});
        when(componentManager.getApplicationComponentNodeById(9L)).thenReturn(node);

        // Array contents are compared here, while assertSame below checks that the lookup returns
        // the very node.
        assertEquals(service.getApplicationComponentNodesByComponentId(4L), new ApplicationComponentNode[] {node});
        assertSame(service.getApplicationComponentNodeById(9L), node);
    }

    /**
     * A property not given keeps its value: a new type alone leaves the node's name.
     */
    @Test
    public void editingKeepsWhatIsNotGiven() throws Exception {
        ApplicationComponentNode node = new ApplicationComponentNode();
        node.setName("node-a");
        when(componentManager.getApplicationComponentNodeById(9L)).thenReturn(node);
        NodeType type = new NodeType();

        // null for the name means no new name is given; only the type is.
        service.editNodeProperties(9L, null, type);

        // The node fetched by id 9 is changed in place and passed back as the same object, which
        // is why its fields can be checked afterwards.
        verify(componentManager).updateApplicationComponentNode(node);
        assertEquals(node.getName(), "node-a");
        assertSame(node.getNodeType(), type);
    }
}
