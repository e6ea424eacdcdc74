/*
 * Lists piidelete jobs and turns a job id in the path into a JobResource, which serves that job's
 * sub-routes.
 */
package com.fenvetra.ee.controller.servlet.api.admin.piidelete;

import com.appdynamics.controller.piidelete.Jobs;
import com.appdynamics.controller.piidelete.dto.Job;
import com.fenvetra.ee.controller.servlet.api.Resource;

import java.util.UUID;

import javax.sql.DataSource;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class JobsResource  extends Resource {

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response list(@DefaultValue("0") @QueryParam("last") int last, @Context DataSource ds) {
        // A positive last reads that many jobs through the data source. 0 (the default) or a
        // negative value returns Jobs.list() without using ds.
        if (last > 0) {
            return Response.ok(Jobs.getJobs(last, ds)).build();
        } else {
            return Response.ok(Jobs.list()).build();
        }
    }

    @Path("{jobId}")
    public Resource get(@PathParam("jobId") UUID jobId, @Context DataSource ds) {
        // An unknown id ends the request with 404 instead of routing to a resource that has no
        // job.
        Job job = Jobs.get(jobId, ds);
        if (job == null) {
            throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND).build());
        }
        return new JobResource(job);
    }
}
