/*
 * Adapts mobile-app entity search to the controller's entity search service. search wraps its
 * plain arguments in a V7 query limited to SEARCHABLE_ENTITIES and passes it to advancedSearch,
 * which converts the query to the UI form, runs it with the same AsyncResponse, and converts the
 * UI response back to the V7 form.
 */
package com.appdynamics.ui.controllerWeb.services.mobileApp.newer;

import com.appdynamics.mobileapp.api.newerapi.EntitySearchMobileUiServiceV7;
import com.appdynamics.mobileapp.dto.v7.EntitySearchQueryV7;
import com.appdynamics.mobileapp.dto.v7.EntitySearchResponseV7;
import com.appdynamics.ui.api.platform.entitysearch.EntitySearchResponse;
import com.appdynamics.ui.controllerWeb.dto.mobileApp.UiToMobileAppDtoBridge;
import com.appdynamics.ui.controllerWeb.services.entitysearch.EntitySearchUiServiceImpl;

import javax.ws.rs.container.AsyncResponse;
import javax.ws.rs.container.Suspended;

public class EntitySearchMobileUiServiceV7Impl implements EntitySearchMobileUiServiceV7 {

    /**
     * Created when each mobile service object is created, and used for every search that object
     * handles.
     */
    private EntitySearchUiServiceImpl entitySearchUiService = new EntitySearchUiServiceImpl();

    @Override
    public EntitySearchResponseV7 search(final String searchText,
                                                                        final Integer offset,
                                                                        final Integer pagesize,
                                                                        final AsyncResponse ar)
            throws Exception {

        EntitySearchQueryV7 searchQuery = new EntitySearchQueryV7();
        searchQuery.searchText = searchText;
        searchQuery.pageSize = pagesize;
        searchQuery.offset = offset;
        // Offset and pageSize are passed as given, including null boxed values; the entity types
        // are always the fixed searchable set.
        searchQuery.entityTypes = SEARCHABLE_ENTITIES;

        return advancedSearch(searchQuery, ar);
    }

    @Override
    public EntitySearchResponseV7 advancedSearch(final EntitySearchQueryV7 query, @Suspended AsyncResponse ar) throws Exception {
        // The AsyncResponse handle is passed unchanged to the UI service, together with the
        // converted query.
        EntitySearchResponse entitySearchResponse = entitySearchUiService.advancedSearch(UiToMobileAppDtoBridge.convert(query), ar);
        return UiToMobileAppDtoBridge.convert(entitySearchResponse);
    }

}
