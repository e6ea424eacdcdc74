/*
 * Serves one piidelete job: reading it, building a text report, stopping its running query,
 * deleting what it matched and clearing it. Each action first checks the job's atomic status. Stop
 * works only while the status is QUERY, and delete and clear work only once it is STOPPED. Report
 * and delete queries come from the event or rsd builder that matches the type of the job's scope.
 */
package com.fenvetra.ee.controller.servlet.api.admin.piidelete;

import com.appdynamics.controller.piidelete.Jobs;
import com.appdynamics.controller.piidelete.builder.EventQuery;
import com.appdynamics.controller.piidelete.builder.QueryTokenizer;
import com.appdynamics.controller.piidelete.builder.RsdQuery;
import com.appdynamics.controller.piidelete.dto.EventQueryScope;
import com.appdynamics.controller.piidelete.dto.Job;
import com.appdynamics.controller.piidelete.dto.QueryScope;
import com.appdynamics.controller.piidelete.dto.RsdQueryScope;
import com.fenvetra.ee.controller.servlet.api.Resource;

import java.util.UUID;

import javax.sql.DataSource;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

public class JobResource extends Resource {
    private final Job job;

    JobResource(Job job) {
        this.job = job;
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response get(@Context DataSource ds) {
        return Response.ok(job).build();
    }

    @PUT
    @Path("clear")
    @Produces(MediaType.APPLICATION_JSON)
    public Response clear(@Context SecurityContext ctx, @Context DataSource ds) {
        // Stays 412 unless the job is STOPPED. A STOPPED job gives 200 when Jobs.clear returns
        // true and 409 when it returns false. The body is the status after this step, e.g. CLEARED
        // on success.
        Response.Status status = Response.Status.PRECONDITION_FAILED;
        if (Job.Status.STOPPED == job.getStatus().get()) {
            if (Jobs.clear(job.getId(), ctx.getUserPrincipal().getName(), ds)) {
                status = Response.Status.OK;
                // compareAndSet instead of set, so a status changed by another request after the
                // check is not overwritten.
                job.getStatus().compareAndSet(Job.Status.STOPPED, Job.Status.CLEARED);
            } else {
                status = Response.Status.CONFLICT;
            }
        }
        return Response.status(status).entity(job.getStatus().get()).build();
    }

    @GET
    @Path("report")
    @Produces(MediaType.TEXT_PLAIN)
    public Response report(@DefaultValue("500") @QueryParam("limit") int limit, @Context DataSource ds) {
        // limit defaults to 500 and is passed to the builder unchanged. A scope that is neither
        // event nor rsd ends in 400 before Jobs.report runs.
        String query = buildReport(job.getPredicate(), limit);
        String report = Jobs.report(query, job.getId(), job.getPredicate().getRegex(), ds);
        return Response.ok(report).build();
    }

    @PUT
    @Path("stop")
    @Produces(MediaType.APPLICATION_JSON)
    public Response stop(@Context SecurityContext ctx, @Context DataSource ds) {
        // Only a job in QUERY moves to STOPPING. If Jobs.update then returns false, the status
        // stays STOPPING and the caller still gets 304 with the job.
        if (job.getStatus().compareAndSet(Job.Status.QUERY, Job.Status.STOPPING)) {
            if (Jobs.update(job.getId(), Job.Status.STOPPING, ctx.getUserPrincipal().getName(), null, ds)) {
                return Response.ok().build();
            }
        }
        return Response.notModified().entity(job).build();
    }

    @PUT
    @Path("delete")
    @Produces(MediaType.APPLICATION_JSON)
    public Response delete(@Context SecurityContext ctx, @Context DataSource ds) {
        // Delete runs only on a STOPPED job. The int returned by Jobs.delete becomes the response
        // body.
        if (job.getStatus().get() != Job.Status.STOPPED) {
            return Response.status(Response.Status.PRECONDITION_FAILED).entity(job).build();
        }
        QueryTokenizer deleteQuery = buildDelete(job.getId(), job.getPredicate());
        int deleted = Jobs.delete(deleteQuery, job.getId(), ctx.getUserPrincipal().getName(), ds);
        return Response.ok().entity(deleted).build();
    }

    private QueryTokenizer buildDelete(UUID jobId, QueryScope predicate) {
        if (predicate instanceof EventQueryScope) {
            return EventQuery.buildDelete(jobId);
        }
        if (predicate instanceof RsdQueryScope) {
            return RsdQuery.buildDelete(jobId);
        }
        return null;
    }

    private String buildReport(QueryScope predicate, int limit) {
        if (predicate instanceof EventQueryScope) {
            return EventQuery.buildReport(limit);
        }
        if (predicate instanceof RsdQueryScope) {
            return RsdQuery.buildReport(limit);
        }
        throw new WebApplicationException(Response.Status.BAD_REQUEST);
    }
}
