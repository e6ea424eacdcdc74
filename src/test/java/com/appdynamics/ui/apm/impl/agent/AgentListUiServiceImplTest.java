/*
 * Builds a paginated request over AppServerAgentsFields with paging, three result columns, two
 * sorts, a search filter and two filter criteria. It converts the filter first, then the whole
 * request, through AgentListUiServiceImpl.convert, with APP_AGENT_FIELDS::get as the column
 * mapping. The assertions pin the mapping: HOST_NAME to HOST_ID, COMPONENT_NAME to TIER, NODE_NAME
 * to NODE, and APPLICATION_NAME to APPLICATION. AGENT_ID and APPLICATION_ID have no counterpart,
 * so they are dropped wherever they appear, and the remaining entries keep their order.
 */
package com.appdynamics.ui.apm.impl.agent;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertSame;

import com.appdynamics.ui.api.apm.agent.AppServerAgentsFields;
import com.fenvetra.ee.controller.api.dto.pages.agents.AppAgentFields;
import com.fenvetra.ee.controller.api.dto.pages.agents.AppAgentPaginationDetails;
import com.fenvetra.ee.controller.api.dto.pages.common.filter.PageFilterCriteria;
import com.fenvetra.ee.controller.api.dto.pages.shared.ColumnSort;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.dto.pages.shared.SearchFilter;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.testng.annotations.Test;

/**
 * The app server agent list asks the agent page service with its own columns: the UI's columns
 * are named by the page service's, and a column the page service lacks is left out.
 */
public class AgentListUiServiceImplTest {

    @Test
    public void theRequestNamesThePageServicesColumns() {
        PaginatedRequest<RequestFilter<AppAgentPaginationDetails, AppServerAgentsFields>, AppServerAgentsFields> request =
                new PaginatedRequest<RequestFilter<AppAgentPaginationDetails, AppServerAgentsFields>, AppServerAgentsFields>();
        // Offset 20 and limit 10 must come through unchanged.
        request.offset = 20;
        request.limit = 10;
        // Trace: HOST_NAME, AGENT_ID, COMPONENT_NAME becomes HOST_ID, TIER, because AGENT_ID has
        // no counterpart and is dropped.
        request.resultColumns = Arrays.asList(AppServerAgentsFields.HOST_NAME, AppServerAgentsFields.AGENT_ID,
                AppServerAgentsFields.COMPONENT_NAME);
        // This sort sets no direction, and since its AGENT_ID column has no counterpart the whole
        // sort is dropped, leaving only the tier sort.
        ColumnSort<AppServerAgentsFields> byId = new ColumnSort<AppServerAgentsFields>();
        byId.column = AppServerAgentsFields.AGENT_ID;
        ColumnSort<AppServerAgentsFields> byTier = new ColumnSort<AppServerAgentsFields>();
        byTier.column = AppServerAgentsFields.COMPONENT_NAME;
        // The DESC direction must survive on the converted TIER sort.
        byTier.direction = SortDirection.DESC;
        request.columnSorts = Arrays.asList(byId, byTier);
        SearchFilter<AppServerAgentsFields> search = new SearchFilter<AppServerAgentsFields>();
        search.query = "web";
        // NODE_NAME maps to NODE, and the query text "web" is kept.
        search.columns = Collections.singletonList(AppServerAgentsFields.NODE_NAME);
        request.searchFilters = Collections.singletonList(search);
        RequestFilter<AppAgentPaginationDetails, AppServerAgentsFields> filter = new RequestFilter<AppAgentPaginationDetails, AppServerAgentsFields>();
        // The query parameters object must pass through as the same instance, not as a copy.
        filter.queryParams = new AppAgentPaginationDetails();
        filter.filters = new ArrayList<PageFilterCriteria<AppServerAgentsFields, ?>>();
        filter.filters.add(new PageFilterCriteria<AppServerAgentsFields, String>(AppServerAgentsFields.APPLICATION_NAME, "shop"));
        // APPLICATION_ID has no counterpart, so this criterion is dropped, leaving only the
        // APPLICATION filter with "shop".
        filter.filters.add(new PageFilterCriteria<AppServerAgentsFields, String>(AppServerAgentsFields.APPLICATION_ID, "3"));
        request.requestFilter = filter;

        // The filter is converted first because the request conversion takes the already converted
        // filter as an argument.
        RequestFilter<AppAgentPaginationDetails, AppAgentFields> convertedFilter =
                AgentListUiServiceImpl.convert(filter, AgentListUiServiceImpl.APP_AGENT_FIELDS::get);
        PaginatedRequest<RequestFilter<AppAgentPaginationDetails, AppAgentFields>, AppAgentFields> converted =
                AgentListUiServiceImpl.convert(request, convertedFilter, AgentListUiServiceImpl.APP_AGENT_FIELDS::get);

        assertEquals(converted.offset, 20);
        assertEquals(converted.limit, 10);
        assertEquals(converted.resultColumns, Arrays.asList(AppAgentFields.HOST_ID, AppAgentFields.TIER));
        assertEquals(converted.columnSorts.size(), 1);
        assertEquals(converted.columnSorts.get(0).column, AppAgentFields.TIER);
        assertEquals(converted.columnSorts.get(0).direction, SortDirection.DESC);
        assertEquals(converted.searchFilters.get(0).columns, Collections.singletonList(AppAgentFields.NODE));
        assertEquals(converted.searchFilters.get(0).query, "web");
        assertSame(converted.requestFilter.queryParams, filter.queryParams);
        List<PageFilterCriteria<AppAgentFields, ?>> filters = converted.requestFilter.filters;
        assertEquals(filters.size(), 1);
        assertEquals(filters.get(0).getField(), AppAgentFields.APPLICATION);
        assertEquals(filters.get(0).getCriteria(), "shop");
    }
}
