package com.appdynamics.ui.api.analytics;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

/**
 * Analytics query REST service with paging and chunked result support.
 */
@UiCodeGen
@Path("analytics/query")
public interface AnalyticsQueryUiService {
    /**
     * Runs an analytics query.  Results can be paged and scrolled through in batches,
     * or sent back in chunks over time.
     *
     * @param query          JSON payload describing the query to run.
     * @param start          Start of the query time range.
     * @param end            End of the query time range.
     * @param chunk          Should results be sent back over time or just the full result.
     * @param mode           Query mode.
     * @param scrollId       This allows paging of results.  This should be set to the id returned from a prior query.
     * @param size           Max size of each result returned.
     * @param offset         Offset to use in result set, useful for client side paging.
     * @param limit          Limit to use in the result set
     * @param chunkDelay     Number of milliseconds between pagination.
     * @param chunkBreakDelay Pause delay after a data chunk holding break.
     * @param chunkBreakBytes Number of bytes between injecting a delay.
     * @param emptyOnError   Set true if you wish to have an empty result set with a non-empty error message returned in which there is a problem running the query.
     * @param token          Access token.
     * @param dashboardId    Id of the requesting dashboard.
     * @param warRoomToken   Token to request access to war rooms
     * @param isWarRoom      Determines if the data source is a war room.  If the value is set to true, then the warRoomToken is used to validate access
     * @return A JSON text data object with the query result.
     */
    @POST
    Response queryEvents( String query,
                          @QueryParam("start") @DefaultValue("") String start,
                          @QueryParam("end") @DefaultValue("") String end,
                          @QueryParam("chunk") @DefaultValue("false") boolean chunk,
                          @QueryParam("mode") @DefaultValue("") String mode,
                          @QueryParam("scrollId")  @DefaultValue("") String scrollId,
                          @QueryParam("size") @DefaultValue("") String size,
                          @QueryParam("offset") @DefaultValue("") String offset,
                          @QueryParam("limit") @DefaultValue("") String limit,
                          @QueryParam("chunkDelay") @DefaultValue("2000") int chunkDelay,
                          @QueryParam("chunkBreakDelay") @DefaultValue("2048")  int chunkBreakDelay,
                          @QueryParam("chunkBreakBytes") @DefaultValue("2000")  int chunkBreakBytes,
                          @QueryParam("others") @DefaultValue("false") String others,
                          @QueryParam("emptyOnError") @DefaultValue("false") String emptyOnError,
                          @QueryParam("token") @DefaultValue("") String token,
                          @QueryParam ("dashboardId") @DefaultValue("0") long dashboardId,
                          @QueryParam ("warRoomToken") @DefaultValue("") String warRoomToken,
                          @QueryParam ("isWarRoom") @DefaultValue("false") boolean isWarRoom )
            throws Exception ;
}
