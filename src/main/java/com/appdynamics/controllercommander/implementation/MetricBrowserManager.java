/*
 * Looks up an application's metric tree on the controller and resolves a metric path to its
 * numeric metric id. Application names are turned into ids through an ApplicationManager, and tree
 * queries go to the metric browser service. Both helpers are built from the same controller client
 * in the constructor. getMetricId chains the steps: it resolves the application id, lists the
 * children of the path's parent, and picks the leaf whose name equals the last path segment.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.google.common.collect.Lists;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.AMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.ContainerMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.LeafMetricTreeItem;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IMetricBrowser;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang.ArrayUtils;

public class MetricBrowserManager extends ControllerManager {
	
	private final ApplicationManager applicationManager;
	private final IMetricBrowser metricBrowser;
	
	public MetricBrowserManager() {
		this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
	}

    public MetricBrowserManager(ControllerClient controllerClient) {
        super(controllerClient);
        this.applicationManager = new ApplicationManager(controllerClient);
        // Runs after super(controllerClient), so the inherited lookup sees the client the
        // superclass constructor received.
        this.metricBrowser = getMetricBrowserManager();
    }

    /**
     * No path segments are passed, so the query starts at the application's top level. The items
     * are attached to a container named after the application and handed back through that
     * container's getChildren.
     */
    public AMetricTreeItem[] getChildrenOfPath(String applicationName) throws ServerException {
        AMetricTreeItem[] aMetricTreeItems = metricBrowser.getMetricTreeChildrenOfPath(applicationManager.getApplicationId(applicationName));

        ContainerMetricTreeItem containerMetricTreeItem = new ContainerMetricTreeItem(applicationName);
        containerMetricTreeItem.setChildren(aMetricTreeItems);

        return containerMetricTreeItem.getChildren();
    }
	
    public AMetricTreeItem[] getMetricTreeChildrenOfPath(long applicationId, String ... path) throws ServerException {
        return metricBrowser.getMetricTreeChildrenOfPath(applicationId, path);
    }

    /**
     * Splits the path into parent segments and a leaf name. For example, {"Overall Application
     * Performance", "Calls per Minute"} gives parent {"Overall Application Performance"} and leaf
     * "Calls per Minute". An empty path makes remove(-1) throw IndexOutOfBoundsException.
     */
    public LeafMetricTreeItem getMetricTreeLeaf(long applicationId, String ... path) throws ServerException {
        ArrayList<String> pathAsList = Lists.newArrayList(path);
        pathAsList.remove(path.length - 1);
        String[] parentMetricPath = pathAsList.toArray(new String[pathAsList.size()]);
        String leafMetricName = path[path.length - 1];

        AMetricTreeItem[] childrenOfParent = getMetricTreeChildrenOfPath(applicationId,  parentMetricPath);

        // A null or empty child array falls through to null. Only LeafMetricTreeItem entries are
        // compared, so a container with the same name is skipped, and the first matching leaf
        // wins.
        if (ArrayUtils.isNotEmpty(childrenOfParent)) {
            for (AMetricTreeItem metricTreeItem : childrenOfParent) {
                if (metricTreeItem instanceof LeafMetricTreeItem) {
                    if (leafMetricName.equals(metricTreeItem.getName())) {
                        return (LeafMetricTreeItem) metricTreeItem;
                    }
                }
            }
        }

        return null;
    }

    /**
     * A missing leaf becomes an unchecked RuntimeException that lists the path, not a
     * ServerException or a null.
     */
    public long getMetricId(String applicationName, String ... path) throws ServerException {
        long appID = applicationManager.getApplicationId(applicationName);
        LeafMetricTreeItem metricTreeLeaf = getMetricTreeLeaf(appID, path);

        if (metricTreeLeaf != null) {
            return metricTreeLeaf.getMetricId();
        } else {
            throw new RuntimeException("Invalid metric path " + Arrays.toString(path));
        }
    }
    
    public AMetricTreeItem[] getExpandedMetricTreeForNode(long nodeId, AgentType agentType) throws ServerException{
    	return metricBrowser.getExpandedMetricTreeForNode(nodeId, agentType);
    }
}
