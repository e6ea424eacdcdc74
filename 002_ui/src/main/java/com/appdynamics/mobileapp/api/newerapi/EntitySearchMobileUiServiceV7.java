package com.appdynamics.mobileapp.api.newerapi;

import com.appdynamics.mobileapp.dto.v7.EntitySearchQueryV7;
import com.appdynamics.mobileapp.dto.v7.EntitySearchResponseV7;
import javax.ws.rs.container.AsyncResponse;
import javax.ws.rs.container.Suspended;

public interface EntitySearchMobileUiServiceV7 {

    EntitySearchResponseV7 search(String searchText, Integer offset, Integer pagesize, AsyncResponse ar) throws Exception;

    EntitySearchResponseV7 advancedSearch(EntitySearchQueryV7 query, @Suspended AsyncResponse ar) throws Exception;
}
