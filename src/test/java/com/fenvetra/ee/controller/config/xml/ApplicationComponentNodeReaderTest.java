/*
 * Exports a tier's nodes with ApplicationComponentNodeReader into an XML element, imports that
 * same element again, and checks that the node created by the import carries the resolution info
 * given to the exported node. Collaborators come from two process-wide places: a Guice injector of
 * mocks held by GuiceEJBInjectorHolder, and a mocked Context installed through ContextImpl that
 * hands out the component and node-type managers. Because both are shared, cleanUp resets the
 * injector and puts the saved Context back after each test.
 */
package com.fenvetra.ee.controller.config.xml;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.baselines.metadata.api.MetricBaselineService;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.apm.service.backend.BackendService;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.NodeResolutionInfo;
import com.fenvetra.ee.controller.api.dto.NodeType;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.controller.api.services.manage.IMachineInstanceManager;
import com.fenvetra.ee.controller.api.services.model.INodeTypeManager;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.util.xml.XMLWriter;
import com.google.inject.Guice;

import java.util.HashMap;

import org.mockito.ArgumentCaptor;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;
import org.w3c.dom.Element;

/**
 * A component's nodes exported to XML and imported again keep their resolution infos.
 */
public class ApplicationComponentNodeReaderTest {

    /**
     * Holds the Context that was in place before the test installs its mock, so cleanUp can
     * restore it for later tests.
     */
    private Context context;

    @AfterMethod
    public void cleanUp() {
        GuiceEJBInjectorHolder.resetInjector();
        ContextImpl.setInstance(context);
    }

    @Test
    public void exportedNodeImportsWithItsResolutionInfos() throws Exception {
        // Each of these services is bound to a bare mock, so anything that obtains one from the
        // injector gets default answers.
        GuiceEJBInjectorHolder.initializeInjector(Guice.createInjector(binder -> {
            binder.bind(IMachineInstanceManager.class).toInstance(mock(IMachineInstanceManager.class));
            binder.bind(BtService.class).toInstance(mock(BtService.class));
            binder.bind(MetricBaselineService.class).toInstance(mock(MetricBaselineService.class));
            binder.bind(IMetadataCache.class).toInstance(mock(IMetadataCache.class));
            binder.bind(BackendService.class).toInstance(mock(BackendService.class));
        }));
        context = ContextImpl.getInstance();
        Context mockContext = mock(Context.class);
        IApplicationComponentManagerInternal componentManager = mock(IApplicationComponentManagerInternal.class);
        INodeTypeManager nodeTypeManager = mock(INodeTypeManager.class);
        when(mockContext.getGlobalBeanInstance(IApplicationComponentManagerInternal.class)).thenReturn(componentManager);
        when(mockContext.getGlobalBeanInstance(INodeTypeManager.class)).thenReturn(nodeTypeManager);
        ContextImpl.setInstance(mockContext);
        XMLWriter writer = new XMLWriter();
        // The reader writes through this writer, so the export lands in the writer's document; the
        // other constructor arguments are null or an empty map.
        ApplicationComponentNodeReader reader = new ApplicationComponentNodeReader(null, writer, new HashMap<>(), null);

        NodeType nodeType = new NodeType();
        nodeType.setName("Java");
        // A lookup by the name Java, the name the exported node carries, returns this same
        // NodeType.
        when(nodeTypeManager.getNodeTypeByName("Java")).thenReturn(nodeType);
        NodeResolutionInfo info = new NodeResolutionInfo(TransactionExitPointType.JDBC, "JDBC", new NameValuePair("HOST", "db1"));
        ApplicationComponentNode node = new ApplicationComponentNode();
        node.setName("node1");
        node.setNodeType(nodeType);
        // The resolution info is wrapped for application 2, the same application id the component
        // is given below.
        node.setResolutionInfos(UnresolvedBackendCallInfo.getCallsFromNodeResolutionInfos(2L, new NodeResolutionInfo[] {info}));
        // The node list is returned only for component id 5, the id set on the component below.
        when(componentManager.getApplicationComponentNodesByComponentId(5L)).thenReturn(new ApplicationComponentNode[] {node});
        ApplicationComponent component = new ApplicationComponent();
        component.setId(5L);
        component.setApplicationId(2L);
        // The element becomes the document's root before export, so the content written into it
        // belongs to the writer's document.
        Element exported = writer.createElement("application-component");
        writer.getDocument().appendChild(exported);
        reader.onConfigObjectExport(exported, component);

        // The import reads the same in-memory element, with no serialization in between.
        reader.onConfigObjectImport(exported, component, null);

        ArgumentCaptor<ApplicationComponentNode> created = ArgumentCaptor.forClass(ApplicationComponentNode.class);
        // verify without a count requires exactly one created node.
        verify(componentManager).createApplicationComponentNode(created.capture());
        assertEquals(created.getValue().getResolutionInfos()[0].getResolutionInfo(), info);
    }
}
