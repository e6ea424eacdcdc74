/*
 * Serves four tier list views (health, hardware, JVM memory and CLR memory). Each view comes as a
 * page chosen by a filter over TierListRequestParam through fetchData, and as a page for given
 * tier ids through fetchDataByKeys. Each method gets its page service from the Guice injector per
 * call and returns its result unchanged, so filtering, paging and empty or unknown ids rest with
 * those services. The health view also has an asynchronous form that runs the id query on the
 * calling thread and then resumes a JAX-RS suspended response.
 */
package com.appdynamics.ui.apm.impl.infrastructure;

import com.appdynamics.platform.apm.paging.service.tiers.TiersClrMemoryPageService;
import com.appdynamics.platform.apm.paging.service.tiers.TiersHardwarePageService;
import com.appdynamics.platform.apm.paging.service.tiers.TiersHealthPageService;
import com.appdynamics.platform.apm.paging.service.tiers.TiersJvmMemoryPageService;
import com.appdynamics.ui.api.apm.infrastructure.TierListUiService;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.dto.pages.tiers.TierClrMemoryStatsFields;
import com.fenvetra.ee.controller.api.dto.pages.tiers.TierHardwareStatsFields;
import com.fenvetra.ee.controller.api.dto.pages.tiers.TierHealthStatsFields;
import com.fenvetra.ee.controller.api.dto.pages.tiers.TierJvmMemoryStatsFields;
import com.fenvetra.ee.controller.api.dto.pages.tiers.TierListItem;
import com.fenvetra.ee.controller.api.dto.pages.tiers.TierListRequestParam;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.container.AsyncResponse;

/**
 * The tier lists (health, hardware, JVM and CLR memory views), paged through the tier page
 * services.
 */
public class TierListUiServiceImpl extends AUiService implements TierListUiService {

    /**
     * Health rows for a filtered page, from TiersHealthPageService.
     */
    @Override
    public PaginatedResult<TierListItem> getHealthList(
            PaginatedRequest<RequestFilter<TierListRequestParam, TierHealthStatsFields>, TierHealthStatsFields> request)
            throws ServerException {
        return AdInjector.getGuiceClass(TiersHealthPageService.class).fetchData(request);
    }

    /**
     * Health rows for the listed tier ids; the asynchronous form below calls this.
     */
    @Override
    public PaginatedResult<TierListItem> getHealthListForIds(PaginatedRequest<List<Long>, TierHealthStatsFields> request)
            throws ServerException {
        return AdInjector.getGuiceClass(TiersHealthPageService.class).fetchDataByKeys(request);
    }

    /**
     * The same rows as the synchronous form, handed to the suspended response; a failure resumes
     * it with the exception.
     */
    @Override
    public PaginatedResult<TierListItem> getHealthListForIdsAsync(PaginatedRequest<List<Long>, TierHealthStatsFields> request,
                                                                 AsyncResponse asyncResponse) throws ServerException {
        // The query runs on the calling thread, so the response is resumed before this method
        // returns.
        try {
            PaginatedResult<TierListItem> result = getHealthListForIds(request);
            // Resumed with the result before it is returned, so the waiting client and the direct
            // caller get the same page.
            asyncResponse.resume(result);
            return result;
        } catch (ServerException | RuntimeException e) {
            // Resuming with the exception ends the suspended request with an error instead of
            // leaving it waiting, and rethrowing still lets the direct caller see the failure.
            asyncResponse.resume(e);
            throw e;
        }
    }

    /**
     * Hardware rows for a filtered page, from TiersHardwarePageService.
     */
    @Override
    public PaginatedResult<TierListItem> getHardwareList(
            PaginatedRequest<RequestFilter<TierListRequestParam, TierHardwareStatsFields>, TierHardwareStatsFields> request)
            throws ServerException {
        return AdInjector.getGuiceClass(TiersHardwarePageService.class).fetchData(request);
    }

    /**
     * Hardware rows for the listed tier ids.
     */
    @Override
    public PaginatedResult<TierListItem> getHardwareListForIds(PaginatedRequest<List<Long>, TierHardwareStatsFields> request)
            throws ServerException {
        return AdInjector.getGuiceClass(TiersHardwarePageService.class).fetchDataByKeys(request);
    }

    /**
     * JVM memory rows for a filtered page, from TiersJvmMemoryPageService.
     */
    @Override
    public PaginatedResult<TierListItem> getJvmMemoryList(
            PaginatedRequest<RequestFilter<TierListRequestParam, TierJvmMemoryStatsFields>, TierJvmMemoryStatsFields> request)
            throws ServerException {
        return AdInjector.getGuiceClass(TiersJvmMemoryPageService.class).fetchData(request);
    }

    /**
     * JVM memory rows for the listed tier ids.
     */
    @Override
    public PaginatedResult<TierListItem> getJvmMemoryListForIds(PaginatedRequest<List<Long>, TierJvmMemoryStatsFields> request)
            throws ServerException {
        return AdInjector.getGuiceClass(TiersJvmMemoryPageService.class).fetchDataByKeys(request);
    }

    /**
     * CLR memory rows for a filtered page, from TiersClrMemoryPageService.
     */
    @Override
    public PaginatedResult<TierListItem> getClrMemoryList(
            PaginatedRequest<RequestFilter<TierListRequestParam, TierClrMemoryStatsFields>, TierClrMemoryStatsFields> request)
            throws ServerException {
        return AdInjector.getGuiceClass(TiersClrMemoryPageService.class).fetchData(request);
    }

    /**
     * CLR memory rows for the listed tier ids.
     */
    @Override
    public PaginatedResult<TierListItem> getClrMemoryListForIds(PaginatedRequest<List<Long>, TierClrMemoryStatsFields> request)
            throws ServerException {
        return AdInjector.getGuiceClass(TiersClrMemoryPageService.class).fetchDataByKeys(request);
    }
}
