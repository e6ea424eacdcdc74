/*
 * Runs two methods of ApplicationComponentManagerBean on a spy, with collaborators set into its
 * private fields by reflection. The request context reports account 2, and the optimistic lock
 * helper returns a mocked node for id 6, stubbed as in that account and unregistered. The first
 * method updates the node's unique local id and must register no transaction listener. The second
 * resolves a node type from a server version string through the node type manager and must set the
 * type it finds on the node.
 */
package com.fenvetra.ee.controller.beans.model;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.appdynamics.platform.IControllerRequestContextService;
import com.appdynamics.platform.OptimisticLockRecoveryHelper;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.NodeTypeEntity;

import java.lang.reflect.Field;

import org.testng.annotations.Test;

/**
 * A node is journalled to the metadata service only once it is in its tier: there it is made under
 * its tier. A node that has no node type yet gets the type of its server version.
 */
public class ApplicationComponentManagerBeanTest {

    @Test
    public void aNodeWithoutItsTierIsNotJournalled() throws Exception {
        // A spy runs the real methods under test while getRequestContextService and
        // registerTransactionListener can be stubbed.
        ApplicationComponentManagerBean bean = spy(new ApplicationComponentManagerBean());
        IControllerRequestContextService requestContext = mock(IControllerRequestContextService.class);
        when(requestContext.getCurrentAccountId()).thenReturn(2L);
        // doReturn().when(spy) stubs without calling the real method;
        // when(bean.getRequestContextService()) would run it first.
        doReturn(requestContext).when(bean).getRequestContextService();
        // Calls are still recorded by the spy, so the never() check at the end sees any
        // registration.
        doNothing().when(bean).registerTransactionListener(any());
        // Every unstubbed method of this mock returns Mockito's default: null, false or 0.
        ApplicationComponentNodeEntity node = mock(ApplicationComponentNodeEntity.class);
        when(node.isAssignedToAccount(2L)).thenReturn(true);
        when(node.isUnregistered()).thenReturn(true);
        OptimisticLockRecoveryHelper locks = mock(OptimisticLockRecoveryHelper.class);
        // Only a write-locked load of id 6 returns the node; other ids get null.
        when(locks.getEntityWithWriteLock(ApplicationComponentNodeEntity.class, 6L)).thenReturn(node);
        Field field = ApplicationComponentManagerBean.class.getDeclaredField("optimisticLockRecoveryHelper");
        field.setAccessible(true);
        field.set(bean, locks);

        bean.updateNodeUniqueLocalId(6L, "web-1");

        // The local id is set even though nothing is journalled.
        verify(node).setUniqueLocalId("web-1");
        // No listener means nothing is scheduled to run when the transaction commits.
        verify(bean, never()).registerTransactionListener(any());
    }

    @Test
    public void aNodeWithoutANodeTypeGetsTheTypeOfItsServerVersion() throws Exception {
        // registerTransactionListener is not stubbed here, so any call to it runs the real method.
        ApplicationComponentManagerBean bean = spy(new ApplicationComponentManagerBean());
        IControllerRequestContextService requestContext = mock(IControllerRequestContextService.class);
        when(requestContext.getCurrentAccountId()).thenReturn(2L);
        doReturn(requestContext).when(bean).getRequestContextService();
        ApplicationComponentNodeEntity node = mock(ApplicationComponentNodeEntity.class);
        when(node.isAssignedToAccount(2L)).thenReturn(true);
        when(node.isUnregistered()).thenReturn(true);
        OptimisticLockRecoveryHelper locks = mock(OptimisticLockRecoveryHelper.class);
        when(locks.getEntityWithWriteLock(ApplicationComponentNodeEntity.class, 6L)).thenReturn(node);
        Field field = ApplicationComponentManagerBean.class.getDeclaredField("optimisticLockRecoveryHelper");
        field.setAccessible(true);
        field.set(bean, locks);
        NodeTypeEntity tomcat = mock(NodeTypeEntity.class);
        INodeTypeManagerInternal nodeTypes = mock(INodeTypeManagerInternal.class);
        // Only this exact version string maps to the mocked type; any other string yields null.
        when(nodeTypes.getNodeTypeByServerVersion("Apache Tomcat/9.0")).thenReturn(tomcat);
        // The field variable is reused for a second private field on the same class.
        field = ApplicationComponentManagerBean.class.getDeclaredField("nodeTypeMngr");
        field.setAccessible(true);
        field.set(bean, nodeTypes);

        bean.resolveNodeTypeFromServerVersion(6L, "Apache Tomcat/9.0");

        // The node must receive the very type object the manager returned.
        verify(node).setNodeType(tomcat);
    }
}
