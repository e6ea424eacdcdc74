package com.appdynamics.ui.api.eum.synthetic.services;

import com.appdynamics.ui.api.eum.synthetic.dto.JobListSessionDataFields;
import com.appdynamics.ui.api.eum.synthetic.dto.JobListSessionDataRequest;
import com.appdynamics.ui.api.eum.synthetic.dto.SyntheticJobTrends;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Annotated for UI code generation but excluded from TypeScript generation. All three calls take
 * the same JobListSessionDataRequest and are reads sent as POST, so the request travels as a JSON
 * body rather than in the URL. Session data comes back as one map per field, each keyed by string
 * to a Double value.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
@Path("eumSyntheticJobListUiService")
public interface EumSyntheticJobListUiService {

    /**
     * For a Job list request, return the session data per field.
     *
     * @param request JobListSessionDataRequest
     * @return session data values keyed by field
     */
    @POST
	@Path("getSessionData")
	@Produces({ MediaType.APPLICATION_JSON })
	@Consumes(MediaType.APPLICATION_JSON)
	public Map<JobListSessionDataFields, Map<String, Double>> getSessionData(JobListSessionDataRequest request) throws ServerException;

    /**
     * Get availability trend values for the jobs of an application
     * @param request JobList request
     * @return availability trends
     * @throws ServerException
     */
    @POST
	@Path("getJobAvailabilityTrendsForApp")
	@Produces({ MediaType.APPLICATION_JSON })
	@Consumes(MediaType.APPLICATION_JSON)
	public SyntheticJobTrends getJobAvailabilityTrendsForApp(JobListSessionDataRequest request) throws ServerException;

    /**
     * Get performance trend values for the jobs of an application
     * @param request JobList request
     * @return performance trends
     * @throws ServerException
     */
    @POST
	@Path("getJobPerformanceTrendsForApp")
	@Produces({ MediaType.APPLICATION_JSON })
	@Consumes(MediaType.APPLICATION_JSON)
	public SyntheticJobTrends getJobPerformanceTrendsForApp(JobListSessionDataRequest request) throws ServerException;
}
