/*
 * Starts a piidelete query job. The posted scope is validated, given default start and end times,
 * and registered through Jobs.add. It is then scanned on the common ForkJoinPool in windows of
 * whole hours, newest first. The request returns the new job at once while the background task
 * runs. The task checks the job's status before each window, so any status other than QUERY ends
 * it early. Whether the task finishes, fails or stops early, it marks the job STOPPED, saves the
 * last range done and removes the job from Jobs.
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

import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ForkJoinPool;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.sql.DataSource;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryResource extends Resource {
    private static final Logger log = LoggerFactory.getLogger(QueryResource.class);
    /**
     * 1,209,600,000 ms, the default span back from end when no start is given. ONEHOUR is
     * 3,600,000 ms.
     */
    private static final long TWOWEEKS = ChronoUnit.WEEKS.getDuration().toMillis() * 2;
    private static final long ONEHOUR = ChronoUnit.HOURS.getDuration().toMillis();

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response query(final QueryScope predicate, @Context SecurityContext ctx, @Context DataSource ds) {
        Response.ResponseBuilder builder = validate(predicate);
        if (builder != null) {
            return builder.build();
        }
        final Job job = new Job(UUID.randomUUID(), predicate);
        final QueryTokenizer query = buildQuery(job.getId(), job.getPredicate());
        // Null means the scope is neither event nor rsd.
        if (query == null) {
            return Response.status(Response.Status.BAD_REQUEST).entity("invalid request type, must be event/rsd").build();
        }
        // This runs after validate, so the end-before-start check sees the raw values. Start 5
        // with end 0 is rejected, while start 0 and end 0 both pass and become a range from two
        // weeks before now up to now.
        assureRange(job);

        final String user = ctx.getUserPrincipal().getName();
        try {
            Jobs.add(job, user, ds);
        } catch (Exception e) {
            // The exception itself is the 500 body, and no background work starts.
            return Response.serverError().entity(e).build();
        }

        ForkJoinPool.commonPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    for (Job.Range range : splits(predicate)) {
                        if(job.getStatus().get()!= Job.Status.QUERY){
                            break;
                        }
                        Jobs.queryRange(query, range, ds);
                        // The range is recorded only after its window completes, so the STOPPED
                        // update below stores the last window that was fully queried.
                        job.setRange(range);
                    }
                } catch (Exception e) {
                    log.error("ID000515: Error while running piidelete job " + job, e);
                } finally {
                    try {
                        // This runs after a normal end, an error or an early exit alike. The inner
                        // finally removes the job from Jobs even when the database update throws.
                        job.getStatus().set(Job.Status.STOPPED);
                        Jobs.update(job.getId(), Job.Status.STOPPED, user, job.getRange(), ds);
                    } catch (Exception e) {
                        log.error("ID000515: Error while stopping piidelete job " + job, e);
                    } finally {
                        Jobs.remove(job.getId());
                    }
                }
            }
        });

        return Response.ok(job).build();
    }

    private Response.ResponseBuilder validate(QueryScope predicate) {
        if (StringUtils.isEmpty(predicate.getRegex())) {
            return Response.status(Response.Status.BAD_REQUEST).entity("missing regex");
        }
        if (predicate.getEnd() < predicate.getStart()) {
            return Response.status(Response.Status.BAD_REQUEST).entity("invalid time range");
        }
        if (predicate.getEntities().isEmpty()) {
            return Response.status(Response.Status.BAD_REQUEST).entity("entities are required");
        }

        try {
            Pattern.compile(predicate.getRegex());
        } catch (PatternSyntaxException e) {
            return Response.status(Response.Status.BAD_REQUEST).entity("invalid regex string " + predicate.getRegex());
        }

        // Only one job runs at a time: any job still listed by Jobs.list() gives 503. This check
        // comes last, so malformed scopes get 400 first.
        if (CollectionUtils.isNotEmpty(Jobs.list())) {
            return Response.status(Response.Status.SERVICE_UNAVAILABLE).entity("another piidelete query job is running");
        }

        return null;
    }

    private void assureRange(Job job) {
        if (job.getPredicate().getEnd() == 0L) {
            job.getPredicate().setEnd(System.currentTimeMillis());
        }
        if (job.getPredicate().getStart() == 0L) {
            job.getPredicate().setStart(job.getPredicate().getEnd() - TWOWEEKS);
        }
    }

    private List<Job.Range> splits(QueryScope predicate) {
        List<Job.Range> ranges = new ArrayList<>();
        long end = predicate.getEnd();
        do {
            // Windows of max(window,1) hours walk back from end, each ending 1 ms before the
            // previous window's start, and do-while yields at least one. E.g. window 3 over 7
            // hours ending at E gives [E-3h,E], [E-6h-1,E-3h-1] and [E-9h-2,E-6h-2], the last
            // reaching past start.
            Job.Range range = new Job.Range(end - (Math.max(predicate.getWindow(), 1) * ONEHOUR), end);
            ranges.add(range);
            end = range.getStart() - 1;
        } while (end > predicate.getStart());
        return ranges;
    }

    private QueryTokenizer buildQuery(UUID jobId, QueryScope predicate) {
        if (predicate instanceof EventQueryScope) {
            return EventQuery.buildQuery(jobId, (EventQueryScope)predicate);
        }
        if (predicate instanceof RsdQueryScope) {
            return RsdQuery.buildQuery(jobId, (RsdQueryScope)predicate);
        }
        return null;
    }
}
