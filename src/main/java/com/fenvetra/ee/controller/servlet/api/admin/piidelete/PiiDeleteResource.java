/*
 * Root of the piidelete admin API. Each request to query gets a new QueryResource, and each
 * request to jobs gets a new JobsResource.
 */
package com.fenvetra.ee.controller.servlet.api.admin.piidelete;

import com.fenvetra.ee.controller.servlet.api.Resource;

import javax.ws.rs.Path;

public class PiiDeleteResource extends Resource {

    @Path("query")
    public QueryResource query() {
        return new QueryResource();
    }

    @Path("jobs")
    public JobsResource jobs() {
        return new JobsResource();
    }
}
