/*
 * A deprecated stateless EJB that answers metric browser tree lookups. Each method forwards to the
 * injected MetricBrowserService and always adds null and LivenessStatus.ALL for the extra
 * parameters the service takes. All methods use SUPPORTS transactions, so each joins the caller's
 * transaction if there is one and otherwise runs without one. The GuiceInterceptor registered on
 * the class goes with the @Inject field, since there is no constructor injection here.
 */
package com.fenvetra.ee.controller.beans.manage.metricbrowser;

import com.appdynamics.metricbrowser.api.MetricBrowserService;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.AMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.ContainerMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.LivenessStatus;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IMetricBrowser;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;

import javax.annotation.Nonnull;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

@Stateless
@Interceptors({GuiceInterceptor.class})
@Deprecated
public class MetricBrowserBean extends AControllerSessionBean implements IMetricBrowser {

    // Field injection is used because the container, not Guice, creates this bean.
    @Inject
    private MetricBrowserService metricBrowserService;

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ContainerMetricTreeItem getMetricTreeItemOfPathTillDepth(long applicationId, int depth, @Nonnull String... inPath) throws ServerException {
        // The depth and path are passed through unchanged; only the two fixed arguments are added.
        return metricBrowserService.getMetricTreeItemOfPathTillDepth(applicationId, depth, null, LivenessStatus.ALL, inPath);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AMetricTreeItem[] getMetricTreeChildrenOfPath(long applicationId, @Nonnull String... path) throws ServerException {
        return metricBrowserService.getMetricTreeChildrenOfPath(applicationId, null, LivenessStatus.ALL, path);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AMetricTreeItem[] getMetricTreeChildrenOfPathTillDepth(long applicationId, int depth, @Nonnull String... path) {
        // Unlike its siblings, this method declares no ServerException.
        return metricBrowserService.getMetricTreeChildrenOfPathTillDepth(applicationId, depth, null, LivenessStatus.ALL, path);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AMetricTreeItem[] getExpandedMetricTreeForNode(long nodeId, @Nonnull AgentType agentType) throws ServerException {
        // The lookup goes by node id and agent type, with no application id.
        return metricBrowserService.getExpandedMetricTreeForNode(nodeId, agentType, null, LivenessStatus.ALL);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AMetricTreeItem[] getMetricTreeRootsSpecifiedMetricsExpanded(@Nonnull MetricDefinition[] metricDefinitions) throws ServerException {
        return metricBrowserService.getMetricTreeRootsSpecifiedMetricsExpanded(metricDefinitions, null, LivenessStatus.ALL);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AMetricTreeItem[] getMetricTreeRootsSpecifiedMetricsExpandedWithAppId(@Nonnull MetricDefinition[] metricDefinitions, long possibleAppId) throws ServerException {
        // Same as the method above, except that possibleAppId is forwarded to the service as well.
        return metricBrowserService.getMetricTreeRootsSpecifiedMetricsExpandedWithAppId(metricDefinitions, possibleAppId, null, LivenessStatus.ALL);
    }
}
