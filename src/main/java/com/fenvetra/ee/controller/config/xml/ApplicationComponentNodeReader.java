/*
 * Exports the nodes of an application component into an application-component-nodes element and
 * recreates them from that element on import. For each node, export writes its name, unique local
 * id, node type name and a node-resolution-infos element filled by appendNodeResolutionInfo.
 * Import reads the same tags back and resolves the node type by name through nodeTypeManager. It
 * then rebuilds the resolution infos for the component's application and creates each node through
 * appComponentManager.
 */
package com.fenvetra.ee.controller.config.xml;

import org.w3c.dom.Element;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.NodeType;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.util.xml.XMLParseUtility;
import com.fenvetra.ee.util.xml.XMLWriter;

import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

public class ApplicationComponentNodeReader extends AConfigObjectXMLReader
{
    public ApplicationComponentNodeReader(final ServletContext context, final XMLWriter xmlWriter,
                                          final Map<Class<? extends APersistentObject>, Map> registry, final ILoggerWrapper logger)
    {
        super(context, xmlWriter, registry, logger);
    }

    @Override
    protected void onConfigObjectExport(final Element parent, final APersistentObject object) throws Exception
    {
        ConfigObjectListenerHelper.assertAConfigObjectType(object, ApplicationComponent.class);
        final ApplicationComponent component = (ApplicationComponent) object;

        // The container is created even when the component has no nodes; import then finds it and
        // creates nothing.
        final Element nodesEle = xmlWriter.createElement("application-component-nodes", parent);

        final ApplicationComponentNode[] nodes = appComponentManager.getApplicationComponentNodesByComponentId(component.getId());
        for (ApplicationComponentNode node : nodes)
        {
            appendAppComponentNode(node, nodesEle);
        }
    }

    private void appendAppComponentNode(ApplicationComponentNode node, Element parentEle)
    {
        Element element = xmlWriter.createElement("application-component-node", parentEle);
        xmlWriter.addTextNode(element, "name", node.getName());
        xmlWriter.addTextNode(element, "node-unique-local-id", node.getUniqueLocalId());
        // The type is written by name because import resolves it with getNodeTypeByName.
        xmlWriter.addTextNode(element, "node-type", node.getNodeType().getName());
        // Import reads these back through readNodeResolutionInfos.
        Element resolutionsEle = xmlWriter.createElement("node-resolution-infos", element);
        // The resolution container is written even when the node has no resolution infos, so
        // import always finds it.
        if (node.getResolutionInfos() != null)
        {
            for (UnresolvedBackendCallInfo info : node.getResolutionInfos())
            {
                // Only the inner resolution info of each call is written, not the call wrapper
                // itself.
                appendNodeResolutionInfo(info.getResolutionInfo(), resolutionsEle);
            }
        }
    }

    @Override
    public void onConfigObjectImport(final Element parentEle, final APersistentObject object,
                                     final StringBuilder stringBuilder) throws Exception
    {
        ConfigObjectListenerHelper.assertAConfigObjectType(object, ApplicationComponent.class);

        Element appCompNodesEle = XMLParseUtility.getFirstDirectChildUnderWithName(parentEle, "application-component-nodes");
        // A component element without the container imports no nodes and raises no error.
        if (appCompNodesEle != null)
        {
            ApplicationComponent component = (ApplicationComponent) object;

            List<Element> appCompNodeEles = XMLParseUtility.getListOfDirectSiblingsUnderWithName(appCompNodesEle,
                    "application-component-node");
            for (Element appCompNodeEle : appCompNodeEles)
            {
                // Nodes are created one at a time, so if a later node fails, the ones created
                // before it remain.
                createApplicationComponentNode(component, appCompNodeEle);
            }
        }
    }

    private void createApplicationComponentNode(ApplicationComponent component, Element appCompNodeEle) throws Exception
    {
        final ApplicationComponentNode node = new ApplicationComponentNode();
        node.setName(XMLParseUtility.getTextForTagForElement(appCompNodeEle, "name"));
        node.setComponentId(component.getId());
        node.setUniqueLocalId(XMLParseUtility.getTextForTagForElement(appCompNodeEle, "node-unique-local-id"));

        String nodeTypeName = XMLParseUtility.getTextForTagForElement(appCompNodeEle, "node-type");
        final NodeType nodeType = nodeTypeManager.getNodeTypeByName(nodeTypeName);
        // An unknown type name throws before the node is created, so no node is stored without a
        // type.
        if (nodeType != null)
        {
            node.setNodeType(nodeType);
        }
        else
        {
            throw new IllegalArgumentException("Encountered invalid node-type [" + nodeTypeName + "]");
        }
        // The calls are rebuilt using the application id of the component being imported into.
        node.setResolutionInfos(UnresolvedBackendCallInfo.getCallsFromNodeResolutionInfos(component.getApplicationId(), readNodeResolutionInfos(appCompNodeEle)));
        // Created only after name, component id, local id, type and resolution infos are all set.
        appComponentManager.createApplicationComponentNode(node);
    }
}
