/*
 * Serves four node list views (health, hardware, JVM memory and CLR memory), each in two forms.
 * One form is a page chosen by a filter over AllNodesRequestParam, through the page service's
 * fetchData, and the other is a page for given node ids, through fetchDataByKeys. Every method
 * fetches its page service from the Guice injector on each call and returns that service's result
 * unchanged. Filtering, paging and the handling of empty or unknown ids all rest with the page
 * services, and the class keeps no state.
 */
package com.appdynamics.ui.apm.impl.infrastructure;

import com.appdynamics.platform.apm.paging.service.nodes.NodesCLRMemoryPageService;
import com.appdynamics.platform.apm.paging.service.nodes.NodesHardwarePageService;
import com.appdynamics.platform.apm.paging.service.nodes.NodesHealthPageService;
import com.appdynamics.platform.apm.paging.service.nodes.NodesJVMMemoryPageService;
import com.appdynamics.ui.api.apm.infrastructure.NodeListUiService;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllAppInfraNodeItem;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllNodesCLRMemoryStatsFields;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllNodesHardwareStatsFields;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllNodesHealthStatsFields;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllNodesJVMMemoryStatsFields;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllNodesRequestParam;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

/**
 * The node lists (health, hardware, JVM and CLR memory views), paged through the node page
 * services.
 */
public class NodeListUiServiceImpl extends AUiService implements NodeListUiService {

    /**
     * Health rows for a filtered page; the filter and the request must both use
     * AllNodesHealthStatsFields, which the generic types enforce.
     */
    @Override
    public PaginatedResult<AllAppInfraNodeItem> getHealthList(
            PaginatedRequest<RequestFilter<AllNodesRequestParam, AllNodesHealthStatsFields>, AllNodesHealthStatsFields> request)
            throws ServerException {
        return AdInjector.getGuiceClass(NodesHealthPageService.class).fetchData(request);
    }

    /**
     * Health rows for the listed node ids, with the same stats field type as the filtered form.
     */
    @Override
    public PaginatedResult<AllAppInfraNodeItem> getHealthListForIds(
            PaginatedRequest<List<Long>, AllNodesHealthStatsFields> request) throws ServerException {
        return AdInjector.getGuiceClass(NodesHealthPageService.class).fetchDataByKeys(request);
    }

    /**
     * Hardware rows for a filtered page, from NodesHardwarePageService.
     */
    @Override
    public PaginatedResult<AllAppInfraNodeItem> getHardwareList(
            PaginatedRequest<RequestFilter<AllNodesRequestParam, AllNodesHardwareStatsFields>, AllNodesHardwareStatsFields> request)
            throws ServerException {
        return AdInjector.getGuiceClass(NodesHardwarePageService.class).fetchData(request);
    }

    /**
     * Hardware rows for the listed node ids.
     */
    @Override
    public PaginatedResult<AllAppInfraNodeItem> getHardwareListForIds(
            PaginatedRequest<List<Long>, AllNodesHardwareStatsFields> request) throws ServerException {
        return AdInjector.getGuiceClass(NodesHardwarePageService.class).fetchDataByKeys(request);
    }

    /**
     * JVM memory rows for a filtered page, from NodesJVMMemoryPageService.
     */
    @Override
    public PaginatedResult<AllAppInfraNodeItem> getJvmMemoryList(
            PaginatedRequest<RequestFilter<AllNodesRequestParam, AllNodesJVMMemoryStatsFields>, AllNodesJVMMemoryStatsFields> request)
            throws ServerException {
        return AdInjector.getGuiceClass(NodesJVMMemoryPageService.class).fetchData(request);
    }

    /**
     * JVM memory rows for the listed node ids.
     */
    @Override
    public PaginatedResult<AllAppInfraNodeItem> getJvmMemoryListForIds(
            PaginatedRequest<List<Long>, AllNodesJVMMemoryStatsFields> request) throws ServerException {
        return AdInjector.getGuiceClass(NodesJVMMemoryPageService.class).fetchDataByKeys(request);
    }

    /**
     * CLR memory rows for a filtered page, from NodesCLRMemoryPageService.
     */
    @Override
    public PaginatedResult<AllAppInfraNodeItem> getClrMemoryList(
            PaginatedRequest<RequestFilter<AllNodesRequestParam, AllNodesCLRMemoryStatsFields>, AllNodesCLRMemoryStatsFields> request)
            throws ServerException {
        return AdInjector.getGuiceClass(NodesCLRMemoryPageService.class).fetchData(request);
    }

    /**
     * CLR memory rows for the listed node ids.
     */
    @Override
    public PaginatedResult<AllAppInfraNodeItem> getClrMemoryListForIds(
            PaginatedRequest<List<Long>, AllNodesCLRMemoryStatsFields> request) throws ServerException {
        return AdInjector.getGuiceClass(NodesCLRMemoryPageService.class).fetchDataByKeys(request);
    }
}
