/*
 * Checks that a NodesResource scoped to application 5 answers 404 for node 12, which exists but
 * belongs to application 7. The manager mock answers both the node lookup and the node's
 * application id.
 */
package com.fenvetra.ee.controller.servlet.api;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.fail;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.ext.RuntimeDelegate;

import org.glassfish.jersey.internal.RuntimeDelegateImpl;
import org.testng.annotations.Test;

/**
 * A node is served only under the path of the application it belongs to.
 */
public class NodesResourceTest {

    @Test
    public void nodeOfAnotherApplicationIsNotFound() throws Exception {
        // the server's JAX-RS runtime builds the 404
        RuntimeDelegate.setInstance(new RuntimeDelegateImpl());
        IApplicationComponentManager compMgr = mock(IApplicationComponentManager.class);
        // The node itself is found, so a 404 here does not come from a missing node.
        when(compMgr.getApplicationComponentNodeById(12L)).thenReturn(new ApplicationComponentNode());
        when(compMgr.getApplicationIdByNodeId(12L)).thenReturn(7L);

        try {
            // The Optional here is Guava's, and it holds the application id that the resource is
            // scoped to.
            new NodesResource(Optional.of(5L)).getOperationsByNodeId(12L, compMgr);
            // fail runs only if no exception is thrown, and its AssertionError is not a
            // WebApplicationException, so the catch below does not swallow it.
            fail("node 12 of application 7 was served under application 5");
        } catch (WebApplicationException e) {
            assertEquals(e.getResponse().getStatus(), 404);
        }
    }
}
