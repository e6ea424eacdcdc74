package com.appdynamics.ui.api.apm.snapshot;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

/**
 * Service that provides access to transformed Snapshot data.
 */
@TSCodeGen(exclude=true)
@AS3CodeGen(exclude=true)
@UiCodeGen()
@Path("snapshotWaterfall")
public interface SnapshotWaterfallUiService {

    /***
     *
     * @param filter - filter for defining Request Segment Data to be returned. It should define id of request segment through snapshotRequestGUID and timeRangeStart fields only.
     * @return list of SnapshotWaterfallItem
     * @throws ServerException - if some server-side error occurs
     */
    @POST
    @Path("getSnapshotWaterfallDataForRsd")
    @Consumes("application/json")
    @Produces("application/json")
    public List<SnapshotWaterfallItem> getSnapshotWaterfallDataForRsd(RequestSegmentDataFilter filter) throws ServerException;
}
